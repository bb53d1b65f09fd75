/*
 * Loads named MongoDB database handles once from the repository file mongodb-connections.xml and
 * hands them out by name. The private constructor parses each Connection element, builds its
 * server list and credentials, opens a client and keeps the DB named by the element's db attribute
 * under the connection name. getInstance creates the single shared instance on first use, so the
 * file is read once and later edits to it are not picked up. Any failure is logged and leaves that
 * name absent, so getConnection returns null for it.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.x4.server.project.repository.ServerConfiguration;
import de.lanritro.x4.server.project.repository.internal.beans.RepositoryRelativeFilePath;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connections {
	private static Logger LOGGER = LoggerFactory.getLogger(Connections.class);
	
	private static Connections INSTANCE = null;
	
	/**
	 * Map from connection name to DB, filled only in the constructor and only read afterwards.
	 */
	private Map<String, DB> connections = new HashMap<>();
	
	private Connections() {
		// Stays null if the file is missing or cannot be parsed, which leaves the map empty so
		// every lookup returns null.
		Element root = null;
		try(InputStream is = ServerConfiguration.INSTANCE.read(new RepositoryRelativeFilePath("mongodb-connections.xml"))) {
			Document doc = DOM4jUtils.readDocument(is);
			root = doc.getRootElement();
		} catch(DocumentNotFoundException e) {
			LOGGER.error("Unable to find x4db:/0/mongodb-connections.xml. All invocations of the MongoDB adapter will result in error.", e);
		} catch(IOException | DocumentException e) {
			LOGGER.error("Unable to parse mongodb-connections.xml. All invocations of the MongoDB adapter will result in error.", e);
		}
		if(root != null) {
			for(Element ce : DOM4jUtils.elements(root, "Connection")) {
				String name = ce.attributeValue("name");
				String db = ce.attributeValue("db");
				// When two entries share a name, the first one wins; a missing name attribute
				// becomes a null key, which is kept once like any other name.
				if(this.connections.containsKey(name)) {
					LOGGER.error("Duplicate entry found for connection " + name + ". Keeping first entry, ignoring the following.");
					continue;
				}
				List<ServerAddress> servers = createServerList(name, ce);
				List<MongoCredential> credentials = createCredentials(ce);
				try {
					// An UnknownHostException here skips only this connection, and the remaining
					// entries still load.
					this.connections.put(name, createClient(servers, credentials).getDB(db));
				} catch (UnknownHostException e) {
					LOGGER.error("Unable to create default client for connection " + name, e);
				}
			}
		}
	}
	
	public DB getConnection(String alias) {
		return this.connections.get(alias);
	}
	
	public static Connections getInstance() {
		// Locks on the logger object so concurrent first calls construct only one instance.
		synchronized (LOGGER) {
			if(INSTANCE == null)
				INSTANCE = new Connections();
			return INSTANCE;
		}
	}

	private static MongoClient createClient(List<ServerAddress> servers,
			List<MongoCredential> credentials) throws UnknownHostException {
		// An empty server list, including the case where every Server entry was dropped, falls
		// back to the no-argument client with driver defaults. One server uses the single-address
		// constructor, and two or more use the list constructor.
		if(servers != null && !servers.isEmpty()) {
			if(servers.size() > 1) {
				return new MongoClient(servers, credentials);
			} else {
				return new MongoClient(servers.get(0), credentials);
			}
		} else {
			return new MongoClient();
		}
	}

	private static List<ServerAddress> createServerList(String name, Element container) {
		List<ServerAddress> servers = new ArrayList<>();
		for(Element se : DOM4jUtils.elements(container, "Server")) {
			String host = se.attributeValue("host");
			String portString = se.attributeValue("port");
			try {
				// A blank or missing host or port falls back to the driver's default. An
				// unparsable port such as "abc" is logged and replaced by the default port, while
				// a host that cannot be resolved drops the whole entry.
				if(host == null || host.trim().isEmpty())
					host = ServerAddress.defaultHost();
				if(portString == null || portString.trim().isEmpty())
					portString = Integer.toString(ServerAddress.defaultPort());
				int port;
				try {
					port = Integer.parseInt(portString);
				} catch(NumberFormatException e) {
					LOGGER.error("Unable to parse port in connection " + name + " for server " + host, e);
					port = ServerAddress.defaultPort();
				}
				servers.add(new ServerAddress(host, port));
			} catch (UnknownHostException e) {
				LOGGER.error("Unbable to create ServerAddress for connection " + name + " host " + host + ", entry will be skipped.", e);
			}
		}
		return servers;
	}
	
	private static List<MongoCredential> createCredentials(Element container) {
		List<MongoCredential> creds = new ArrayList<>();
		for(Element ce : DOM4jUtils.elements(container, "Credential")) {
			String user = ce.attributeValue("user");
			String pass = ce.attributeValue("password");
			String source = ce.attributeValue("source");
			// A missing password attribute passes a null password, and every Credential element
			// yields a PLAIN-mechanism credential.
			char[] password = null;
			if(pass != null)
				password = pass.toCharArray();
			creds.add(MongoCredential.createPlainCredential(user, source, password));
		}
		return creds;
	}

}
