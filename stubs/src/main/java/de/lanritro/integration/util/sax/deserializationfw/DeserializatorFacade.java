/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.sax.deserializationfw;

import java.beans.XMLDecoder;

import org.xml.sax.InputSource;

/** Reads back an object that SerializatorFacade wrote (java.beans.XMLDecoder). */
public final class DeserializatorFacade {
    private DeserializatorFacade() {
    }

    public static Object deserialize(InputSource source) {
        try (XMLDecoder decoder = new XMLDecoder(source)) {
            return decoder.readObject();
        }
    }
}
