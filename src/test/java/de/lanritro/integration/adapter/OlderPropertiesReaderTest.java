package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanritro.integration.adapter.propertycontainer.PropertyContainer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class OlderPropertiesReaderTest {
    private static final String ERROR_PROPERTY = "classname=de.lanritro.integration.adapter.propertycontainer.propertyimpl.ErrorPropertyImpl";

    @TempDir
    static Path repository;

    @BeforeAll
    static void writeRepository() throws Exception {
        System.setProperty("x4.xstore.repositoryPath", repository.toString());
        Files.createDirectories(repository.resolve("u1/props"));
        Files.writeString(repository.resolve("u1/props/errors.properties"), "E1=text one,TECH,SYS,42,Y\n#E3=x\nE2=text two\n");
        Files.createDirectories(repository.resolve("outside"));
    }

    @Test
    void loadsTheFolderAsErrorProperties() throws Exception {
        Host host = new Host("PropertiesReader", "directory=props", ERROR_PROPERTY, "user_id=u1");
        host.run("execute");
        assertEquals(1, host.status());
        Element error = PropertyContainer.getPropertyAsElement("errors.E1");
        assertEquals("Error", error.getTagName());
        assertEquals("text one", error.getElementsByTagName("Text").item(0).getTextContent());
        assertEquals("42", error.getElementsByTagName("Number").item(0).getTextContent());
        assertEquals("", ((Element) PropertyContainer.getPropertyAsElement("errors.E2").getElementsByTagName("Type").item(0)).getTextContent());
        assertEquals(null, PropertyContainer.getProperty("errors.#E3"));
    }

    @Test
    void aClassThatIsNoPropertyFailsAndTheNextGoodCallSucceeds() throws Exception {
        Host host = new Host("PropertiesReader", "directory=props", "classname=java.lang.String", "user_id=u1");
        host.run("execute");
        assertEquals(-1, host.status());
        host.set(ERROR_PROPERTY);
        host.run("execute");
        assertEquals(1, host.status());
    }

    @Test
    void failsOnMissingParameterMissingFolderAndPathOutsideTheRepository() throws Exception {
        for (String[] settings : new String[][] {{"directory=props", "user_id=u1"},
                {"directory=nothing", ERROR_PROPERTY, "user_id=u1"}, {"directory=../../..", ERROR_PROPERTY, "user_id=u1"}}) {
            Host host = new Host("PropertiesReader", settings);
            host.run("execute");
            assertEquals(-1, host.status(), String.join(" ", settings));
        }
    }
}
