/*
 * MessageUtility raises this exception with the message's runtime class name when a message
 * matches none of the five JMS body types it handles.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

/**
 * Thrown when a JMS message has an unsupported type
 */
@Copyright(value = "Copyright by Example Vendor. All rights reserved.")
public class UnknownMessageTypeException extends iXrouteJMSException {

	private static final long serialVersionUID = 7777545331339715060L;

	public UnknownMessageTypeException(String msg) {
		super(msg);
	}

	@Override
	protected String getExceptionType() {
		return "UnknownMessageTypeException:";
	}

}
