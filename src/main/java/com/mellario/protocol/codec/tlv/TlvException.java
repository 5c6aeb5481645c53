/*
 * Unchecked exception used for TLV coding failures, such as a null encoding.
 */
package com.mellario.protocol.codec.tlv;

/**
 * TLV 部分的异常.
 */
@SuppressWarnings("serial")
public class TlvException extends RuntimeException {

    public TlvException() {
        super();
    }

    public TlvException(String message) {
        super(message);
    }
    
}
