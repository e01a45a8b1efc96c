/*
 * Turns a raw HL7 message string into an HL7Message made of typed segments and plain fields. parse
 * walks each segment string that MessageParser yields and splits it with SegmentParser. The first
 * piece of each segment goes to createSegment, which picks the segment class, and every later
 * piece is added to that segment as a Field. main is a runnable demo: it parses a sample query
 * reply, prints it back through toMessage, then prints one column of each RDT segment once
 * getRDTSegments has tied them to the RDF segment.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.io.IOException;
import java.util.List;

public class HL7Parser {

    /**
     * Parses the message string 
     * and returns a HL7Message object to the caller
     * @param 	message to be parsed
     * @return 	HL7Message object representing the Message string
     * @throws PelteRoException
     */
    public HL7Message parse(String message) throws PelteRoException {
        // msg is returned from inside the try, so the catch either wraps an IOException or nothing
        // escapes; the caller never receives a null message.
        HL7Message msg = null;

        // Only IOException from the two parsers is wrapped here; a PelteRoException raised by
        // addSegment is not caught and reaches the caller unchanged.
        try {
            MessageParser mp = new MessageParser(message);
            // A single message object collects every segment in input order, which is the order
            // toMessage later writes them back out.
            msg = new HL7Message();

            while (mp.hasNext()) {
                String segStr = (String) mp.next();
                SegmentParser sp = new SegmentParser(segStr);

                // Resetting seg for each segment string makes the first piece of every line start
                // a new segment instead of being added as a field of the previous one.
                Segment seg = null;

                //Segment names are not repeated, 
                //first field in sp points to segment name
                while (sp.hasNext()) {
                    String fieldStr = (String) sp.next();

                    // A null seg marks the first piece. For a segment string such as the sample's
                    // QAK line, "QAK" creates a plain Segment and "QUERY TAG" becomes its only
                    // added Field.
                    if (seg == null) {
                        seg = createSegment(fieldStr);
                    } else {
                        // Later pieces are always wrapped as plain Field objects, even in RDF and
                        // RDT segments; any further structure is built afterwards by the calls
                        // that getRDTSegments makes.
                        seg.addField(new Field(fieldStr));
                    }
                }

                // A segment string with no fields leaves seg null, and addSegment then throws
                // PelteRoIllegalArgumentException.
                msg.addSegment(seg);
            }
            // After the loop every segment string has produced exactly one segment, or parse has
            // already thrown.
            return msg;
        } catch (IOException e) {
            // The IOException is kept as the cause, so its stack trace survives inside the
            // PelteRoException.
            throw new PelteRoException(e);
        }
    }

    /**
    * Return the type of the segment depending on the 
    * segment name from the fieldStr,
    * a plain Segment if the name has no concrete class
    * @param fieldStr
    * @return 	segment depending on the string identifier
    * @throws PelteRoIllegalArgumentException
    */
    private Segment createSegment(String fieldStr) throws PelteRoIllegalArgumentException {
        // Only the names RDF, RDT and ZLC map to subclasses. SPR and any other name, such as MSH
        // or QAK, fall through to a plain Segment that carries the name it was given.
        Segment retSeg = null;
        if (fieldStr == null) {
            retSeg = null;
        }
        //Segments are HARDCODED here, specify the Segments 
        //e.g. RDF, RDT and their respective concrete classes
        if (fieldStr.equals("SPR")) {
            retSeg = new Segment(fieldStr);
        } else if (fieldStr.equals("RDF")) {
            // The subclass constructors take no name argument, so the segment name for RDF, RDT
            // and ZLC must come from the subclass itself.
            retSeg = new RdfSegment();
        } else if (fieldStr.equals("RDT")) {
            retSeg = new RdtSegment();
        } else if (fieldStr.equals("ZLC")) {
            retSeg = new ZlcSegment();
        } else
            retSeg = new Segment(fieldStr);

        return retSeg;
    }

    /**
     * Runnable demo that needs no arguments and only prints to standard output.
     */
    public static void main(String[] args) {
        // The sample has one MSH header and one QAK segment, then one RDF segment whose components
        // each read name^type^length, separated by tildes. That is the shape CompositeField builds
        // with addParam and getParamString. The RDF segment is followed by many RDT rows.
        String message = "MSH|^~\\@|EAD|HOSP|EAD|HOSPEAD|200406031412||QRY_SPR|55968951130_1_QRY|D|2.3\n"
            + "QAK|QUERY TAG\n"
            + "RDF|068|00108.1^ST^35~00108.2^ST^25~00108.3^ST^25~00108.4^ST^15~00108.5^ST^15~00108.6^ST^5~00108.7^ST^2~00108.8^DT^8~00108.9^DT^8~00106.1^ST^20~00106.2^ST^1~00106.3^ST^1~00106.5^ST^2~00106.4^ST^20~00106.6^TS^26~00106.7^TS^26~00122^ST^20~00105.1^ST^20~00105.2^ST^1~00105.3^ST^1~00105.4^ST^20~00105.5^ST^2~00105.6^TS^26~00105.7^TS^26~00107.1^ST^20~00107.2^ST^1~00107.3^ST^1~00107.4^ST^20~00107.5^ST^2~00107.6^TS^26~00107.7^TS^26~00114.1^ST^35~00114.2^ST^35~00114.3^ST^30~00114.4^ST^2~00114.5^ST^10~00114.6^ST^4~00114.7^ST^2~00114.8^ST^4~00114.9^ST^4~00114.10^ST^3~00114.11^DT^8~00114.12^DT^8~00116.1^TN^40~00116.2^ST^2~00116.3^ST^2~00116.4^DT^8~00116.5^DT^8~00117.1^TN^40~00117.2^ST^2~00117.3^ST^2~00117.4^DT^8~00117.5^DT^8~00111^ST^1~00110^DT^8~00119^ST^1~00120^ST^3~00125^ST^3~ZSP161^ST^2~ZSP162^ST^1~ZSP163^ST^1~00118^ST^4~00129^ST^4~00109^ST^35~ZSP153^ST^1~ZSP167^ST^1~ZSP486^ST^6~ZSP487^ST^5\n"
            + "RDT|DOE|JANE A|||||L|||000038130|||EE|HOSPEAD|||000-00-0001|9600219|||HOSP|MR||||||||||||SPRINGFIELD|MO|00001||P||JA|||||||||(555)555-0101|W||||F|19971115|S|CAT|1||||||||N\n"
            + "RDT|DOE|JAN|||||L|||000042883|||EE|HOSPEAD||||9670178|||HOSP|MR||||||||||||SPRINGFIELD|KS|00002||P||WY||||||||||||||F|19441211|M|UNK||||||||Y|N\n"
            + "RDT|DOE|JANE|||||L|||000042887|||EE|HOSPEAD||||9602185|||HOSP|MR||||||||||||RIVERTON|KS|00003||P||JO||||||||||||||F|19441211|M|UNK||||||||Y|N\n"
            + "RDT|DOE|JANE|||||L|||000093338|||EE|HOSPEAD|||000-00-0000|9800866|||HOSP|MR||||||||||||RIVERTON|KS|00003||P||JO||||||||||||||F|19441211|M|UNK|1||||||||N\n"
            + "RDT|DOE|JANE|||||L|||000106296|||EE|HOSPEAD|||000-00-0000|0100072|||HOSP|MR||||||||||||RIVERTON|KS|00004||P||JO||||(555)555-0102|P|||||||||F|19441211|M||1||||||||N\n"
            + "RDT|DOE|JANE|||||L|||000210543|||EE|HOSPEAD|||000-00-0000|9200330|||HOSP|MR||||||||||100 MAIN ST||SPRINGFIELD|KS|00005||P||JO||||||||||||||F|19441211|D|UNK|1||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000099676|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000105970|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000105972|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000105974|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000044416|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106630|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106632|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106636|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106640|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106642|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106650|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000106821|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000107317|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000107319|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000107321|||EE|HOSPEAD|||000-00-0002|||||||||||||||||LAKEVIEW|KS|00006||P||||||(555)555-0103|P|||||||||F||||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000097825|||EE|HOSPEAD|||000-00-0003|8900244|||HOSP|MR|||001027369|||HOSPPI|KI|||200 ELM ST||LAKEVIEW|KS|00007||P||JO||||(555)555-0104|P||||(555)555-0105|W||||F|19441211|M|PRE|1||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000208018|||EE|HOSPEAD|||000-00-0002|||||||||||||||300 OAK ST||LAKEVIEW|KS|00007||P||||||(555)555-0106|P|||||||||F|19441211|||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000207575|||EE|HOSPEAD|||000-00-0003|||||||||||||||300 OAK ST||LAKEVIEW|KS|00007||P||||||(555)555-0107|P|||||||||F|19441211|||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000207577|||EE|HOSPEAD|||000-00-0003|||||||||||||||300 OAK ST||LAKEVIEW|KS|00007||P||||||(555)555-0107|P|||||||||F|19441211|||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000207579|||EE|HOSPEAD|||000-00-0003|||||||||||||||300 OAK ST||LAKEVIEW|KS|00007||P||||||(555)555-0107|P|||||||||F|19441211|||||||||||N\n"
            + "RDT|DOE|JANE Q|||||L|||000213870|||EE|HOSPEAD|||000-00-0000|||||||||||||||FDFDSAFDS||RIVERTON|KS|00006||P||JO||||||||||||||F|19441211|S||1||||||||N";

        HL7Parser hlp = new HL7Parser();
        try {
            HL7Message hl7m = hlp.parse(message);
            // The output is rebuilt from the parsed segments, each ended by a carriage return in
            // HL7Message, so it shows what was parsed rather than echoing the input text.
            System.out.println(hl7m.toMessage());
            // getRDTSegments returns null when there is no RDF segment. This sample has one, so
            // calling size on rdts here cannot fail for that reason.
            List rdts = hl7m.getRDTSegments();
            for (int i = 0; i < rdts.size(); i++) {
                RdtSegment rdtSegment = (RdtSegment) rdts.get(i);

                // The lookup key is the first column name listed in the sample's RDF segment, so
                // each row prints its value for that column.
                System.out.println(rdtSegment.getField("00108.1"));
            }

        } catch (PelteRoException e) {
            // Failures are only printed; main then returns normally.
            e.printStackTrace();
        }

    }
};
