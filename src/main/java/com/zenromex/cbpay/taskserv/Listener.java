/*
 * Handles each reply from the queue. It looks up the pending request by the random key the reply
 * carries and clears it on success. On failure it either resends through TaskMain.produce with the
 * next attempt count or drops it once the retry limit is reached.
 */
package com.zenromex.cbpay.taskserv;

import com.zenromex.cbpay.taskmain.TaskMain;
import com.zenromex.cbpay.taskutil.ConstantField;
import com.zenromex.cbpay.taskutil.Context;
import com.zenromex.cbpay.taskutil.LoadParam;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

public class Listener implements MessageListener {

    static Logger logger = Logger.getLogger(Listener.class);
    
    @Override
    public void onMessage(Message message) {
        try
        {
            // The reply carries the same random property that the request was sent with, which is
            // the key into Context.
            String random = message.getStringProperty(ConstantField.RANDOM);
            
            // The outcome is read from the result entry of the msg_properties map property.
            HashMap map = (HashMap)message.getObjectProperty(ConstantField.MSG_PROPERTIES);
            
            // This is null if the main loop has already expired the entry; a failure reply then
            // throws when it reads the count, and the catch below logs it.
            Map msgmap = (HashMap)Context.getMsgmap(random);
            
            if(ConstantField.succ.equals(map.get(ConstantField.result)))
            {
                logger.info("romdom["+random+"] is return succ");
                Context.removeMsgmap(random);
            }else
            {
                logger.error("romdom["+random+"] is return fail");
                // Example with retrycount 3: a stored count of 1 becomes 2, and 2 < 3 so it is
                // resent with count 2; the next failure gives 3, which is not below 3, so it is
                // dropped.
                int count = (Integer)msgmap.get(ConstantField.count) + 1;
                
                if(count < LoadParam.baseparambean.getRetrycount())
                {
                    logger.info("retry count["+msgmap.get(ConstantField.count)+"] is less than retrycount["+LoadParam.baseparambean.getRetrycount()+"] , try again");
                    HashMap<String, Integer> containMap = new HashMap<String, Integer>();
                    containMap.put((String)msgmap.get(ConstantField.CONTAINID), count);
                    // produce registers the resend under a new random key before the old key is
                    // removed, so the main loop never sees an empty map during a retry.
                    TaskMain.produce(containMap);
                    
                    Context.removeMsgmap(random);
                }else
                {
                    logger.error("romdom["+random+"] is return fail");
                    Context.removeMsgmap(random);
                }
            }
            
            
        }catch(Exception e)
        {
            // Catching everything keeps the listener registered and lets the message be
            // acknowledged.
            logger.error("listen is error",e);
        }
        
        
    }


}
