package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

/**
 * <p>
 * Exception wenn eine JMS-Message gelesen wird, dessen Message-Typ nicht bekannt ist.
 * </p>
 *
 * @see MessageReader MessageReader.getContent
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class UnknownMessageTypeException extends JMSUtilException {

	private static final long serialVersionUID = 8285372484129796457L;

	/**
	 * Exception zur Verdeutlichung von unbekannten JMS-Message-Types.
	 *
	 * @param m Meldungstext
	 */
    public UnknownMessageTypeException(String m) {
        super(m);
    }
}
