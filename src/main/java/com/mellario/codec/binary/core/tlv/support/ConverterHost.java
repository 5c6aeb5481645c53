/*
 * Implements both context factories by returning anonymous contexts that capture the call's
 * arguments. Those contexts read this host's converter set and number codec each time they are
 * asked, not when they are built. Because of that, the two setters must run before any context is
 * used, and a later setter call changes what contexts already handed out return. Both factories
 * share numberCodecFor, so encoding and decoding of the same descriptor use the same byte order.
 */
package com.mellario.codec.binary.core.tlv.support;

import com.mellario.codec.binary.util.ByteOrder;
import com.mellario.codec.binary.util.NumberCodec;
import com.mellario.codec.binary.util.NumberCodecs;
import com.mellario.protocol.codec.tlv.bean.api.CodecRegistry;
import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;
import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;
import com.mellario.protocol.codec.tlv.bean.api.TagCodecRegistry;

import java.lang.reflect.Field;

/**
 * Hands out decode and encode contexts over one converter set and number codec.
 */
public class ConverterHost implements TagCodecRegistry, CodecRegistry {
	private ConverterSet converterSet;
	private NumberCodec numberCodec;

	public void setConverterSet(ConverterSet converterSet) {
		this.converterSet = converterSet;
	}

	public void setNumberCodec(NumberCodec numberCodec) {
		this.numberCodec = numberCodec;
	}

	/** The field's own byte order when it names one, else the host's number codec. */
	private NumberCodec numberCodecFor(FieldDescriptor descriptor) {
		// A null descriptor or one with ByteOrder.None falls back to the host codec set through
		// setNumberCodec.
		if (descriptor != null && descriptor.getByteOrder() != ByteOrder.None) {
			return NumberCodecs.forByteOrder(descriptor.getByteOrder());
		}
		return numberCodec;
	}

	@Override
	public DecodeContext newDecodeContext(final byte[] bytes, final Class<?> type, final Object owner,
			final FieldDescriptor descriptor) {
		return new DecodeContext() {
			@Override
			public byte[] getBytes() {
				return bytes;
			}

			@Override
			public Class<?> getType() {
				return type;
			}

			@Override
			public Object getOwner() {
				return owner;
			}

			@Override
			public FieldDescriptor getFieldDescriptor() {
				return descriptor;
			}

			@Override
			public Field getField() {
				// With no descriptor, as for a top-level value, there is no field to report.
				return descriptor != null ? descriptor.getField() : null;
			}

			@Override
			public NumberCodec getNumberCodec() {
				// Resolved on every call rather than once, so it follows the current host codec.
				return numberCodecFor(descriptor);
			}

			@Override
			public Converter getConverterByType(Class<?> t) {
				// ConverterSet returns the first converter listing exactly this class, or null
				// when none does.
				return converterSet.getByType(t);
			}

			@Override
			public Converter getConverterByScope(CodecScope scope) {
				return converterSet.getByScope(scope);
			}
		};
	}

	@Override
	public EncodeContext newEncodeContext(final Object value, final Class<?> type, final FieldDescriptor descriptor) {
		return new EncodeContext() {
			@Override
			public Object getValue() {
				return value;
			}

			@Override
			public Class<?> getType() {
				return type;
			}

			@Override
			public FieldDescriptor getFieldDescriptor() {
				return descriptor;
			}

			@Override
			public Field getField() {
				return descriptor != null ? descriptor.getField() : null;
			}

			@Override
			public NumberCodec getNumberCodec() {
				return numberCodecFor(descriptor);
			}

			@Override
			public Converter getConverterByType(Class<?> t) {
				return converterSet.getByType(t);
			}

			@Override
			public Converter getConverterByScope(CodecScope scope) {
				return converterSet.getByScope(scope);
			}
		};
	}
}
