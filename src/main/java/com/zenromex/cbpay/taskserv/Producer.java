/*
 * Holds one shared connection, session and message producer for sending requests to the configured
 * queue. TaskMain.produce gets the instance, calls run to open fresh objects, sends through
 * sendMessage using the public fields, commits, and closes the connection. Each run overwrites the
 * fields, so they refer to the most recent call.
 */
package com.zenromex.cbpay.taskserv;

import com.zenromex.cbpay.taskutil.ConstantField;
import com.zenromex.cbpay.taskutil.LoadParam;

import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

public class Producer {
    static Logger logger = Logger.getLogger(Producer.class);
    public Connection connection = null;
    public Session session;
    public MessageProducer messageProducer;
    
    /**
     * Created on the first instance() call and reused afterwards; the only shown caller is
     * TaskMain.produce, which is synchronized.
     */
    static Producer producer = null;
    
    public static Producer instance()
    {
        if(producer == null)
        {
            producer = new Producer();
        }
        
        return producer;
    }
    
    /**
     * The previous connection is not closed here; the caller closes it after committing.
     */
    public void run() throws JMSException
    {
         ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
                 ActiveMQConnection.DEFAULT_USER,
                 ActiveMQConnection.DEFAULT_PASSWORD,
                 LoadParam.baseparambean.getMqurl());
         connection = connectionFactory.createConnection();
         connection.start();
         // Transacted: sends are held until session.commit, and JMS ignores the acknowledge mode
         // for transacted sessions.
         session = connection.createSession(Boolean.TRUE, Session.AUTO_ACKNOWLEDGE);
         Destination destination = session.createQueue(LoadParam.baseparambean.getMqqueue());
         messageProducer = session.createProducer(destination);
    }
    
   
    
    /**
     * titlelist needs at least three entries, in the order target container id, random key, source
     * container id; otherwise get throws IndexOutOfBoundsException.
     */
    public  void sendMessage(Session session,MessageProducer messageProducer,List<String> titlelist,Map<String,String> valuemap) throws JMSException {  
        BytesMessage message = session.createBytesMessage();  
        message.setStringProperty(ConstantField.CONTAINID,titlelist.get(0));  
        message.setStringProperty(ConstantField.RANDOM,titlelist.get(1));
        message.setStringProperty(ConstantField.SOURCE_CONTAINID,titlelist.get(2));
        message.setObjectProperty(ConstantField.MSG_PROPERTIES, valuemap);
        // The body is empty; everything the receiver uses travels in message properties.
        String sendMsg = "";
        message.writeBytes(sendMsg.getBytes());  
        
            messageProducer.send(message);  
      
    }  
}
