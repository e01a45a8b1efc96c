/*
 * Holds one inbound HL7 message: the raw text (flatwire), its segment lines, the type taken from
 * MSH, patient and account fields taken from PID, and an optional tag carried in a trailing ZPK
 * line. read rebuilds flatwire by joining the lines it reads with CR and leaves ZPK lines out of
 * flatwire and segments. write emits flatwire and then the tag as a ZPK segment, so reading a file
 * produced by write gives back the same tag. Status, status date and error record processing
 * state, and save persists the object through Hibernate in a transaction of its own.
 */
package com.peltero.monaco.dispatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

/**
 * Encapsulates an inbound HL7 Message.<br/>
 */
public class Message {
    private static Logger log = Logger.getLogger(Message.class);

    /**
     * Two-letter codes kept in status; SynapseTransform sets ST_PROCESSING when forwarding, and a
     * SynapseMonitor sets ST_REJECTED or ST_PROCESSED for files found in its directory.
     */
    public static final String ST_READY = "RY"; // Ready to be processed.
    public static final String ST_PROCESSING = "IP"; // Hand off to target.
    public static final String ST_REJECTED = "RJ"; // Rejected by target.

    public static final String ST_PROCESSED = "PD"; // Processed by target.
    public static final String ST_IGNORE = "IG"; // Ignored by transform.

    /**
     * Octal 015 is carriage return, used to separate segments when read joins lines and before the
     * ZPK line in write.
     */
    public static final char CR = '\015';

    /**
     * error holds a reason or a stack trace, flatwire the full text without ZPK lines, and
     * filename the bare name of the file last read or one assigned by SynapseTransform.
     */
    private String error, status, flatwire, filename;
    private String patientFirstname, patientLastname;
    private String patientIdentifier, accountNumber;
    /**
     * Each non-ZPK line from the last read, in order; read replaces the list, and getSegments
     * hands out the live list.
     */
    private ArrayList segments = new ArrayList();
    /**
     * Text after "ZPK|", trimmed; null when the input had no ZPK line.
     */
    private String tag;
    private String type;
    private Date statusDate;

    /**
     * Only the getter caps the length: a 5000-character stack trace is stored whole but returned
     * as its first 4000 characters.
     */
    public String getError () {
        if (error != null && error.length() > 4000)
            return error.substring (0, 4000);
        return error;
    }

    public void setError (String error) {
        this.error = error;
    }

    public ArrayList getSegments () {
        return segments;
    }

    public Date getStatusDate () {
        return statusDate;
    }

    public void setStatusDate (Date statusDate) {
        this.statusDate = statusDate;
    }

    public String getType () {
        return type;
    }

    public void setType (String type) {
        this.type = type;
    }

    public String getTag () {
        return tag;
    }

    public void setTag (String tag) {
        this.tag = tag;
    }

    public String getFilename () {
        return filename;
    }

    public void setFilename (String filename) {
        this.filename = filename;
    }

    public String getPatientFirstname () {
        return patientFirstname;
    }

    public void setPatientFirstname (String patientFirstname) {
        this.patientFirstname = patientFirstname;
    }

    public String getPatientIdentifier () {
        return patientIdentifier;
    }

    public void setPatientIdentifier (String patientIdentifier) {
        this.patientIdentifier = patientIdentifier;
    }

    public String getPatientLastname () {
        return patientLastname;
    }

    public void setPatientLastname (String patientLastname) {
        this.patientLastname = patientLastname;
    }

    public String getAccountNumber () {
        return accountNumber;
    }

    public void setAccountNumber (String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Stamps the current time and replaces error even when the given reason is null.
     */
    public void setStatusAndReason (String status, String error) {
        this.status = status;
        statusDate = new Date ();
        this.error = error;
    }

    /**
     * Unlike setStatusAndReason, a null exception leaves any earlier error in place; otherwise the
     * full printed stack trace becomes the error.
     */
    public void setStatus (String status, Exception ex) {
        this.status = status;
        statusDate = new Date ();
        if (ex != null) {
            StringWriter buf = new StringWriter ();
            PrintWriter writer = new PrintWriter (buf);
            ex.printStackTrace (writer);
            writer.close ();
            error = buf.getBuffer ().toString ();
        }
    }

    public String getStatus () {
        return status;
    }

    /**
     * Changes only the code; statusDate and error keep their values.
     */
    public void setStatus (String status) {
        this.status = status;
    }

    /**
     * Capped at 4000 characters like getError; toFlatwire returns the uncapped text.
     */
    public String getFlatwire () {
        if (flatwire != null && flatwire.length() > 4000)
            return flatwire.substring (0, 4000);
        return flatwire;
    }

    public String toFlatwire () {
        return flatwire;
    }

    public void setFlatwire (String flatwire) {
        this.flatwire = flatwire;
    }

    /**
     * Creates or overwrites the file. With both flatwire and tag the output is flatwire, CR,
     * "ZPK|tag", with no trailing CR; with neither, the file is left empty.
     */
    public void write (File file) throws IOException {
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter (new FileWriter (file));
            if (flatwire != null) {
                writer.write (flatwire);
                if (tag != null)
                    writer.write (CR);
            }
            if (tag != null)
                writer.write ("ZPK|" + tag);
        } finally {
            if (writer != null)
                writer.close ();
        }
    }

    /**
     * filename is cleared first and set only after a successful parse, so a failed read leaves it
     * null; it gets the name without the directory.
     */
    public void read (File file) throws IOException {
        BufferedReader reader = null;
        filename = null;
        try {
            reader = new BufferedReader (new FileReader (file));
            read (reader);
            filename = file.getName ();
        } finally {
            if (reader != null)
                reader.close ();
        }
    }

    /**
     * Resets segments and tag but not type or the patient fields, so those keep values from an
     * earlier read when the new input has no MSH or PID line.
     */
    public void read (BufferedReader reader) throws IOException {
        StringBuffer buf = new StringBuffer ();
        segments = new ArrayList ();
        tag = null;
        String segment = null;
        ArrayList fields = new ArrayList ();
        ArrayList subs = new ArrayList ();

        while ((segment = reader.readLine ()) != null) {
            log.debug (segment);
            // A CR goes before every later non-ZPK line, never before a ZPK line, so flatwire has
            // no trailing separator.
            if (buf.length () > 0 && !segment.startsWith ("ZPK|"))
                buf.append (CR);
            if (segment.startsWith ("MSH|")) {
                type = extractMsgType (segment);
                log.debug (type);
            }
            if (segment.startsWith ("PID|")) {
                extractFields (segment, fields);
                // Index 0 is the segment name "PID", so index n is PID-n: "PID|1||123^^^X"
                // explodes to ["PID","1","","123^^^X"] and index 3 holds "123^^^X".
                String f = strAt (fields, 3);
                extractSubs (f, subs);
                // Missing components come back as "" from strAt, so an identifier field of "123"
                // gives "123^".
                patientIdentifier = strAt (subs, 0) + "^" + strAt (subs, 1);
                f = strAt (fields, 5);
                extractSubs (f, subs);
                patientLastname = strAt (subs, 0);
                patientFirstname = strAt (subs, 1);
                f = strAt (fields, 18);
                extractSubs (f, subs);
                accountNumber = strAt (subs, 0);
                log.debug (patientIdentifier);
                log.debug (patientFirstname);
                log.debug (patientLastname);
                log.debug (accountNumber);
            }
            if (segment.startsWith ("ZPK|")) {
                // The line is kept out of flatwire and segments; with several ZPK lines the last
                // one wins.
                tag = segment.substring (4).trim();
                continue;
            }
            buf.append (segment);
            segments.add (segment);
        }
        flatwire = buf.toString ();
    }

    /**
     * Gives "" instead of throwing when the index is past the end, so short segments yield empty
     * values.
     */
    String strAt (ArrayList array, int i) {
        if (i < array.size())
            return (String)array.get (i);
        else
            return "";
    }

    private void extractSubs (String field, ArrayList subs) {
        explode (field, '^', subs);
    }

    private void extractFields (String segment, ArrayList fields) {
        explode (segment, '|', fields);
    }

    /**
     * Splits on del and keeps empty fields. A backslash skips itself and the next character, so
     * "a\|b|c" gives "a\|b" and "c"; escapes stay in the output. A null input leaves the list
     * empty.
     */
    private void explode (String str, char del, ArrayList fields) {
        fields.clear ();

        if (str == null)
            return ;

        int i = 0, j = 0, len = str.length();

        /*
         * Explode the string based on the given delimeter, ignoring
         * delimeters preceeded by an escape character (\).
         */
        while (j < len) {
            char c = str.charAt (j);
            if (c == '\\') {
                // Math.min keeps j at len when the backslash is the last character.
                j = Math.min (j + 2, len);
                continue;
            }
            if (c == del) {
                String f = str.substring (i, j);
                fields.add (f);
                i = j + 1;
            }
            j++;
        }

        // After the loop j equals len: i < j means text follows the last delimiter, and i == j
        // means the string ended with a delimiter or was empty. For example, "a|b|" gives "a",
        // "b", "", and "" gives one "".
        if (i < j) { // Last field.
            String f = str.substring (i, j);
            fields.add (f);
        } else if (i == j) // Empty last field.
            fields.add ("");
    }

    /**
     * Opens one session and one transaction per call. Any failure rolls back and is rethrown as a
     * HibernateException, with other exceptions wrapped, and the session is closed either way.
     */
    public void save (SessionFactory factory) throws HibernateException {
        Session s = null;
        Transaction tx = null;

        try {
            s = factory.openSession();
            tx = s.beginTransaction();
            s.saveOrUpdate (this);
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            if (ex instanceof HibernateException)
                throw (HibernateException) ex;
            throw new HibernateException (ex);
        } finally {
            if (s != null)
                s.close();
        }
    }

    /**
     * MSH-1 is the '|' itself, so the text after the seventh '|' is MSH-8, and the first '^' after
     * it normally falls in MSH-9; the type is the text before it. For example,
     * "MSH|^~\&|A|B|C|D|TS||ADT^A01|1" yields "ADT", the type the dispatch patterns name.
     * Returns null with fewer than seven '|' or no later '^'.
     */
    String extractMsgType (String msh) {
        int i = msh.indexOf ('|');
        // The loop has an empty body: each step moves i to the next '|', and six steps past the
        // first one leave i on the seventh '|' or at -1.
        for (int c = 0; i > -1 && c != 6; c++, i = msh.indexOf ('|', i + 1))
            ;
        if (i > -1) {
            i = msh.indexOf ('^', i);
            if (i > -1) {
                return msh.substring (msh.lastIndexOf ('|', i) + 1, i);
            }
        }
        return null;
    }
}
