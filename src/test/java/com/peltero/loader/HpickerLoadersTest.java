/*
 * Loads a billing area so that the Cardiology department exists. Picker files then go through
 * Dispatch and the refdata CommandLineLoader, and the files dumphpickers writes back are compared
 * row for row.
 */
package com.peltero.loader;

import junit.framework.TestCase;

/**
 * Pickers loaded by loadhpickers and by the refdata loader read back through dumphpickers; a
 * refdata load replaces the owner's pickers once per file, not once per row.
 */
public class HpickerLoadersTest extends TestCase {
    /**
     * Header of a dumped picker file; the second test also writes it as the header of its input.
     */
    static final String HEAD = "#Department,Code,Description,Sort,Category 1,Category 2,Cateogry N,...\n";

    public void testLoadAndDump() throws Exception {
        LoaderStore s = new LoaderStore("HpickerLoadersTest").seed(false);
        s.write("billing.csv", "BillingAreaName,DeptName\nCardArea,Cardiology\n");
        s.dispatch("loadbilling", "billing.csv");
        s.write("hpickerdiagnosis-a.csv", "#Department,Code,Description,Sort,Category 1\nCardiology,401.9,Hypertension,1,Common\n");
        s.write("hpickercharge-a.csv", "#Department,Code,Description,Sort,Category 1\nCardiology,99213,Old visit,1,Visits\n");
        // The 99213 Old visit row from this charge file is absent from the dump below, so the
        // later refdata load of file b replaced it rather than adding to it.
        s.dispatch("loadhpickers", "hpickercharge-a.csv", "hpickerdiagnosis-a.csv");
        s.write("hpickercharge-b.csv", "#Department,Code,Description,Sort,Category 1,Category 2\n"
            + "Cardiology,99214,Long visit,1,Visits,\nCardiology,93000,ECG,2,Tests,Heart\nNoDept,93000,ECG,1,\n");
        // The refdata loader is named by its class and given ../pkConfig, the settings folder as
        // seen from work/.
        String out = s.run("com.peltero.loader.refdata.CommandLineLoader", "-configpath", "../pkConfig", "loaddepthpicker", "hpickercharge-b.csv");
        assertTrue(out, out.contains("Warning: Row: 4: hpicker owner 'NoDept' not found."));
        assertTrue(s.dispatch("dumphpickers", "Cardiology").contains("Writing: hpickerdiagnosis-Cardiology.csv"));
        // Each dumped row ends in a comma after its last category, so the 93000 row gains one
        // after Heart.
        assertEquals(HEAD + "Cardiology,99214,Long visit,1,Visits,\nCardiology,93000,ECG,2,Tests,Heart,\n",
            s.read("hpickercharge-Cardiology.csv"));
        assertEquals(HEAD + "Cardiology,401.9,Hypertension,1,Common,\n", s.read("hpickerdiagnosis-Cardiology.csv"));
    }

    /** A row given twice loads one leaf. */
    public void testRowTwiceOneLeaf() throws Exception {
        LoaderStore s = new LoaderStore("HpickerLoadersTest2").seed(false);
        s.write("billing.csv", "BillingAreaName,DeptName\nCardArea,Cardiology\n");
        s.dispatch("loadbilling", "billing.csv");
        String row = "Cardiology,401.9,Hypertension,1,Common\n";
        s.write("hpickerdiagnosis-a.csv", HEAD + row + row);
        s.run("com.peltero.loader.refdata.CommandLineLoader", "-configpath", "../pkConfig", "loaddepthpicker", "hpickerdiagnosis-a.csv");
        s.dispatch("dumphpickers", "Cardiology");
        assertEquals(HEAD + "Cardiology,401.9,Hypertension,1,Common,\n", s.read("hpickerdiagnosis-Cardiology.csv"));
    }
}
