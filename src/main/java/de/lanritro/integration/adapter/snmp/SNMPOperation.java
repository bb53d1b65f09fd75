package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.util.x4documents.X4Document;

import org.dom4j.Document;

/**
 * An snmp operation turns one input document into a result document.
 */
public interface SNMPOperation
{
	/**
	 * executes an snmp operation
	 * e.g. snmpget, snmpgetnext, snmptrap
	 * @param input - x4Document
	 * @return x4Document
	 */
	public Document execute(X4Document input) throws Exception;
	
	public void setConfiguration(ConfigurationBean confBean);
}
