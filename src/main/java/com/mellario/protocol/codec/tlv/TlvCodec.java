/*
 * Static entry points that run the shared TlvBeanCodec, or a given codec, over a byte array or an
 * object. Each call builds a root context with no owner or field descriptor, then calls the
 * codec's decode or encode.
 */
package com.mellario.protocol.codec.tlv;

import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;
import com.mellario.protocol.codec.tlv.bean.api.TlvTagTypeMap;

/**
 * 支持将 Object 进行 TLV 的编解码.
 */
public final class TlvCodec {

    /**
     * One instance shared by every static call, by TlvHttpEntity and by its registries.
     */
    public final static TlvTagTypeMap TLV_CODEC = new TlvBeanCodec();

    public static <T> T decodeBytes(final byte[] content, final Class<T> type) {
        return decodeWithCodec(content, TLV_CODEC, type);
    }
    
    /**
     * @deprecated 不推荐的调用方式.
     */
    @Deprecated
    public static ResponseBase decodeLegacy(final byte[] content, final TlvTagTypeMap tlvCodec, final Class<?> type) {
        // The cast throws ClassCastException unless type produces a ResponseBase subclass.
        return (ResponseBase) decodeWithCodec(content, tlvCodec, type);
    }
    
    @Deprecated
    public static byte[] encodeEntity(final TlvHttpEntity entity, final TlvTagTypeMap codec) {
        return encodeObject(entity, codec);
    }
    
    /**
     * value must not be null, because its runtime class decides which descriptors are used.
     */
    public static byte[] encodeObject(final Object value, final TlvTagTypeMap codec) {
        Class type = value.getClass();
        EncodeContext context = codec.getEncodeRegistry().newEncodeContext(value, type, null);
        return codec.encode(context);
    }

    @SuppressWarnings("unchecked")
    private static <T> T decodeWithCodec(final byte[] raw, final TlvTagTypeMap codec, final Class<T> type) {
        // With a null owner and descriptor, type is used as given, with no override.
        DecodeContext context = codec.getDecodeRegistry().newDecodeContext(raw, type, null, null);

        DecodeResult fieldResult = codec.decode(context);

        // Unchecked cast; the result is null when the bean could not be instantiated.
        return (T) fieldResult.getValue();
    }

}
