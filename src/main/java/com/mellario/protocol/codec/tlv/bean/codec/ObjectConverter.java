/*
 * Unlike the per-type converters, this one extends AbstractCodec and lists no supported classes;
 * it reports the BEAN scope instead and forwards each decode or encode context unchanged to
 * TlvCodec.TLV_CODEC.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.TlvCodec;
import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

/**
 * The BEAN-scope converter: a nested bean goes through the shared TLV bean codec.
 */
public class ObjectConverter extends AbstractCodec implements Converter {

    @Override
    public DecodeResult decode(final DecodeContext context) {
        // The decode result, remainder included, comes straight from TLV_CODEC without changes.
        return TlvCodec.TLV_CODEC.decode(context);
    }

    @Override
    public byte[] encode(final EncodeContext context) {
        return TlvCodec.TLV_CODEC.encode(context);
    }

    @Override
    public CodecScope getCodecType() {
        return CodecScope.BEAN;
    }
}
