package com.mellario.protocol.codec.tlv.bean;

/**
 * TLV 的标记接口.
 */
public interface TlvMarker {
}
