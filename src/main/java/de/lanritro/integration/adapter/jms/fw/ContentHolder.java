/*
 * Holds a message payload as either bytes or text, depending on the constructor used, and converts
 * it on demand. Text takes precedence for getDocument and getContentAsString, and bytes take
 * precedence for the byte and Base64 getters. Conversions between bytes and text use the platform
 * default charset.
 */
package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.util.dom4j.DOM4jUtils;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;

/**
 * Encapsulates incoming message data as XML Document, String or byte array.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class ContentHolder {

 private byte[] buff;
 private String content;

 public ContentHolder( byte[] b ) {
  buff = b;
 }

 public ContentHolder( String s ) {
  content = s;
 }

 public Document getDocument() throws DocumentException {
  if( content != null )
   return DOM4jUtils.parseText( content );
  else if( buff != null )
   return DOM4jUtils.parseText( new String( buff ) );
  // With neither value set, there is no document. The string getters return "" and the byte getter
  // returns an empty array.
  return null;
 }

 public String getContentAsString() {
  if( content != null )
   return content;
  else if( buff != null )
   return new String( buff );
  return "";
 }

 public byte[] getContentAsByteArray() {
  if( buff != null )
   return buff;
  else if( content != null )
   return content.getBytes();
  return new byte[0];
 }

 public String getAsBase64EncodedString() {
  if( buff != null )
   return new String( Base64.encodeBase64( buff ) );
  else if( content != null )
   return new String( Base64.encodeBase64( content.getBytes() ) );
  return "";
 }
}
