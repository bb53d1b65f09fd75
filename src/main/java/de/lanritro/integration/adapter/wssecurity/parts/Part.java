package de.lanritro.integration.adapter.wssecurity.parts;

/**
 * One entry of the parts setting: element name, namespace and encryption method, as handed to
 * WSEncryptionPart.
 */
public class Part {

	
	/**
	 * For i.e. Body
	 */
	private String elementName;
	
	/**
	 * For i.e.: http://schemas.xmlsoap.org/soap/envelope/
	 */
	private String namespace;
	
	/**
	 * For i.e.:  Content
	 */
	private String encryptionmethod;

	
	
	/**
	 * The second argument becomes the encryption method, not the namespace, so the namespace stays
	 * null.
	 */
	public Part(String tagName, String value) {
		super();
		this.elementName = tagName;
		this.encryptionmethod = value;
	}
	
	
	public Part(String tagName, String value, String method) {
		super();
		this.elementName = tagName;
		this.namespace = value;
		this.encryptionmethod = method;
	}
	
	
	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
	/**
	 * @param elementName the elementName to set
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	/**
	 * @return the encryptionmethod
	 */
	public String getEncryptionmethod() {
		return encryptionmethod;
	}
	/**
	 * @param encryptionmethod the encryptionmethod to set
	 */
	public void setEncryptionmethod(String encryptionmethod) {
		this.encryptionmethod = encryptionmethod;
	}


	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}


	/**
	 * @param namespace the namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	
	
	
}
