/*
 * Turns one reflected field into a FieldDescriptor when it carries TlvField, copying the tag,
 * type, charset, byte order and length. Empty lengthField or lengthMethod names mean none.
 * Non-empty names are looked up only among members declared in the field's own class, and a
 * lengthMethod must take no parameters. A name that cannot be found prints the stack trace and
 * yields null, the same result as an unannotated field. FieldDescriptorLoader drops null results,
 * so such a field takes no part in coding.
 */
package com.mellario.protocol.codec.tlv.bean;

import com.mellario.protocol.codec.tlv.bean.annotation.TlvField;
import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;
import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptorBuilder;
import com.mellario.protocol.codec.tlv.bean.api.FieldParser;

import java.lang.reflect.Field;

/**
 * 根据 TlvField 注解解析字段描述.
 */
public class AnnotatedFieldParser implements FieldParser {

    @Override
    public FieldDescriptor parse(final Field field) {
        TlvField tlvField = field.getAnnotation(TlvField.class);
        Class<?> containingClass = field.getDeclaringClass();
        
        if (tlvField != null) {
            try {
                // 构造.
                FieldDescriptorBuilder fieldBuilder = new FieldDescriptorBuilder();
                return fieldBuilder.field(field)
                        .tag(tlvField.tag())
                        .type(tlvField.type())
                        .charset(tlvField.charset())
                        // 查询是否有 lengthField .
                        .lengthField(tlvField.lengthField().equals("") 
                                ? null
                                : containingClass.getDeclaredField(tlvField.lengthField()))
                        // 查询是否有 lengthMethod .
                        .lengthMethod(tlvField.lengthMethod().equals("") 
                                ? null 
                                : containingClass.getDeclaredMethod(tlvField.lengthMethod()))
                        .byteOrder(tlvField.byteOrder())
                        .length(tlvField.length());

            } catch (SecurityException e) {
                e.printStackTrace();                
            } catch (NoSuchFieldException e) {
                e.printStackTrace();                
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            
        }
        return null;
    }

}
