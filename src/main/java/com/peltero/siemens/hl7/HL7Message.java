package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of segments; toMessage writes them in insertion order, each ending with a carriage
 * return.
 */
public class HL7Message implements Messagable {

    List segments = new ArrayList();

    public HL7Message() throws PelteRoIllegalArgumentException {
    }

    /**
     * Adds segment to segment list,	if segment is not null
     * else it throws  Illegal Argument Exception
     * @param seg
     * @throws PelteRoException
     */
    public void addSegment(Segment seg) throws PelteRoException {
        if (seg == null) {
            throw new PelteRoIllegalArgumentException("segment can not be null " + seg);
        } else {
            segments.add(seg);
        }
    }

    public List getSegments() {
        // Returns the live list, so changes to it change the message.
        return segments;

    }

    /**
     * gets the first segment with the given name
     * @return 	Segment first segment with the given name,
     * 			or null if there is none
     */
    public Segment getSegmentByName(String name) {
        for (int i = 0; i < segments.size(); i++) {
            Segment segement = (Segment) segments.get(i);

            // Every stored segment must have a non-null name, or this throws NullPointerException.
            if (segement.getName().equals(name)) {
                return segement;
            }
        }

        return null;
    }

    /**
     * returns a list of segements with the given name eg. RDT for name RDT
     * @param name
     * @return List
     */
    public List getSegmentsByName(String name) {
        List retList = new ArrayList();
        for (int i = 0; i < segments.size(); i++) {
            Segment segement = (Segment) segments.get(i);

            if (segement.getName().equals(name)) {
                retList.add(segement);
            }
        }
        return retList;
    }

    /**
     * returns Segment string buffer with segment terminating
     * character 
     * @param segStrBuffWithOutSegTerm
     * @return	segement string
     */
    private StringBuffer getSegmentStr(StringBuffer segStrBuffWithOutSegTerm) {
        // Every segment, the last one included, gets the carriage return, and the buffer passed in
        // is itself extended.
        return segStrBuffWithOutSegTerm.append('\r');
    }

    /**
     * returns HL7 message string by appending segment message
     * string to HL7 String buffer
     */
    public StringBuffer toMessage() throws PelteRoException {
        StringBuffer buff = new StringBuffer();
        Iterator iterator = segments.iterator();
        while (iterator.hasNext()) {
            Messagable messagable = (Messagable) iterator.next();
            buff.append(getSegmentStr(messagable.toMessage()));
        }
        return buff;
    }

    /**
     *  gets RDT segments from the hl7 message, each one built
     * with the columns of the RDF segment.
     * @return list of RDT segments, or null if there is no RDF segment
     * @throws PelteRoException
     */
    public List getRDTSegments() throws PelteRoException {
        List retList = new ArrayList();
        // Only the first RDF segment is used. The cast holds for messages from HL7Parser, which
        // creates an RdfSegment for the name RDF.
        RdfSegment rdf = (RdfSegment) getSegmentByName("RDF");
        if (rdf != null) {
            // Columns are built once, before any RDT segment is linked to them.
            rdf.buildColumns();
            List rdts = getSegmentsByName("RDT");
            for (int i = 0; i < rdts.size(); i++) {
                RdtSegment rdtSegment = (RdtSegment) rdts.get(i);
                rdtSegment.setRdfSegment(rdf);
                rdtSegment.buildRdtField();
                retList.add(rdtSegment);
            }
            return retList;
        }
        // null means no RDF segment; an RDF segment with no RDT rows gives an empty list.
        return null;
    }

};
