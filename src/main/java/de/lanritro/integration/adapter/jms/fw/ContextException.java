package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

/**
 * Thrown when a method can't be called for a <tt>Context</tt> object.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class ContextException extends JMSUtilException {

 private static final long serialVersionUID = -2732438436768970481L;

 public ContextException() {
 }

 /**
  * Thrown by Context for access the approach or action disallows, and by ConnectionFactory for
  * factory type mismatches.
  */
 public ContextException( String msg ) {
  super( msg );
 }
}
