/*
 * Builds a full store through the loaders' mains, adds a modifier 25 row, then checks in-memory
 * charge transactions the way ChargeTransactionService does and compares the returned messages.
 * visit builds each transaction from codes looked up through the shared Transaction t, and check
 * runs the default CodeEditEngine over it. t stays open after the commit so that visit can still
 * look codes up through it, until t.end closes it at the close of the test.
 */
package com.peltero.repositorytesters;

import com.peltero.codeedit.CodeEditEngine;
import com.peltero.codeedit.CodeEditException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.Patient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PModifierNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.storage.Storage;
import com.peltero.testsupport.TestStore;
import com.peltero.utils.PKTimestamp;
import com.peltero.web.services.ChargeTransactionService;

import junit.framework.TestCase;

/** The shipped dbinit rules, loaded by LoadCodeEdit, checked on charges as ChargeTransactionService does. */
public class LoadCodeEditTest extends TestCase {
    private Transaction t;

    /**
     * The birth year against the fixed service year 2000 sets the age: 1970 gives the 30 of the
     * first expected message.
     */
    private ChargeTransaction visit(int birthYear, String[] codes, ModifierNomenclature mod) throws Exception {
        Patient p = new Patient(1L);
        p.setBirthDate(new PKTimestamp(birthYear, 0, 1));
        ChargeTransaction ct = new ChargeTransaction();
        ct.setId(1);
        ct.setPatient(p);
        ct.setServiceDate(new PKTimestamp(2000, 5, 1));
        for (int i = 0; i < codes.length; i++) {
            Charge c = new Charge();
            c.setId(i + 1);
            // Each code must exist in the loaded data, since the lookup result is dereferenced;
            // the charge stores the nomenclature's sync id, not the code.
            c.setNomenclatureId(new PChargeNomenclatureClient().getByCode(t, codes[i]).getSyncId());
            // Only the first charge can carry the modifier, so the passing case lists 99213 first
            // to put modifier 25 on 99213.
            if (i == 0 && mod != null) c.addModifier(mod);
            ct.addCharge(c);
        }
        return ct;
    }

    private String check(ChargeTransaction ct) throws Exception {
        CodeEditEngine.Applier applier = CodeEditEngine.getDefaultInstance().createApplier(null, (CodeEditEngine.CodeEditFilter) null);
        CodeEditException e = new ChargeTransactionService().checkTransaction(null, ct, applier, false);
        // null means no rule refused the transaction; otherwise only the exception's message is
        // compared.
        return e == null ? null : e.getMessage();
    }

    public void testAgeAndCptCptRules() throws Exception {
        String[] conf = {"-configpath", TestStore.configDir("LoadCodeEditTest")};
        // Each loader runs in this JVM through its main, on the tables Create just made.
        Create.main(new String[] {conf[0], conf[1], "-defs", "AllTables"});
        LoadBillingData.main(conf);
        LoadHpicker.main(conf);
        LoadCodeEdit.main(conf);
        Storage.getInstance().initialize();
        t = new Transaction();
        t.start();
        PModifierNomenclatureClient mc = new PModifierNomenclatureClient();
        ModifierNomenclature m25 = new ModifierNomenclature();
        // The modifier takes a fresh sync id from its client before it is persisted and committed.
        m25.setSyncId(mc.getUniqueId(t));
        m25.setCode("25");
        mc.persistIt(t, m25);
        t.commit();

        assertEquals("Code not valid for a patient aged 30", check(visit(1970, new String[] {"99391"}, null)));
        assertNull(check(visit(2000, new String[] {"99391"}, null)));
        // Both charge orders expect the same message, so the rule must not depend on which code
        // comes first.
        assertEquals("99213 and 20610 on the same day need modifier 25 on 99213",
            check(visit(1970, new String[] {"99213", "20610"}, null)));
        assertEquals("99213 and 20610 on the same day need modifier 25 on 99213",
            check(visit(1970, new String[] {"20610", "99213"}, null)));
        assertNull(check(visit(1970, new String[] {"99213", "20610"}, m25)));
        t.end();
    }
}
