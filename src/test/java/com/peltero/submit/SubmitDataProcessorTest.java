package com.peltero.submit;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import com.peltero.central.Const;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class SubmitDataProcessorTest extends TestCase {
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();

    /** Appends one record: 10-byte header (reserved, status, length), then ref id and body. */
    private DataOutputStream record(int status, int ref, int bodyLen) throws Exception {
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(0);
        out.writeShort(status);
        out.writeInt(4 + bodyLen);
        out.writeInt(ref);
        return out;
    }

    /** Parsed as SubmitEngine does: header from its XML, records into a DSTable. */
    private DSTable parse(String xml) throws Exception {
        HHTableDefinition def = HHTableDefinition.makeHHTableDefinitionFromXMLString(xml);
        DSTable table = new DSTable(def);
        new SubmitDataProcessor(def, table).process(file.toByteArray(), null);
        file.reset();
        return table;
    }

    public void testRecordsWithRefIdsAndActions() throws Exception {
        Const.path = TestStore.SHIPPED + "/";
        for (int ref = 7; ref <= 9; ref += 2) {
            // one filter (Unit), one string field (Name); ref 9 carries the delete bit
            DataOutputStream out = record(ref == 9 ? 0x0008 : 0, ref, 16);
            out.writeShort(12);             // offset to offset table
            out.writeInt(ref * 10);         // Unit
            out.writeShort(0);              // its flag, pad
            out.writeShort(18);             // Name starts
            out.writeShort(20);             // and ends
            out.writeShort(0);              // its flag, pad
            out.writeBytes("N\0");
        }
        DSTable hpl = parse("<Store moduleID=\"pkPI\" storeID=\"HPL_\"><Field fname=\"Key\" ftype=\"U\" key=\"true\"/>"
            + "<Field fname=\"Unit\" ftype=\"U\"/><Field fname=\"Name\" ftype=\"C\"/></Store>");
        assertEquals(2, hpl.size());
        DSTable.DSRecord r7 = hpl.getRecord(7), r9 = hpl.getRecord(9);
        assertFalse(r7.isDeleted());
        assertTrue(r9.isDeleted());
        assertEquals(new Long(90), r9.getField("Unit").getValue());
        assertEquals("N", r7.getField("Name").getValue());

        // an MT record: deletes record 9 of HPL_
        DataOutputStream out = record(0, 3, 30);
        out.writeShort(6);
        for (int off : new int[] {20, 22, 26, 30, 34}) out.writeShort(off);   // field offsets
        out.writeInt(0);                    // four flags
        out.writeShort(2);                  // Action
        out.writeInt(0);                    // ModuleIDs
        out.writeInt(0);                    // TableIDs
        out.writeInt(9);                    // RefIDs
        DSTable mt = parse("<Store moduleID=\"pkPI\" storeID=\"pkMT\"><Field fname=\"Action\" ftype=\"u\"/><Field fname=\"ModuleIDs\" ftype=\"A\"/>"
            + "<Field fname=\"TableIDs\" ftype=\"A\"/><Field fname=\"RefIDs\" ftype=\"A\"/></Store>");
        DSTable.DSRecord r3 = mt.getRecord(3);
        assertEquals(9, ((long[]) r3.getField(SubmitEngine.MOD_TABLE_REF_FNAME).getValue())[0]);
        assertSame(Action.DELETE, Action.getInstance(((Number) r3.getField(SubmitEngine.MOD_TABLE_ACTION_FNAME).getValue()).intValue()));
    }
}
