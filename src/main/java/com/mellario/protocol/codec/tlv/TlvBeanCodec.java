/*
 * Converts a bean to and from bytes made of two consecutive sections. The first is a run of fields
 * described by FieldDescriptorCache, each handled in descriptor order by the ANY-scope converter.
 * The second is a trailing run of tag–length–value entries, whose tag-to-field mapping comes from
 * the ObjectHandler and ObjectCodec type handlers. decode consumes the byte array front to back,
 * with each field converter handing back the bytes it did not use, while encode joins the field
 * bytes and the tag bytes in the same order. Decode errors are logged, and whatever bean was built
 * so far is returned.
 */
package com.mellario.protocol.codec.tlv;

import android.util.Log;

import com.mellario.codec.binary.config.defaults.DefaultConverterRegistry;
import com.mellario.codec.binary.config.defaults.PrimitiveConverterRegistry;
import com.mellario.protocol.codec.tlv.bean.AnnotatedFieldParser;
import com.mellario.protocol.codec.tlv.bean.api.CodecRegistry;
import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;
import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;
import com.mellario.protocol.codec.tlv.bean.api.TagCodecRegistry;
import com.mellario.protocol.codec.tlv.bean.api.TlvTagTypeMap;
import com.mellario.protocol.codec.tlv.bean.codec.FieldDescriptorCache;
import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;
import com.mellario.codec.binary.core.bean.codec.types.ObjectCodec;
import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;
import com.mellario.codec.binary.core.bean.handler.types.ObjectHandler;
import com.mellario.codec.binary.core.bean.field.FieldIndexer;
import com.mellario.codec.binary.util.ByteArrays;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * 支持将 Object 进行 TLV 的编解码.
 */
public class TlvBeanCodec implements TlvTagTypeMap {

    /**
     * 标签：TlvBeanCodec.
     */
    private static final String TAG = TlvBeanCodec.class.getSimpleName();

    /**
     * decodeRegistry builds the decode context for each field, and encodeRegistry builds the encode
     * context for each field.
     */
    private final TagCodecRegistry decodeRegistry;
    private final CodecRegistry encodeRegistry;

    /**
     * Caches the descriptor list for each class, parsed from TlvField annotations by
     * AnnotatedFieldParser.
     */
    private final FieldDescriptorCache fieldCollector;
    /**
     * tagEncoder writes the tag section during encode, and tagFieldResolver builds the contexts
     * used to read that section during decode.
     */
    private final ObjectCodec tagEncoder;
    private final ObjectHandler tagFieldResolver;

    /**
     * 构造方法.
     */
    public TlvBeanCodec() {
        // Both registries are singletons, so every TlvBeanCodec instance shares them.
        decodeRegistry = DefaultConverterRegistry.getInstance();
        encodeRegistry = PrimitiveConverterRegistry.getInstance();

        fieldCollector = new FieldDescriptorCache(new AnnotatedFieldParser());

        tagEncoder = new ObjectCodec();
        tagFieldResolver = new ObjectHandler();
    }

    @Override
    public DecodeResult decode(final DecodeContext context) {
        byte[] content = context.getBytes();
        Class type = context.getType();
        // context may override type
        FieldDescriptor descriptor = context.getFieldDescriptor();
        if (descriptor != null) {
            // Lets a field whose declared type is general name the concrete class to build,
            // resolved against the enclosing bean held as the context owner.
            Class overrideType = descriptor.resolveType(context.getOwner());
            if (overrideType != null) {
                type = overrideType;
            }
        }

        Object bean = null;
        try {
            // The type needs an accessible no-arg constructor; if creation fails the exception is
            // caught below and the result carries a null bean.
            bean = type.newInstance();
            List<FieldDescriptor> fields = fieldCollector.getFieldDescriptors(type);
            Converter converter = context.getConverterByScope(CodecScope.ANY);
            for (FieldDescriptor field : fields) {
                // Running out of bytes is not an error: any fields not yet reached keep the values
                // set by the constructor.
                if (content.length == 0) {
                    break;
                }
                Field f = field.getField();
                Class ct = f.getType();
                // The field context carries the remaining bytes, the declared field type, this
                // bean as owner and the descriptor, so per-field settings such as charset or
                // length reach the converter.
                DecodeContext fieldContext = decodeRegistry.newDecodeContext(content, ct, bean, field);
                DecodeResult fieldResult = converter.decode(fieldContext);

                Object fv = fieldResult.getValue();
                // Each converter returns only the bytes it did not consume; e.g. with 10 bytes
                // left, a byte field takes 1 and the next field sees 9.
                content = fieldResult.getRemaining();
                // Needed because annotated fields are usually private.
                f.setAccessible(true);
                f.set(bean, fv);
            }

            Field[] tlvFields = FieldIndexer.getFields(type);
            // Eight bytes is one tag header (4 for the tag, 4 for the length), so fewer cannot
            // hold an entry. When the type has no indexed fields the bytes are left in the
            // remainder.
            if (content.length >= 8 && tlvFields.length > 0) {
                TypeHandlerContext tlvContext = tagFieldResolver.getDecodeContextFactory().newTlvDecodeContext(type, null);
                content = decodeTlvFields(tlvContext, content, bean);
                if (content.length > 0) {
                    // Leftover bytes are only logged; they are still returned in the result.
                    Log.w(TAG, "decoder remain " + content.length + " bytes,maybe a bug?");
                }
            }

        } catch (InstantiationException e) {
            Log.e(TAG, "BeanCodecSupportTLV:", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "BeanCodecSupportTLV:", e);
        } catch (Exception e) {
            Log.e(TAG, "BeanCodecSupportTLV:", e);
        }
        // Returning the unconsumed bytes lets an enclosing decoder continue with the next field of
        // its own bean.
        return new DecodeResult(bean, content);
    }

    @Override
    public CodecScope getCodecType() {
        return CodecScope.BEAN;
    }

    @Override
    public byte[] encode(final EncodeContext context) {
        Object obj = context.getValue();

        // A null value encodes to null rather than an empty array.
        if (obj == null) {
            return null;
        }

        // Starts as null; ArrayUtils.addAll with a null first array returns a copy of the second,
        // so no empty seed is needed.
        byte[] fieldBytes = null;
        List<FieldDescriptor> fields = fieldCollector.getFieldDescriptors(obj.getClass());
        Converter converter = context.getConverterByScope(CodecScope.ANY);
        for (FieldDescriptor field : fields) {
            Field f = field.getField();
            Class type = f.getType();
            f.setAccessible(true);

            Object v = null;
            try {
                // If reading fails, v stays null and is still passed to the converter.
                v = f.get(obj);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "BeanCodecSupportTLV:", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "BeanCodecSupportTLV:", e);
            }

            EncodeContext fieldContext = encodeRegistry.newEncodeContext(v, type, field);
            fieldBytes = ArrayUtils.addAll(fieldBytes, converter.encode(fieldContext));
        }

        // The tag section goes after the sequential fields, matching the order decode reads them
        // in.
        byte[] tagBytes = ByteArrays.concatenate(tagEncoder.encodeFields(obj,
                tagEncoder.getEncodeContextFactory().newTlvEncodeContext(obj.getClass(), null)));
        if (tagBytes != null) {
            return ArrayUtils.addAll(fieldBytes, tagBytes);
        }
        // This can be null when the class has no descriptors and the tag encoder produced nothing;
        // TlvHttpEntity treats that as an encoding error.
        return fieldBytes;
    }

    @Override
    public Class<?>[] getSupportedClasses() {
        // No class list is given; this codec reports itself through the BEAN scope returned by
        // getCodecType.
        return null;
    }

    @Override
    public TagCodecRegistry getDecodeRegistry() {
        return this.decodeRegistry;
    }

    @Override
    public CodecRegistry getEncodeRegistry() {
        return this.encodeRegistry;
    }
    
    /**
     * 解析剩余的 TLV 字段并赋值给 bean，返回未解析的字节.
     * 
     * @param context
     * @param content
     * @param bean     
     * @return
     */
    private byte[] decodeTlvFields(final TypeHandlerContext context, final byte[] content, final Object bean) {
        int start = 0;
        // Loops only while a full 8-byte header still fits after start.
        while (start + 8 <= content.length) {
            // 先读4个字节作为tag
            byte[] tagArr = ArrayUtils.subarray(content, start, start + 4);
            // The tag and length are read as 4-byte ints by the context's number codec, so their
            // byte order is whatever that codec uses.
            int currentTag = context.getNumberCodec().readInt(tagArr, 4);
            start += 4;
            // 再读4个字节作为length
            byte[] lenArr = ArrayUtils.subarray(content, start, start + 4);
            int currentLength = context.getNumberCodec().readInt(lenArr, 4);
            start += 4;
            // The value must fit in what is left; e.g. with 20 bytes and a header at 0–7, a length
            // of 15 exceeds the 12 remaining bytes and decoding stops.
            if (currentLength < 0 || currentLength > content.length - start) {
                Log.w(TAG, "invalid length:" + currentLength + " for tag:" + currentTag + ", stop decoding.");
                // Rewinding puts the bad header back into the returned remainder, so the caller
                // can see the undecoded bytes.
                start -= 8;
                break;
            }

            // Unknown tags are skipped by their length, so later entries are still read.
            Class fieldType = context.getTypeMapping().getType(currentTag);
            if (fieldType == null) {
                Log.i(TAG, "unknow tag:" + currentTag + ", just ignore.");
                // 只要解析出tag，则按照记录的长度继续向下走，忽略此section的错误
                start += currentLength;
                continue;
            }

            TagDecoder decoder = context.getDecoderRegistry().findDecoder(fieldType);
            if (decoder == null) {
                Log.i(TAG, "unknow decoder for [tag]:" + currentTag + ",[type]" + ":" + fieldType + " just ignore.");
                // 只要解析出tag，则按照记录的长度继续向下走，忽略此section的错误
                start += currentLength;
                continue;
            }

            // The slice is taken before start moves past the value.
            byte[] value = ArrayUtils.subarray(content, start, start + currentLength);

            // 只要解析出tag，则按照记录的长度继续向下走，忽略此section的错误
            start += currentLength;

            Field f = context.getFieldMapping().getField(currentTag);
            Object fvValue = null;
            try {
                TypeHandlerContext fieldContext = tagFieldResolver.getDecodeContextFactory().newTlvDecodeContext(fieldType, f);
                fvValue = decoder.decodeValue(currentLength, value, fieldContext);
            } catch (RuntimeException e) {
                // Rethrowing sends the failure to the catch-all in decode, which logs it; no later
                // entry is decoded.
                throw e;
            }

            // 判断是否为 ArrayList
            Class assignType = f.getAnnotation(FieldAnnotation.class).type();
            if (FieldAnnotation.class.equals(assignType)) {
                assignType = f.getType();
            }

            // ArrayList fields collect one element for each occurrence of their tag, in input
            // order. The list is created on the first occurrence when the field is null.
            if (assignType.equals(ArrayList.class)) {
                // 判断是否需要为ARRAYLIST赋值
                try {
                    @SuppressWarnings("unchecked")
                    ArrayList<Object> arrayList = (ArrayList<Object>) f.get(bean);

                    if (arrayList == null) {
                        // 原始为空，需要创建一个arraylist
                        arrayList = new ArrayList<Object>();
                        f.set(bean, arrayList);
                    }
                    arrayList.add(fvValue);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                }
            } else {
                try {
                    f.set(bean, fvValue);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                }
            }
        }
        // E.g. 13 bytes holding one entry of length 3: after the header start is 8, and after the
        // value it is 11. Since 11 + 8 > 13 the loop ends, and the last 2 bytes are returned.
        return ArrayUtils.subarray(content, start, content.length);
    }
}
