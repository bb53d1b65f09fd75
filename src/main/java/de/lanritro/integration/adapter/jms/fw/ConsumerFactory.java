/*
 * Builds the receiving side of a Context once its session and destination are set. createReceiver
 * picks a queue receiver, a durable topic subscriber or a plain topic subscriber from the approach
 * and durable flag, and createBrowser builds a queue browser. Both pass the message selector only
 * when it holds non-blank text, and store the result back into the context. The session is cast to
 * QueueSession or TopicSession, so it must match the context's approach.
 */
package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

/**
 * Factory class to create MessageConsumer and BrowserConsumer.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class ConsumerFactory {

 private ConsumerFactory() {
 }

 public static void createReceiver( Context jctx ) throws JMSException, ContextException {
  MessageConsumer o = null;
  if( jctx.getApproach() == Approach.QUEUE ) {
   // With a selector, the receiver only gets messages matching it. Without one, every message on
   // the queue is delivered.
   if( filterTest( jctx ) )
    o = ( (QueueSession)jctx.getSession() ).createReceiver( jctx.getQueue(), jctx.getFilter() );
   else
    o = ( (QueueSession)jctx.getSession() ).createReceiver( jctx.getQueue() );
  }
  if( jctx.getApproach() == Approach.TOPIC ) {
   // The durable flag set by setTopicParams decides this, and getSubId supplies the subscription
   // name.
   if( jctx.getDurable() ) {
    // The trailing true is noLocal, so messages published on this same connection are skipped. The
    // no-selector branches use the default, which delivers them.
    if( filterTest( jctx ) )
     o = ( (TopicSession)jctx.getSession() ).createDurableSubscriber( jctx.getTopic(), jctx.getSubId(), jctx.getFilter(), true );
    else
     o = ( (TopicSession)jctx.getSession() ).createDurableSubscriber( jctx.getTopic(), jctx.getSubId() );
   }
   else {
    if( filterTest( jctx ) )
     o = ( (TopicSession)jctx.getSession() ).createSubscriber( jctx.getTopic(), jctx.getFilter(), true );
    else
     o = ( (TopicSession)jctx.getSession() ).createSubscriber( jctx.getTopic() );
   }
  }
  // The context rejects this with ContextException when its action is SEND.
  jctx.setMessageConsumer( o );
 }

 public static void createBrowser( Context jctx ) throws JMSException, ContextException {
  QueueBrowser browser = null;
  if( filterTest( jctx ) )
   browser = ( (QueueSession)jctx.getSession() ).createBrowser( jctx.getQueue(), jctx.getFilter() );
  else
   browser = ( (QueueSession)jctx.getSession() ).createBrowser( jctx.getQueue() );
  jctx.setQueueBrowser( browser );
 }

 /**
  * A filter of only spaces, such as "  ", counts as no filter.
  */
 private static boolean filterTest( Context jctx ) {
  String filter = jctx.getFilter();
  if( filter == null || filter.trim().length() < 1 )
   return false;
  return true;
 }
}
