/*
 * Reads two property files from the cfg folder under the given directory: baseparam.properties
 * into the static baseparambean, and containid.properties into the static containMap, which
 * TaskMain then reads. load must run before any code that uses these statics. If either file is
 * missing, its loader returns null and the parse step that follows throws, which aborts load.
 */
package com.zenromex.cbpay.taskutil;

import com.zenromex.cbpay.taskbean.BaseParamBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LoadParam {
    
    static Logger logger = Logger.getLogger(LoadParam.class);
    
    /**
     * Created eagerly, so callers never get a null bean, but its fields hold defaults until load
     * runs.
     */
    public static BaseParamBean baseparambean = new BaseParamBean();
    
    /**
     * Null until load; afterwards maps each target container id to starting attempt count 0.
     */
    public static Map<String,Integer> containMap = null;
     
     private Properties loadparam(String dir) throws IOException
     {
         Properties prop = new Properties();
         FileInputStream fileinputstream;
         
         logger.debug("home_dir["+dir+"]");
         
         File file = new File(dir + "/cfg/baseparam.properties");
        if (!file.isFile()) {
            logger.info(dir + " is not exist file");
            return null;
        }
        fileinputstream = new FileInputStream(file);
        // The reader uses the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(fileinputstream));
        try {
            prop.load(br);
        } finally {
            br.close();
            fileinputstream.close();
        }
        logger.info("baseparam.properties info is [" + prop.toString() + "]");
        return prop;
     }
     
     private void parseparam(Properties prop)
     {
         baseparambean.setMqurl(prop.getProperty("mqurl"));
         baseparambean.setMqqueue(prop.getProperty("mqqueue"));
         baseparambean.setContainid(prop.getProperty("containid"));
         
         // A missing or non-numeric timeout, logouttime or retrycount throws
         // NumberFormatException, which aborts load.
         long timeout = Long.parseLong(prop.getProperty("timeout"));
         baseparambean.setTimeout(timeout);
         
         long logouttime = Long.parseLong(prop.getProperty("logouttime"));
         baseparambean.setLogouttime(logouttime);
         
         int retrycount = Integer.parseInt(prop.getProperty("retrycount"));
         baseparambean.setRetrycount(retrycount);
         
         if (logger.isDebugEnabled()) {
             logger.debug(baseparambean);
         }
     }

     
     private Properties loadContain(String dir) throws IOException
     {
         Properties prop = new Properties();
         FileInputStream fileinputstream;
         
         logger.debug("home_dir["+dir+"]");
         
         File file = new File(dir + "/cfg/containid.properties");
        if (!file.isFile()) {
            logger.info(dir + " is not exist file");
            return null;
        }

        fileinputstream = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(fileinputstream));
        try {
            prop.load(br);
        } finally {
            br.close();
            fileinputstream.close();
        }
        logger.info("containid.properties info is [" + prop.toString() + "]");
        return prop;
     }
     
     private void parsecontain(Properties prop)
     {
         // Example: containid=[A1,B2] loses its brackets to give A1,B2, which splits into A1 and
         // B2, each mapped to 0. Brackets are optional, spaces are kept, so [A1, B2] yields the
         // key " B2", and duplicate ids collapse into one entry. A missing property leaves
         // containids null, and split then throws NullPointerException.
         String containids = (String) prop.get("containid");
        if (containids != null && containids.startsWith("[")) {
            containids = containids.substring(1);

        }
        if (containids != null && containids.endsWith("]")) {
            containids = containids.substring(0, containids.length() - 1);
        }
        logger.info("containids[" + containids + "]");
        
        // An empty value yields one empty-string id.
        String[] containidArray = containids.split(",");
        
        if(containidArray != null)
        {
            containMap = new HashMap<String,Integer>(containidArray.length);
            for(String containid:containidArray)
            {
                containMap.put(containid, 0);
            }
        }
        
     }
     
     /**
      * The base parameters are loaded before the container ids, and each parse consumes the
      * Properties object returned just before it.
      */
     public void load(String dir) throws Exception
     {
         Properties prop = loadparam(dir);
         logger.info("load param is end");
         
         parseparam(prop);
         logger.info("parse param is end");
         
         
         prop = loadContain(dir);
         logger.info("load contain is end");
         
         parsecontain(prop);
         logger.info("parse contain is end");
         
     }
}
