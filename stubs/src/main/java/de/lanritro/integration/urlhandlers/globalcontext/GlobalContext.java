/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.urlhandlers.globalcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** The one global context of the JVM: documents under keys, filtered with java.util.regex. */
public final class GlobalContext {
    private static final Map<String, Object> CONTEXT = new HashMap<>();

    private GlobalContext() {
    }

    public static synchronized Object get(String key) {
        return CONTEXT.get(key);
    }

    /** Returns the value that was stored under key before, or null. */
    public static synchronized Object put(String key, Object value) {
        return CONTEXT.put(key, value);
    }

    public static synchronized Object remove(String key) {
        return CONTEXT.remove(key);
    }

    public static synchronized void removeAllMatching(String regex) {
        CONTEXT.keySet().removeAll(listAllMatchingKeys(regex));
    }

    public static synchronized void keepAllMatching(String regex) {
        CONTEXT.keySet().removeAll(listAllNotMatchingKeys(regex));
    }

    public static synchronized List<String> listKeys() {
        return new ArrayList<>(CONTEXT.keySet());
    }

    public static List<String> listAllMatchingKeys(String regex) {
        return select(regex, true);
    }

    public static List<String> listAllNotMatchingKeys(String regex) {
        return select(regex, false);
    }

    private static synchronized List<String> select(String regex, boolean matching) {
        Pattern pattern = Pattern.compile(regex);
        List<String> keys = new ArrayList<>();
        for (String key : CONTEXT.keySet()) {
            if (key != null && pattern.matcher(key).matches() == matching) {
                keys.add(key);
            }
        }
        return keys;
    }
}
