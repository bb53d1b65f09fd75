package de.lanritro.integration.adapter.snmp;

/**
 * One element of an SNMP input document, e.g. {@code <pdu oid="1.3.6.1.2.1.1.5.0" walk="true"/>}:
 * its oid, walk, retries and timeout attributes and its text as the value (null when empty).
 */
public class AttributeBean
{
	private final String oid;
	private final String value;
	private final String walk;
	private final String retries;
	private final String timeout;

	public AttributeBean(String oid, String value, String walk, String retries, String timeout)
	{
		this.oid = oid;
		this.value = value;
		this.walk = walk;
		this.retries = retries;
		this.timeout = timeout;
	}

	public String getOid()
	{
		return oid;
	}

	public String getValue()
	{
		return value;
	}

	public String getWalk()
	{
		return walk;
	}

	public String getRetries()
	{
		return retries;
	}

	public String getTimeout()
	{
		return timeout;
	}
}
