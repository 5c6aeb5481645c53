package com.mellario.protocol.codec.tlv.bean.api;

/**
 * A bean converter that also hands out the registries its contexts come from.
 */
public interface TlvTagTypeMap extends Converter {

    TagCodecRegistry getDecodeRegistry();

    CodecRegistry getEncodeRegistry();
}
