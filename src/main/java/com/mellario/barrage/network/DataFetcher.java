/*
 * Defines one way to send a TLV request entity to a URL and get the response body back as bytes.
 */
package com.mellario.barrage.network;

import com.mellario.barrage.exception.BarrageAbortException;
import com.mellario.barrage.exception.BarrageException;
import com.mellario.protocol.codec.tlv.TlvHttpEntity;

/**
 * 用于获取数据的方法集
 */
public interface DataFetcher {

    public byte[] fetch(String url, TlvHttpEntity reqData,boolean... isRepeat) throws BarrageException, BarrageAbortException;
}
