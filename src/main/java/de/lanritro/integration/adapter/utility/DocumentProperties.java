/*
 * Describes the input document instead of changing it. It returns a small XML document whose
 * "Properties" root holds the input's encoding, mime type and size in bytes. The status is set to
 * OK before the work and to error if an exception occurs.
 */
package de.lanritro.integration.adapter.utility;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

@RequiresLicense(violationReaction = Reaction.Log)
public class DocumentProperties implements Adapter {
    public static class Configuration {

    }

    private final Configuration configuration = new Configuration();
    private Status status;

    @Override
	public void init(Status status, long adapterId) throws AdapterException
    {
        this.status = status;
    }


    /**
     * Size is the length of the full byte array, so a 3-byte input gives Size 3; init must have
     * run first because status is set at the start.
     */
    public X4Document doGetProperties(X4Document input)
    {
        status.setOk();
        try
        {
            Document result = DocumentFactory.getInstance().createDocument();

            Element root = result.addElement("Properties");

            root.addElement("Encoding").setText(input.getEncoding());
            root.addElement("MimeType").setText(input.getMimeType());
            root.addElement("Size").setText(""+input.getAsByteArray().length);

            return X4DocumentFactory.createX4Document(result);
        }
        catch (Exception e)
        {
        	LogHelper.generalError(e);
        	status.setError();
            // On failure the returned document is built from the exception object itself and not
            // from its text.
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Get the configuration bean
     * @return configuration bean
     */
    @Override
	public Object getConfigurationBean()
    {
        return configuration;
    }
    
    @Override
	public void cleanup() throws AdapterException
    {
    	
    }
    
    
}
