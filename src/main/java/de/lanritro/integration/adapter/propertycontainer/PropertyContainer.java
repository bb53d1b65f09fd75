/*
 * Keeps one process-wide table of Property objects under arbitrary keys, with every access
 * synchronized on the class. getPropertyAsElement looks a key up and converts its entry to a DOM
 * element.
 */
package de.lanritro.integration.adapter.propertycontainer;

import de.lanritro.integration.logging.LogHelper;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class PropertyContainer
{
    /**
     * Hashtable throws NullPointerException for a null key or value, so none of these methods
     * accepts a null key.
     */
    private static Hashtable<Object, Property> properties = new Hashtable<>();
    private static boolean DEBUG = true;

    public static synchronized void addProperty(Object key, Property value)
    {
        properties.put(key, value);
    }

    public static synchronized void removeProperty(Object key)
    {
        properties.remove(key);
    }

    public static synchronized Property getProperty(Object key)
    {
        return properties.get(key);
    }

    public static synchronized Element getPropertyAsElement(Object key)
    {
        try
        {
            Property property = properties.get(key);

            if (property == null)
                return null;
            else
                return property.getPropertyAsElement();
        }
        catch (Exception e)
        {
            // A missing key and a failed conversion both yield null, and only the failure is
            // logged.
            LogHelper.generalError(e);

            return null;
        }
    }
}
