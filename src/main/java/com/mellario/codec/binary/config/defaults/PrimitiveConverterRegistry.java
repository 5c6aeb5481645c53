/*
 * Lazily creates a single ConverterContext and fills its ConverterSet with the same nine
 * converters, in the same order, as DefaultConverterRegistry. It also sets big-endian number
 * encoding. Every call after the first returns that one context. Locking on the class object makes
 * the null check and the setup one step, so concurrent first calls still get the same instance.
 */
package com.mellario.codec.binary.config.defaults;

import com.mellario.protocol.codec.tlv.bean.codec.BooleanConverter;
import com.mellario.protocol.codec.tlv.bean.codec.ByteCodec;
import com.mellario.protocol.codec.tlv.bean.codec.CachingCodec;
import com.mellario.protocol.codec.tlv.bean.codec.ClassBasedCodec;
import com.mellario.protocol.codec.tlv.bean.codec.DateConverter;
import com.mellario.protocol.codec.tlv.bean.codec.IntConverter;
import com.mellario.protocol.codec.tlv.bean.codec.LongConverter;
import com.mellario.protocol.codec.tlv.bean.codec.ObjectConverter;
import com.mellario.protocol.codec.tlv.bean.codec.StringConverter;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.codec.binary.core.tlv.support.ConverterContext;
import com.mellario.codec.binary.core.tlv.support.ConverterSet;
import com.mellario.protocol.codec.tlv.bean.TlvMarker;
import com.mellario.codec.binary.util.NumberCodecs;

import java.util.Vector;

public class PrimitiveConverterRegistry {
	private static ConverterContext instance = null;

	public static synchronized ConverterContext getInstance() {
		if (instance == null) {
			instance = new ConverterContext();
			ConverterSet set = new ConverterSet();
			set.setConverters(createConverters());
			instance.setConverterSet(set);
			// This is the shared codec object from NumberCodecs, the same one the other registries
			// receive, not a private copy.
			instance.setNumberCodec(NumberCodecs.getBigEndianCodec());
		}
		return instance;
	}

	private static Vector<Converter> createConverters() {
		Vector list = new Vector<Converter>();
		list.add(new BooleanConverter());
		list.add(new CachingCodec());

		list.add(new ObjectConverter());
		list.add(new IntConverter());
		list.add(new StringConverter());
		list.add(new LongConverter());
		list.add(new ByteCodec());
		list.add(new DateConverter());
		// ClassBasedCodec is the one converter built with a constructor argument, TlvMarker.class,
		// and it sits last in the list.
		list.add(new ClassBasedCodec(TlvMarker.class));
		return list;
	}
}
