/*
 * Console driver that parses a fixed multi-line sample message and prints every field.
 * MessageParser yields one segment string at a time, and a SegmentParser built on each segment
 * yields its fields, which are printed with an index that restarts at 0 for every segment. A
 * second routine assembles a message from an SprSegment and an RdfSegment and prints its text
 * form. Any exception from either routine is only printed, so the run ends normally.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;

import java.io.IOException;

public class Test {

    /**
     * Only the parsing routine runs from here; buildMessage is not called.
     */
    public static void main(String[] args) {
        testParse();
    }
    private static void testParse()
    {
        // The sample is one Java string whose lines are joined by "\n". It begins with MSH, MSA,
        // QAK and RDF lines and continues with many RDT rows, and many of its fields are empty
        // between adjacent "|" characters.
        String message="MSH|^~\\@|EAD|KUEAD|EAD|KUMC|200406221243||TBR|55968951130_1_QRY|D|2.3\nMSA|AA|55968951130_1_QRY\nQAK|QUERY TAG\nRDF|068|00108.1^ST^35~00108.2^ST^25~00108.3^ST^25~00108.4^ST^15~00108.5^ST^15~00108.6^ST^5~00108.7^ST^2~00108.8^DT^8~00108.9^DT^8~00106.1^ST^20~00106.2^ST^1~00106.3^ST^1~00106.5^ST^2~00106.4^ST^20~00106.6^TS^26~00106.7^TS^26~00122^ST^20~00105.1^ST^20~00105.2^ST^1~00105.3^ST^1~00105.4^ST^20~00105.5^ST^2~00105.6^TS^26~00105.7^TS^26~00107.1^ST^20~00107.2^ST^1~00107.3^ST^1~00107.4^ST^20~00107.5^ST^2~00107.6^TS^26~00107.7^TS^26~00114.1^ST^35~00114.2^ST^35~00114.3^ST^30~00114.4^ST^2~00114.5^ST^10~00114.6^ST^4~00114.7^ST^2~00114.8^ST^4~00114.9^ST^4~00114.10^ST^3~00114.11^DT^8~00114.12^DT^8~00116.1^TN^40~00116.2^ST^2~00116.3^ST^2~00116.4^DT^8~00116.5^DT^8~00117.1^TN^40~00117.2^ST^2~00117.3^ST^2~00117.4^DT^8~00117.5^DT^8~00111^ST^1~00110^DT^8~00119^ST^1~00120^ST^3~00125^ST^3~ZSP161^ST^2~ZSP162^ST^1~ZSP163^ST^1~00118^ST^4~00129^ST^4~00109^ST^35~ZSP153^ST^1~ZSP167^ST^1~ZSP486^ST^6~ZSP487^ST^5\nRDT|DOE|JAN A|||||L|||000038130|||EE|KUEAD|||123-45-0001|9600219|||KUMC|MR||||||||||||KANSAS CITY|MO|64117||P||JA|||||||||(555)555-0101|W||||F|19971115|S|CAT|1||||||||N\nRDT|DOE|JANEE|||||L|||000042883|||EE|KUEAD||||9670178|||KUMC|MR||||||||||||KANSAS CITY|KS|66104||P||WY||||||||||||||F|19441211|M|UNK||||||||Y|N\nRDT|DOE|JANE|||||L|||000042887|||EE|KUEAD||||9602185|||KUMC|MR||||||||||||SHAWNEE MISSION|KS|66208||P||JO||||||||||||||F|19441211|M|UNK||||||||Y|N\nRDT|DOE|JANE|||||L|||000093338|||EE|KUEAD|||000-00-0000|9800866|||KUMC|MR||||||||||||SHAWNEE MISSION|KS|66208||P||JO||||||||||||||F|19441211|M|UNK|1||||||||N\nRDT|DOE|JANE|||||L|||000106296|||EE|KUEAD|||000-00-0000|0100072|||KUMC|MR||||||||||||SHAWNEE MISSION|KS|66203||P||JO||||(555)555-0102|P|||||||||F|19441211|M||1||||||||N\nRDT|DOE|JANE|||||L|||000210543|||EE|KUEAD|||000-00-0000|9200330|||KUMC|MR||||||||||100 MAIN ST||KANSAS CITY|KS|66160||P||JO||||||||||||||F|19441211|D|UNK|1||||||||N\nRDT|DOE|JANE L|||||L|||000099676|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000105970|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000105972|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000105974|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000044416|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106630|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106632|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106636|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106640|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106642|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106650|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000106821|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000107317|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000107319|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000107321|||EE|KUEAD|||123-45-0002|||||||||||||||||OVERLAND PARK|KS|66223||P||||||(555)555-0103|P|||||||||F||||||||||||N\nRDT|DOE|JANE L|||||L|||000097825|||EE|KUEAD|||123-45-0003|8900244|||KUMC|MR|||001027369|||KUPI|KI|||200 OAK ST||OVERLAND PARK|KS|66202||P||JO||||(555)555-0104|P||||(555)555-0105|W||||F|19441211|M|PRE|1||||||||N\nRDT|DOE|JANE L|||||L|||000208018|||EE|KUEAD|||123-45-0002|||||||||||||||300 ELM ST||OVERLAND PARK|KS|66202||P||||||(555)555-0106|P|||||||||F|19441211|||||||||||N\nRDT|DOE|JANE L|||||L|||000207575|||EE|KUEAD|||123-45-0003|||||||||||||||300 ELM ST||OVERLAND PARK|KS|66202||P||||||(555)555-0107|P|||||||||F|19441211|||||||||||N\nRDT|DOE|JANE L|||||L|||000207577|||EE|KUEAD|||123-45-0003|||||||||||||||300 ELM ST||OVERLAND PARK|KS|66202||P||||||(555)555-0107|P|||||||||F|19441211|||||||||||N\nRDT|DOE|JANE L|||||L|||000207579|||EE|KUEAD|||123-45-0003|||||||||||||||300 ELM ST||OVERLAND PARK|KS|66202||P||||||(555)555-0107|P|||||||||F|19441211|||||||||||N\nRDT|DOE|JANE L|||||L|||000213870|||EE|KUEAD|||000-00-0000|||||||||||||||FDFDSAFDS||SHAWNEE MISSION|KS|66223||P||JO||||||||||||||F|19441211|S||1||||||||N";
        try
        {
            // IOException from either parser, whether from a constructor or from a next() call, is
            // caught below and ends the whole run.
            MessageParser mp=new MessageParser(message);
            while (mp.hasNext())
            {

                // next() returns Object, so the cast assumes MessageParser hands out Strings;
                // anything else raises ClassCastException, which the catch below does not handle.
                String segment=(String)mp.next();
                SegmentParser sp=new SegmentParser(segment);
                // The counter is declared inside the segment loop, so each segment's fields are
                // numbered from 0 again.
                int i=0;
                while(sp.hasNext())
                {
                    // Each string SegmentParser returns is treated as one field; empty fields are
                    // printed like any other value.
                    String str=(String)sp.next();
                    // The postfix i++ prints the current index and then increments it. With index
                    // 1 and value AA the output is "Field No: 1Value :AA: end"; the ": end" marker
                    // shows where a value ends, including trailing spaces or an empty value.
                    System.out.println("Field No: "+i++ +"Value :"+str+": end");
                }
            }
        }catch(IOException e)
        {
            // Only the stack trace is printed; segments that were already printed stay on the
            // console.
            e.printStackTrace();

        }
    }
    /**
     * Builds a query-style message from two segment objects and prints it; the segment
     * constructors and addParam can throw PelteRoException.
     */
    private static void buildMessage()
    {
        try
        {
            // The segment takes a name at construction, and each addParam adds one name and value
            // pair. Comma-separated lists such as "12,13" are passed as a single string.
            SprSegment spr=new SprSegment("CARE-PROVIDER-CENSUS");
            spr.addParam("CARE-PROVIDER-CD", "121061");
            spr.addParam("CARE-PROV-TYPE", "01");
            spr.addParam("CARE-PROV-REL-TO-PT", "02,04,13,14,15");
            spr.addParam("PC-PT-STS", "12,13");
            spr.addParam("CARE-PROV-CENSUS-SORT", "Y");
            RdfSegment rdf=new RdfSegment();
            // The column list is one string of entries separated by "~", each made of a name and
            // two further parts separated by "^".
            rdf.buildColumns("PT-NAME^ST^25~MED-REC-NO^ST^7~PT-NO^ST^8~PT-STS^ST^2~PT-BIRTH-DATE^DT^8~PT-SEX^ST^1~ADMIT-DATE^DT^6~DISCHARGE-DATE^DT^6~NURS-STA^ST^4~BED^ST^6~HOSP-SVC^ST^3~PT-LAST-ACTV-DTIME^ST^12");
            HL7Message msg=new HL7Message();
            // Segments are added one at a time, SPR first and then RDF.
            msg.addSegment(spr);
            msg.addSegment(rdf);
            // toMessage renders the assembled message as text, which is written to standard
            // output.
            System.out.println(msg.toMessage());
		} catch (PelteRoException e)
		{
			// Any PelteRoException from building the segments or the message is printed, and
			// nothing is output for the message.
			e.printStackTrace();
		}


    }
}
