/*
 * ParameterValidator throws this exception, with either the name of the missing parameter or an
 * "Unexpected value" text as its message. getExceptionType supplies its type label.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

@Copyright(value = "Copyright by Example Vendor. All rights reserved.")
public class MissingAdapterParameterException extends iXrouteJMSException {

	private static final long serialVersionUID = 8431998416038064549L;

	public MissingAdapterParameterException(String msg) {
		super(msg);
	}

	public MissingAdapterParameterException(Exception ex) {
		super(ex);
	}

	@Override
	protected String getExceptionType() {
		return "MissingAdapterParameterException:";
	}
}
