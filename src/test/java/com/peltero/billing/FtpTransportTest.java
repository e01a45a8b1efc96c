/*
 * Writes a small report into a folder served by FtpStandIn, sends it through FtpTransport to the
 * remote path in/batch_1.txt, and checks the copy that lands under the folder.
 */
package com.peltero.billing;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class FtpTransportTest extends TestCase {
    public void testSendsFileToServer() throws Exception {
        File root = new File("target/test-stores/FtpTransportTest");
        root.mkdirs();
        FtpStandIn server = new FtpStandIn(root);
        File report = new File(root, "batch_1.txt");
        // Written and read back as ISO-8859-1, so the text compares byte for byte.
        Files.write(report.toPath(), "batch report".getBytes("ISO-8859-1"));
        new FtpTransport("localhost", server.getPort(), "billing", "in/batch_1.txt").sendFile(report);
        server.close();
        assertEquals("batch report", new String(Files.readAllBytes(new File(root, "in/batch_1.txt").toPath()), "ISO-8859-1"));
    }
}
