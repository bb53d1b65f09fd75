/*
 * Wraps management calls on the shared server singleton as adapter operations that each take and
 * return an X4Document: marking every process in or out of service, stopping one workflow instance
 * by UUID, resetting the cache, and listing processes or running instance ids as XML. Each
 * operation reports its outcome through the Status passed to init, so init must run before any
 * operation is called. Failures are logged and then returned either as null or as a document
 * describing the exception, depending on the operation.
 */
package de.lanritro.integration.adapter.x4management;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.api.ProcessStatus;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.iXserv;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.server.management.IFTableProxy;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction=Reaction.Log)
@AdapterDescription(displayName = "X4 Management", 
category = "X4 Tools", 
description = "Calls the methods of the X4 specific JMX MBean X4 Management. Available methods are SetAllOutOfService, SetAllInService and ResetCache.", 
configurationBeanClass = X4Management.Configuration.class, 
version = "1.0.0")
public class X4Management implements Adapter, Serializable{
	
	private static final long serialVersionUID = 7039752669040364459L;
	private static final Logger LOGGER = LoggerFactory.getLogger(X4Management.class);
	private Status status;
	/**
	 * Every operation delegates to this one server instance rather than to one created per
	 * adapter.
	 */
	final i_iXjava xserv = iXserv.INSTANCE;
	
	private final Configuration configuration = new Configuration();
	
	/**
	 * Has no fields, so the adapter offers no settings; it is the class named as
	 * configurationBeanClass in the description annotation.
	 */
	public static class Configuration {
		
	}
		
	@AdapterOperation(name = "Set All Out Of Service")
    public X4Document doSetAllOutOfService(X4Document input) {
        try {
        	// One flag drives both service operations; false here means out of service.
        	xserv.setAllInService(false);
        	// set status
        	status.setOk();
        	return X4DocumentFactory.createX4Document("ok", "UTF-8", null);
        	
        } catch (Exception e) {
            LOGGER.error(e.getMessage(),e);
            // set error status
        	status.setError();
        	// Unlike the other single-call operations, a failure here returns the exception text
        	// as a document instead of null.
        	return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }
	
	@AdapterOperation(name = "Set All In Service")
    public X4Document doSetAllInService(X4Document input) {
        try {
        	xserv.setAllInService(true);
            // set status
        	status.setOk();
        	return X4DocumentFactory.createX4Document("ok", "UTF-8", null);
        	
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(),ex);
            // set error status
        	status.setError();
        	// Callers get null on failure and must check for it.
        	return null;
        }
    }
	
	public X4Document doShutdownProcess(X4Document input) {
        try {
        	// The input text must be a UUID string; malformed text makes UUID.fromString throw
        	// IllegalArgumentException, which lands in the catch and yields an error status and
        	// null.
        	xserv.stopWorkflow(UUID.fromString(input.getAsString()));
            // set status
        	status.setOk();
        	return X4DocumentFactory.createX4Document("ok", "UTF-8", null);
        	
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(),ex);
            // set error status
        	status.setError();
        	return null;
        }
    }
	
	@AdapterOperation(name = "Reset Cache")
	public X4Document doResetCache(X4Document input) {
        try {
        	xserv.resetCache();
            // set status
        	status.setOk();
        	return X4DocumentFactory.createX4Document("ok", "UTF-8", null);
        	
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(),ex);
            // set error status
        	status.setError();
        	return null;
        }
    }
	
	public X4Document doListProcessTable(X4Document input) {
		try {
			Document doc = DocumentFactory.getInstance().createDocument();
			Element root = doc.addElement("Processlist");
			// Each ProcessStatus becomes a Process element with its name as text, for example
			// <Process inService="true" running="3">Orders</Process> when isInService is true and
			// getRunning returns 3.
			List<ProcessStatus> pl = xserv.listAllProcesses();
			Iterator<ProcessStatus> pi = pl.iterator();
			ProcessStatus ps;
			Element p;
			while (pi.hasNext()) {
				ps = pi.next();
				p = root.addElement("Process");
				p.setText(ps.getName());
				p.addAttribute("inService", Boolean.toString(ps.isInService()));
				p.addAttribute("running", Long.toString(ps.getRunning()));
			}
	    	// set status
	    	status.setOk();
	    	// return document
	        return X4DocumentFactory.createX4Document(doc);
			
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(),ex);
            // set error status
        	status.setError();
            // Errors come back as an exception document rather than null, so the caller always
            // receives a document.
            return X4DocumentFactory.createX4Document(ex);
		}
	}
		
	public X4Document doListRunningInstances(X4Document input) {
		try {
			Document doc = DocumentFactory.getInstance().createDocument();
			Element root = doc.addElement("Processlist");
			
			IFTableProxy ifTable = xserv.getIFTable(); 
			Map<String, Map<String, String>> pids = ifTable.getPIDtable();
			
			// Iterates over a copy of the keys, so the loop never walks the live key set of the
			// PID table.
			for (String key : new HashSet<String>(pids.keySet())) {
	            String processName = ifTable.getProcessName(key);
	            
	            // Einträge, die in X4 nicht vorhanden sind, aber noch eine Inflow haben,
	            // werden aussortiert.
	            if(!processName.contains("No such row")) {
		            // Only the inner map's keys are emitted as instance ids and its values are
		            // ignored; a key mapping to {"p1":…, "p2":…} yields two Process elements,
		            // while a null or empty map adds nothing.
		            Map<String, String> processPids = pids.get(key);
		            if (processPids != null && !processPids.isEmpty()) {
		                for (String pid : processPids.keySet()) {
		                	Element p = root.addElement("Process");
		                	p.setText(pid);
		                }
		            }
	            }
	        }
			// set status
			status.setOk();
			// return document
	        return X4DocumentFactory.createX4Document(doc);
			
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(),ex);
            // set error status
        	status.setError();
            // As in the process list, a failure is returned as an exception document.
            return X4DocumentFactory.createX4Document(ex);
		}
	}
	
	/**
	 * Only the status is kept; adapterId is not used.
	 */
	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
    }
	
	@Override
	public Object getConfigurationBean() {
        // Returns the same empty Configuration instance on every call.
        return configuration;
    }
	
	public void cleanup() throws AdapterException {
		// no cleanup needed
	}
}
