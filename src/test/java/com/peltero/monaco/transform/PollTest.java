/*
 * Runs Poll.poll in a daemon thread on a prepared folder holding the mapping file and two inbound
 * files: a copied ORU and a plain text line. It waits until the ORU appears under processed and
 * the text under rejected, then expects the inbound folder to be empty. The store URL is taken
 * from the shipped hibernate.properties with its ./data/ path moved into the test folder, and the
 * old store file is deleted first.
 */
package com.peltero.monaco.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Test;

/**
 * Poll.poll on a folder in target/monaco-test holding monaco.vmd and inbound/ with a good and a bad file;
 * the shipped hibernate.properties' URL on a new store there, whose schema update makes the tables.
 */
public class PollTest {

    @Test
    public void goodFileProcessedBadFileRejected() throws Exception {
        final File base = new File("target/monaco-test/poll");
        Path in = Paths.get(base.getPath(), "inbound");
        // Leftovers from a previous run are cleared from all three folders. A processed/good.hl7
        // left over would end the wait at once, and an inbound good.hl7 would make the copy below
        // throw.
        for (String d : new String[] {"inbound", "processed", "rejected"}) {
            File[] old = new File(base, d).listFiles();
            // listFiles returns null when the folder does not exist yet, as on the first run.
            for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        }
        Files.createDirectories(in);
        Files.copy(Paths.get("src/main/resources/monaco.vmd"), base.toPath().resolve("monaco.vmd"),
            StandardCopyOption.REPLACE_EXISTING);
        // No REPLACE_EXISTING here, so this copy relies on the cleanup above.
        Files.copy(Paths.get("src/test/resources/monaco/oru.hl7"), in.resolve("good.hl7"));
        Files.write(in.resolve("bad.hl7"), "This is not an HL7 message.\n".getBytes());

        // Deleting the H2 file makes the schema update start from an empty store.
        new File(base, "monaco.mv.db").delete();
        Properties shipped = new Properties();
        shipped.load(new FileInputStream("src/main/resources/hibernate.properties"));
        System.setProperty("hibernate.connection.url",
            shipped.getProperty("hibernate.connection.url").replace("./data/", "./target/monaco-test/poll/"));
        System.setProperty("hibernate.hbm2ddl.auto", "update");
        Thread poll = new Thread() {
            public void run() {
                try {
                    new Poll().poll(base);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        poll.setDaemon(true);
        poll.start();

        File good = new File(base, "processed/good.hl7"), bad = new File(base, "rejected/bad.hl7");
        // Up to 300 waits of 100 ms, about 30 seconds, ending early if Poll.poll returns or
        // throws, or when both files have been moved.
        for (int i = 0; i < 300 && poll.isAlive() && !(good.exists() && bad.exists()); i++)
            Thread.sleep(100);
        assertTrue(good.exists());
        assertTrue(bad.exists());
        // Both files were moved, so nothing is left to poll.
        assertEquals(0, in.toFile().list().length);
    }
}
