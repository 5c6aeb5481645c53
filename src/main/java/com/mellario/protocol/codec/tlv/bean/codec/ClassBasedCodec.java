/*
 * ANY-scope converter that selects a codec by the declared type alone, with no per-field codec
 * class. An unregistered array type goes to the ARRAY scope and any other type to the BEAN scope.
 * With no match, decode returns a null value with all bytes unconsumed and encode returns an empty
 * array.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import android.util.Log;

import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

/**
 * 按值的类型查找编解码器，找不到时按数组或 bean 处理.
 */
public class ClassBasedCodec extends AbstractCodec implements Converter {

    private static final String TAG = ClassBasedCodec.class.getSimpleName();

    private Class<?> targetClass;

    /**
     * 构造方法.
     * @param targetClass
     */
    public ClassBasedCodec(final Class<?> targetClass) {
        this.targetClass = targetClass;
    }


    @Override
    public DecodeResult decode(final DecodeContext context) {
        Class type = context.getType();
        Converter converter = context.getConverterByType(type);
        if (converter == null) {
            // Arrays and beans have no per-class converters, so they fall back to the converter
            // registered for their scope.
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
            // The unconsumed input is passed on so the enclosing decode can continue with the next
            // field.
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
        Converter converter = context.getConverterByType(type);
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
            // An empty result means the field adds no bytes to the encoding.
            result = new byte[0];
        }

        return result;
    }

}
