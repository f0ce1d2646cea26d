/*
 * Holds the queue and timing settings that LoadParam reads from baseparam.properties into one
 * static instance, which the producer, consumer, listener and main loop all read.
 */
package com.zenromex.cbpay.taskbean;

public class BaseParamBean {

    private String mqurl;
    private String mquser;
    private String mqpassword;
    private String mqqueue;
    /**
     * This process's own id: the consumer's selector admits only messages whose containid property
     * equals it, and each outgoing request carries it as source_containid.
     */
    private String containid;
    /**
     * Milliseconds; the main loop treats a pending request as expired once the current time minus
     * its send time exceeds this.
     */
    private long timeout;
    /**
     * Milliseconds the main loop sleeps between scans of pending requests.
     */
    private long logouttime;
    /**
     * Caps the number of sends per container id: with 3, the first send has count 0, retries carry
     * 1 and 2, and a third failure or expiry drops it.
     */
    private int retrycount;
    public String getMqurl() {
        return mqurl;
    }
    public void setMqurl(String mqurl) {
        this.mqurl = mqurl;
    }
    public String getMquser() {
        return mquser;
    }
    public void setMquser(String mquser) {
        this.mquser = mquser;
    }
    public String getMqpassword() {
        return mqpassword;
    }
    public void setMqpassword(String mqpassword) {
        this.mqpassword = mqpassword;
    }
    public String getMqqueue() {
        return mqqueue;
    }
    public void setMqqueue(String mqqueue) {
        this.mqqueue = mqqueue;
    }
    public String getContainid() {
        return containid;
    }
    public void setContainid(String containid) {
        this.containid = containid;
    }
    public long getTimeout() {
        return timeout;
    }
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    public long getLogouttime() {
        return logouttime;
    }
    public void setLogouttime(long logouttime) {
        this.logouttime = logouttime;
    }
    public int getRetrycount() {
        return retrycount;
    }
    public void setRetrycount(int retrycount) {
        this.retrycount = retrycount;
    }
    @Override
    public String toString() {
        return "BaseParamBean [mqurl=" + mqurl + ", mquser=" + mquser
                + ", mqpassword=" + mqpassword + ", mqqueue=" + mqqueue
                + ", containid=" + containid + ", timeout=" + timeout
                + ", logouttime=" + logouttime + ", retrycount=" + retrycount
                + "]";
    }
    
    
    
}
