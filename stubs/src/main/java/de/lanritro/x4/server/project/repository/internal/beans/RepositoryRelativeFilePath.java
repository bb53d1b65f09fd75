/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.x4.server.project.repository.internal.beans;

public class RepositoryRelativeFilePath {
    private final String path;

    public RepositoryRelativeFilePath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
