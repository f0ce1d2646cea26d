/*
 * Process-wide store for pending requests, shared by the main thread's polling loop, produce and
 * the listener callback. msgmap maps each random request key to a map holding the target container
 * id, the send time and the attempt count. produce adds entries; the listener or the main loop
 * removes them. Both maps are ConcurrentHashMaps, so iterating a key set while other threads add
 * or remove entries does not throw, though the iteration may or may not see those changes.
 */
package com.zenromex.cbpay.taskutil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class Context {

    static Logger logger = Logger.getLogger(Context.class);
    private static Map<String,Object> objmap = new ConcurrentHashMap<String,Object>();
    private static Map<String, Object> msgmap = new ConcurrentHashMap<String, Object>();

    public static Object getObjmap(String key) {
        return objmap.get(key);
    }

    public static void putObjmap(String key, Object obj) {
        objmap.put(key, obj);
    }

    public static Object removeObjmap(String key) {
        return objmap.remove(key);
    }

    /**
     * A point-in-time size; the main loop exits when it reads zero.
     */
    public static int getMsgmapsize() {
        return msgmap.size();
    }

    public static Object getMsgmap(String key) {
        return msgmap.get(key);
    }

    public static void putMsgmap(String key, Object msg) {
        msgmap.put(key, msg);
    }

    public static Object removeMsgmap(String key) {
        return msgmap.remove(key);
    }

    public static String msgmapKey() {

        String value = "msgmap count[" + msgmap.size() + "] value[+";
        Set<String> keyset = msgmap.keySet();
        for (String key : keyset) {
            value = value + key + ",";

        }
        value = value + "]";
        return value;
    }

    /**
     * Returns the map's live key-set view, not a copy, so keys removed by other threads can vanish
     * while it is being iterated; this is why TaskMain checks the fetched value for null.
     */
    public static Set<String> getmsgmapKey() {

        return msgmap.keySet();
    }

    /**
     * Dumps every pending entry with its inner fields; the main loop logs this on each pass. Each
     * entry is read once, so one removed mid-dump reads as null and instanceof then skips it.
     */
    public static String msgmapValue() {

        StringBuffer value = new StringBuffer();
        value.append("msgmap count[" + msgmap.size() + "] value[");
        Set<String> keyset = msgmap.keySet();
        for (String key : keyset) {
            value.append(key + ":" + "[");
            Object inmap = Context.msgmap.get(key);
            if (inmap instanceof Map) {
                Set<String> inkeyset = ((Map<String, Object>) inmap).keySet();
                for (String inkey : inkeyset) {
                    value.append(inkey + ":" + ((Map<String, Object>) inmap).get(inkey) + ",");

                }
                value.append("];");
            }
        }
        value.append("]");
        return value.toString();
    }

    /**
     * 以文本方式打印对象map的key值
     * 
     * @return 当前所有对象的key值
     */
    public static String objmapKey() {
        String value = "objmap count[" + objmap.size() + "] [+";
        Set<String> keyset = objmap.keySet();
        for (String key : keyset) {
            value = value + key + ",";

        }
        value = value + "]";
        return value;
    }
}
