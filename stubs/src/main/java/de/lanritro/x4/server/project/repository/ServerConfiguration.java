/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.x4.server.project.repository;

import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.x4.server.project.repository.internal.beans.RepositoryRelativeFilePath;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** The server's configuration files, read from the folder named by -Dx4.xstore.repositoryPath. */
public enum ServerConfiguration {
    INSTANCE;

    public InputStream read(RepositoryRelativeFilePath file) throws DocumentNotFoundException, IOException {
        Path path = Path.of(System.getProperty("x4.xstore.repositoryPath", "."), file.getPath());
        if (!Files.isRegularFile(path)) {
            throw new DocumentNotFoundException(path.toString());
        }
        return new FileInputStream(path.toFile());
    }
}
