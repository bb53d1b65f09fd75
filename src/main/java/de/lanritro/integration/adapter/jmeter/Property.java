package de.lanritro.integration.adapter.jmeter;

/**
 * A JMeter property, handed to the run as -J&lt;name&gt;=&lt;value&gt;.
 */
public class Property {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
