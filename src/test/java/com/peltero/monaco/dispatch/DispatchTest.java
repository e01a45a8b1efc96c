/*
 * Runs Dispatch.main on a generated properties file in a daemon thread, then polls its Hibernate
 * store until both inbound files have a final status. It checks that the ORU was processed and the
 * ADT ignored. A second test passes a file ending in a ZPK segment through Message read and write
 * and compares the bytes. The first test can only query once Dispatch.main has built the session
 * factory that DispatchDatabase exposes, which is why the poll loop waits for it.
 */
package com.peltero.monaco.dispatch;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.Session;

import org.junit.Test;

/** Dispatch.main -config on a folder in target/monaco-test: an ORU with OBX goes to ChameleonTransform, an ADT matches nothing. */
public class DispatchTest {

    @Test
    public void routesOruAndIgnoresUnmatched() throws Exception {
        Path base = Paths.get("target/monaco-test/dispatch"), in = base.resolve("inbound");
        Files.createDirectories(in);
        // The file sets an H2 store under the test folder, the inbound folder, and one transform
        // named chameleon whose class, pattern and mapping file sit under that prefix. The four
        // backslashes become two in the file and one after Properties loading, so the pattern
        // reads ORU:OBX\|.*.
        Files.write(base.resolve("pkdispatch.properties"), ("database.datasource=jdbc:h2:./" + base + "/monaco;MODE=Oracle\n"
            + "database.datasource.schema=monaco\ndatabase.datasource.password=monaco\n"
            + "inbound=" + in + "\ntransform=chameleon\n"
            + "chameleon.class=com.peltero.monaco.dispatch.ChameleonTransform\n"
            + "chameleon.pattern=ORU:OBX\\\\|.*\nchameleon.vmd=src/main/resources/monaco.vmd\n").getBytes());
        // REPLACE_EXISTING lets reruns overwrite the copy left in the inbound folder by an earlier
        // run.
        Files.copy(Paths.get("src/test/resources/monaco/oru.hl7"), in.resolve("oru.hl7"), StandardCopyOption.REPLACE_EXISTING);
        // An ADT with newline separators; no configured transform names ADT, so it is expected to
        // end with status IG.
        Files.write(in.resolve("adt.hl7"), ("MSH|^~\\&|REG|GENHOSP|MONACO|PELTERO|20240312080000||ADT^A01|MSG10|P|2.3\n"
            + "PID|1||7781234^^^GENHOSP||JONES^MARY^||19720905|F||B\n").getBytes());

        // create drops and rebuilds the schema when the session factory is built, so rows from
        // earlier runs do not count towards the two expected.
        System.setProperty("hibernate.hbm2ddl.auto", "create");
        Thread t = new Thread() {
            public void run() {
                Dispatch.main(new String[] {"-config", base.resolve("pkdispatch.properties").toString()});
            }
        };
        // Daemon, so a dispatcher that keeps running does not keep the JVM alive after the test.
        t.setDaemon(true);
        t.start();

        List rows = new ArrayList();
        // Up to 300 checks 100 ms apart, about 30 seconds; the loop ends early if the dispatcher
        // thread dies or two finished rows are found.
        for (int i = 0; i < 300 && t.isAlive() && rows.size() < 2; i++) {
            Thread.sleep(100);
            // The factory stays null until the dispatcher has configured the database, and
            // querying before then is not possible.
            if (DispatchDatabase.getSessionFactory() == null) continue;
            Session s = DispatchDatabase.getSessionFactory().openSession();
            // Only rows with status PD, IG or RJ are counted, so a file still being handled is not
            // taken as done; sorting by file name puts adt.hl7 before oru.hl7.
            rows = s.find("select m.Filename, m.Status from Message m where m.Status in ('PD', 'IG', 'RJ') order by m.Filename");
            s.close();
        }
        assertEquals(2, rows.size());
        assertEquals("adt.hl7 IG", ((Object[]) rows.get(0))[0] + " " + ((Object[]) rows.get(0))[1]);
        assertEquals("oru.hl7 PD", ((Object[]) rows.get(1))[0] + " " + ((Object[]) rows.get(1))[1]);
    }

    /** A file with a ZPK trailer, as write makes it, reads back and writes out unchanged. */
    @Test
    public void taggedFileRoundTrips() throws Exception {
        Path dir = Paths.get("target/monaco-test/dispatch");
        Files.createDirectories(dir);
        // The text ends with the ZPK segment and no trailing carriage return, so the round trip
        // must reproduce the exact ending.
        String text = "MSH|^~\\&|REG|GENHOSP|MONACO|PELTERO|20240312080000||ADT^A01|MSG11|P|2.3\r"
            + "PID|1||7781234^^^GENHOSP||JONES^MARY^||19720905|F||B\rZPK|T42";
        Files.write(dir.resolve("tagged.hl7"), text.getBytes());
        Message msg = new Message();
        msg.read(dir.resolve("tagged.hl7").toFile());
        msg.write(dir.resolve("tagged.out").toFile());
        // Byte-for-byte equality: any added, dropped or reordered segment or separator fails the
        // test.
        assertEquals(text, new String(Files.readAllBytes(dir.resolve("tagged.out"))));
    }
}
