/*
 * MessageUtility throws this exception when a receive returns nothing within the timeout or a
 * browser yields no enumeration. The no-argument constructor uses the same text those throws pass
 * in.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

@Copyright(value = "Copyright by Example Vendor. All rights reserved.")
public class TimeoutExceededException extends iXrouteJMSException {

	private static final long serialVersionUID = -4703223872872655704L;

	public TimeoutExceededException() {
		super("jms timeout exceeded");
	}

	public TimeoutExceededException(String msg) {
		super(msg);
	}

	public TimeoutExceededException(Exception ex) {
		super(ex);
	}

	@Override
	protected String getExceptionType() {
		return "TimeoutExceededException:";
	}
}
