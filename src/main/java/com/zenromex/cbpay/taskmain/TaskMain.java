/*
 * Loads configuration from the directory given as the first argument, starts the reply listener,
 * sends a loaddate request for every configured container id, and then polls the pending-request
 * map until it is empty. produce records each request in Context under a random key. The listener
 * removes an entry when its reply comes, and this loop resends or drops entries whose time has run
 * out. produce is also called from the listener for retries, so the two threads share the Producer
 * and the Context map. The process exits as soon as no request is pending.
 */
package com.zenromex.cbpay.taskmain;

import com.zenromex.cbpay.taskserv.Consumer;
import com.zenromex.cbpay.taskserv.Producer;
import com.zenromex.cbpay.taskutil.ConstantField;
import com.zenromex.cbpay.taskutil.Context;
import com.zenromex.cbpay.taskutil.LoadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TaskMain {

    static Logger logger = Logger.getLogger(TaskMain.class);
    
    public static void main(String[] args)
    {
        // args[0] is the home directory that holds cfg/; with no argument this throws before
        // logging is configured.
        new TaskMain().run(args[0]);
    }
    
    public void run(String dir)
    {
        try{
            // Logging is configured first so that the messages from loading are written.
            PropertyConfigurator.configure(dir+"/cfg/log4j.properties");
            LoadParam load = new LoadParam();
            
            // Must finish before the consumer and produce run, since both read
            // LoadParam.baseparambean and produce reads containMap.
            load.load(dir);
            logger.info("load param is succ");
            
            logger.info("consumer listen is begin");
            Consumer consumer = new Consumer();
            Thread consumerthread = new Thread(){
                public void run()
                {
                    try{
                        consumer.run();
                        logger.info("consumer listen is succ");
                    }catch(Exception e)
                    {
                        logger.error("consumer is error",e);
                    }
                }
            };
            // Consumer.run only registers the listener and returns, so this thread ends quickly;
            // the connection it opened stays open and keeps delivering replies to Listener.
            consumerthread.start();
            
            // Initial batch: every configured id carries attempt count 0.
            produce(LoadParam.containMap);
            
            while(true)
            {
                if(Context.getMsgmapsize() > 0)
                {
                    Set<String> keyset = Context.getmsgmapKey();
                    for(String key:keyset)
                    {
                        HashMap  msgmap = (HashMap)Context.getMsgmap(key);
                        // The listener may have removed this key since the iterator returned it.
                        if(msgmap == null)
                        {
                            continue;
                        }
                        // The stored count is the attempt number of the last send; adding one
                        // gives the number that a resend would carry.
                        long time = (Long)msgmap.get(ConstantField.time);
                        int count = (Integer)msgmap.get(ConstantField.count) + 1;
                        
                        // Example with timeout 30000 and retrycount 3: an entry sent with count 1
                        // and still pending 30001 ms later gets count 2, and since 3 > 2 it is
                        // resent. On its next expiry count becomes 3, so the else branch logs it
                        // and drops it. Entries not yet expired match neither branch and stay.
                        if(ConstantField.gettime() - time > LoadParam.baseparambean.getTimeout() && LoadParam.baseparambean.getRetrycount() > count)
                        {
                            Map<String, Integer> containMap = new HashMap<String, Integer>();
                            containMap.put((String)msgmap.get(ConstantField.CONTAINID), count);
                            
                            produce(containMap);
                            // The old key is removed only after produce has added the new one, so
                            // the size check below never sees an empty map in the middle of a
                            // retry.
                            Context.removeMsgmap(key);
                            
                            logger.error("this loaddate is error , retry count["+count+"] send");
                        }
                        else if(ConstantField.gettime() - time > LoadParam.baseparambean.getTimeout() && LoadParam.baseparambean.getRetrycount() <= count)
                        {
                            logger.error("containid["+msgmap.get(ConstantField.CONTAINID)+"] loaddate is error");
                            Context.removeMsgmap(key);
                            
                        }
                    }
                
                    logger.info(Context.msgmapValue());
                    // The sleep comes after a full pass; the size check at the top then decides
                    // whether to keep polling.
                    Thread.sleep(LoadParam.baseparambean.getLogouttime());
                }
                else
                {
                    logger.info("time task is end");
                    // Exiting here also ends the consumer's open connection.
                    System.exit(0);
                }
            }
        }catch(Exception e)
        {
            logger.error("this send is error",e);
            e.printStackTrace();
        }
        

    }
    
    /**
     * Opens a fresh connection through the shared Producer and sends one request per key. It
     * records each request in Context under a new random key with its send time and attempt count.
     * It then commits and closes. Synchronized because the listener thread and the main loop both
     * call it, and the shared Producer holds one batch at a time.
     */
    public static synchronized void produce(Map<String, Integer> containMap) throws Exception
    {
        logger.info("producer is begin");
        Producer producer = Producer.instance();
        // run replaces the Producer's connection, session and message producer with new ones, so
        // each call sends on its own connection, which the finally block closes.
        producer.run();
        try{
            Set<String> keyset = containMap.keySet();
            for(String containid:keyset)
            {
                List<String> titlelist = new ArrayList<String>();
                Map<String, String> valuemap = new HashMap<String, String>();
                Map<String,Object> msgmap = new HashMap<String,Object>();
                
                // The order matters: sendMessage reads index 0 as the target container id, index 1
                // as the random key and index 2 as this process's own id.
                titlelist.add(containid);
                String random = ConstantField.getRandom();
                logger.info("produce containid["+containid+"] random["+random+"] to send");
                titlelist.add(random);
                titlelist.add(LoadParam.baseparambean.getContainid());
                
                valuemap.put(ConstantField.command, ConstantField.command_loaddate);
                
                producer.sendMessage(producer.session, producer.messageProducer, titlelist, valuemap);
                msgmap.put(ConstantField.CONTAINID, containid);
                msgmap.put(ConstantField.time, ConstantField.gettime());
                msgmap.put(ConstantField.count, containMap.get(containid));
                // The session is transacted, so nothing is delivered before the commit below; the
                // entry is therefore in Context before any reply to it can arrive.
                Context.putMsgmap(random, msgmap);
            }
            
            // The whole batch is delivered at once. If a send throws, the commit is skipped and
            // closing the connection discards the uncommitted sends.
            producer.session.commit();
        }finally
        {
            producer.connection.close();
        }
        
        
        logger.info("producer is succ");
    }
}
