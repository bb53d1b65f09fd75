/* Stand-in for a MongoDB server, to try the MongoDB adapter: mongo-java-server's in-memory backend. */
package de.lanritro.integration.runner;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** Usage: MongoMemoryServer PORT. Serves on 127.0.0.1:PORT until the process is ended. */
public final class MongoMemoryServer {
    public static void main(String[] args) throws InterruptedException {
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", Integer.parseInt(args[0]));
        Thread.currentThread().join();
    }
}
