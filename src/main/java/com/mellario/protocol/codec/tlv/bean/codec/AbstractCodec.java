/*
 * Base converter that reports no supported classes; subclasses supply the coding.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;

public abstract class AbstractCodec implements Converter {

    @Override
    public Class<?>[] getSupportedClasses() {
        return null;
    }

  
}
