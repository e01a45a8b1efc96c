package com.peltero.codeedit;

import java.io.File;
import java.nio.file.Files;

import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.Patient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.Create;
import com.peltero.repositorytesters.LoadCodeEdit;
import com.peltero.storage.Storage;
import com.peltero.testsupport.TestStore;
import com.peltero.utils.PKTimestamp;

import junit.framework.TestCase;

public class CodeEditEngineTest extends TestCase {
    private static String file(String dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f.getPath();
    }

    private static ChargeTransaction visit(int birthYear, long nomenId) throws Exception {
        Patient p = new Patient();
        p.setId(1);
        p.setBirthDate(new PKTimestamp(birthYear, 0, 1));
        Charge c = new Charge();
        c.setId(2);
        c.setNomenclatureId(nomenId);
        ChargeList charges = new ChargeList();
        charges.add(c);
        ChargeTransaction ct = new ChargeTransaction();
        ct.setPatient(p);
        ct.setServiceDate(new PKTimestamp(2000, 5, 1));
        ct.setChargeList(charges);
        return ct;
    }

    /** An age edit loaded by LoadCodeEdit: code 99381 fails for patients aged 18 to 150 years. */
    public void testAgeRule() throws Exception {
        String dir = TestStore.configDir("CodeEditEngineTest");
        Create.main(new String[] {"-configpath", dir, "-defs", "AllTables"});
        LoadCodeEdit.main(new String[] {
            "-msgfile", file(dir, "msg.txt", "RefId,Description\n1,Age ^0 not allowed\n"),
            "-auxfile", file(dir, "aux.txt", "RefId,EditKind,Array\n"),
            "-editfile", file(dir, "edit.txt", "RefId,EditType,CPT,Rule,ExceptionValues,ExceptionTypes,Insurance,MessageRef\n"
                + "1,1,99381,\"18,150y\",,,,1\n")});
        Storage.getInstance().initialize();
        PChargeNomenclatureClient client = new PChargeNomenclatureClient();
        ChargeNomenclature n = new ChargeNomenclature();
        n.setSyncId(client.getUniqueId());
        n.setCode("99381");
        Transaction t = new Transaction();
        t.start();
        client.persistIt(t, n);
        t.end();

        CodeEditEngine.Applier applier = CodeEditEngine.getDefaultInstance().createApplier(null, (CodeEditEngine.CodeEditFilter) null);
        applier.applyEdits(visit(1990, n.getSyncId()));
        try {
            applier.applyEdits(visit(1970, n.getSyncId()));
            fail();
        } catch (CodeEditException e) {
            assertEquals("Age 30 not allowed", e.getMessage());
        }
    }
}
