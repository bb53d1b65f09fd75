/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

public enum X4TransformerFactory {
    INSTANCE;

    /** A JAXP identity transformer. */
    public Transformer createTransformer() throws TransformerConfigurationException {
        return TransformerFactory.newInstance().newTransformer();
    }
}
