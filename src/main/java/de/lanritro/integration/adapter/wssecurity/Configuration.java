/*
 * Holds the WS-Security settings that the adapter framework fills from annotated fields. These are
 * the crypto provider class, algorithm URIs chosen from fixed lists, the key identifier type, key
 * and keystore credentials, and a text definition of message parts. checkParameters parses the
 * parts text and reports a failure as an IllegalArgumentException with a localized message.
 * parseParts returns the same result but gives null on failure. getProviderProperties copies the
 * five keystore settings under Merlin property keys, and getKeyTypeInt turns the keyType string
 * into a WSConstants value.
 */
package de.lanritro.integration.adapter.wssecurity;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.wssecurity.parts.Part;
import de.lanritro.integration.adapter.wssecurity.parts.SimpleLexer;
import de.lanritro.integration.adapter.wssecurity.parts.SimpleParser;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.ws.security.WSConstants;

public class Configuration
{
    /**
     * Supplies the message template used when the parts definition does not parse.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    /**
     * Crypto provider class
     */
    @AdapterParameter
    ( 
        dataType = AdapterParameterDataType.STRING,
        displayName = "cryptoProviderClass",
        description = "Class name for the WSS4J crypto provider (provider class must implement the org.apache.ws.security.components.crypto.Crypto interface)",
        optional = false,
        defaultValue = "org.apache.ws.security.components.crypto.Merlin"
    )
    private String cryptoProviderClass;

    /**
     * Symmetric message encryption alg
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.ARRAY,
            displayName = "encodingAlgorithm",
            description = "Algorithm for the symmetrical message encryption",
            optional = false
    )
    @AllowedPropertiesValue(
    {
        // The stored value is the XML Encryption algorithm URI, not the display name.
        @AllowedPropertyValue(displayName = "Triple DES", value = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc"),
        @AllowedPropertyValue(displayName = "AES 128", value = "http://www.w3.org/2001/04/xmlenc#aes128-cbc"),
        @AllowedPropertyValue(displayName = "AES 192", value = "http://www.w3.org/2001/04/xmlenc#aes192-cbc"),
        @AllowedPropertyValue(displayName = "AES 256", value = "http://www.w3.org/2001/04/xmlenc#aes256-cbc")
    })
    private String encodingAlgorithm;


    /**
     * Canonicalization algorithm (for encryption/signature)
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.ARRAY,
            displayName = "canonicalization",
            description = "Canonicalization algorithm for the encryption/signature according to http://www.w3.org/TR/xml-exc-c14n/ or http://www.w3.org/TR/xml-c14n",
            optional = false
    )
    @AllowedPropertiesValue(
    {

            // The stored value is one of the exclusive or inclusive canonicalization URIs, with or
            // without comments.
            @AllowedPropertyValue(displayName = "C14N Exclude Omit Comments", value = "http://www.w3.org/2001/10/xml-exc-c14n#"),
            @AllowedPropertyValue(displayName = "C14N Exclude With Comments", value = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"),
            @AllowedPropertyValue(displayName = "C14N Omit Comments", value = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"),
            @AllowedPropertyValue(displayName = "C14N With Comments", value = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments")
    })
    private String canonicalization;

    /**
     * Symmetric key encoding alg
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.ARRAY,
            displayName = "keyEncodingAlgorithm",
            description = "Symmetric key encoding algorithm URI",
            optional = false
    )
    @AllowedPropertiesValue(
    {
            // The stored value is the key transport algorithm URI used to encrypt the symmetric
            // key.
            @AllowedPropertyValue(displayName = "RSA15", value = "http://www.w3.org/2001/04/xmlenc#rsa-1_5"),
            @AllowedPropertyValue(displayName = "RSA OEP", value = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p")
    })
    private String keyEncodingAlgorithm;


    /**
     * Key type
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.ARRAY,
            displayName = "keyType",
            description = "Key ID type according to 'WS Security X.509 certificate token profile'",
            optional = false
    )
    @AllowedPropertiesValue(
    {
            // These strings must match those tested in getKeyTypeInt; any other value falls
            // through to X509_KEY_IDENTIFIER there.
            @AllowedPropertyValue(displayName = "ISSUER SERIAL", value = "ISSUER_SERIAL"),
            @AllowedPropertyValue(displayName = "BST DIRECT REFERENCE", value = "BST_DIRECT_REFERENCE"),
            @AllowedPropertyValue(displayName = "SKI KEY IDENTIFIER", value = "SKI_KEY_IDENTIFIER"),
            @AllowedPropertyValue(displayName = "X509 KEY IDENTIFIER", value = "X509_KEY_IDENTIFIER")
    })
    private String keyType;



    /**
     * Signature algorithm
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.ARRAY,
            displayName = "signatureAlgorithm",
            description = "Signature algorithm URI",
            optional = false
    )
    @AllowedPropertiesValue(
    {
            // The stored value is the XML Signature method URI.
            @AllowedPropertyValue(displayName = "RSA with SHA", value = "http://www.w3.org/2000/09/xmldsig#rsa-sha1" ),
            @AllowedPropertyValue(displayName = "DSA with SHA1 (DSS)", value = "http://www.w3.org/2000/09/xmldsig#dsa-sha1" )
    })
    private String signatureAlgorithm;



    /**
     * Actor (role)
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "actor",
            description = "Actor/role used by the security engine according to the SOAP specification",
            optional = true
    )
    private String actor;

    /**
     * Key alias name
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "keyAlias",
            description = "Key/Certificate alias",
            optional = true
    )
    private String keyAlias;

    /**
     * Key password
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "keyPassword",
            description = "Key password",
            optional = true
    )
    private String keyPassword;



    /**
     * Parts which shall be encrypted/signed
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "parts",
            description = "Message parts to be encrypted or signed",
            optional = true
    )
    private String parts;



    /**
     * Embeded name
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "embededName",
            description = "Embeded name",
            optional = true
    )
    private String embededName;

    /**
     * Type of keystore (specific to the crypto provider)
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "keystoreType",
            description = "Keystore type of the crypto provider",
            optional = false,
            defaultValue = "jks"
    )
    private String keystoreType;


    /**
     * The password for the keystore (WSS4J crypto provider class)
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "keystorePassword",
            description = "Keystore password",
            optional = false
    )
    private String keystorePassword;


    /**
     *  The alias name of the certifcate
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "keystoreAlias",
            description = "Crypto provider setting. Alias name",
            optional = false
    )
    private String keystoreAlias;

    /**
     *  The alias password
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "aliasPassword",
            description = "Crypto provider setting. Alias password",
            optional = false
    )
    private String aliasPassword;

    /**
     *  The keystore file
     */
    @AdapterParameter
    (
            dataType = AdapterParameterDataType.STRING,
            displayName = "keystoreFile",
            description = "Crypto provider setting. Keystore file",
            optional = false
    )
    private String keystoreFile;

    /**
     * Checks if the parts are parseable
     * @param action
     * @throws Exception
     */
    public void checkParameters(String action) throws Exception
    {
        try
        {
            parsePartsInternal();
        }
        catch (Exception e)
        {
            // The bundle message gets the parser's message as its first argument; initCause keeps
            // the original exception attached for stack traces.
            Exception ex = new IllegalArgumentException(MessageFormat.format(BUNDLE.getString("wssadapter_wrong_parts_definition"), e.getMessage()));
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Parses the parts text afresh on each call; nothing is cached between calls.
     */
    private Part[] parsePartsInternal() throws Exception
    {
        // Blank text counts as empty, so "   " gives null and not an empty array.
        if (parts == null || parts.trim().length() < 1)
         return null;

        // The order is fixed: the lexer reads the text, the parser's parts rule consumes it, and
        // getParts returns what that rule collected.
        SimpleLexer lexer = new SimpleLexer(new StringReader(parts));
        SimpleParser parser = new SimpleParser(lexer);
        parser.parts();
        return parser.getParts();
    }

    public Part[] parseParts()
    {
        try
        {
            return parsePartsInternal();
        }
        catch (Exception e)
        {
        	// Null here covers both an empty definition and one that failed to parse;
        	// checkParameters is the call that tells them apart.
        	return null; // exception extensively documented in check
        }
    }
    
    /**
     * The keys are always those of the Merlin provider, whatever cryptoProviderClass is set to;
     * Properties rejects null values, so any unset keystore setting makes this method throw
     * NullPointerException.
     */
    public Properties getProviderProperties()
    {
        Properties props = new Properties();
        props.put("org.apache.ws.security.crypto.merlin.keystore.type", keystoreType);
        props.put("org.apache.ws.security.crypto.merlin.keystore.password", keystorePassword);
        props.put("org.apache.ws.security.crypto.merlin.keystore.alias", keystoreAlias);
        props.put("org.apache.ws.security.crypto.merlin.alias.password", aliasPassword);
        props.put("org.apache.ws.security.crypto.merlin.file", keystoreFile);
        return props;

    }

    /**
     * Returns the raw definition text; parsing happens only in parsePartsInternal.
     */
    public String getParts()
    {
        return parts;
    }

    public void setParts(String parts)
    {
        this.parts = parts;
    }

    /**
     * Maps the key type string to the WSConstants key identifier of that name. X509_KEY_IDENTIFIER,
     * null and any unknown value all give X509_KEY_IDENTIFIER.
     */
    public int getKeyTypeInt()
    {
        // The comparisons are exact and case-sensitive, so "issuer_serial" falls through to
        // X509_KEY_IDENTIFIER.
        if ("ISSUER_SERIAL".equals(getKeyType()))
            return WSConstants.ISSUER_SERIAL;
        else if ("BST_DIRECT_REFERENCE".equals(getKeyType()))
            return WSConstants.BST_DIRECT_REFERENCE;
        else if ("SKI_KEY_IDENTIFIER".equals(getKeyType()))
            return WSConstants.SKI_KEY_IDENTIFIER;
        else
            return WSConstants.X509_KEY_IDENTIFIER;
    }

    public String getKeyType()
    {
        return keyType;
    }

    public void setKeyType(String keyType)
    {
        this.keyType = keyType;
    }

    public String getActor()
    {
        return actor;
    }

    public void setActor(String actor)
    {
        this.actor = actor;
    }

    public String getCryptoProviderClass()
    {
        return cryptoProviderClass;
    }

    public void setCryptoProviderClass(String cryptoProviderClass)
    {
        this.cryptoProviderClass = cryptoProviderClass;
    }

    /**
     * The alias, keystore alias, keystore file, keystore password and keystore type accessors hold
     * the values getProviderProperties copies.
     */
    public String getAliasPassword()
    {
        return aliasPassword;
    }

    public void setAliasPassword(String aliasPassword)
    {
        this.aliasPassword = aliasPassword;
    }

    public String getKeystoreAlias()
    {
        return keystoreAlias;
    }

    public void setKeystoreAlias(String keystoreAlias)
    {
        this.keystoreAlias = keystoreAlias;
    }

    public String getKeystoreFile()
    {
        return keystoreFile;
    }

    public void setKeystoreFile(String keystoreFile)
    {
        this.keystoreFile = keystoreFile;
    }

    public String getKeystorePassword()
    {
        return keystorePassword;
    }

    public void setKeystorePassword(String keystorePassword)
    {
        this.keystorePassword = keystorePassword;
    }

    public String getKeystoreType()
    {
        return keystoreType;
    }

    public void setKeystoreType(String keystoreType)
    {
        this.keystoreType = keystoreType;
    }

    /**
     * The four algorithm setters from here on store any string given; they do not check it against
     * the allowed lists on the fields.
     */
    public String getEncodingAlgorithm()
    {
        return encodingAlgorithm;
    }

    public void setEncodingAlgorithm(String encodingAlgorithm)
    {
        this.encodingAlgorithm = encodingAlgorithm;
    }

    public String getCanonicalization()
    {
        return canonicalization;
    }

    public void setCanonicalization(String encodingCanonicalization)
    {
        this.canonicalization = encodingCanonicalization;
    }

    public String getKeyAlias()
    {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias)
    {
        this.keyAlias = keyAlias;
    }

    public String getKeyEncodingAlgorithm()
    {
        return keyEncodingAlgorithm;
    }

    public void setKeyEncodingAlgorithm(String keyEncodingAlgorithm)
    {
        this.keyEncodingAlgorithm = keyEncodingAlgorithm;
    }

    /**
     * Key alias and key password are returned exactly as stored, with no default applied.
     */
    public String getKeyPassword()
    {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword)
    {
        this.keyPassword = keyPassword;
    }

    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm)
    {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * Returns the embedded name as set, possibly null since the parameter is optional.
     */
    public String getEmbededName() {
        return embededName;
    }

    public void setEmbededName(String embededName)
    {
        this.embededName = embededName;
    }


}
