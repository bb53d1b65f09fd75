package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * Factory class to create BytesMessages
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class BytesMessageFactory {

 private BytesMessageFactory() {
 }

 /**
  * To create an empty BytesMessage
  * 
  * @param jctx Context 
  * @param headers Message headers
  * @return Message object
  * @throws JMSException
  * @throws NamingException
  */
 public static BytesMessage createMessage( Context jctx, Map<String,String> headers ) throws JMSException, NamingException {
  // Headers are applied before any body is written, so all three overloads share one header path.
  BytesMessage msg = jctx.getSession().createBytesMessage();
  HeaderSetter.setHeader( jctx, headers, msg );
  return msg;
 }

 /**
  * To create a filled BytesMessage from an InputStream
  * 
  * @param jctx Context 
  * @param ht Message headers
  * @param is InputStream to read data from
  * @return Message object
  * @throws IOException
  * @throws JMSException
  */
 public static BytesMessage createMessage( Context jctx, Map<String,String> ht, InputStream is )
   throws IOException, JMSException, NamingException {
  // Copies the stream in 4096-byte chunks until read returns -1. The stream is left open for the
  // caller, and an empty stream yields a message with an empty body.
  BytesMessage msg = createMessage( jctx, ht );
  int l = 0;
  byte buff[] = new byte[4096];
  while( ( l = is.read( buff ) ) != -1 ) {
   msg.writeBytes( buff, 0, l );
  }
  return msg;
 }

 /**
  * To create a filled BytesMessage from a byte array
  * 
  * @param jctx Context 
  * @param ht Message headers
  * @param content byte array to read data from
  * @return Message object
  * @throws JMSException
  */
 public static BytesMessage createMessage( Context jctx, Map<String,String> ht, byte[] content )
   throws JMSException, NamingException {
  BytesMessage msg = createMessage( jctx, ht );
  msg.writeBytes( content );
  return msg;
 }
}
