package com.peltero.utils;

import com.peltero.central.Const;
import com.peltero.central.PelteRoException;
import com.peltero.handheld.HHFieldDefinition;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.submit.SubmitDataProcessor;
import com.peltero.xmltranslator.HHXmlToObjectConverter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Dump a submit data file.  These files are in mime format with each part
 * of the file separated by a boundary.  This parser dumps the file to stdout,
 * formatted by the table definitions from the XML headers where available,
 * or as raw bytes otherwise.  The name from each part's Content-disposition
 * is used as the table name of that section.
 */
public class SubmitDumper
        implements SubmitDataProcessor.SubmitDataSlave, SubmitDataProcessor.SubmitDataObject {
    private InputStream istream; // stream to dump
    private String boundary;
    private String tableName; // "informal" name, in submit terms
    private int objectCountThisTable;
    /**
     * Set only in main; dumpSection reads it for every section, so it must be loaded before any
     * dump.
     */
    private static XmlHeaderDirectory xmlheaders;
    private boolean rawFlag;
    private HHXmlToObjectConverter xmlConverter;

    public static final String standardIndent = "    ";

    /**
     * Reads the low 32 bits as four big-endian characters, e.g. 0x41424344 gives "ABCD"; returns
     * null unless all four are letters or digits.
     */
    private static String getStrRep(long l) {
        char[] c = new char[4];
        c[0] = (char) ((l >> 24) & 0x00FF);
        c[1] = (char) ((l >> 16) & 0x00FF);
        c[2] = (char) ((l >> 8) & 0x00FF);
        c[3] = (char) (l & 0x00FF);

        // Only if these are all letters or digit do we convert them
        if (Character.isLetterOrDigit(c[0]) && Character.isLetterOrDigit(c[1]) &&
                Character.isLetterOrDigit(c[2]) && Character.isLetterOrDigit(c[3])) {
            return new String(c);
        }

        return null;
    }

    // Convert a long to "<decimal> = <hex>"  format.
    // if the bytes in it look like four characters, show them also.
    private static String displayableLong(long l) {
        // Padding only lifts short values to 8 digits, e.g. 255 gives "000000ff"; a negative long
        // prints all 16 digits.
        String hex = Long.toHexString(l);
        while (hex.length() < 8)
            hex = "0" + hex;

        String strrep = getStrRep(l);

        if (strrep != null)
            strrep = "  = \"" + strrep + "\"";
        else
            strrep = "";

        // The decimal part is right-justified in 10 columns so the hex columns line up; longer
        // numbers push them right.
        return rightJustify(String.valueOf(l), 10) + "  = 0x" + hex + strrep;
    }

    // Make a String of the specified number of blanks.
    private static String blanks(int cnt) {
        char[] c = new char[cnt];
        for (int i = 0; i < cnt; i++)
            c[i] = ' ';
        return new String(c);
    }

    // Right justify string s in a field of len characters.
    private static String rightJustify(String s, int len) {
        int slen = s.length();
        if (slen >= len)
            return s;
        return blanks(len - slen) + s;
    }

    // Like above, only left justify in len characters
    private static String leftJustify(String s, int len) {
        int slen = s.length();
        if (slen >= len)
            return s;
        return s + blanks(len - slen);
    }

    // Show a single field neatly formatted.
    private static void showField(String fieldname, String val, int flag) {
        // Make the indented fieldname print out left justified in 20 characters.
        StringBuffer sb = new StringBuffer(leftJustify(standardIndent + fieldname, 20));

        // If the fieldname is too long, it just gets displayed anyway.
        int excess = (sb.length() - 20);
        // But we compensate somewhat by discarding leading blanks of the value if present
        int blankCnt;
        // An indented name of 23 characters has excess 3, so up to three leading blanks of the
        // value are dropped to win the width back. Zero or negative excess drops nothing.
        for (blankCnt = 0; blankCnt < excess && blankCnt < val.length() && val.charAt(blankCnt) == ' '; blankCnt++)
            ;
        val = val.substring(blankCnt);

        sb.append(": ");

        // Pad the value out to about 60 characters for the whole line.
        int availLen = 60 - sb.length();
        sb.append(leftJustify(val, availLen));

        // Finally, if the flags were non-zero, show them at the end of the line.
        // Make one common case look nice and the other obviously different.
        if (flag > 0) {
            if (flag == 1)
                sb.append(" (dirty)");
            else
                sb.append(" (flags = 0x" + Integer.toHexString(flag) + ")");
        }

        System.out.println(sb.toString());
    }

    public void acceptNumber(HHFieldDefinition f, long l, byte flag) {
        showField(f.getFname(), displayableLong(l), flag);
    }

    // Show "(count=n)" for the field, then each index and value of the array.
    public void acceptArray32(HHFieldDefinition f, long[] a, byte flag) {
        showField(f.getFname(), "(count=" + a.length + ")", flag);
        for (int i = 0; i < a.length; i++) {
            // Both array layouts put the value column at character 22: 8 + 4 + 10 here, 8 + 12 + 2
            // for Array16.
            System.out.println("        " + rightJustify(String.valueOf(i), 4) + ":         " + displayableLong(a[i]));
        }
    }

    // Like Array32 for Array16.
    public void acceptArray16(HHFieldDefinition f, int[] a, byte flag) {
        showField(f.getFname(), "(count=" + a.length + ")", flag);
        for (int i = 0; i < a.length; i++) {
            System.out.println("        " + rightJustify(String.valueOf(i), 12) + ": " + displayableLong(a[i]));
        }
    }

    public void acceptString(HHFieldDefinition f, String s, byte flag) {
        // For strings, we put quotes around the string so that a NULL value
        // is distinguishable from a string containing "NULL".
        if (s == null)
            s = "NULL";
        else
            s = '"' + s + '"';
        showField(f.getFname(), s, flag);
    }

    public void acceptDate(HHFieldDefinition f, PKTimestamp d, byte flag) {
        String value;
        if (d == null)
            value = "NULL";
        else
            value = String.valueOf(d);
        showField(f.getFname(), value, flag);
    }

    public void acceptBoolean(HHFieldDefinition f, boolean b, byte flag) {
        showField(f.getFname(), String.valueOf(b), flag);
    }

    public void acceptDeleteFlag(boolean deleteFlag) {
        // Delete flags are passed as a boolean, not as a flag byte.
        showField("Record Deleted", String.valueOf(deleteFlag), 0);
    }

    public void done() {
        System.out.println(""); // another blank line
    }

    // We return "this" as the data object, since we don't maintain any
    // state from one record to the next.
    public SubmitDataProcessor.SubmitDataObject createObject(long refid) {
        // The counter is reset to 0 at each section, so indexes restart per table.
        System.out.println(tableName + "[" + (objectCountThisTable++) + "]:");
        showField("refid", displayableLong(refid), -1);
        // This object receives the field callbacks for the record it just announced.
        return this;
    }

    public SubmitDumper(InputStream is, boolean rawFlag) {
        istream = is;
        this.rawFlag = rawFlag;
    }

    // Get a line without surrounding whitespace, or null at end of stream.
    // The last line need not end with a newline.
    public String getTrimmedLine() throws IOException {
        // Reads one byte at a time so nothing past the newline is consumed; the binary data that
        // follows is read from the same stream. Each byte becomes one char, and trim also drops
        // the CR of a CRLF ending.
        StringBuffer sb = new StringBuffer();

        int ch;
        // Scan a line without the newline included.
        while (true) {
            ch = istream.read();
            if (ch == -1 || ch == '\n')
                break;
            sb.append((char) ch);
        }

        // A blank line returns "", a final line without newline is still returned, and null comes
        // only when nothing was read at end of stream.
        if (ch == -1 && sb.length() == 0)
            return null;

        return sb.toString().trim();
    }

    // Presuming we've been set up, give the whole file a dump.
    public void dump() throws IOException, PelteRoException {
        // The first line of the stream is the boundary, matched later character by character.
        boundary = getTrimmedLine();
        int partno = 0;
        // This label names the part in messages until a Content-disposition header supplies a
        // name.
        tableName = "MIME part " + (++partno);
        while (dumpSection()) {
            tableName = "MIME part " + (++partno);
        }
    }

    // Dump the next section.  If the ByteScanner class balks due to a missing
    // end boundary for the section, it's a fatal error from which we cannot recover.
    // Returns true if another section follows.
    public boolean dumpSection() throws IOException, PelteRoException {
        // Read the part headers up to the blank line.
        String line;
        // Headers end at the first blank line or end of stream; headers other than the two below
        // are ignored.
        while ((line = getTrimmedLine()) != null) {
            if (line.equals(""))
                break;

            // Take the table name from the part's name
            if (line.startsWith("Content-disposition:")) {
                int off = line.indexOf("name=");
                if (off < 0)
                    throw new IOException(tableName + ": no name in Content-disposition");

                // Scan past name=
                off += "name=".length();
                int startoff = off;
                // The name runs to the next ';' or end of line, and one pair of surrounding quotes
                // is dropped: name="orders"; size=9 gives orders.
                while (off < line.length() && line.charAt(off) != ';')
                    off++;
                if (startoff < off && line.charAt(startoff) == '"')
                    startoff++;
                if (startoff < off && line.charAt(off - 1) == '"')
                    off--;
                tableName = line.substring(startoff, off);
                continue;
            }

            if (line.startsWith("Content-type:")) {
                // The whole line must match exactly, including case and the single space.
                if (!line.equals("Content-type: application/octet-stream")) {
                    throw new IOException(tableName + ": unexpected content-type");
                }
                continue;
            }
        }

        ByteScanner scanner = new ByteScanner(istream, boundary);
        if (!scanner.load())
            throw new IOException(tableName + ": missing end boundary");

        // The end part boundary normally ends with a CRLF, but may not.
        // So we sniff out the characters after the boundary.
        boolean result = false;
        // CRs after the boundary are skipped so both CRLF and LF endings are accepted.
        int ch;

        // skip any CR's
        for (ch = istream.read(); ch != -1 && ch == '\r'; ch = istream.read())
            ;

        // A newline means another part follows; end of stream means this was the last part.
        if (ch == '\n')
            // That's the end of this section and another one follows.
            result = true;
        else if (ch != -1) {
            // There was something after this one.  Check for the boundary and error if it's not there.
            int boundarypos = 0;
            // Anything else must start with the full boundary text; once it matches, nothing more
            // is read and no further section is dumped.
            for (; boundarypos < boundary.length() && boundary.charAt(boundarypos) == ch; ch = istream.read(), boundarypos++)
                ;

            if (boundarypos != boundary.length())
                throw new IOException(tableName + ": botched boundary");
        }

        byte[] bytes = scanner.getByteData();

        // Try to format the data from the XML specifications we have
        // in the XMLheaders directory.
        String xmlhead = xmlheaders.getXml(tableName);
        boolean finished = false; // set to true if we actually do the formatting

        objectCountThisTable = 0;

        // The "type" part is expected to have no header, so it alone is dumped raw without a
        // warning.
        if (!rawFlag && xmlhead == null && !tableName.equals("type")) {
            System.out.println("Unknown xml type: " + tableName);
        }

        if (xmlhead != null && !rawFlag) {
            // Convert the bytes to the defined fields.
            // We may still encounter problems in this code, so catch errors.
            try {
                // Loaded on first use per SubmitDumper; each stream gets a new instance, so
                // Header.xml is read once per stream.
                if (xmlConverter == null)
                    loadXmlConverter();

                List definitions = xmlConverter.generateList(xmlhead);

                // Only the first definition is used; the processor calls createObject, the accept
                // methods and done on this object.
                SubmitDataProcessor processor = new SubmitDataProcessor(((HHTableDefinition) definitions.get(0)), this);

                processor.process(bytes, null);
                // Set only after process returns, so a failure part way leaves partial formatted
                // output followed by the raw dump.
                finished = true;
                if (objectCountThisTable == 0)
                    System.out.println(tableName + ": no entries\n");
            }
            catch (Exception e) {
                // Catching every Exception keeps one bad section from stopping the rest of the
                // stream.
                System.out.println(e.toString());  // print the exception and its backtrace so we have them...
                e.printStackTrace();
                System.out.println("Error in formatted dump for section " + tableName + ", raw dump follows:");
            }
        }

        if (!finished) {
            // If we didn't format the section, raw dump the bytes by way of the
            // simple byte dumper.  This is also done if the formatting failed
            // part way through.
            System.out.println(tableName + ":");
            SimpleByteDumper dumper = new SimpleByteDumper(bytes);
            System.out.println(dumper.dump());
        }

        return result;
    }

    // Dump one stream with appropriate exception handling so it can be used
    // in all execution contexts, even as a main program, and still produce
    // good output
    public static void dumpOneStream(InputStream stream, String name, boolean rawFlag) {
        try {
            // RuntimeException must be caught before Exception; it gets a stack trace, checked
            // exceptions only a message.
            new SubmitDumper(stream, rawFlag).dump();
        }
        catch (RuntimeException e) {
            System.out.println(name + ": " + e);
            e.printStackTrace();
        }
        catch (Exception e) {
            System.out.println(name + ": " + e);
        }
    }

    public static void dumpOneFile(String filename, boolean rawFlag, boolean wantHeader) {
        if (wantHeader)
            System.out.println(filename + ":");
        try (FileInputStream fis = new FileInputStream(filename)) {
            // Failure to open the file goes to stderr; dump errors go to stdout through
            // dumpOneStream.
            dumpOneStream(fis, filename, rawFlag);
        }
        catch (Exception e) {
            System.err.println(filename + ": " + e);
        }
        if (wantHeader)
            System.out.println("");
    }

    // Load the Xml converter from Header.xml in QueryDefinitions and
    // hold on to it.
    private void loadXmlConverter() {
        // Const.path must end with a separator, since it is joined without one.
        String s = Const.path +
                "QueryDefinitions" +
                System.getProperty("file.separator") +
                "Header.xml";
        try {
            xmlConverter = new HHXmlToObjectConverter(s);
        }
        catch (Exception e) {
            // Rethrown unchecked; inside dumpSection that lands in the catch and the section is
            // dumped raw.
            throw new IllegalArgumentException("Trouble reading Query file for Header.xml:" + e.toString());
        }
    }

    public static void main(String args[]) {
        Const.path = "c:/pk/mobilizer/etc/pkConfig/";

        boolean rawFlag = false;

        ArgParser argparser = new ArgParser(args);
        try {
            argparser.parse();
            rawFlag = argparser.getRawFlag();
        }
        catch (Exception e) {
            System.out.println("error parsing options: " + e);
            System.exit(1);
        }

        // Open up all the XML headers now that we know the
        // path so we can show fields' attributes.
        try {
            // Must come before any dump because dumpSection reads the static xmlheaders.
            xmlheaders = new XmlHeaderDirectory(Const.path + "XMLheaders");
        }
        catch (Exception e) {
            System.out.println("could not load XMLheaders: " + e);
            System.exit(1);
        }

        String[] fileargs = argparser.getFileArgs();

        // Several files each get a name header and a trailing blank line; one file gets neither;
        // none means stdin.
        if (fileargs.length > 1) {
            // More than one file: dump each with a header
            for (int i = 0; i < fileargs.length; i++) {
                dumpOneFile(fileargs[i], rawFlag, true);
            }
        } else if (fileargs.length == 1) {
            // Just one file
            dumpOneFile(fileargs[0], rawFlag, false);
        } else {
            // No file arguments implies work from stdin.
            dumpOneStream(System.in, "<stdin>", rawFlag);
        }
    }
}
