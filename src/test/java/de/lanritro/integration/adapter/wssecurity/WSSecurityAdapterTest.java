/*
 * Tests the WS-Security adapter on a small SOAP envelope: adding a timestamp, signing it, adding a
 * username token, and encrypting and decrypting the body or one part of it. Before all tests, the
 * JDK's keytool creates an RSA key pair in a temporary JKS keystore whose settings are passed to
 * every Host. The helper run asserts success and parses the result, security finds the Security
 * header, and references lists the signed IDs. A parts setting, given by running a "parts=..."
 * string on the host, limits signing and encryption to one element named by local name and
 * namespace.
 */
package de.lanritro.integration.adapter.wssecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Host;
import de.lanritro.integration.util.x4documents.X4Document;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WSSecurityAdapterTest {
    /**
     * A SOAP 1.1 envelope whose Body holds one order element with the value 42 in namespace urn:x.
     */
    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body><order xmlns=\"urn:x\">42</order></soapenv:Body></soapenv:Envelope>";
    /**
     * The namespace of the wsu:Id attribute that the adapter puts on the Timestamp.
     */
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    @TempDir
    static Path folder;
    /**
     * Set once in createKeystore and passed to every Host.
     */
    private static String[] keys;

    @BeforeAll
    static void createKeystore() throws Exception {
        Path keystore = folder.resolve("keys.jks");
        // The keytool of the running JDK makes a 2048-bit RSA key under alias x4, valid for two
        // days; store and key passwords differ, so each must reach its own setting.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "x4", "-keyalg", "RSA", "-keysize", "2048", "-keystore", keystore.toString(), "-storetype", "JKS",
                "-storepass", "storepass1", "-keypass", "keypass1", "-dname", "CN=x4", "-validity", "2").inheritIO().start();
        // Exit code 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        keys = new String[] {"keystoreType=JKS", "keystorePassword=storepass1", "keystoreAlias=x4", "aliasPassword=keypass1",
            "keystoreFile=" + keystore, "keyAlias=x4", "keyPassword=keypass1"};
    }

    private static Document run(Host host, String operation, String input) throws Exception {
        X4Document result = host.run(operation, input);
        // On failure the message shows the returned text, or "no document" when the result is
        // null, which would otherwise fail only later at getAsString.
        assertEquals(1, host.status(), result == null ? "no document" : result.getAsString());
        return DocumentHelper.parseText(result.getAsString());
    }

    private static Element security(Document envelope) {
        // local-name() matches Header and Security whatever prefixes the adapter chose.
        return (Element) envelope.getRootElement().selectSingleNode("*[local-name()='Header']/*[local-name()='Security']");
    }

    @Test
    void addsATimestampAndSignsItWithTheBodyOrTheParts() throws Exception {
        Host host = new Host("wssecurity.WSSecurityAdapter", keys);
        Document stamped = run(host, "Add Timestamp", ENVELOPE);
        Element timestamp = security(stamped).element("Timestamp");
        String id = timestamp.attributeValue(DocumentHelper.createQName("Id", DocumentHelper.createNamespace("wsu", WSU)));
        assertNotNull(timestamp.element("Expires"));

        // Signing the stamped envelope references the Body first and the Timestamp second, each by
        // its Id.
        Document signed = run(host, "Sign Message", stamped.asXML());
        String bodyId = signed.getRootElement().element("Body").attributeValue("Id");
        assertEquals(List.of("#" + bodyId, "#" + id), references(signed));

        // Names the order element in urn:x, with an empty third field, as the only part to sign.
        host.run("parts=\"order\",\"urn:x\",\"\"");
        signed = run(host, "Sign Message", ENVELOPE);
        String orderId = signed.getRootElement().element("Body").element("order").attributeValue("Id");
        assertEquals(List.of("#" + orderId), references(signed), "a single part is signed instead of the Body");
    }

    private static List<String> references(Document signed) {
        // Collects the URI of each Reference anywhere under Security, in document order.
        return security(signed).selectNodes(".//*[local-name()='Reference']/@URI").stream().map(n -> n.getText())
                .collect(Collectors.toList());
    }

    @Test
    void addsAUsernameTokenWithADigestPassword() throws Exception {
        // x4 is the alias named by both alias settings in keys.
        Element token = security(run(new Host("wssecurity.WSSecurityAdapter", keys), "Add Username Token", ENVELOPE)).element("UsernameToken");
        assertEquals("x4", token.elementText("Username"));
        // The password is sent as a digest, so the plain key password must not appear in it.
        assertTrue(token.element("Password").attributeValue("Type").endsWith("#PasswordDigest"));
        assertFalse(token.elementText("Password").contains("keypass1"));
        assertNotNull(token.element("Nonce"));
    }

    @Test
    void encodesWithAndWithoutPartsAndDecodesBack() throws Exception {
        // One run encrypts with an empty parts setting and one names the order element with type
        // Element; a fresh Host each time keeps the first setting out of the second run.
        for (String parts : List.of("parts=", "parts=\"order\", \"urn:x\", \"Element\"")) {
            Host host = new Host("wssecurity.WSSecurityAdapter", keys);
            host.run(parts);
            Document encoded = run(host, "Encode", ENVELOPE);
            // The plain order element must be gone, and EncryptedData must sit directly under
            // Body.
            assertFalse(encoded.asXML().contains("urn:x\">42<"), parts);
            assertNotNull(encoded.getRootElement().element("Body").element("EncryptedData"), parts);

            Element body = run(host, "Decode", encoded.asXML()).getRootElement().element("Body");
            assertEquals("42", body.elementText("order"), parts);
            // Decoding restores order with its value 42 and its namespace urn:x.
            assertEquals("urn:x", body.element("order").getNamespaceURI());
        }
    }

    @Test
    void missingOrBadInputAndWrongPartsAreErrors() throws Exception {
        // Each case uses a fresh Host, so a status or setting left by one case cannot affect the
        // next.
        Host host = new Host("wssecurity.WSSecurityAdapter", keys);
        assertNull(host.run("Encode"));
        assertEquals(-1, host.status());
        host = new Host("wssecurity.WSSecurityAdapter", keys);
        assertNull(host.run("Sign Message", "no envelope"));
        assertEquals(-1, host.status());
        host = new Host("wssecurity.WSSecurityAdapter", keys);
        // Names Body in the SOAP envelope namespace with single quotes; with it, Add Timestamp
        // answers with the text "No envelope." and status -1.
        host.run("parts=\"Body\", 'http://schemas.xmlsoap.org/soap/envelope/'");
        assertEquals("No envelope.", host.run("Add Timestamp", ENVELOPE).getAsString());
        assertEquals(-1, host.status());
    }
}
