/*
 * Holds one JMS session's settings and resources. The factory classes fill it in the order
 * connection, destination, session, then producer or consumer, and cleanup releases them. The
 * constructor fixes the approach, action, factory name, destination name and naming context.
 * Guarded accessors throw ContextException when a queue is used under TOPIC, a topic under QUEUE,
 * a consumer or browser under SEND, or a producer under RECEIVE.
 */
package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.util.common.Action;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * Session context for JMS resources.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class Context {

 private final Approach approach;
 private final Action action;
 private Session sess;
 private Connection conn;
 private javax.jms.ConnectionFactory cf;
 private Queue queue;
 private Topic topic;
 private MessageConsumer cons;
 private MessageProducer prod;
 private QueueBrowser browser;
 private final javax.naming.Context ctx;
 /**
  * This is the name looked up in the naming context by ConnectionFactory.createConnection.
  */
 private final String conn_fac_id;
 private final String obj_id;
 private String login;
 private String password;
 /**
  * The constructor always overwrites this default with its ack_mode argument.
  */
 private int ack_mode = Session.AUTO_ACKNOWLEDGE;
 private boolean durable = false;
 private String clientId;
 private String subscription;
 private String filter;
 private boolean transacted;

 public Context( Approach approach, Action action, String conn_fac_id, String obj_id, javax.naming.Context ctx, boolean transacted, int ack_mode ) {
  this.approach = approach;
  this.action = action;
  this.conn_fac_id = conn_fac_id;
  this.obj_id = obj_id;
  this.ctx = ctx;
  this.transacted = transacted;
  this.ack_mode = ack_mode;
 }

 /**
  * ConnectionFactory uses these credentials only when login is non-blank. Otherwise it opens an
  * unauthenticated connection.
  */
 public void setLogin( String login, String password ) {
  this.login = login;
  this.password = password;
 }

 public String getLogin() {
  return login;
 }

 public String getPassword() {
  return password;
 }

 /**
  * The durable flag makes ConsumerFactory create a durable subscriber named by sub_name. A plain
  * subscriber is created when the flag is false.
  */
 public void setTopicParams( String sub_name, String clientId, boolean durable ) {
  subscription = sub_name;
  this.durable = durable;
  this.clientId = clientId;
 }

 public boolean getDurable() {
  return durable;
 }

 public String getClientID() {
  return clientId;
 }

 public String getSubId() {
  return subscription;
 }

 public void setFilter( String s ) {
  filter = s;
 }

 public String getFilter() {
  return filter;
 }

 public javax.naming.Context getNamingContext() {
  return ctx;
 }

 public String getConnectionFactoryId() {
  return conn_fac_id;
 }

 public int getAckMode() {
  return ack_mode;
 }

 public String getObjectId() {
  return obj_id;
 }

 public Approach getApproach() {
  return approach;
 }

 public Action getAction() {
  return action;
 }

 public void setSession( Session sess ) {
  this.sess = sess;
 }

 public Session getSession() {
  return sess;
 }

 public void setConnection( Connection conn ) {
  this.conn = conn;
 }

 public Connection getConnection() {
  return conn;
 }

 public void setConnectionFactory( javax.jms.ConnectionFactory cf ) {
  this.cf = cf;
 }

 public javax.jms.ConnectionFactory getConnectionFactory() {
  return cf;
 }

 /**
  * The check is on approach only, so under QUEUE a null queue is accepted too.
  */
 public void setQueue( Queue queue ) throws ContextException {
  if( approach == Approach.TOPIC )
   throw new ContextException( "messaging model is pub/sub. unable to set queue." );
  this.queue = queue;
 }

 public Queue getQueue() throws ContextException {
  if( approach == Approach.TOPIC )
   throw new ContextException( "messaging model is pub/sub. unable to return queue." );
  return queue;
 }

 public void setTopic( Topic topic ) throws ContextException {
  if( approach == Approach.QUEUE )
   throw new ContextException( "messaging model is point-to-point. unable to set topic." );
  this.topic = topic;
 }

 public Topic getTopic() throws ContextException {
  if( approach == Approach.QUEUE )
   throw new ContextException( "messaging model is point-to-point. unable to return topic." );
  return topic;
 }

 /**
  * Only SEND is rejected, so both RECEIVE and BROWSE contexts may hold a consumer.
  */
 public void setMessageConsumer( MessageConsumer cons ) throws ContextException {
  if( action == Action.SEND )
   throw new ContextException( "Context is a consumer Context. unable to set sender." );
  this.cons = cons;
 }

 public MessageConsumer getMessageConsumer() throws ContextException {
  if( action == Action.SEND )
   throw new ContextException( "Context is a consumer Context. unable to return sender." );
  return cons;
 }

 public void setQueueBrowser( QueueBrowser browser ) throws ContextException {
  if( action == Action.SEND )
   throw new ContextException( "Context is a producer Context. unable to set browser." );
  this.browser = browser;
 }

 public QueueBrowser getQueueBrowser() throws ContextException {
  if( action == Action.SEND )
   throw new ContextException( "Context is a producer Context. unable to return browser." );
  return browser;
 }

 public void setMessageProducer( MessageProducer prod ) throws ContextException {
  if( action == Action.RECEIVE )
   throw new ContextException( "Context is a producer context. unable to set receiver." );
  this.prod = prod;
 }

 public MessageProducer getMessageProducer() throws ContextException {
  if( action == Action.RECEIVE )
   throw new ContextException( "Context is a producer context. unable to return receiver." );
  return prod;
 }

 /**
  * Requires createConnection to have run first. With conn still null, this throws
  * NullPointerException.
  */
 public void start() throws JMSException {
  conn.start();
 }

 /**
  * Closes resources in the reverse order of creation: consumer, producer and browser, then the
  * session, then the connection. Each is set to null once closed, so a second call skips it.
  * Exceptions are printed rather than thrown, so a caller inside a catch block can still rethrow
  * its own failure.
  */
 public void cleanup() {
  try {
   if( cons != null ) {
    cons.close();
    cons = null;
   }
   if( prod != null ) {
    prod.close();
    prod = null;
   }
   if( browser != null ) {
    browser.close();
    browser = null;
   }
   if( sess != null ) {
    sess.close();
    sess = null;
   }
   if( conn != null ) {
    conn.close();
    conn = null;
   }
  }
  catch( Exception ex ) {
   ex.printStackTrace();
  }
 }

 public boolean isTransacted() {
  return transacted;
 }

 /**
  * Only the stored flag changes here. An existing session keeps the mode it was created with.
  */
 public void setTransacted( boolean transacted ) {
  this.transacted = transacted;
 }

}
