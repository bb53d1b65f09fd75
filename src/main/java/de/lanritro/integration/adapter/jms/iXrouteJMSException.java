package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

/**
 * Base of the JMS adapter's exceptions; the message starts with the type that each subclass names.
 */
@Copyright(value = "Copyright by Example Vendor. All rights reserved.")
public abstract class iXrouteJMSException extends Exception {

	private static final long serialVersionUID = 1L;

	public iXrouteJMSException(String msg) {
		super(msg);
	}

	public iXrouteJMSException(Exception ex) {
		super(ex);
	}

	protected abstract String getExceptionType();

	@Override
	public String getMessage() {
		return getExceptionType() + " " + super.getMessage();
	}
}
