/*
 * Runs the program end to end against a loaddate peer on a local broker, then checks the log, the
 * exit code and how many requests each containid got. One peer is started for the whole class on a
 * free port. Each test builds a fresh home directory with its own containid list, then either runs
 * the whole program in a child JVM or calls produce directly. The id picks the peer's answer: A
 * ids succeed, F01 fails, and S01 and P01 get no reply.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zenromex.cbpay.taskmain.TaskMain;
import com.zenromex.cbpay.taskutil.LoadParam;

/**
 * Runs TaskMain's main in a child JVM, since it ends with System.exit, against the stand-in peer
 * in stubs/ on a port of its own, and reads the child's log and exit code.
 */
public class TaskMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static int port;
    static LoadDatePeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        // Port 0 lets the OS choose a free port, and the socket is closed so the broker can bind
        // that port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The peer and its request counts last across every test, so each test sends to ids that
        // no other test uses.
        peer = LoadDatePeer.start("tcp://localhost:" + port, "cbpaytest", "A01=succ", "A02=succ", "F01=fail", "S01=silent", "P01=silent");
    }

    /** A home directory with the shipped log4j.properties, and baseparam.properties unless it is left out. */
    File home(String containids, boolean baseparam) throws Exception {
        File home = folder.newFolder();
        File cfg = new File(home, "cfg");
        cfg.mkdir();
        // The path is relative, so the tests must run from the project root.
        Files.copy(new File("cfg/log4j.properties").toPath(), new File(cfg, "log4j.properties").toPath());
        if (baseparam) {
            // The temporary folder's name gives each run a containid of its own.
            Files.write(new File(cfg, "baseparam.properties").toPath(), ("mqurl=tcp://localhost:" + port
                    + "\nmqqueue=cbpaytest\ncontainid=" + home.getName()
                    + "\ntimeout=1000\nlogouttime=100\nretrycount=3\n").getBytes());
        }
        Files.write(new File(cfg, "containid.properties").toPath(), ("containid=" + containids + "\n").getBytes());
        return home;
    }

    /** Runs the program on home, asserts its exit code 0 and returns its log. */
    String run(File home) throws Exception {
        File log = new File(home, "out.log");
        // The child uses the same JVM and classpath, and its stderr goes into the same log file.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "com.zenromex.cbpay.taskmain.TaskMain", home.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        assertTrue("the run did not end", process.waitFor(60, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(log.toPath()));
        // The log is the assertion message, so a nonzero exit shows what the child printed.
        assertEquals(text, 0, process.exitValue());
        return text;
    }

    @Test
    public void loadDateRound() throws Exception {
        String log = run(home("[A01,A02]", true));
        assertTrue(log, log.trim().endsWith("time task is end"));
        assertEquals(1, (int) peer.requests.get("A01"));
        assertEquals(1, (int) peer.requests.get("A02"));
    }

    @Test
    public void failReplyIsSentAgainUpToRetrycount() throws Exception {
        String log = run(home("[F01]", true));
        // With retrycount=3 the peer counts three requests, and a fail reply must not be logged as
        // a loaddate error.
        assertTrue(log, log.contains("is return fail"));
        assertFalse(log, log.contains("loaddate is error"));
        assertEquals(3, (int) peer.requests.get("F01"));
    }

    @Test
    public void timeoutIsSentAgainUpToRetrycount() throws Exception {
        String log = run(home("[S01]", true));
        // With no reply, the 1000 timeout runs out and the request is sent again until retrycount,
        // then the error is logged.
        assertTrue(log, log.contains("containid[S01] loaddate is error"));
        assertEquals(3, (int) peer.requests.get("S01"));
    }

    @Test
    public void missingBaseparamSendsNothing() throws Exception {
        // Without baseparam the program still exits 0, but it logs the send error and produces
        // nothing.
        String log = run(home("[A01,A02]", false));
        assertTrue(log, log.contains("this send is error"));
        assertFalse(log, log.contains("produce containid"));
    }

    /** The listener thread resends a fail reply through produce while the main loop resends a timeout. */
    @Test
    public void produceFromTwoThreadsAtOnceSendsEveryRequest() throws Exception {
        // Loading in this JVM fills LoadParam's static settings before produce runs here, without
        // a child process.
        new LoadParam().load(home("[P01]", true).getPath());
        ExecutorService threads = Executors.newFixedThreadPool(2);
        Callable<Object> resend = () -> {
            for (int i = 0; i < 20; i++) {
                TaskMain.produce(Collections.singletonMap("P01", 0));
            }
            return null;
        };
        Future<?> listener = threads.submit(resend);
        Future<?> mainloop = threads.submit(resend);
        listener.get();
        mainloop.get();
        threads.shutdown();
        // Delivery to the peer is asynchronous, so this polls for up to 5 seconds (50 × 100 ms)
        // until the 2 × 20 = 40 requests arrive.
        for (int i = 0; i < 50 && peer.requests.getOrDefault("P01", 0) < 40; i++) {
            Thread.sleep(100);
        }
        assertEquals(40, (int) peer.requests.get("P01"));
    }
}
