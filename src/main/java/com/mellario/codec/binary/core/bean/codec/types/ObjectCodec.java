package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.config.defaults.TypeCodecRegistry;
import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;
import com.mellario.codec.binary.core.bean.field.FieldIndexer;
import com.mellario.codec.binary.util.NumberCodec;
import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;
import com.mellario.protocol.codec.tlv.TlvCodec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A nested bean: the value is the bean's own TLV sequence. Mirror of ObjectHandler. It also writes
 * the tag sections of a bean for TlvBeanCodec.
 */
public class ObjectCodec implements TypeCodec {

	public TypeCodecContext getEncodeContextFactory() {
		return TypeCodecRegistry.getInstance();
	}

	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return TlvCodec.encodeObject(value, TlvCodec.TLV_CODEC);
	}

	/**
	 * Writes every non-null FieldAnnotation field of obj (superclass fields first) as tag, length
	 * and value. An ArrayList field gives one section per non-null element, all under its tag, as
	 * the decoder collects them; the codec is chosen by the same tag-to-type mapping decoding uses.
	 */
	public List<byte[]> encodeFields(Object obj, TypeCodecContext context) {
		List<byte[]> sections = new ArrayList<byte[]>();
		for (Field field : FieldIndexer.getFields(context.getValueType())) {
			FieldAnnotation annotation = field.getAnnotation(FieldAnnotation.class);
			Object value;
			try {
				value = field.get(obj);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (value == null) {
				continue;
			}
			Class<?> type = context.getTypeMapping().getType(annotation.tag());
			TypeCodec codec = context.getEncoderRegistry().findCodec(type);
			TypeCodecContext fieldContext = context.newTlvEncodeContext(type, field);
			Class<?> assignType = annotation.type();
			if (assignType.equals(FieldAnnotation.class)) {
				assignType = field.getType();
			}
			if (assignType.equals(ArrayList.class)) {
				for (Object element : (ArrayList<?>) value) {
					if (element != null) {
						addSection(sections, annotation.tag(), codec.encodeValue(element, fieldContext), context.getNumberCodec());
					}
				}
			} else {
				addSection(sections, annotation.tag(), codec.encodeValue(value, fieldContext), context.getNumberCodec());
			}
		}
		return sections;
	}

	static void addSection(List<byte[]> sections, int tag, byte[] value, NumberCodec codec) {
		sections.add(codec.writeInt(tag, 4));
		sections.add(codec.writeInt(value.length, 4));
		sections.add(value);
	}
}
