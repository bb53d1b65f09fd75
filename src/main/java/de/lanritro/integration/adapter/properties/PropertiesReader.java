/*
 * Adapter with two operations over the shared PropertiesContainer map. Read From File loads the
 * configured text file and keeps key=value lines that are not comments and whose key passes the
 * optional filter. It stores each one under fileKey + "." + key. Read From Map returns the whole
 * shared map as XML. Read From File reports its outcome on the Status that init stores, so init
 * must run before it.
 */
package de.lanritro.integration.adapter.properties;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Java Properties File Reader", category = "X4 Tools", description = "Reads a Java properties text file and saves all or selected properties into a hash table, which is globally available for all X4 processes at the server's runtime. Each property receives a unique key. Furthermore, the adapter is able to read the global hash table and outputs its content completely or according to a RegEx filter in an XML document", configurationBeanClass = PropertiesReader.Configuration.class, version = "1.0.0")
public class PropertiesReader implements Adapter {

    private final static Logger LOGGER = LoggerFactory.getLogger(PropertiesReader.class);
    /**
     * Supplied by init; Read From File sets ok, error or timeout on it.
     */
    private Status status;
    /**
     * Returned by getConfigurationBean, so settings applied to that object are what the operations
     * read.
     */
    private final Configuration configuration;

    public PropertiesReader() {
        configuration = new Configuration();
    }

    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
    }

    @Override
    public Object getConfigurationBean() {
        return configuration;
    }

    public void cleanup() throws AdapterException {

    }

    @AdapterOperation(name = "Read From File")
    public X4Document doReadFromFile(X4Document parameters) {
        // A null path becomes the empty string, which names no existing file and so takes the
        // not-found branch.
        File file = new File(Objects.toString(configuration.getFile(), ""));
        if(!file.exists() || !file.isFile()) {
            // A missing or unset path or a directory is reported as a timeout status, not an error.
            status.setTimeoutExceed();
            return null;
        } else {
            String fileKey = configuration.getFileKey();
            StringBuilder content = new StringBuilder();
            // The whole file is read in 1024-char chunks, using FileReader's default charset,
            // before any line is parsed.
            char[] buffer = new char[1024];
            FileReader file_stream;
            try {
                file_stream = new FileReader(file);
                int c = 0;
                try (file_stream) {
                    while((c = file_stream.read(buffer, 0, 1024)) != -1) {
                        content.append(buffer, 0, c);
                    }
                    //Load parameters regex
                    String filter = configuration.getFilterRegex();
                    // Lines are split on \n only, and empty lines yield no token. A trailing \r
                    // stays on the line and is handled in the value.
                    StringTokenizer row_tokenizer = new StringTokenizer(content.toString(), "\n");
                    while(row_tokenizer.hasMoreTokens()) {
                        String propertiesRow = row_tokenizer.nextToken();
                        // A comment is any line whose first non-blank character is #. The id is
                        // everything before the first =, untrimmed, so "a.b = 1" is stored under
                        // key "a.b " with a trailing space.
                        if(!propertiesRow.trim().startsWith("#") && propertiesRow.indexOf('=') != -1) {
                            String id = propertiesRow.substring(0, propertiesRow.indexOf('='));
                            // This log message tests the whole filter string, semicolons included,
                            // and is built even when debug output is off.
                            LOGGER.debug("Found match: " + id + " " + filter + ": " + Pattern.matches(filter, id));
                            // An empty filter accepts every line. Otherwise the whole id must
                            // match one of the regexes separated by semicolons.
                            if(filter.length() == 0 || (filter.length() > 0 && Arrays.stream(filter.split(";")).anyMatch(f -> Pattern.matches(f, id)))) {
                                // The value is the text after the first =, so later = signs stay
                                // in it. \r becomes a space and trim removes it; for example,
                                // "k=v=1\r" gives "v=1".
                                String value = propertiesRow.substring(propertiesRow.indexOf('=') + 1, propertiesRow.length()).replace('\r', ' ').trim();
                                // A later line or file with the same full key overwrites the
                                // earlier value in the shared map.
                                PropertiesContainer.addProperty(fileKey + "." + id, value);
                            }
                        }
                    }
                } catch(IOException e) {
                    LOGGER.error(e.getMessage(), e);
                    status.setError();
                    return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
                }
            } catch(FileNotFoundException e) {
                LOGGER.error(e.getMessage(), e);
                status.setTimeoutExceed();
                return null;
            }
            status.setOk();
        }
        return null;
    }

    @AdapterOperation(name = "Read From Map")
    public X4Document doReadFromMap(X4Document parameters) {
        // getAsXML runs twice and builds two separate documents: one supplies the content, and the
        // other only the encoding name.
        return X4DocumentFactory.createX4Document(
                PropertiesContainer.getAsXML(),
                PropertiesContainer.getAsXML().getXMLEncoding(),
                "text/xml");
    }

    /**
     * Settings bean. getFilterRegex turns an unset filter into the empty string, which accepts
     * every key.
     */
    public static class Configuration {

        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "file", description = "Path to the properties text file in the repository or absolute path in the file system of the X4 Server", optional = true)
        private String file;

        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "filterRegex", description = "Regular expression used as filter for the properties (only for operation ReadFromFile); multiple filter expression can be separated by semicolon (;)", optional = true)
        private String filterRegex;

        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "fileKey", description = "Prefix key for the read properties in order to make them unique. For example, a property sample.property complemented with key x4propkey will be saved as x4propkey.sample.property into the hash table.", optional = false)
        private String fileKey;

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getFilterRegex() {
            if(filterRegex == null) {
                return "";
            }
            return filterRegex;
        }

        public void setFilterRegex(String filterRegex) {
            this.filterRegex = filterRegex;
        }

        public String getFileKey() {
            return fileKey;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }

    }
}
