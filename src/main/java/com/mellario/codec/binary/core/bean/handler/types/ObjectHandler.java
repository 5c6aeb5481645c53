package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.config.defaults.TypeHandlerRegistry;
import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;
import com.mellario.protocol.codec.tlv.TlvCodec;

/**
 * A nested bean: the value is the bean's own TLV sequence. Mirror of ObjectCodec. It also gives
 * TlvBeanCodec its decode contexts.
 */
public class ObjectHandler implements TagDecoder {

	public TypeHandlerContext getDecodeContextFactory() {
		return TypeHandlerRegistry.getInstance();
	}

	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return TlvCodec.decodeBytes(value, context.getValueType());
	}
}
