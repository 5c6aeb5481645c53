/*
 * HTTP entity whose request body is the TLV encoding of the subclass instance itself, so the body
 * comes from the subclass's annotated fields. writeTo returns quietly for a null stream and lets
 * IOExceptions pass unchanged. Any other failure, including a null encoding, is rethrown as an
 * IOException carrying the original message.
 */
package com.mellario.protocol.codec.tlv;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

/**
 * TLV请求实体的父类，调用者大部分时候都会自定义HTTP请求的实体，<br>
 * <p>
 * 实体的构成一定是 TLV 编码方式，所以在此做统一处理.
 * </p>
 */
public abstract class TlvHttpEntity extends BasicHttpEntity {

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        if (outputStream == null) {
            return;
        }
        try {
            byte[] data = TlvCodec.encodeEntity(this, TlvCodec.TLV_CODEC);
            if (data == null) {
                throw new TlvException("TLV编码时出现错误!");
            }
            // 向服务器输出流中写数据
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("writeTo:" + e.getMessage());
        }
    }

}
