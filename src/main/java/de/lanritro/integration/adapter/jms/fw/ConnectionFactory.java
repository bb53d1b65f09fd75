package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * Factory class to create JMS connection.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class ConnectionFactory {

 private ConnectionFactory() {
 }

 /**
  * Creates <tt>javax.jms.QueueConnection</tt> or <tt>javax.jms.TopicConnection</tt>. Uses login and password.
  * 
  * @param jctx
  *         Context
  * @param login
  *         Username
  * @param passwd
  *         Password
  * @throws NamingException
  * @throws JMSException
  * @throws ContextException
  */
 public final static void createConnection( Context jctx, String login, String passwd )
   throws NamingException, JMSException, ContextException {
  // The looked-up factory must implement QueueConnectionFactory for QUEUE and
  // TopicConnectionFactory for TOPIC. A mismatch surfaces here as ClassCastException.
  try {
   javax.jms.ConnectionFactory cf = (javax.jms.ConnectionFactory)jctx.getNamingContext().lookup( jctx.getConnectionFactoryId() );
   jctx.setConnectionFactory( cf );
   if( jctx.getApproach() == Approach.QUEUE )
    jctx.setConnection( ( (QueueConnectionFactory)cf ).createQueueConnection( login, passwd ) );
   else
    jctx.setConnection( ( (TopicConnectionFactory)cf ).createTopicConnection( login, passwd ) );
  }
  catch( ClassCastException ex ) {
   // Turns a factory type mismatch into a ContextException carrying the exception class and
   // message.
   throw new ContextException( ex.getClass().toString() + " : " + ex.getMessage() );
  }
 }

 /**
  * To create javax.jms.QueueConnection or javax.jms.TopicConnection.
  * 
  * @param jctx
  *         Context
  * @throws NamingException
  * @throws JMSException
  * @throws ContextException
  */
 public final static void createConnection( Context jctx ) throws NamingException, JMSException, ContextException {
  // A login that is null or only whitespace falls back to a connection without credentials. The
  // password is passed as stored, possibly null.
  if( jctx.getLogin() != null && jctx.getLogin().trim().length() > 0 ) { // auth info supplied ?
   createConnection( jctx, jctx.getLogin(), jctx.getPassword() );
   return;
  }

  // Same lookup as the credentialed overload, but the factory's default identity is used.
  try {
   javax.jms.ConnectionFactory cf = (javax.jms.ConnectionFactory)jctx.getNamingContext().lookup( jctx.getConnectionFactoryId() );
   jctx.setConnectionFactory( cf );
   if( jctx.getApproach() == Approach.QUEUE )
    jctx.setConnection( ( (QueueConnectionFactory)cf ).createQueueConnection() );
   else
    jctx.setConnection( ( (TopicConnectionFactory)cf ).createTopicConnection() );
  }
  catch( ClassCastException ex ) {
   throw new ContextException( ex.getClass().toString() + " : " + ex.getMessage() );
  }
 }
}
