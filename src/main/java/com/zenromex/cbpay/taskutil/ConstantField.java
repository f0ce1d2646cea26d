/*
 * Shared property and map key names, plus helpers that return the current time and that build
 * request keys.
 */
package com.zenromex.cbpay.taskutil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConstantField {

    /**
     * Property name of the request key, used both when sending and when reading replies.
     */
    public static String RANDOM = "rondom";
    public static final String CONTAINID = "containid";
    public static final String SOURCE_CONTAINID = "source_containid";
    public static final String MSG_PROPERTIES = "msg_properties";
    
    public static final String time = "time";
    public static final String count = "count";
    
    public static String command = "comman";
    public static String command_loaddate = "loaddate";
    
    public static String result = "result";
    public static String succ = "succ";
    public static String fail = "fail";
    private static int num = 0;
   
    
    /**
     * Returns a yyyyMMddHHmmss timestamp followed by a counter from 0 to 100. After 100 is
     * returned, num becomes 101 and is reset to 0, so up to 101 keys within one second are
     * distinct. The counter is unsynchronized; its only shown caller is the synchronized
     * TaskMain.produce.
     */
    public static String getRandom()
    {
        Date nowTime=new Date();  
        SimpleDateFormat time=new SimpleDateFormat("yyyyMMddHHmmss");  
        String random = time.format(nowTime)+num;
        
        num++;
        
        if(num > 100)
        {
            num = 0;
        }
        return random;
        
    }
    
    /**
     * Milliseconds since the epoch; send times are stored in this unit and compared against the
     * timeout.
     */
    public static long gettime()
    {
        Date nowTime=new Date();  
        
        return nowTime.getTime();
    }
}
