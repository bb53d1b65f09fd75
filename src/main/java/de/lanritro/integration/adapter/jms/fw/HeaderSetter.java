package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.NamingException;

/**
 * Helper class to set Message headers
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class HeaderSetter {

 /**
  * To set message headers
  * 
  * @param jmsContext Context
  * @param headers Message headers as map
  * @param msg Message to where headers are applied
  * @throws JMSException
  * @throws NamingException
  */
 public static void setHeader( Context jmsContext, Map<String,String> headers, Message msg ) throws JMSException, NamingException {
  // Headers must not be null. Only the exact keys JMSCorrelationID and JMSReplyTo map to JMS
  // header fields, and every other key becomes a string property.
  for(Map.Entry<String,String> entry : headers.entrySet() ) {
   String id = entry.getKey();
   String val = entry.getValue();
   if( id.equals( "JMSCorrelationID" ) )
    msg.setJMSCorrelationID( val );
   else if( id.equals( "JMSReplyTo" ) )
    msg.setJMSReplyTo( getReplyDestination( jmsContext, val ) );
   else
    msg.setStringProperty( id, val );
  }
 }

 /**
  * The reply value is a JNDI name, resolved through the context's naming context.
  */
 private static Destination getReplyDestination( Context jmsCtx, String destId ) throws NamingException {
  return (Destination)jmsCtx.getNamingContext().lookup( destId );
 }
}
