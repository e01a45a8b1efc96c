/*
 * Drives the CPT-4 and ICD-9 loaders in separate JVMs through Dispatch and the refdata
 * CommandLineLoader. It checks their printed summaries and the CSV files they leave in work/, then
 * reads the codes back from the database. The second test loads ICD-9 codes and one category range
 * and compares the dumped filters.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.repository.Transaction;

import junit.framework.TestCase;

/**
 * loadcpt4 lists the stored codes missing from its files in badcodes.csv; delcpt4 inactivates those marked y;
 * the refdata loader dumps the keywords loaded and loads them back.
 */
public class NomenclatureLoadersTest extends TestCase {
    public void testLoadReportInactivateAndKeywords() throws Exception {
        LoaderStore s = new LoaderStore("NomenclatureLoadersTest").seed(false);
        s.write("sh.csv", "#Code,Description\n99213,OFFICE VISIT\n93000,ECG\n");
        s.write("lg.csv", "#Code,Description\n99213,Office visit established\n93000,Electrocardiogram\n");
        // The two files carry the short and long texts; the long text of 99213 is read back at the
        // end as its guideline.
        assertTrue(s.dispatch("loadcpt4", "sh.csv", "lg.csv").contains("Rows: 2 New: 2 Modified: 0"));
        s.write("sh.csv", "#Code,Description\n99213,OFFICE VISIT\n");
        // Reloading without 93000 lists it in badcodes.csv with delete n and its description in
        // title case, Ecg from ECG.
        assertTrue(s.dispatch("loadcpt4", "sh.csv", "sh.csv").contains("Bad codes (badcodes.csv): 1"));
        assertEquals("code,delete,replace,hpickers,desc\n93000,n,,0,\"Ecg\"\n", s.read("badcodes.csv"));
        s.write("skip.csv", "code,delete,replace,hpickers,desc\n93000,y,11111,0,\n");
        // A replacement code that does not exist stops the deletion of 93000, so the next load
        // lists it again unchanged.
        assertTrue(s.dispatch("delcpt4", "skip.csv").contains("replacement for 93000 not found: 11111"));
        s.dispatch("loadcpt4", "sh.csv", "sh.csv");
        assertEquals("code,delete,replace,hpickers,desc\n93000,n,,0,\"Ecg\"\n", s.read("badcodes.csv"));
        // Turning each n into y marks 93000 for delcpt4. After one code is deleted, its
        // description reads Invalid code.
        s.write("badcodes.csv", s.read("badcodes.csv").replace(",n,", ",y,"));
        assertTrue(s.dispatch("delcpt4", "badcodes.csv").contains("nomen deleted: 1"));
        s.write("kw.csv", "code,keywords\n99213,visit office\n11111,none\n");
        assertTrue(s.dispatch("loadcpt4keywords", "kw.csv").contains("nomenclature code not found: 11111"));
        String cll = "com.peltero.loader.refdata.CommandLineLoader";
        s.run(cll, "-configpath", "../pkConfig", "dumpcpt4keywords");
        assertEquals("code,keywords\n99213,\"visit office\"\n", s.read("dumpcptkeywords.csv"));
        // The quoted field keeps its comma, so the keywords come back packed as office,visit.
        s.write("kw.csv", "code,keywords\n99213,\"office,visit\"\n");
        s.run(cll, "-configpath", "../pkConfig", "loadcpt4keywords", "kw.csv");
        s.write("bad.csv", "Code,Description\n1,x\n");
        // loadicd9 refuses this header and names the file as having an incorrect format.
        assertTrue(s.dispatch("loadicd9", "bad.csv", "bad.csv").contains("bad.csv has incorrect format"));

        Mobilizer.getInstance().initialize(new String[] {"-configpath", s.conf}, 1L);
        Transaction t = new Transaction();
        t.start();
        PChargeNomenclatureClient c = new PChargeNomenclatureClient();
        ChargeNomenclature ecg = (ChargeNomenclature) c.getByCode(t, "93000");
        ChargeNomenclature visit = (ChargeNomenclature) c.getByCode(t, "99213");
        t.end();
        assertEquals("Invalid code", ecg.getDescription());
        assertEquals("Office visit established", visit.getGuideline());
        assertEquals("office,visit", visit.getPackedKeywords());
    }

    /** A category's range compares codes part by part: 427.31 lies in 390.0 to 459.9, and 401.9 is below 410.1. */
    public void testFiltersLoadAndDump() throws Exception {
        LoaderStore s = new LoaderStore("NomenclatureFiltersTest").seed(false);
        String cll = "com.peltero.loader.refdata.CommandLineLoader";
        s.write("icd.csv", "icdcode,description\n401.9,Essential hypertension\n427.31,Atrial fibrillation\n410.1,Infarct\n");
        s.run(cll, "-configpath", "../pkConfig", "loadicd9", "icd.csv");
        s.write("cat.csv", "Circulatory,390.0,459.9\n");
        s.run(cll, "-configpath", "../pkConfig", "loadicd9filters", "cat.csv");
        s.run(cll, "-configpath", "../pkConfig", "dumpicd9filters");
        assertEquals("Circulatory,401.9,427.31,\n", s.read("dumpicdfilters.csv"));
    }
}
