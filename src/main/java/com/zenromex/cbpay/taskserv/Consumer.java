/*
 * Opens a lasting connection to the configured queue and attaches a Listener that receives only
 * messages addressed to this process's container id. run returns as soon as the listener is
 * registered, and the connection stays open so that replies keep arriving until the process exits.
 */
package com.zenromex.cbpay.taskserv;

import com.zenromex.cbpay.taskutil.ConstantField;
import com.zenromex.cbpay.taskutil.LoadParam;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

public class Consumer {

     static Logger logger = Logger.getLogger(Consumer.class);
     public void run() throws JMSException
     {
         Connection connection = null;
         
         ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
                 ActiveMQConnection.DEFAULT_USER,
                 ActiveMQConnection.DEFAULT_PASSWORD,
                 LoadParam.baseparambean.getMqurl());
         connection = connectionFactory.createConnection();
         connection.start();
         // Non-transacted with auto-acknowledge, so each message is acknowledged when onMessage
         // returns; Listener catches every exception, so failed handling does not cause a
         // redelivery.
         Session session = connection.createSession(Boolean.FALSE, Session.AUTO_ACKNOWLEDGE);
         Destination destination = session.createQueue(LoadParam.baseparambean.getMqqueue());
         
         // With containid A1 configured, the selector is containid='A1', which matches the
         // property that Producer.sendMessage sets from the target id.
         MessageConsumer messageConsumer = session.createConsumer(destination,ConstantField.CONTAINID+"='"+LoadParam.baseparambean.getContainid()+"'");
         messageConsumer.setMessageListener(new Listener());
     }

}
