/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.DocumentException;

/** A document as the host hands it around: bytes with an encoding and a MIME type. */
public class X4Document {
    private final byte[] bytes;
    private final String encoding;
    private final String mimeType;

    X4Document(byte[] bytes, String encoding, String mimeType) {
        this.bytes = bytes;
        this.encoding = encoding;
        this.mimeType = mimeType;
    }

    public byte[] getAsByteArray() {
        return bytes;
    }

    public String getAsString() {
        return new String(bytes, charset(encoding));
    }

    /** The named charset, or the platform's default for null. */
    static Charset charset(String encoding) {
        return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
    }

    public InputStream getAsInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    public Document getAsDocument() throws DocumentException {
        return DOM4jUtils.readDocument(getAsInputStream());
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }
}
