/*
 * Holds the SNMP adapter settings: target host and port, timeout, retries, walk flag, protocol
 * version, the v1/v2c community, and the v3 security values. Each field's AdapterParameter
 * annotation gives its type, label, description, whether it is optional, and a default written as
 * a string. ARRAY fields also list their allowed values. Most String setters turn null, empty or
 * whitespace-only input into null, so those getters return either a non-blank string or null.
 * setVersion and the numeric and boolean setters store their argument unchanged.
 */
package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
 * Configuration dialog for SNMP adapter.
 */
public class ConfigurationBean {

    @AdapterParameter(dataType = AdapterParameterDataType.STRING, 
                      displayName = "host", 
                      description = "Host name", 
                      optional = true, 
                      defaultValue = "127.0.0.1")
    private String host;    
    
    /**
     * The annotation default is "161", but as an int field it holds 0 until setPort is called.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.INTEGER, 
                      displayName = "port", 
                      description = "Port number", 
                      optional = true, 
                      defaultValue = "161")
    private int port;
    
    /**
     * Seconds per request, per the description; the field itself is 0 until setTimeout is called.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.INTEGER, 
                      displayName = "timeout", 
                      description = "Timeout for one request in seconds (can be overridden by attribute in input xml)", 
                      optional = true, 
                      defaultValue = "3")
    private int timeout;
    
    /**
     * The only non-optional numeric parameter, with a default of "0", which matches the field's
     * Java initial value.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.INTEGER, 
                      displayName = "retries", 
                      description = "Number of retries (can be overridden by attribute in input xml)", 
                      optional = false, 
                      defaultValue = "0")
    private int retries;
    
    /**
     * The annotation default "false" matches the initial value of a boolean field.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN,
                      displayName = "walk",
                      description = "Repeat the GETNEXT and GETBULK operations until all instances within the OID "
                                    + "subtree of the supplied OID have been retrieved "
                                    + "(only for operations getnext and getbulk)",
                      optional = true, 
                      defaultValue = "false")
    private boolean walk;

    /**
     * Declared as an ARRAY limited to version1, version2c and version3, yet held as a plain
     * String.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY, 
                      displayName = "version", 
                      description = "Version of SNMP protocol", 
                      optional = true, 
                      defaultValue = "version3")
    @AllowedPropertiesValue(
            value = {
                @AllowedPropertyValue(value = "version1", displayName = "version1"),
                @AllowedPropertyValue(value = "version2c", displayName = "version2c"),
                @AllowedPropertyValue(value = "version3", displayName = "version3")
            }
    )
    private String version;
    
    /**
     * Has no default in the annotation, so it stays null until a non-blank value is set.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, 
                      displayName = "community",  
                      description = "Sets the community for SNMPv1/v2c messages",
                      optional = true)
    private String community;
    
    /**
     * Marked non-optional with a default of "1" and held as a String; setSecurityLevel still turns
     * blank input into null.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, 
                      displayName = "securityLevel",
                      description = "Declares the Minimum of the random numbers that should be created", 
                      optional = false, 
                      defaultValue = "1")
    private String securityLevel;
    
    /**
     * Optional and without a default; the field is null unless a non-blank name is set.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, 
                      displayName = "securityName", 
                      description = "Sets the security name for authenticated v3 messages",
                      optional = true)
    private String securityName;
    
    /**
     * Restricted to MD5 or SHA in the annotation; the setter itself does not check membership and
     * stores any non-blank string.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY, 
                      displayName = "authenticationProtocol", 
                      description = "Sets the authentication protocol used to authenticate SNMPv3 messages (possible values: MD5 and SHA)",
                      optional = true)
    @AllowedPropertiesValue(
            value = {
                @AllowedPropertyValue(value = "MD5", displayName = "MD5"),
                @AllowedPropertyValue(value = "SHA", displayName = "SHA")               
            }
    )
    private String authenticationProtocol;
    
    /**
     * PASSWORD type and marked non-optional; its accessors are spelled getAuthenticationpass and
     * setAuthenticationpass, with a lowercase p.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.PASSWORD, 
                      displayName = "authenticationPass",
                      description = "Authentication Password", 
                      optional = false)
    private String authenticationPass;
    
    /**
     * The allowed values are DES, AES, AES192 and AES256; as with the other ARRAY fields, only
     * blank input is normalized.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY, 
                      displayName = "privacyProtocol",
                      description = "Sets the privacy protocol to be used to encrypt SNMPv3 messages (possible values: DES, AES (AES128), AES192, and AES256)",
                      optional = true)
    @AllowedPropertiesValue(
            value = {
                @AllowedPropertyValue(value = "DES", displayName = "DES"),
                @AllowedPropertyValue(value = "AES", displayName = "AES"),
                @AllowedPropertyValue(value = "AES192", displayName = "AES192"),
                @AllowedPropertyValue(value = "AES256", displayName = "AES256")
            }
    )
    private String privacyProtocol;
    
    /**
     * PASSWORD type, non-optional; accessed through getPrivacypass and setPrivacypass.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.PASSWORD, 
                      displayName = "privacyPass",
                      description = "Privacy password", 
                      optional = false)
    private String privacyPass;

    /**
     * Optional, with no default; null unless a non-blank value is set.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING, 
                      displayName = "contextEngineId",  
                      description = "contextEngineId (needed for sending v3 traps)",
                      optional = true)
    private String contextEngineId;

    public String getAuthenticationpass() {
        return authenticationPass;
    }

    /**
     * trim is used only for the blank test, and the stored value keeps its surrounding spaces: "
     * pw " is stored as " pw ", while "   " becomes null.
     */
    public void setAuthenticationpass(String aAuthenticationpass) {
        if (aAuthenticationpass != null && aAuthenticationpass.trim().length() > 0) {
            authenticationPass = aAuthenticationpass;
        } else {
            authenticationPass = null;
        }
    }

    public String getAuthenticationprotocol() {
        return authenticationProtocol;
    }

    public void setAuthenticationprotocol(String aAuthenticationprotocol) {
        if (aAuthenticationprotocol != null && aAuthenticationprotocol.trim().length() > 0) {
            authenticationProtocol = aAuthenticationprotocol;
        } else {
            authenticationProtocol = null;
        }
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String aCommunity) {
        if (aCommunity != null && aCommunity.trim().length() > 0) {
            community = aCommunity;
        } else {
            community = null;
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String aHost) {
        if (aHost != null && aHost.trim().length() > 0) {
            host = aHost;
        } else {
            host = null;
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * There is no range check, so zero, negative or out-of-range port numbers are stored as given.
     */
    public void setPort(int aPort) {
        port = aPort;
    }

    public String getPrivacypass() {
        return privacyPass;
    }

    public void setPrivacypass(String aPrivacypass) {
        if (aPrivacypass != null && aPrivacypass.trim().length() > 0) {
            privacyPass = aPrivacypass;
        } else {
            privacyPass = null;
        }
    }

    public String getPrivacyprotocol() {
        return privacyProtocol;
    }

    public void setPrivacyprotocol(String aPrivacyprotocol) {
        if (aPrivacyprotocol != null && aPrivacyprotocol.trim().length() > 0) {
            privacyProtocol = aPrivacyprotocol;
        } else {
            privacyProtocol = null;
        }
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Stored without validation; a negative count is kept as given.
     */
    public void setRetries(int aRetries) {
        retries = aRetries;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String aSecuritylevel) {
        if (aSecuritylevel != null && aSecuritylevel.trim().length() > 0) {
            securityLevel = aSecuritylevel;
        } else {
            securityLevel = null;
        }
    }

    public String getSecurityname() {
        return securityName;
    }

    public void setSecurityname(String aSecurityname) {
        if (aSecurityname != null && aSecurityname.trim().length() > 0) {
            securityName = aSecurityname;
        } else {
            securityName = null;
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int aTimeout) {
        timeout = aTimeout;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The only String setter without the blank check, so null and "" are stored exactly as passed.
     */
    public void setVersion(String aVersion) {
        version = aVersion;
    }
    
    public boolean isWalk() {
        return walk;
    }
    
    /**
     * Stored directly; it holds the adapter-level walk setting.
     */
    public void setWalk(boolean walk) {
        this.walk = walk;
    }
        
    public String getContextEngineId() {
    	return contextEngineId;
    }
    
    /**
     * Follows the same rule as the other String setters: blank or null input becomes null, and
     * other input is stored untrimmed.
     */
    public void setContextEngineId(String contextEngineId) {
        if (contextEngineId != null && contextEngineId.trim().length() > 0) {
        	this.contextEngineId = contextEngineId;
        } 
        else {
        	this.contextEngineId = null;
        }
    }    
}
