/*
 * Checks that LoadParam turns a bracketed containid list into a map of ids, and that a separate
 * main prints one expected line.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zenromex.cbpay.taskutil.LoadParam;

public class LoadParamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bracketedListGivesEachIdWithCountZero() throws Exception {
        // load is handed the folder root and the files are written under its cfg subfolder, so
        // load reads them from there.
        File cfg = folder.newFolder("cfg");
        Files.write(new File(cfg, "baseparam.properties").toPath(),
                "mqurl=tcp://localhost:1\nmqqueue=q\ncontainid=B01\ntimeout=1\nlogouttime=1\nretrycount=3\n".getBytes());
        // Only A01 and A02 should appear in the map, each with count 0; B01 from baseparam must
        // not.
        Files.write(new File(cfg, "containid.properties").toPath(), "containid=[A01,A02]\n".getBytes());
        new LoadParam().load(folder.getRoot().getPath());
        Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("A01", 0);
        expected.put("A02", 0);
        // containMap is static, so the loaded result is read from the class, not from the
        // instance.
        assertEquals(expected, LoadParam.containMap);
    }

    @Test
    public void placeholderTestPrintsContainid() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The main's output is captured in a buffer, and the finally block always restores
        // System.out so a throwing main does not leave later tests writing into it.
        System.setOut(new PrintStream(printed));
        try {
            com.zenromex.cbpay.test.test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("containid='cluster1_qqqqq'", printed.toString().trim());
    }
}
