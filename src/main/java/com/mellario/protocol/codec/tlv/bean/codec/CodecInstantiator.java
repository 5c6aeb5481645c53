/*
 * Callable handed to the CachingCodec cache that builds a codec by reflectively calling the
 * configured class's no-arg constructor; instantiation errors propagate out of call.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;

import java.util.concurrent.Callable;

/**
 * 为缓存创建编解码器实例.
 */
final class CodecInstantiator implements Callable {
    
    final CachingCodec owner;
    private final Class codecClass;

    /**
     * 构造方法.
     * @param cachingCodec
     * @param codecClass
     */
    CodecInstantiator(final CachingCodec cachingCodec, final Class codecClass) {
        owner = cachingCodec;
        this.codecClass = codecClass;
    }

    /**
     * 返回codecClass的一个新的对象实例.
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public Converter newCodec() throws IllegalAccessException, InstantiationException {
        // Throws ClassCastException if the class does not implement Converter.
        return (Converter) this.codecClass.newInstance();
    }

    @Override
    public Object call() throws IllegalAccessException, InstantiationException {
        return newCodec();
    }
}
