package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;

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
        assertTrue(s.dispatch("loaduserlevel", "levels.csv").contains("User not found: nobody"));
        s.write("depts.csv", "username,deptname\ndoctor,Cardiology\ncuddy,Cardiology\ndoctor,Nowhere\n");
        assertTrue(s.dispatch("loaduserdept", "depts.csv").contains("Dept not found: Nowhere"));
        s.write("userlist.txt", "cuddy\n");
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
        assertEquals(3, cuddy.getPATAccessLevel());
        assertEquals(0, cuddy.getDepartmentList().size());
    }
}
