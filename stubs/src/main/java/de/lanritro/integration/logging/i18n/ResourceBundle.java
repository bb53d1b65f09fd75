/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.logging.i18n;

public final class ResourceBundle {
    private final java.util.ResourceBundle bundle;

    private ResourceBundle(java.util.ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** name is a path such as "de/lanritro/integration/general_bundle". */
    public static ResourceBundle getInstance(String name) {
        return new ResourceBundle(java.util.ResourceBundle.getBundle(name.replace('/', '.')));
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
