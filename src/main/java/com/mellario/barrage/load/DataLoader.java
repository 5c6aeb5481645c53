/*
 * Loads protocol responses for AbsReqData requests, either from the request's own cache or by
 * fetching bytes through DataFetcher from the server address in AppConfig. getData returns raw
 * bytes and reads the return code straight from the fixed 12-byte response header. load,
 * loadFromCache and loadOnlyNet instead decode the bytes into the request's response class with
 * TlvCodec. A network result is accepted only when isSuccessResponse finds its code among the
 * caller's codes, which default to SUCCESS, and is then handed to reqData.transactionEnd. Cache
 * hits set reqData.source to 1 and skip both the code check and transactionEnd.
 */
package com.mellario.barrage.load;

import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.load.obj.AbsReqData;
import com.mellario.barrage.load.obj.UpdateResponse;
import com.mellario.barrage.network.DataFetcher;
import com.mellario.barrage.exception.BarrageAbortException;
import com.mellario.barrage.exception.BarrageException;
import com.mellario.protocol.codec.tlv.ResponseBase;
import com.mellario.protocol.codec.tlv.TlvCodec;
import com.mellario.protocol.codec.tlv.TlvException;

import lombok.SneakyThrows;

/**
 * 数据加载
 */
public class DataLoader implements IDataLoader {

    private static final String TAG = "DataLoader";

    /**
     * Performs every network fetch; supplied once by the constructor.
     */
    private DataFetcher httpService = null; // HTTP请求服务类

    /**
     * @param httpService 进行网络请求的service
     */
    public DataLoader(DataFetcher httpService) {
        this.httpService = httpService;
    }

    /**
     * Reads four bytes starting at offset as a big-endian signed int. Masking each shifted byte
     * stops sign extension of a lower byte from spilling into the higher bits. Example: bytes 00
     * 00 07 D0 give 0x7D0 = 2000. The caller must make sure offset + 3 is inside the array.
     */
    private int getIntB(byte[] b, int offset) {
        return  (b[offset] << 24) & 0xff000000
                |(b[offset+1] << 16) & 0xff0000
                |(b[offset+2] << 8) & 0xff00
                |(b[offset+3] & 0xff) ;
    }

    /**
     * 指定的响应码是否认为响应成功
     * @param tag 日志中显示的请求名
     * @param respCode 服务器返回码
     * @param codes 成功码，如果为空，则默认认为成功，如果不为空，则判断respCode是否在这一数组中
     * @return
     */
    private boolean isSuccessResponse(String tag, int respCode, int[] codes) {
        // Starts as success, so a null or empty codes array accepts any respCode.
        boolean isSuccess = true;
        if (codes != null && codes.length != 0) {
            StringBuilder sb = new StringBuilder("");
            for (int code : codes) {
                sb.append(code).append(",");
            }
            Log.v(TAG, "[" + tag + "]请求成功的返回码应是:" + sb.toString());
            // With codes given, success needs an exact match. For example, codes {2000, 2001} with
            // respCode 2001 returns true, and respCode 4000 returns false. The first loop only
            // builds the expected-codes string for the verbose log.
            isSuccess = false;
            for (int code : codes) {
                if (code == respCode) {
                    isSuccess = true;
                    break;
                }
            }
        }
        return isSuccess;
    }

    @Override
    public byte[] getData(AbsReqData reqData) {
        // Defaults the accepted codes to SUCCESS (2000).
        return getData(reqData, SUCCESS);
    }

    @SneakyThrows
    @Override
    public byte[] getData(AbsReqData reqData, int... codes) {
        if (reqData == null) {
            throw new IllegalAccessException("参数不能为空!");
        }
        Log.d(TAG, "线程Id:" + Thread.currentThread().getId());

        byte[] data = null;
        try {
            // A cached copy is returned as-is, with no length check, no return-code check and no
            // transactionEnd call.
            data = reqData.getDataFromCache(true);
            if (data != null) {
                Log.i(TAG, "(兼容)从缓存中获取到数据!");
                reqData.source = 1;
            } else {
                String reqUrl = reqData.getUri(AppConfig.barrageServerAddress, -1);
                // Times only the fetch; the elapsed milliseconds are logged against the protocol
                // URL.
                long st = System.currentTimeMillis();
                data = httpService.fetch(reqUrl, reqData);
                long et = System.currentTimeMillis();
                Log.d(TAG, "协议[" + reqData.getProtocolUrl() + "]获取数据花费:" + ( et - st ) + " ms");
                if (data != null) {
                    Log.i(TAG, "(兼容)返回的字节数:" + data.length);
                }
                /* 根据协议要求，响应消息头的长度是固定值12个字节 */
                if (data == null || data.length < 12) {
                    // A null reply, or one shorter than the header, fails here before any header
                    // byte is read, which keeps getIntB(data, 8) inside the array.
                    throw new BarrageException("小于12个字节!");
                }
                
                /* 响应头的第8到11个字节是返回码 */
                int respCode;
                {
                    // Bytes 8 to 11 hold the code; a header ending 00 00 07 D0 yields 2000 and
                    // passes the default check.
                    respCode = getIntB(data, 8);
                    Log.i(TAG, "(兼容)解析出来的respCode:" + respCode);
                    if (!isSuccessResponse(reqData.getClass().getName(), respCode, codes)) {
                        throw new RuntimeException("返回错误码:" + respCode);
                    }
                }
                // Only a reply that passed the code check reaches transactionEnd. No decoded
                // response exists on this path, so null is passed.
                reqData.transactionEnd(data, null);
            }
            return data;
        } catch (BarrageAbortException e) {
           throw e;
        }catch (BarrageException e) {
            throw e;
        }catch (Exception e) {
            throw e;
        }

    }

    @Override
    public ResponseBase load(AbsReqData reqData) {
        return load(reqData, SUCCESS);
    }

    /**
     * 同步执行一个Request
     * @param reqData 继承自AbsReqData的对象，需实现好获取缓存数据的过程
     * @return 解析后的Response对象
     */
    @SneakyThrows
    @Override
    public ResponseBase load(AbsReqData reqData, int... codes) {
        // Decoding needs the response class, so unlike getData a missing class is rejected up
        // front with the same error.
        if (reqData == null || reqData.getResponseClazz() == null) {
            throw new IllegalAccessException("参数不能为空!");
        }
        Log.d(TAG, "线程Id:" + Thread.currentThread().getId());

        byte[] data = null;
        ResponseBase response = null;
        //先从缓存中读
        try {
            data = reqData.getDataFromCache(true);
            if (data != null) {
                Log.d(TAG, "直接从缓存中获取了数据,并解析为response对象!");
                // Cached bytes go through the legacy decoder with the shared codec from
                // IDataLoader. A null result falls through to the network.
                response = TlvCodec.decodeLegacy(data, codec, reqData.getResponseClazz());
                if (response != null) {
                    reqData.source = 1;
                    return response;
                }
            }
        } catch (Exception e) {
            // Any failure reading or decoding the cache is only logged, so a bad cache entry still
            // leads to a fresh network load.
            Log.w(TAG, "缓存中的数据解析出错了!" + e.getMessage());
        }
        
        try {   
            long st = System.currentTimeMillis();
            String reqUrl = reqData.getUri(AppConfig.barrageServerAddress, -1);
            data = httpService.fetch(reqUrl, reqData);
            long et = System.currentTimeMillis();
            Log.d(TAG, "协议[" + reqData.getProtocolUrl() + "]获取数据花费:" + ( et - st ) + " ms");

            if(data != null) {
                // Network bytes use decodeBytes, not the legacy decoder used for cached bytes.
                // Null data leaves response null and respCode -1.
                response = (ResponseBase) TlvCodec.decodeBytes(data, reqData.getResponseClazz());
            }
            int respCode = response != null ? response.getRespCode() : -1;

            // 请求需要自行判定解析后的返回码是否包含在设定好的返回值内
            if (response != null &&  isSuccessResponse(reqData.getClass().getName(), respCode, codes)) {
                // On an accepted code, the raw bytes and the decoded response are both handed to
                // the request.
                reqData.transactionEnd(data, response);
            } else if(response instanceof UpdateResponse){ // 特别处理完美新版本的检测响应

            } else {
                // A null response or a rejected code ends here, with the code in the message (-1
                // when nothing decoded). An UpdateResponse with a rejected code skips this and is
                // returned without transactionEnd.
                throw new RuntimeException("返回错误码:" + (response != null ? response.getRespCode() : -1));
            }
        } catch (TlvException e) {
            // TLV decode failures are rewrapped in a plain Exception whose message keeps the
            // decoder's text.
            throw new Exception("TLV解码错误," + e.getMessage());
        }catch (BarrageAbortException e) {
            throw e;
        }catch (BarrageException e) {
            throw e;
        }catch (Exception e) {
            throw e;
        }
        Log.i(TAG, "成功返回数据[" + reqData.getResponseClazz() + "],字节数:" + data.length);
        
        return response;
    }

    /**
     * 同步执行一个Request,只从缓存读数据(使用getDataFromCache(false)),不请求服务器。
     * @param reqData  继承自AbsReqData的对象，需实现好获取缓存数据的过程
     * @return 解析后的Response对象
     */
    @Override
    public ResponseBase loadFromCache(AbsReqData reqData) {
        return loadFromCache(reqData, SUCCESS);
    }

    @SneakyThrows
    @Override
    public ResponseBase loadFromCache(AbsReqData reqData, int... codes) {
        if (reqData == null || reqData.getResponseClazz() == null) {
            throw new IllegalAccessException("参数不能为空!");
        }
        Log.d(TAG, "线程Id:" + Thread.currentThread().getId());

        byte[] data = null;
        ResponseBase response = null;
        //先从缓存中读
        try {
            // Passes false to getDataFromCache, where load passes true. The cached response is
            // returned without checking codes.
            data = reqData.getDataFromCache(false);
            if (data != null) {
                Log.d(TAG, "直接从缓存中获取了数据,并解析为response对象!");
                response = TlvCodec.decodeLegacy(data, codec, reqData.getResponseClazz());
                if (response != null) {
                    reqData.source = 1;
                    return response;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "缓存中的数据解析出错了!" + e.getMessage());
        }

        try {
            // Reached only when no usable cached response was returned, so response is null here
            // and a RuntimeException with code -1 is thrown. The server is never contacted.
            if (response == null || !isSuccessResponse("", response.getRespCode(), codes)) {
                throw new RuntimeException("返回错误码:" + (response != null ? response.getRespCode() : -1));
            }
        } catch (TlvException e) {
            throw new Exception("TLV解码错误," + e.getMessage());
        }

        Log.i(TAG, "成功返回数据[" + reqData.getResponseClazz() + "],字节数:" + data.length);

        return response;
    }

    /**
     * Same network path as the second half of load, without the cache read first. Every call
     * fetches and applies the same code check, UpdateResponse case and transactionEnd.
     */
    @SneakyThrows
    @Override
    public ResponseBase loadOnlyNet(AbsReqData reqData, int... codes) {
        if (reqData == null || reqData.getResponseClazz() == null) {
            throw new IllegalAccessException("参数不能为空!");
        }
        Log.d(TAG, "线程Id:" + Thread.currentThread().getId());

        byte[] data = null;
        ResponseBase response = null;
        try {
            long st = System.currentTimeMillis();
            String reqUrl = reqData.getUri(AppConfig.barrageServerAddress, -1);
            data = httpService.fetch(reqUrl, reqData);
            long et = System.currentTimeMillis();
            Log.d(TAG, "协议[" + reqData.getProtocolUrl() + "]获取数据花费:" + ( et - st ) + " ms");

            if (data != null) {
                response = (ResponseBase) TlvCodec.decodeBytes(data, reqData.getResponseClazz());
            }
            int respCode = response != null ? response.getRespCode() : -1;

            // 请求需要自行判定解析后的返回码是否包含在设定好的返回值内
            if (response != null &&  isSuccessResponse(reqData.getClass().getName(), respCode, codes)) {
                reqData.transactionEnd(data, response);
            } else if (response instanceof UpdateResponse) { // 特别处理完美新版本的检测响应

            } else {
                throw new RuntimeException("返回错误码:" + (response != null ? response.getRespCode() : -1));
            }
        } catch (TlvException e) {
            throw new Exception("TLV解码错误," + e.getMessage());
        } catch (BarrageAbortException e) {
            throw e;
        } catch (BarrageException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
        Log.i(TAG, "成功返回数据[" + reqData.getResponseClazz() + "],字节数:" + data.length);

        return response;
    }

}
