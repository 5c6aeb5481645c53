/*
 * Builds the descriptor list for one class. It gathers the declared fields of the class and of
 * each superclass below Object, parses each field with the cache's parser and drops those with no
 * descriptor. The rest are sorted with FieldDescriptor.COMPARATOR, which fixes the order bytes are
 * read and written in.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.ArrayUtils;

/**
 * 收集类型及其父类的字段，解析出字段描述并排序.
 * <p>
 * 由 FieldDescriptorCache 调用.
 * </p>
 */
final class FieldDescriptorLoader implements Callable {
    
    final FieldDescriptorCache owner;
    private final Class type;

    /**
     * 构造方法.
     * @param fieldDescriptorCache
     * @param type
     */
    FieldDescriptorLoader(final FieldDescriptorCache fieldDescriptorCache, final Class type) {
        owner = fieldDescriptorCache;
        this.type = type;
    }

    public List<FieldDescriptor> loadFieldDescriptors() {
        Field[] fields = null;
        Class containingType = this.type;

        while (!(containingType.equals(Object.class))) {
            // Prepending places superclass fields first; e.g. for B extends A, the loop visits B
            // then A and ends with A's fields before B's.
            fields = (Field[]) ArrayUtils.addAll(containingType.getDeclaredFields(), 
                     fields);
            containingType = containingType.getSuperclass();
        }

        List<FieldDescriptor> list = new ArrayList<FieldDescriptor>(fields.length);
        for (Field field : fields) {
            FieldDescriptor desc = owner.fieldParser.parse(field);
            if (desc != null) {
                list.add(desc);
            }
        }

        // Collections.sort is stable, so descriptors that compare equal keep the superclass-first
        // order.
        Collections.sort(list, FieldDescriptor.COMPARATOR);

        return list;
    }
    
    @Override
    public Object call() {
        return loadFieldDescriptors();
    }
}
