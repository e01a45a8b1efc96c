/*
 * Tests SubmitDumper on a one-part multipart file whose part name pkPI_HPL_ must match a shipped
 * XML header, capturing what it prints to System.out. A second test checks that ByteScanner finds
 * a boundary right after a partial match of it.
 */
package com.peltero.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class SubmitDumperTest extends TestCase {
    public void testSectionFormattedByItsXmlHeader() throws Exception {
        File f = File.createTempFile("submit", ".bin");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        out.writeBytes("--B\r\nContent-disposition: form-data; name=\"pkPI_HPL_\"\r\n"
            + "Content-type: application/octet-stream\r\n\r\n");
        out.writeInt(0);        // record header: reserved, status, length
        out.writeShort(0);
        out.writeInt(4);
        // The length 4 covers just this ref id, so the record has an empty body.
        out.writeInt(7);        // ref id
        out.writeBytes("\r\n--B");
        out.close();
        PrintStream old = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // SubmitDumper prints to System.out, so output is captured here and the old stream is
        // restored in finally.
        System.setOut(new PrintStream(text));
        try {
            SubmitDumper.main(new String[] {"-configpath", TestStore.SHIPPED, f.getPath()});
        } finally {
            System.setOut(old);
            f.delete();
        }
        // Unknown xml type would show the part name matched no header.
        assertFalse(text.toString(), text.toString().contains("Unknown xml type"));
        assertTrue(text.toString(), text.toString().contains("refid"));
    }

    public void testBorderRightAfterPartOfIt() throws Exception {
        ByteScanner s = new ByteScanner(new ByteArrayInputStream("ab---B".getBytes()), "--B");
        assertTrue(s.load());
        // After ab the bytes -- start the border, but the third - breaks it; the scanner must keep
        // one dash as data and find --B after it.
        assertEquals("ab-", new String(s.getByteData()));
    }
}
