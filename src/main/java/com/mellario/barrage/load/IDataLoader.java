package com.mellario.barrage.load;

import com.mellario.barrage.load.obj.AbsReqData;
import com.mellario.protocol.codec.tlv.ResponseBase;
import com.mellario.protocol.codec.tlv.TlvBeanCodec;

/**
 * 数据加载
 */
public interface IDataLoader {

    /**
     * Default accepted server code, used by the overloads that take no codes.
     */
    public static final int SUCCESS = 2000; //处理成功

    /**
     * Interface fields are implicitly public static final. This one codec instance is shared by
     * every loader for legacy decoding of cached data.
     */
    TlvBeanCodec codec = new TlvBeanCodec();

    /**
     * 获得最终数据.先从缓存中获取(使用{@link AbsReqData#getDataFromCache(boolean)}
     * 如果缓存中没有数据,则请求服务器.
     * @param reqData 请求数据对象
     * @return
     */
    byte[] getData(AbsReqData reqData);

    byte[] getData(AbsReqData reqData, int... codes);
    
    /**
     * 先从缓存中获取(使用{@link AbsReqData#getDataFromCache(boolean)}
     * 如果缓存中没有数据,则请求服务器
     * @param data 请求数据对象
     * @return
     */
    public ResponseBase load(AbsReqData data);

    /*
     * 先从缓存中获取(使用{@link AbsReqData#getDataFromCache(boolean)}
     * 如果缓存中没有数据,则请求服务器
     * 
     * @param data 请求数据对象
     * @param codes 请求服务器的返回码
     */
    public ResponseBase load(AbsReqData data, int... codes);

    /**
     * 只从缓存中取数据。如果缓存数据能够取到，直接返回;否则抛出异常。<br>
     * @param data
     * @return
     */
    public ResponseBase loadFromCache(AbsReqData data);

    /**
     * 只从缓存中取数据。如果缓存数据能够取到，直接返回;否则抛出异常。<br>
     * @param data
     * @param codes 服务器返回码
     * @return
     */
    public ResponseBase loadFromCache(AbsReqData data, int... codes);
    /**
     * 直接从网络获取数据。
     * @param data
     * @param codes
     * @return
     */
    public ResponseBase loadOnlyNet(AbsReqData data, int... codes);
}
