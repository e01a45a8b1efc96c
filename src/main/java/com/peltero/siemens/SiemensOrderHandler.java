/*
 * Loads each patient's orders from the backend. createIdIterator yields each patient in the args
 * list, and createIdRequest builds a PATIENT-ORDERS-UNLOAD query for that patient, starting from
 * its sync mark or a lookback set by preference. translate turns every ZLG segment of the reply
 * into an Order. Both createIdRequest and translate cast the iteration object to Patient, so the
 * iterator must supply Patient objects. Fields are read by position through getFieldString, which
 * yields an empty string past the end of a short segment, and getValidStr then shows such blanks
 * as "--".
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.Segment;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class SiemensOrderHandler extends SiemensHandler implements AbstractBackendHandler.IdIteratorCreator {
    /**
     * Every order built here carries this value as its set definition id, the same id 1 that
     * SiemensOrderDefinitionHandler gives its single ALL definition.
     */
    public static final int SET_DEFINITION_ID = 1;

    public static String ZLG = "ZLG";

    /**
     * Key handed to the unique id generator; it holds ZLG positions 0 and 15 joined by a dot, so
     * "A1" and "77" give "A1.77".
     */
    static class OrderUniqueId implements Serializable {
        String privateStr;

        public OrderUniqueId(String privateStr) {
            this.privateStr = privateStr;
        }

        public String getPrivateStr() {
            return privateStr;
        }

    };

    public SiemensOrderHandler() throws PelteRoException {
        super("Order", 50000, OrderList.class);
        // Registers this object as its own source of the patient iterator (createIdIterator
        // below).
        setIdIteratorCreator(this);
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
            BackendArgs args, Object iterobj) throws PelteRoException {
        SemanticStack ss = bsess.getLog().getStack();
        SemanticStack sst = null;

        HL7Message message = ((SiemensMessage)response).getMessage();
        String patNum = ((Patient)iterobj).getPatientNumber();
        // The patient's sync id, not its number, becomes each order's patient id.
        long patID = ((Patient)iterobj).getSyncId();


        sst = ss.start("Getting Segments PatNum :" + patNum);
        List orderSegments = message.getSegmentsByName(ZLG);
        int orderCount = orderSegments != null ? orderSegments.size() : 0;
        sst.end("Found " + orderCount);

        // With no ZLG segments the list is left untouched.
        if (orderSegments == null)
            return;

        // one order per ZLG segment
        for (Iterator iterator = orderSegments.iterator(); iterator.hasNext();) {
            Segment seg = (Segment)iterator.next();
            Order order = new Order();
            OrderUniqueId oui = new OrderUniqueId(getFieldString(seg, 0) + "." + getFieldString(seg, 15));
            order.setPatientId(patID);
            order.setLastUpdateProviderString(getFieldString(seg, 21));
            order.setDiscontinued(false);
            order.setStartDate(seg.getFieldDateTime(3));
            order.setStopDate(seg.getFieldDateTime(4));

            String fieldString = getFieldString(seg, 18);
            // Position 18 feeds both the display (first component) and the mnemonic (second
            // component); see getType and getDescription.
            order.setDisplay(getType(fieldString));
            order.setConsultingPhysicianPhone(getFieldString(seg, 2));
            order.setMnemonic(getDescription(fieldString));
            updateDescriptionForOrder(order, seg);
            
            ReferenceDataValue rdv = new ReferenceDataValue();            
            rdv.setId(1);
            // Position 9 serves here as the status label and also as the duration flag in
            // addDurationField.
            rdv.setAbbrevName(getFieldString(seg, 9));
            rdv.setName(getFieldString(seg, 9));
            order.setOrderStatus(rdv);
            
            order.setId(UniqueIdGenerator.getGlobalInstance().getUniqueId(bsess.getLog(), oui));
            order.setSetDefId(SET_DEFINITION_ID);

            list.add(order);
        }
        // Reports the size of the whole list, which includes any entries it held before this call.
        ss.end("Number Of Orders " + list.size());
    }

    private void updateDescriptionForOrder(Order order, Segment seg) {

        // Builds one line per item, each the label followed by the value and a newline, and stores
        // the text as the consulting physician; an empty field shows as "--".
        StringBuffer buff = new StringBuffer();
        addField(buff, seg, 15, "Order#  ");     // Order#
        addField(buff, seg, 6, "Daily Frequency: ");  //Daily Frequency
        addField(buff, seg, 7, "Weekly Frequency: ");//Weekly Frequency
        addField(buff, seg, 8, "Priority: "); // Priority of Service
        addDurationField(buff, seg); //Duration == 000 ? One Time : "open ended"
        addDurationUnitField(buff, seg); //Duration unit code H,D,W,M
        addField(buff, seg, 22, "Ordering Provider: ");
        order.setConsultingPhysician(buff.toString());

    }

    private void addField(StringBuffer buff, Segment seg, int position, String label) {
        buff.append(label);
        buff.append(getValidStr(getFieldString(seg, position)));
        buff.append("\n");

    }

    /**
     * Guards against short segments: asking for position 22 of a segment with 10 fields returns ""
     * instead of reading the segment.
     */
    private String getFieldString( Segment seg, int position) {
        if (seg.getFieldList().size() > position) {
            return seg.getFieldString(position);
        } else
            return "";
    }

    private void addDurationField(StringBuffer buff, Segment seg) {
        buff.append("Duration: ");
        String validStr = getValidStr(getFieldString(seg, 9));
        // Only the exact text "000" means one time; anything else, including "--" for a blank
        // field, prints as open ended.
        if (validStr.equals("000")) {
            buff.append("One Time");
        } else {
            buff.append("Open Ended");
        }
        buff.append("\n");

    }

    private void addDurationUnitField(StringBuffer buff, Segment seg) {
        buff.append("Duration Units: ");
        String validStr = getValidStr(getFieldString(seg, 10));
        if (validStr.equals("H")) {
            buff.append("Hours");
        } else if (validStr.equals("D")) {
            buff.append("Days");
        } else if (validStr.equals("W")) {
            buff.append("Weeks");
        } else if (validStr.equals("M")) {
            buff.append("Months");
        } else {
            // Unknown codes pass through as they are, so "X" prints "X" and a blank field prints
            // "--".
            buff.append(validStr);
        }
        buff.append("\n");
    }

    /**
     * Maps null and empty input to "--", so every description line has visible text.
     */
    public String getValidStr(String in) {
        if (in == null)
            return "--";
        if (in.length() == 0)
            return "--";

        return in;
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj)
            throws PelteRoException {
        String patientNumber = ((Patient)iterObj).getPatientNumber();

        SyncMark sm = null;
        SyncMarkList syncMarkList = ((BackendArgsDef.ClinicalEventArgs)args).syncMarkList;
        if (syncMarkList != null) {
            // Looked up by the patient's id, whereas the query itself uses the patient number.
            sm = syncMarkList.getSyncMarkById(((Patient)iterObj).getId());
            if (sm != null) {
                // Moves the sync mark's time back ten minutes before it is formatted, so the query
                // window starts ten minutes before the recorded mark.
                sm.getTime().add(Calendar.MINUTE, -10);
            }
        }

        // Fallback window when there is no sync mark: with OsDaysData 7 the query starts at the
        // end of the day seven days before today, formatted as MMddyy and HHmm.
        int daysData = bsess.getSession().getUser().getMergedPreferenceList().getIntPreference("OsDaysData");
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DATE, -daysData);
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
        SimpleDateFormat sdfHHMM = new SimpleDateFormat("HHmm");
        String stringPast = sdf.format(past);
        String stringPastTime = sdfHHMM.format(past);

        String syncMarkDate = sm == null ? stringPast : sdf.format(sm.getTime());
        String syncMarkTime = sm == null ? stringPastTime : sdfHHMM.format(sm.getTime());

        // The patient number, start date and start time go into the SPR segment as caret-joined
        // name and value pairs separated by tildes, and the message ends with a carriage return.
        String query = "MSH|^~\\@|MOBILIZER|PTKPR|HPK|KUMC|||SPR\rSPR|QUERY_TAG|T|PATIENT-ORDERS-UNLOAD|PT-NO^"
                + patientNumber + "~ORD-STATUS-DATE^" + syncMarkDate + "~ORD-STATUS-TIME^" + syncMarkTime + '\r';
        // AUTO_POPULATE_ID makes SiemensMessage draw the next id from its shared counter and stamp
        // the MSH control id with it.
        return new SiemensMessage("PATIENT-ORDERS-UNLOAD", SiemensMessage.AUTO_POPULATE_ID, query);
    }


    public Iterator createIdIterator(BackendArgs args) throws PelteRoException {
        return args.getPatientList().toArrayList().iterator();
    }

    public String getType(String fullStr) {
        String[] comps = SiemensPatientHandler.getComponents(fullStr);
        // With components ["T","D"] the type is "T"; a value with a single component has no type
        // and returns "".
        if (comps.length > 1) {
            return comps[0];
        }
        return "";
    }

    public String getDescription(String fullStr) {
        String[] comps = SiemensPatientHandler.getComponents(fullStr);
        // A value with a single component is returned whole as the description.
        if (comps.length > 1) {
            return comps[1];
        }
        return fullStr;
    }

}
