/*
 * Configures the JBR Hibernate store once per class on a freshly created H2 schema and loads the
 * mapping into one shared Transformer. Each test parses HL7 input, from a file or a string, and
 * then queries the stored JbrLab and JbrComponent rows. The queries go through a helper that opens
 * and closes its own session. Since the schema is created once and the Transformer is shared, all
 * tests write to the same store. Each test therefore filters by an MRN, order number or component
 * name taken from its own input.
 */
package com.peltero.monaco.transform;

import static org.junit.Assert.assertEquals;

import com.peltero.monaco.jbr.JbrComponent;
import com.peltero.monaco.jbr.JbrDatabase;
import com.peltero.monaco.jbr.JbrLab;

import java.io.File;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;

import org.junit.BeforeClass;
import org.junit.Test;

/** Transformer's main steps (configure, load monaco.vmd, parse a file) on an H2 store in target/monaco-test. */
public class TransformerTest {
    /**
     * Shared by every test and set once in configure.
     */
    static Transformer t;

    @BeforeClass
    public static void configure() throws Exception {
        // JbrDatabase.configure is given no properties, so these system properties supply the
        // store URL and the create mode.
        System.setProperty("hibernate.connection.url", "jdbc:h2:./target/monaco-test/transformer/monaco;MODE=Oracle");
        System.setProperty("hibernate.hbm2ddl.auto", "create");
        JbrDatabase.configure(null);
        t = new Transformer();
        t.load("src/main/resources/monaco.vmd");
    }

    /**
     * Runs a one-parameter HQL query with value bound as a string and returns the list after
     * closing the session.
     */
    static List find(String hql, String value) throws Exception {
        Session s = JbrDatabase.openSession();
        try {
            List l = s.find(hql, value, Hibernate.STRING);
            for (int i = 0; i < l.size(); i++)
                if (l.get(i) instanceof JbrLab) ((JbrLab) l.get(i)).getComponents().size();
            return l;
        } finally {
            s.close();
        }
    }

    @Test
    public void oruFileStoresLabsAndComponents() throws Exception {
        t.parseMessage(new File("src/test/resources/monaco/oru.hl7"));

        // Sorting by order number puts the LAB5001 blood count first and the second lab, with two
        // components, after it.
        List labs = find("from JbrLab l where l.PatientMrn = ? order by l.OrderNumber", "6402391");
        assertEquals(2, labs.size());
        JbrLab cbc = (JbrLab) labs.get(0);
        assertEquals("LAB5001", cbc.getOrderNumber());
        assertEquals("COMPLETE BLOOD COUNT", cbc.getCode().getName());
        assertEquals(3, cbc.getComponents().size());
        assertEquals(2, ((JbrLab) labs.get(1)).getComponents().size());

        // Looked up by component name, which the other tests' inputs do not use.
        JbrComponent hgb = (JbrComponent) find("from JbrComponent c where c.Code.Name = ?", "HEMOGLOBIN").get(0);
        assertEquals("11.1", hgb.getValue());
        assertEquals("GRAMS PER DL", hgb.getUnits().getName());
        assertEquals("13.5", hgb.getNormalLow());
        assertEquals("17.5", hgb.getNormalHigh());
        assertEquals("L", hgb.getNormalcyStatus().getName());
        assertEquals("Repeat in 2 weeks.\nPatient on iron supplements.", hgb.getComments());
    }

    /** A NUL character inside a file does not end the read: the results after it are stored too. */
    @Test
    public void nulInFileKeepsLaterResults() throws Exception {
        File f = new File("target/monaco-test/transformer/nul.hl7");
        // The first OBX carries a NUL byte in its fourth field; ISO-8859-1 writes it as one zero
        // byte, so the file holds the raw character.
        java.nio.file.Files.write(f.toPath(), ("MSH|^~\\&|LAB|GENHOSP|MONACO|PELTERO|20240315090000||ORU^R01|MSG4|P|2.3\r"
            + "PID|1||7781235^^^GENHOSP||SMITH^ANN^||19650101|F||B\r"
            + "OBR|1|ORD2002|LAB6002|BMP^BASIC PANEL|||20240315080000\r"
            + "OBX|1|NM|NA^SODIUM|\0|140|MMOL/L|135-145|N|||F\r"
            + "OBX|2|NM|K^POTASSIUM||4.1|MMOL/L|3.5-5.1|N|||F\r").getBytes("ISO-8859-1"));
        t.parseMessage(f);

        List labs = find("from JbrLab l where l.OrderNumber = ?", "LAB6002");
        assertEquals(1, labs.size());
        // Both OBX segments, before and after the NUL, became components of the one lab.
        assertEquals(2, ((JbrLab) labs.get(0)).getComponents().size());
    }

    /** A resent order updates its results in place; no second lab or component is added. */
    @Test
    public void resentOrderUpdatesResults() throws Exception {
        // First send: value 102 flagged H with result status P; 102 occurs only in the OBX value.
        String oru = "MSH|^~\\&|LAB|GENHOSP|MONACO|PELTERO|20240314101000||ORU^R01|MSG3|P|2.3\r"
            + "PID|1||7781234^^^GENHOSP||JONES^MARY^||19720905|F||B\r"
            + "OBR|1|ORD2001|LAB6001|GLU^GLUCOSE FASTING|||20240313080000\r"
            + "OBX|1|NM|GLU^GLUCOSE||102|MG/DL|70-99|H|||P\r";
        t.parseMessage(oru, null);
        // The same order resent with value 98, flag N and status F; the second replace changes the
        // flag and the status together.
        t.parseMessage(oru.replace("102", "98").replace("|H|||P", "|N|||F"), null);

        List labs = find("from JbrLab l where l.OrderNumber = ?", "LAB6001");
        assertEquals(1, labs.size());
        List comps = ((JbrLab) labs.get(0)).getComponents();
        assertEquals(1, comps.size());
        assertEquals("98", ((JbrComponent) comps.get(0)).getValue());
        // Status F comes from the second message, showing the stored component was overwritten
        // rather than kept.
        assertEquals("F", ((JbrComponent) comps.get(0)).getCompletedStatus().getName());
    }
}
