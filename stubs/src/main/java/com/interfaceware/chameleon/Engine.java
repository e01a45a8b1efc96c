/*
 * Stand-in for the Chameleon HL7 engine library (com.interfaceware.chameleon):
 * parses an HL7 ORU^R01 message (segments split on \r or \n, fields on |,
 * components on ^, first repetition of ~) into the table tree the generated
 * monaco HL7 table classes read:
 *   message row 0: child 0 header (TimeStamp, FromSystem, FromFacility),
 *                  child 1 patients;
 *   patient row:   child 0 orders, child 1 PID (Id, First, Middle, Last,
 *                  BirthDate, Sex, RaceId);
 *   order row:     child 0 OBR (CodeId, CodeText, EventDate, OrderNumber),
 *                  child 1 detail;
 *   detail row:    child 0 OBX (CodeId, CodeText, Value, UnitsId, UnitsText,
 *                  NormalRange, CompletedStatus, NormalcyStatus),
 *                  child 1 NTE (Comment, TypeText, TypeId).
 * Other segments are skipped. The .vmd message definition is not read.
 */
package com.interfaceware.chameleon;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Engine {
    public Engine() throws ChameleonException {
    }

    /** Loads a message definition file; only checks that it can be read. */
    public void load(String vmdFile) throws ChameleonException {
        if (!new File(vmdFile).canRead())
            throw new ChameleonException("Cannot read " + vmdFile);
    }

    public void println(String s) {
        System.out.println(s);
    }

    /**
     * Parses flatWire into message and returns the message index: 0 for
     * ORU^R01, -1 for any other type (the table is then named after it).
     */
    public int parse(String flatWire, Table message) throws ChameleonException {
        String[] segments = flatWire.trim().split("[\r\n]+");
        String[] msh = segments[0].split("\\|", -1);
        if (!msh[0].equals("MSH") || msh.length < 9)
            throw new ChameleonException("Message does not start with an MSH segment");
        // MSH-1 is the field separator itself, so MSH-n is msh[n - 1]
        message.setTableName(comp(msh, 8, 0) + "^" + comp(msh, 8, 1));
        if (!message.tableName().equals("ORU^R01"))
            return -1;
        message.addRow();
        Table header = message.subTable(0, 0);
        header.setDate(0, 0, date(msh, 6));
        header.setString(1, 0, comp(msh, 2, 0));
        header.setString(2, 0, comp(msh, 3, 0));
        Table patients = message.subTable(0, 1);

        Table orders = null, details = null, comments = null;
        for (int i = 1; i < segments.length; i++) {
            String[] f = segments[i].split("\\|", -1);
            if (f[0].equals("PID")) {
                int r = patients.addRow();
                Table pid = patients.subTable(r, 1);
                pid.setString(0, 0, comp(f, 3, 0));
                pid.setString(1, 0, comp(f, 5, 1));
                pid.setString(2, 0, comp(f, 5, 2));
                pid.setString(3, 0, comp(f, 5, 0));
                pid.setDate(4, 0, date(f, 7));
                pid.setString(5, 0, comp(f, 8, 0));
                pid.setString(6, 0, comp(f, 10, 0));
                orders = patients.subTable(r, 0);
                details = comments = null;
            } else if (f[0].equals("OBR")) {
                if (orders == null)
                    throw new ChameleonException("OBR segment before PID");
                int r = orders.addRow();
                Table obr = orders.subTable(r, 0);
                obr.setString(0, 0, comp(f, 4, 0));
                obr.setString(1, 0, comp(f, 4, 1));
                obr.setDate(2, 0, date(f, 7));
                // filler order number, else placer order number
                obr.setString(3, 0, comp(f, 3, 0).length() > 0 ? comp(f, 3, 0) : comp(f, 2, 0));
                details = orders.subTable(r, 1);
                comments = null;
            } else if (f[0].equals("OBX")) {
                if (details == null)
                    throw new ChameleonException("OBX segment before OBR");
                int r = details.addRow();
                Table obx = details.subTable(r, 0);
                obx.setString(0, 0, comp(f, 3, 0));
                obx.setString(1, 0, comp(f, 3, 1));
                obx.setString(2, 0, field(f, 5));
                obx.setString(3, 0, comp(f, 6, 0));
                obx.setString(4, 0, comp(f, 6, 1));
                obx.setString(5, 0, field(f, 7));
                obx.setString(6, 0, comp(f, 11, 0));
                obx.setString(7, 0, comp(f, 8, 0));
                comments = details.subTable(r, 1);
            } else if (f[0].equals("NTE") && comments != null) {
                int r = comments.countOfRow();
                comments.setString(0, r, field(f, 3));
                comments.setString(1, r, comp(f, 4, 1));
                comments.setString(2, r, comp(f, 4, 0));
            }
        }
        return 0;
    }

    /** Field n with escapes undone; "" when absent. */
    private static String field(String[] fields, int n) {
        String s = n < fields.length ? fields[n] : "";
        return s.replace("\\F\\", "|").replace("\\S\\", "^").replace("\\T\\", "&")
            .replace("\\R\\", "~").replace("\\E\\", "\\");
    }

    /** Component c of the first repetition of field n; "" when absent. */
    private static String comp(String[] fields, int n, int c) {
        String s = n < fields.length ? fields[n] : "";
        String[] comps = s.split("~", -1)[0].split("\\^", -1);
        return c < comps.length ? field(comps, c) : "";
    }

    /** HL7 date/time YYYY[MM[DD[HH[MM[SS]]]]], any fraction or zone ignored. */
    private static ChameleonDateTime date(String[] fields, int n) throws ChameleonException {
        String s = comp(fields, n, 0);
        int len = 0;
        while (len < s.length() && len < 14 && Character.isDigit(s.charAt(len)))
            len++;
        if (len == 0)
            return new ChameleonDateTime(null);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, len));
            format.setLenient(false);
            return new ChameleonDateTime(format.parse(s.substring(0, len)));
        } catch (RuntimeException ex) {
            throw new ChameleonException("Bad date/time: " + s);
        } catch (ParseException ex) {
            throw new ChameleonException("Bad date/time: " + s);
        }
    }
}
