/*
 * Adds WS-Security processing to SOAP messages as adapter operations: a timestamp, encryption, a
 * signature, a username token, and decryption with verification through the security engine. Each
 * operation parses the input text through Axis into a DOM envelope, checks the configuration for
 * its action, and applies one WSS4J builder or the engine to that envelope. It then serializes the
 * result as UTF-8 text/xml. The single Configuration instance feeds every operation and also
 * supplies the key password when the adapter is called back during Decode. Failures are logged and
 * flagged on the Status given to init, so init must run before any operation.
 */
package de.lanritro.integration.adapter.wssecurity;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.map.X4TransformerFactory;
import de.lanritro.integration.adapter.wssecurity.parts.Part;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.Message;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
		displayName="WebService Security",
		category="Web Services",
		description="Implements Web service security features like signing, encoding and decoding SOAP messages, adding user tokens.",
		configurationBeanClass=Configuration.class,
		version="1.0.0")
public class WSSecurityAdapter implements Adapter, CallbackHandler{


	private static Logger logger = LoggerFactory
			.getLogger(WSSecurityAdapter.class);
	/**
	 * Log texts are looked up by key here; several are patterns that MessageFormat fills with the
	 * exception message.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Stays null until init, and every failure path calls setError on it.
	 */
	private Status status;
	/**
	 * This one instance is what getConfigurationBean hands out, so settings are applied to it in
	 * place and read by every operation and by the password callback.
	 */
	private final Configuration config = new Configuration();


	/**
	 * Holds no resources between calls, so there is nothing to release.
	 */
	public void cleanup() throws AdapterException {
	}


	public Object getConfigurationBean() {
		return config;
	}


	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	
	@AdapterOperation(name="Add Timestamp")
	public X4Document doAddTimestamp(X4Document input){		
		// On failure this returns a "No envelope." text document with no content type, unlike
		// Encode, Sign and Add Username Token, which return null.
		Document envelope = getDocumentFromInput(input,"Encode");
		if(envelope==null){
			return X4DocumentFactory.createX4Document("No envelope.", "UTF-8", null);
		}
		
	      // The security header must exist before the timestamp can be prepended to it.
	      WSSecHeader secHeader = new WSSecHeader();
	      secHeader.insertSecurityHeader(envelope);


	      WSSecTimestamp timestamp = new WSSecTimestamp();
	      timestamp.prepare(envelope);
	      timestamp.prependToHeader(secHeader);

	      return X4DocumentFactory.createX4Document(
	    		  w3cDocToString(envelope),
					"UTF-8",
					"text/xml");
	}	
	
	@AdapterOperation(name="Encode")
	public X4Document doEncode(X4Document input){
		// A null envelope means the helper has already logged the problem and flagged the status.
		Document envelope = getDocumentFromInput(input,"Encode");
		if(envelope==null){
			return null;
		}

		Crypto crypto = createCrypto();
		
		WSSecEncrypt builder = new WSSecEncrypt();
		
		// A blank or whitespace-only password counts as absent, so only the alias is given and the
		// key is looked up without a password.
		if((config.getKeyPassword()!=null) && (config.getKeyPassword().trim().length()>=1)){
			builder.setUserInfo(config.getKeyAlias(), config.getKeyPassword());
		}else{
			builder.setUserInfo(config.getKeyAlias());
		}
		
		
		// Each optional setting below is applied only when it is non-blank; otherwise the builder
		// keeps its own default.
		if((config.getKeyType()!=null) && (config.getKeyType().trim().length()>0)){
			builder.setKeyIdentifierType(config.getKeyTypeInt());
		}
		
		
		if((config.getKeyEncodingAlgorithm()!=null) && (config.getKeyEncodingAlgorithm().trim().length()>0)){
			builder.setKeyEnc(config.getKeyEncodingAlgorithm());
		}
		
		if((config.getEncodingAlgorithm()!=null) && (config.getEncodingAlgorithm().trim().length()>0)){
			builder.setSymmetricEncAlgorithm(config.getEncodingAlgorithm());
		}
		
		if((config.getCanonicalization()!=null) && (config.getCanonicalization().trim().length()>0)){
			builder.setEncCanonicalization(config.getCanonicalization());
		}
		
		if((config.getEmbededName()!=null) && (config.getEmbededName().trim().length()>0)){
			builder.setEmbeddedKeyName(config.getEmbededName());
		}
		
						
		// Parts are set whenever parsing returns an array, even an empty one; when it returns null
		// the builder chooses what to encrypt.
		Part[] parts = config.parseParts();
		if(parts!=null){
			Vector<WSEncryptionPart> p = new Vector<WSEncryptionPart>();
			for(Part part : parts){
				p.add(new WSEncryptionPart(part.getElementName(),part.getNamespace(),part.getEncryptionmethod()));
			}
			builder.setParts(p);
		}
		
	
		WSSecHeader secHeader = new WSSecHeader();
		secHeader.insertSecurityHeader(envelope);
		try {
			// build encrypts inside the envelope and adds its elements to the security header
			// inserted just above.
			Document encryptedDoc = builder.build(envelope, crypto, secHeader);
			return X4DocumentFactory.createX4Document(
							w3cDocToString(encryptedDoc),
							"UTF-8",
							"text/xml");
		} catch (WSSecurityException e) {
			// The error text of the exception becomes the returned document, with no content type,
			// so callers can tell it from a result only by content.
			logger.error(MessageFormat.format(BUNDLE.getString("wssadapter_unable_encrypt"),e.getMessage()),e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}	
	}

	
	@AdapterOperation(name="Sign Message")
	public X4Document doSign(X4Document input){
		Document envelope = getDocumentFromInput(input,"Sign");
		if(envelope==null){
			return null;
		}

		Crypto crypto = createCrypto();
		WSSecSignature sign = new WSSecSignature();  
		// Unlike Encode, the password is passed even when blank or null.
		sign.setUserInfo(config.getKeyAlias(),config.getKeyPassword());
		
      WSSecHeader secHeader = new WSSecHeader();
      secHeader.insertSecurityHeader(envelope);

		
		Part[] parts = config.parseParts();
		
		Vector<WSEncryptionPart> partsVector = new Vector<WSEncryptionPart>();
	
		// Default is only the body of the SOAP
		if((parts==null) || (parts.length<1)){
			// With no configured parts, only the SOAP 1.1 Body is signed, by its content.
			partsVector.add(new WSEncryptionPart("Body",
				"http://schemas.xmlsoap.org/soap/envelope/", "Content"));
		} else {
			for(Part part : parts){
				partsVector.add(new WSEncryptionPart(part.getElementName(),part.getNamespace(),part.getEncryptionmethod()));
			}
		}
		
	

		// Support for sign timestamps
		
		NodeList timestamps = envelope.getElementsByTagNameNS(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd","Timestamp");
		// Every wsu:Timestamp already in the envelope, for instance one added by Add Timestamp, is
		// added to the signed parts by its Id, so the signature also covers it.
		if(timestamps.getLength()>0){
			for(int i=0;i<timestamps.getLength();i++){
				Element t = (Element)timestamps.item(i);
				Attr id = t.getAttributeNodeNS(
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id");
				// A timestamp without a wsu:Id cannot be referenced, so it is left unsigned and
				// only a debug line records it.
				if(id==null){
					logger.debug("Timestamp attribute Id is null");
				}else{
					logger.debug("Got timestamp ... "+ id.getValue());
					partsVector.add(new WSEncryptionPart(id.getValue()));
				}
			}
			
		}
		
		
		
		// Parts are set on the builder before build, which reads them while signing.
		sign.setParts(partsVector);
		
		
		
		try {
			Document signedEnvelope = sign.build(envelope, crypto, secHeader);
			return X4DocumentFactory.createX4Document(
							w3cDocToString(signedEnvelope),
							"UTF-8",
							"text/xml");
		} catch (WSSecurityException e) {
			logger.error(MessageFormat.format(BUNDLE.getString("wssadapter_unable_sign"),e.getMessage()),e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}	
	}
			
	
	@AdapterOperation(name="Decode")
	public X4Document doDecode(X4Document input){
		Document envelope = getDocumentFromInput(input,"Decode");
		if(envelope==null){
			return X4DocumentFactory.createX4Document("No envelope.", "UTF-8", null);
		}

		Crypto crypto = createCrypto();
		try {
			WSSecurityEngine secEngine = new WSSecurityEngine();
			// A null actor selects the default security header; this adapter serves as password
			// callback and the one crypto is used both to decrypt and to verify. The envelope is
			// changed in place, which is why it is serialized directly afterwards.
			secEngine.processSecurityHeader(envelope, null, this, crypto);

			return X4DocumentFactory.createX4Document(
							w3cDocToString(envelope),
							"UTF-8",
							"text/xml");
		} catch (WSSecurityException e) {
			logger.error(MessageFormat.format(BUNDLE.getString("wssadapter_unable_dencrypt"),e.getMessage()),e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}
		
	}

	/**
	 * Answers every password request with the configured key password, whatever identifier it asks
	 * for.
	 */
	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {

		for (Callback callback : callbacks) {
			// Other callback types are skipped silently rather than rejected with
			// UnsupportedCallbackException.
			if (callback instanceof WSPasswordCallback) {
				WSPasswordCallback pc = (WSPasswordCallback) callback;
				// set the password for our message.
				pc.setPassword(config.getKeyPassword());
			}
		}
	}	
	
	@AdapterOperation(name="Add Username Token")
	public X4Document doAddUsernameToken(X4Document input){
		Document envelope = getDocumentFromInput(input,"AddUsernameToken");
		if(envelope==null){
			return null;
		}
		
		WSSecUsernameToken builder = new WSSecUsernameToken();
		// The password is sent as a digest rather than as plain text.
		builder.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
		// The key alias serves as the user name and the key password as its password.
		builder.setUserInfo(
				config.getKeyAlias(),
				config.getKeyPassword());
		
	    WSSecHeader secHeader = new WSSecHeader();
	    secHeader.insertSecurityHeader(envelope);

		// No checked exception is caught here, unlike Encode and Sign.
		Document signedDoc = builder.build(envelope,secHeader);
		
		  return X4DocumentFactory.createX4Document(
				  w3cDocToString(signedDoc),
					"UTF-8",
					"text/xml");
		
	}	
	
	
	/**
	 * Builds the crypto provider from the configured class, passing provider properties only when
	 * the configuration returns some.
	 */
	public Crypto createCrypto(){
		Properties props = config.getProviderProperties();
		if((props==null)){
			return CryptoFactory.getInstance(config.getCryptoProviderClass());
		}else{
			return CryptoFactory.getInstance(config.getCryptoProviderClass(),props);
		}
	}
	
	/**
	 * 
	 * @param input is the xml message along the axis soap envelope
	 * @return the filtered document from the soap envelope.
	 */
	private Document getDocumentFromInput(X4Document input,String action){
		// Checks in order: missing input, XML that Axis cannot read as a SOAP message, then
		// configuration for the given action. The first failure logs, sets the status error and
		// returns null.
		Document doc = null;
		if(input==null){
			logger.error(BUNDLE.getString("general_no_input"));
			status.setError();
			return null;
		}
		try {
			doc = stringToW3cDocAxis(input.getAsString());
		} catch (Exception e) {
			logger.error(BUNDLE.getString("general_input_xml_not_valid"),e);
			status.setError();
			return null;
		}
		try {
			// The action name lets the configuration check only the parameters that operation
			// needs.
			config.checkParameters(action);
		} catch (Exception e) {
			logger.error(MessageFormat.format(BUNDLE
					.getString("general_configuration_error"), e.getMessage()));
			logger.debug(e.getMessage(), e);
			status.setError();
			return null;	
		}
		
		return doc;
	}	
	

	/**
	 * Parses through an Axis message so the result is the SOAP envelope as a DOM document. The
	 * string is turned into UTF-8 bytes, as an envelope declared UTF-8, or not declared, is read.
	 */
	public static Document stringToW3cDocAxis(String s) throws Exception{
		InputStream           in = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
		Message               message = new Message(in);
		SOAPEnvelope unsignedEnvelope = message.getSOAPEnvelope();
        return unsignedEnvelope.getAsDocument();
    }	
	

	
		
	/**
	 * Serializes any DOM node with a transformer from the shared factory.
	 */
	public static String w3cDocToString(Node node) {
	    try {
	        Source source = new DOMSource(node);
	        StringWriter stringWriter = new StringWriter();
	        Result result = new StreamResult(stringWriter);
	        Transformer transformer = X4TransformerFactory.INSTANCE.createTransformer();
	        transformer.transform(source, result);
	        return stringWriter.getBuffer().toString();
	    } catch (Exception e) {
	        // On any failure the trace goes to standard error and null is returned, which callers
	        // pass on unchanged as document content.
	        e.printStackTrace();
	        return null;
	    }
	}	
	
}
