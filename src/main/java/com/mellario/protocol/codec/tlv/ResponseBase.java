package com.mellario.protocol.codec.tlv;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * 对于HTTP请求的响应，做统一的错误设置和处理.
 */
public abstract class ResponseBase {
    /**
     * 错误代码.
     */
    @FieldAnnotation(tag = 1)
    private int respCode = 0;
    
    /**
     * 实际的数据.
     */
    public byte[] data = null;

    /**
     * @return the respCode
     */
    public int getRespCode() {
        // Defaults to 0 until decoding or setRespCode assigns it; it is carried under tag 1 of
        // FieldAnnotation.
        return respCode;
    }

    /**
     * @param respCode the respCode to set
     */
    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

}
