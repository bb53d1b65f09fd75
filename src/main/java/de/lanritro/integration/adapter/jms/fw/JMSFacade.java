package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.util.common.Action;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * Initializes the <tt>Context</tt> object that provide the JMS resources as requested. Caller is responsible to clean
 * up context resources.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class JMSFacade {

 private static Context initContext( Approach approach, Action action, String conn_fac, String obj, javax.naming.Context nctx, boolean transacted, int ack ) {
  return new Context( approach, action, conn_fac, obj, nctx, transacted, ack );
 }

 public static void setLogin( Context jctx, String login, String password ) {
  // Credentials are stored only when both login and password are non-blank; otherwise the
  // connection is opened without credentials.
  if( login != null && login.trim().length() > 0 ) {
   if( password != null && password.trim().length() > 0 ) // password only allowed with login name !
    jctx.setLogin( login, password );
  }
 }

 public static Context createContext( Approach approach, Action action, String conn_fac, String obj, javax.naming.Context nctx, String sub, String clientId, String filter, boolean durable, boolean transacted, int ack, String login, String password )
			throws JMSException, ContextException, NamingException, JMSUtilException {
	Context jctx = initContext( approach, action, conn_fac, obj, nctx, transacted, ack );
	jctx.setTopicParams( sub, clientId, durable );
	// A blank filter is left unset, which ConsumerFactory treats as no selector.
	if( filter != null && filter.trim().length() > 0 )
	 jctx.setFilter( filter );
	setLogin( jctx, login, password );
	return activateContext( action, jctx );
 }

 private static Context activateContext( Action action, Context jctx ) throws NamingException, JMSException, ContextException {
  // Order is connection, destination, then session. The producer or consumer comes last because it
  // is built from the session and destination stored in the context. A failure on the way closes
  // what was opened, as the caller never gets the context.
  try {
   ConnectionFactory.createConnection( jctx );
   if( jctx.getApproach() == Approach.QUEUE )
    QueueFactory.getQueue( jctx );
   if( jctx.getApproach() == Approach.TOPIC )
    TopicFactory.getTopic( jctx );
   SessionFactory.getSession( jctx );
   if( action == Action.SEND )
    ProducerFactory.createProducer( jctx );
   if( action == Action.RECEIVE )
    ConsumerFactory.createReceiver( jctx );
   if( action == Action.BROWSE )
    ConsumerFactory.createBrowser( jctx );
  } catch( Exception e ) {
   jctx.cleanup();
   throw e;
  }
  return jctx;
 }
}
