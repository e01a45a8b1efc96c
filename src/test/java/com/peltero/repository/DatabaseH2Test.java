package com.peltero.repository;

import com.peltero.repositoryobjects.PCustomPanelDef;
import com.peltero.repositoryobjects.PInstitution;
import com.peltero.repositorytesters.Create;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class DatabaseH2Test extends TestCase {
    public void testTriggerKeepsSyncColumnsAndParentLinks() throws Exception {
        Create.main(new String[] {"-configpath", TestStore.configDir("DatabaseH2Test"), "-defs", "AllTables"});
        PInstitution inst = new PInstitution();
        inst.setValue("SYNCID", 1L);
        inst.setValue(PInstitution.NAME, "North");
        persist(inst);
        PKPersistentObjectBase read = readInstitution();
        assertEquals(0, read.getVersion());
        assertNotNull(read.getSyncCreatedTime());
        assertEquals(read.getSyncCreatedTime(), read.getModifiedTime());
        read.setValue(PInstitution.NAME, "South");
        persist(read);
        assertEquals(1, readInstitution().getVersion());

        assertRefused(panel(2L), "ORA-20002: Could not find PK_INSTITUTION.SYNCID matching PK_CUSTOMPANELDEF.INSTITUTIONID=2");
        persist(panel(1L));
        read.setValue("SYNCID", 3L);
        assertRefused(read, "ORA-20002: Cannot delete record or change SYNCID in PK_INSTITUTION because children link to it");
    }

    private static PCustomPanelDef panel(long institution) throws Exception {
        PCustomPanelDef panel = new PCustomPanelDef();
        panel.setValue("SYNCID", 5L);
        panel.setValue(PCustomPanelDef.INSTITUTIONID, institution);
        return panel;
    }

    private static PKPersistentObjectBase readInstitution() throws Exception {
        PInstitution match = new PInstitution();
        match.setValue("SYNCID", 1L);
        Transaction t = new Transaction(match);
        t.start();
        PKPersistentObjectBase read = (PKPersistentObjectBase) PKPersistentObjectBase.getMatchingPersistentObjects(t, match, null).get(0);
        t.end();
        return read;
    }

    private static void persist(PKPersistentObjectBase o) throws Exception {
        Transaction t = new Transaction(o);
        t.start();
        o.persist(t);
        t.end();
    }

    private static void assertRefused(PKPersistentObjectBase o, String error) throws Exception {
        Transaction t = new Transaction(o);
        t.start();
        try {
            o.persist(t);
            fail(error);
        } catch (PKRepositoryException e) {
            assertTrue(e.toString(), e.toString().contains(error));
        } finally {
            t.abort();
        }
    }
}
