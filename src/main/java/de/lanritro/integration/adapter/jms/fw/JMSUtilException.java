/*
 * Checked base exception for this helper package, extended by ContextException; both constructors
 * pass their message to Exception.
 */
package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

/**
 * Base class for <tt>JMSUtil</tt> related exceptions.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class JMSUtilException extends Exception {

 private static final long serialVersionUID = -1754017715981015867L;

 public JMSUtilException() {
 }

 public JMSUtilException( String msg ) {
  super( msg );
 }
}
