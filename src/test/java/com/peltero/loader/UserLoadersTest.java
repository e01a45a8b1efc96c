/*
 * Runs the user loaders in separate JVMs through Dispatch and checks their printed reports and the
 * stored personnel. A second test counts, through /proc/self/fd, the handles this process holds on
 * a CSV file after CsvParser reads it to the end or fails on a bad row class.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestCase;

/** Dispatch prints its usage; user levels and departments load by username; nshuserdeactivate reads userlist.txt. */
public class UserLoadersTest extends TestCase {
    public void testLevelsDepartmentsAndDeactivate() throws Exception {
        LoaderStore s = new LoaderStore("UserLoadersTest").seed(true);
        s.install("pkPI", "MPI");
        assertTrue(s.dispatch().startsWith("Usage: java com.peltero.loader.Dispatch <command>"));
        s.write("billing.csv", "BillingAreaName,DeptName\nCardArea,Cardiology\n");
        s.dispatch("loadbilling", "billing.csv");
        s.write("levels.csv", "username,userlevel\ndoctor,2\ncuddy,1\nnobody,1\n");
        // Unknown usernames are reported and skipped, while doctor and cuddy get their levels.
        assertTrue(s.dispatch("loaduserlevel", "levels.csv").contains("User not found: nobody"));
        s.write("depts.csv", "username,deptname\ndoctor,Cardiology\ncuddy,Cardiology\ndoctor,Nowhere\n");
        assertTrue(s.dispatch("loaduserdept", "depts.csv").contains("Dept not found: Nowhere"));
        s.write("userlist.txt", "cuddy\n");
        // nshuserdeactivate takes -configpath itself and reads the usernames from userlist.txt in
        // work/; for cuddy it removes each department in turn.
        String out = s.dispatch("nshuserdeactivate", "-configpath", "../pkConfig");
        assertTrue(out, out.contains("Processing cuddy\n\tRemoving departments.\n\t\tRemoving Cardiology"));

        Mobilizer.getInstance().initialize(new String[] {"-configpath", s.conf}, 1L);
        Transaction t = new Transaction();
        t.start();
        PPKPersonnelClient c = new PPKPersonnelClient();
        PKPersonnel doctor = c.getPKPersonnelByUsername(t, "doctor");
        PKPersonnel cuddy = c.getPKPersonnelByUsername(t, "cuddy");
        t.end();
        assertEquals(2, doctor.getPATAccessLevel());
        assertEquals("Cardiology", doctor.getDepartmentList().getDepartmentByIndex(0).getName());
        // cuddy was given level 1 above; after deactivation it reads 3 with no departments left,
        // while doctor keeps level 2 and Cardiology.
        assertEquals(3, cuddy.getPATAccessLevel());
        assertEquals(0, cuddy.getDepartmentList().size());
    }

    /** The CSV file is closed once its last row is read, and when the row class's _generic is no Map. */
    public void testCsvParserClosesItsFile() throws Exception {
        File f = File.createTempFile("levels", ".csv");
        Files.write(f.toPath(), "username,userlevel\ndoctor,2\n".getBytes("ISO-8859-1"));
        // LoadUserLevel.Row describes the columns, and reading until nextRow returns null reaches
        // the end of the file.
        CsvParser p = new CsvParser(f, LoadUserLevel.Row.class);
        while (p.nextRow() != null) {
        }
        assertEquals(0, openCount(f));
        try {
            // The constructor throws on BadRow, and the count after it shows the file is not left
            // open.
            new CsvParser(f, BadRow.class);
            fail();
        } catch (PelteRoException e) {
        }
        assertEquals(0, openCount(f));
        f.delete();
    }

    public static class BadRow {
        public String username;
        public String _generic;
    }

    /** How often this process has the file open. */
    static int openCount(File f) throws Exception {
        int n = 0;
        // Each entry in /proc/self/fd is a link to what that descriptor has open, so this count
        // needs a /proc file system; links that cannot be read are skipped.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++) {
            try {
                // Links are compared with the canonical path, so a temp folder reached through a
                // symbolic link still matches.
                if (Files.readSymbolicLink(fds[i].toPath()).equals(f.getCanonicalFile().toPath())) n++;
            } catch (IOException e) {
            }
        }
        return n;
    }
}
