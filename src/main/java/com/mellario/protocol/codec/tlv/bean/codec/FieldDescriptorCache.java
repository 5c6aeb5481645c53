/*
 * Keeps, for each class, the ordered list of field descriptors that TlvBeanCodec walks. The first
 * load for a class is delegated to FieldDescriptorLoader, which reads the parser through this
 * cache.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;
import com.mellario.protocol.codec.tlv.bean.api.FieldParser;
import com.mellario.codec.binary.util.ConcurrentCache;

import java.util.List;

/**
 * 按类型缓存字段描述列表.
 */
public class FieldDescriptorCache {
    
    /**
     * Package-private so that FieldDescriptorLoader can reach it through its owner reference.
     */
    FieldParser fieldParser;
    
    private ConcurrentCache<Class<?>, List<FieldDescriptor>> descriptorCache;
    
    /**
     * 构造方法.
     * @param fieldParser
     */
    public FieldDescriptorCache(final FieldParser fieldParser) {
        this.descriptorCache = new ConcurrentCache<Class<?>, List<FieldDescriptor>>();
        this.fieldParser = fieldParser;
    }

    /**
     * 从缓存中获取类型的字段描述列表，没有时加载.
     * @param containingType
     * @return
     */
    public List<FieldDescriptor> getFieldDescriptors(final Class<?> containingType) {
        // A loader for this class is passed with every lookup, so the cache can build the list
        // when it lacks one.
        return descriptorCache.getOrCompute(containingType, new FieldDescriptorLoader(this, containingType));
    }

}
