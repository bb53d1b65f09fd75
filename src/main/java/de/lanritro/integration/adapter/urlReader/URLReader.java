/*
 * Reads the resource at a configured URL and passes its bytes on as a document with mime type
 * "application/octet-stream". The input document is not read. The URL string sits in the nested
 * Configuration bean, which is returned by getConfigurationBean and filled through its setter.
 * init stores the status object, and doRead uses it to flag failures.
 */
package de.lanritro.integration.adapter.urlReader;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.annotations.TransferAdapterIcon;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.net.URL;

/**
 * Get a document from URL
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
        displayName = "URL Reader",
        category = "Web Services",
        description = "Reads a document from a URL (Uniform Resource Locator) and outputs the document.",
        configurationBeanClass = URLReader.Configuration.class,
        version = "1.0.0"
)
@TransferAdapterIcon
public class URLReader implements Adapter
{
    /**
     * Configuration type mapper class for Gui
     */
    public static class Configuration {
		/**
		 * The parameter id is overridden to "Url". The parameter is marked optional, but doRead
		 * needs it: an unset or malformed value makes the URL constructor fail, and doRead turns
		 * that into an error document.
		 */
		@AdapterParameterIdOverride("Url")
        @AdapterParameter
            (
                dataType = AdapterParameterDataType.STRING,
                displayName = "url",
                description = "Uniform Resource Locator (URL) with any valid protocol (http://, ftp://, xstore://, file:// etc.)",
                optional = true
            )
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
	}

    /**
     * Set by init; doRead uses it only in its catch block, so init must run first.
     */
    private Status status;
    private final Configuration configuration = new Configuration();

    /**
     * Initialize the adapter
     * @param status status object to output status and error information
     * @param actionId unique (task chain internal) id
     * @throws AdapterException if any error occurs
     */
    @Override
    public void init(Status status, long actionId) throws AdapterException
    {
        this.status = status;
    }

    /**
     * Gets the configuration bean
     * @return configuration bean
     */
    @Override
    public Object getConfigurationBean() {
        return configuration;
    }

    @Override
	public void cleanup() throws AdapterException
    {
    	
    }
    
    /**
     * Read from URL
     * @param input (ignored)
     * @return document
     */
    @AdapterOperation(name = "Read")
    public X4Document doRead(X4Document input)
    {
        try
        {
            // The protocol comes from the string itself; a scheme with no handler in this JVM
            // fails here and goes to the catch block.
            URL url = new URL(configuration.getUrl());
            // The encoding is passed as null and the mime type is fixed, whatever the server
            // reports.
            return X4DocumentFactory.createX4Document(url.openStream(),null,"application/octet-stream");
        }
        catch (Exception e)
        {
            // Any failure, from parsing the URL to opening the stream, is flagged, logged and
            // returned as a UTF-8 text document holding the exception's toString.
            status.setError();
            LogHelper.generalError(e);
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }

    }

}
