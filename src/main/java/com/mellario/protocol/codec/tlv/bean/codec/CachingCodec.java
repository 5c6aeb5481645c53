/*
 * ANY-scope converter that picks a codec for each field in three steps. First it uses the codec
 * class named in the field descriptor, with one instance per class kept in a concurrent cache.
 * Next it tries a converter registered for the declared type, then the ARRAY or BEAN scope
 * converter. encode follows the same steps as decode. With no match, decode returns a null value
 * with every byte unconsumed and encode returns an empty array.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import android.util.Log;

import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;
import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;
import com.mellario.codec.binary.util.ConcurrentCache;

/**
 * 优先使用字段描述中指定的编解码器（实例被缓存），否则按类型查找.
 */
public class CachingCodec extends AbstractCodec implements Converter {

    private static final String TAG = CachingCodec.class.getSimpleName();

    /**
     * Keyed by codec class, so every field naming the same codec shares one instance, and that
     * codec must not keep per-call state.
     */
    private ConcurrentCache<Class<? extends Converter>, Converter> codecCache;

    /**
     * 构造方法.
     */
    public CachingCodec() {
        codecCache = new ConcurrentCache<Class<? extends Converter>, Converter>();
    }

    /**
     * 解析Field得到Codec.
     * @param fieldDescriptor
     * @return
     */
    private Converter resolveCodec(final FieldDescriptor fieldDescriptor) {
        if (fieldDescriptor != null) {
            Class clazz = fieldDescriptor.getCodecClass();
            if (clazz != null) {
                // CodecInstantiator builds the instance with newInstance, so the codec class needs
                // an accessible no-arg constructor.
                return codecCache.getOrCompute(clazz, new CodecInstantiator(this, clazz));
            }
        }
        return null;
    }
    
    @Override
    public DecodeResult decode(final DecodeContext context) {
        Class type = context.getType();
        Converter converter = resolveCodec(context.getFieldDescriptor());
        if (converter == null) {
            converter = context.getConverterByType(type);
        }

        if (converter == null) {
            // E.g. an array field with no type codec goes to the ARRAY scope, and any other class
            // goes to the BEAN scope, where TlvBeanCodec is registered.
            if (type.isArray()) {
                converter = context.getConverterByScope(CodecScope.ARRAY);
            } else {
                converter = context.getConverterByScope(CodecScope.BEAN);
            }
        }

        DecodeResult result = null;
        if (converter != null) {
            result = converter.decode(context);
        } else {
            Log.e(TAG, "decode : can nout found matched codec for field [" + context.getField() + "].");
            // Returning the input bytes untouched means the next field starts where this one would
            // have.
            result = new DecodeResult(null, context.getBytes());
        }

        return result;
    }



    @Override
    public CodecScope getCodecType() {
        return CodecScope.ANY;
    }



    @Override
    public byte[] encode(final EncodeContext context) {
        Class type = context.getType();
        Converter converter = resolveCodec(context.getFieldDescriptor());
        if (converter == null) {
            converter = context.getConverterByType(type);
        }

        if (converter == null) {
            if (type.isArray()) {
                converter = context.getConverterByScope(CodecScope.ARRAY);
            } else {
                converter = context.getConverterByScope(CodecScope.BEAN);
            }
        }

        byte[] result = null;
        if (converter != null) {
            result = converter.encode(context);
        } else {
            Log.e(TAG, "encode : can nout found matched codec for field [" + context.getField() + "].");
            // An empty array lets the caller concatenate the result without a null check.
            result = new byte[0];
        }

        return result;
    }

}
