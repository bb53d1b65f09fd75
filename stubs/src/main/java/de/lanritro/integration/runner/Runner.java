/* Stand-in for the X4 host's part: it loads one adapter, configures it and calls its operations. */
package de.lanritro.integration.runner;

import de.lanritro.integration.adapter.XadManInterface;
import de.lanritro.integration.adapter.XrouteInterface;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Usage: Runner ADAPTER_CLASS [name=value | operation | operation@file]...
 * <p>
 * name=value sets a configuration parameter through the bean's setter (for an XrouteInterface or
 * XadManInterface: a parameter of execute); an operation word runs the @AdapterOperation of that
 * name (spaces aside) or the method do&lt;word&gt;, with the file as its input document. Each
 * result document and the status are printed.
 */
public final class Runner {
    private final Object adapter;
    private Object configuration;
    private final Status status = new Status();
    private final Hashtable<String, Object> parameters = new Hashtable<>();
    private final PrintStream out;
    private int lastStatus;

    public Runner(String className, PrintStream out) throws Exception {
        this.out = out;
        Class<?> type = Class.forName(className.startsWith("de.") ? className : "de.lanritro.integration.adapter." + className);
        RequiresLicense license = type.getAnnotation(RequiresLicense.class);
        if (license != null) {
            System.err.println("No licence for " + type.getName() + " on this host; reaction "
                    + license.violationReaction() + ": going on.");
        }
        adapter = type.getDeclaredConstructor().newInstance();
        if (adapter instanceof Adapter) {
            ((Adapter) adapter).init(status, 1);
            configuration = ((Adapter) adapter).getConfigurationBean();
            applyDefaults(configuration);
        } else if (adapter instanceof XrouteInterface) {
            ((XrouteInterface) adapter).init();
        } else {
            ((XadManInterface) adapter).init(new ProjectExplorer());
        }
    }

    public static void main(String[] args) throws Exception {
        Runner runner = new Runner(args[0], System.out);
        for (int i = 1; i < args.length; i++) {
            runner.run(args[i]);
        }
    }

    /** Takes one argument: a name=value setting or an operation, with @file for its input. */
    public X4Document run(String argument) throws Exception {
        int eq = argument.indexOf('=');
        int at = argument.indexOf('@');
        if (eq > 0 && (at < 0 || eq < at)) {
            set(argument.substring(0, eq), argument.substring(eq + 1));
            return null;
        }
        String operation = at < 0 ? argument : argument.substring(0, at);
        X4Document input = at < 0 ? null : read(argument.substring(at + 1));
        X4Document result;
        int code;
        if (adapter instanceof Adapter) {
            status.setOk();
            try {
                result = (X4Document) operation(operation).invoke(adapter, input);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw (Exception) e.getCause();
            }
            code = status.getStatus();
        } else {
            if (input != null) {
                parameters.put("input", input);
            }
            if (adapter instanceof XrouteInterface) {
                result = ((XrouteInterface) adapter).execute(parameters);
                code = ((XrouteInterface) adapter).getStatus();
            } else {
                result = ((XadManInterface) adapter).execute(parameters);
                code = ((XadManInterface) adapter).getStatus();
            }
        }
        out.println("--- " + operation + ": " + (result == null ? "no document" : result.getMimeType() + ", " + result.getEncoding()));
        if (result != null) {
            out.println(result.getAsString());
        }
        out.println("--- status " + code);
        lastStatus = code;
        return result;
    }

    /** The status that the last operation left. */
    public int getLastStatus() {
        return lastStatus;
    }

    private void set(String name, String value) throws Exception {
        if (adapter instanceof Adapter) {
            if (!apply(configuration, name, value)) {
                throw new IllegalArgumentException("No parameter " + name + " in " + configuration.getClass().getName());
            }
        } else {
            parameters.put(name, value);
        }
    }

    /** Applies every @AdapterParameter defaultValue, as the host does before the settings. */
    private static void applyDefaults(Object bean) throws Exception {
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                AdapterParameter parameter = field.getAnnotation(AdapterParameter.class);
                if (parameter != null && !parameter.defaultValue().isEmpty()) {
                    apply(bean, field.getName(), parameter.defaultValue());
                }
            }
        }
    }

    /** Sets the value through the bean's one-argument setter of that name, matched without regard to case. */
    private static boolean apply(Object bean, String name, String value) throws Exception {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterCount() == 1) {
                m.invoke(bean, convert(value, m.getParameterTypes()[0]));
                return true;
            }
        }
        return false;
    }

    private static Object convert(String value, Class<?> type) throws Exception {
        if (type == String.class) {
            return value;
        }
        Class<?> wrapper = MethodType.methodType(type).wrap().returnType();
        return wrapper.getMethod("valueOf", String.class).invoke(null, value.trim());
    }

    private Method operation(String word) throws NoSuchMethodException {
        for (Method m : adapter.getClass().getMethods()) {
            AdapterOperation op = m.getAnnotation(AdapterOperation.class);
            if ((op != null && op.name().replace(" ", "").equalsIgnoreCase(word.replace(" ", "")))
                    || m.getName().equalsIgnoreCase("do" + word)) {
                return m;
            }
        }
        throw new NoSuchMethodException("No operation " + word + " in " + adapter.getClass().getName());
    }

    private static X4Document read(String file) throws IOException {
        String mimeType = file.endsWith(".xml") ? "text/xml" : "text/plain";
        return X4DocumentFactory.createX4Document(new FileInputStream(file), "UTF-8", mimeType);
    }
}
