/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.x4documents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public final class X4DocumentFactory {
    private X4DocumentFactory() {
    }

    public static X4Document createX4Document(byte[] bytes, String encoding, String mimeType) {
        return new X4Document(bytes, encoding, mimeType);
    }

    public static X4Document createX4Document(String text, String encoding, String mimeType) {
        return new X4Document(text.getBytes(X4Document.charset(encoding)), encoding, mimeType);
    }

    public static X4Document createX4Document(InputStream in, String encoding, String mimeType) {
        try (InputStream stream = in) {
            return new X4Document(stream.readAllBytes(), encoding, mimeType);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static X4Document createX4Document(Document document) {
        return createX4Document(document, "UTF-8", "text/xml");
    }

    public static X4Document createX4Document(Document document, String encoding, String mimeType) {
        String charset = encoding == null ? "UTF-8" : encoding;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            OutputFormat format = new OutputFormat();
            format.setEncoding(charset);
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(document);
            writer.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new X4Document(out.toByteArray(), charset, mimeType);
    }

    /** The error document: the exception's stack trace as UTF-8 text. */
    public static X4Document createX4Document(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return createX4Document(text.toString(), "UTF-8", "text/plain");
    }
}
