/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.config;

/** The host's settings, read here from Java system properties (-Dx4.temporaryDir=...). */
public final class X4ConfigFactory {
    private static final X4ConfigFactory INSTANCE = new X4ConfigFactory();

    private X4ConfigFactory() {
    }

    public static X4ConfigFactory get() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return System.getProperty(key);
    }
}
