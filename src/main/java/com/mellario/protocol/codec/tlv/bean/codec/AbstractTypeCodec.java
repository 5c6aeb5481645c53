package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;

/**
 * Base for converters picked by class; it reports no codec scope.
 */
public abstract class AbstractTypeCodec implements Converter {

    @Override
    public CodecScope getCodecType() {
        return null;
    }


}
