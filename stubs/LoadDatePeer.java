/*
 * Stand-in, not part of the program: it takes the place of the peer outside this code that
 * answers loaddate requests. It starts the real ActiveMQ broker (not persistent) on the given
 * mqurl and answers each loaddate request sent to one of the containids named on its command
 * line, each with its own answer: succ, fail, or silent (no reply at all).
 *
 * Usage: LoadDatePeer mqurl mqqueue containid=succ|fail|silent ...
 */
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

public class LoadDatePeer implements MessageListener {

    private final Map<String, String> answers = new HashMap<String, String>();
    /** Requests received so far, per target containid. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
    private Session session;
    private MessageProducer producer;

    public static LoadDatePeer start(String mqurl, String mqqueue, String... answers) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(mqurl);
        broker.start();

        LoadDatePeer peer = new LoadDatePeer();
        String selector = "";
        for (String answer : answers) {
            String[] pair = answer.split("=");
            peer.answers.put(pair[0], pair[1]);
            selector = selector + (selector.isEmpty() ? "" : ",") + "'" + pair[0] + "'";
        }
        Connection connection = new ActiveMQConnectionFactory(mqurl).createConnection();
        connection.start();
        peer.session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue queue = peer.session.createQueue(mqqueue);
        peer.producer = peer.session.createProducer(queue);
        peer.session.createConsumer(queue, "containid IN (" + selector + ")").setMessageListener(peer);
        return peer;
    }

    @Override
    public void onMessage(Message request) {
        try {
            String containid = request.getStringProperty("containid");
            Map<?, ?> properties = (Map<?, ?>) request.getObjectProperty("msg_properties");
            requests.merge(containid, 1, Integer::sum);
            String answer = answers.get(containid);
            System.out.println("request containid[" + containid + "] rondom[" + request.getStringProperty("rondom")
                    + "] " + properties + " answer[" + answer + "]");
            if (!"loaddate".equals(properties.get("comman")) || "silent".equals(answer)) {
                return;
            }
            BytesMessage reply = session.createBytesMessage();
            reply.setStringProperty("containid", request.getStringProperty("source_containid"));
            reply.setStringProperty("rondom", request.getStringProperty("rondom"));
            reply.setStringProperty("source_containid", containid);
            Map<String, String> result = new HashMap<String, String>();
            result.put("result", answer);
            reply.setObjectProperty("msg_properties", result);
            producer.send(reply);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args[1], java.util.Arrays.copyOfRange(args, 2, args.length));
        System.out.println("LoadDatePeer is listening on " + args[0] + " queue " + args[1]);
    }
}
