/*
 * Wraps one parsed HL7 message, which serves both as the request sent to the backend and as the
 * response read back from it. The string constructor parses the text and takes an id, drawing from
 * a shared counter when the given id is zero or negative. It then pads the MSH segment and stamps
 * position 8 with a control id built from a timestamp, the shared mobilizer id and that id.
 * Accessors read the control id and the MSA acknowledgement fields back out, while every path and
 * DOM element method of the interfaces throws Error.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.siemens.hl7.Field;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.HL7Parser;
import com.peltero.siemens.hl7.MshSegment;
import com.peltero.siemens.hl7.Segment;
import com.peltero.utils.StopWatch;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class SiemensMessage implements BackendRequest, BackendResponse {

    private HL7Message message;
    /**
     * Shared by all instances and advanced only inside a lock on the class, so concurrent
     * constructors never draw the same value.
     */
    static long idCounter = 1;
    /**
     * Any id of zero or below triggers the counter; -1 is simply the named way to ask for it.
     */
    public static final long AUTO_POPULATE_ID = -1;

    long id = 0;
    private String url;
    private String transactionName;
    private boolean serialize;
    /**
     * These timing holders are only stored here for callers to set and read, and each starts null.
     */
    private StopWatch backendWait = null;
    private StopWatch backendSynchronousLock = null;
    private StopWatch backendStartupLock = null;
    /**
     * Static, so one lookup result serves every message; it is refreshed on each control id
     * generation and keeps its previous value when the lookup throws.
     */
    private static String mobId = "";

    public SiemensMessage(String trName, long nId, String messageText) throws PelteRoException {
        HL7Parser parser = new HL7Parser();
        message = parser.parse(messageText);
        transactionName = trName;
        if (nId <= 0) {
            synchronized (SiemensMessage.class) { nId = idCounter++; }
        }
        id = nId;
        // Runs after id is assigned, because the control id written into MSH ends with the id.
        validateAndFixMsh();
    }

    private void validateAndFixMsh() throws PelteRoIllegalArgumentException {
        Segment seg = message.getSegmentByName(MshSegment.MSH);
        if (seg != null && seg.getFieldList() != null) {
            // Pads with empty fields until position 8 exists, so an MSH with 5 fields gets 4
            // added, giving 9. A missing MSH or a null field list is left as is, and no control id
            // is written.
            if (seg.getFieldList().size() <= 8) {
                while (seg.getFieldList().size() <= 8) {
                    seg.addField(new Field(""));
                }
            }
            ((Field) seg.getFieldList().get(8)).setValue(generateMessageControlId());
        }
    }

    private String generateMessageControlId() {
        if (mobId != null) {
            try {
                mobId = Mobilizer.getInstance().getMobilizerId();
            } catch (PelteRoCriticalException e) {
                System.err.println("Error while getting host name " + e);
            }
        }

        // Concatenates the formatted current time, the mobilizer id and the message id with no
        // separators; with id 42 the result ends in the mobilizer id followed by 42.
        return new SimpleDateFormat("yMMddHHmmsss").format(new Date()) + mobId + id;
    }

    public HL7Message getMessage() {
        return message;
    }

    public SiemensMessage(BackendRequest req, String messageText) throws PelteRoException {
        this(req.getTransactionName(), req.getId(), messageText);
    }

    /**
     * Takes only the transaction name from req: id stays 0, and the MSH segment is used as given,
     * with no padding and no control id.
     */
    public SiemensMessage(BackendRequest req, HL7Message msg) {
        transactionName = req.getTransactionName();
        message = msg;
    }

    public String getUrl() {
        return "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSerialized() {
        return serialize;
    }

    public void setSerialized(boolean serialize) {
        this.serialize = serialize;
    }

    public String toShortString() {
        // For transaction "PATIENT-ORDERS-UNLOAD" and id 42 this gives "PATIENT-ORDERS-UNLOAD:
        // 42".
        return transactionName + ": " + id;
    }

    public String getString() throws PelteRoException {

        // Stays null when no message is held, for example after the HL7Message constructor was
        // given null.
        String retStr = null;
        if (message != null) {
            retStr = message.toMessage().toString();
        } else
            retStr = null;
        return retStr;
    }

    public String getCleanedString(String pw) throws PelteRoException {
        // Serializes the message first, then lets the repository strip pw from that text.
        return BERepository.getInstance().removePassword(getString(), pw);
    }

    /**
     * Removes the password before truncating. length 100 on a 250-character message keeps the
     * first 100 characters, and a shorter message is kept whole. A negative length throws.
     */
    public String getCleanedString(String pw, int length) throws PelteRoException {
        String cleaned = BERepository.getInstance().removePassword(getString(), pw);
        return cleaned.substring(0, cleaned.length() > length ? length : cleaned.length());
    }

    public void setString(String s) throws PelteRoException {
        HL7Parser parser = new HL7Parser();
        // Replaces the message without the MSH padding or control id step, so position 8 of the
        // new text is kept as parsed.
        message = parser.parse(s);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public void setPathValue(String path, String value) throws PelteRoException {
        // Error is unchecked and is not a PelteRoException, so callers that catch only
        // PelteRoException will not stop it. The same applies to the other path and element
        // methods below.
        throw new Error("This method is not supported");
    }

    public void setPathValue(String path, long value) throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public void setExistingPathValue(String path, String value) throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public String getPathValue(String path) throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public Element getElement() throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public Element getElementReadOnly() throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public void setElement(Element e) throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public void elementChanged() throws PelteRoException {
        throw new Error("This method is not supported");
    }

    public StopWatch getBackendWait() {
        return backendWait;
    }

    public StopWatch getBackendSynchronousLock() {
        return backendSynchronousLock;
    }

    public void setBackendWait(StopWatch backendWait) {
        this.backendWait = backendWait;
    }

    public void setBackendSynchronousLock(StopWatch backendSynchronousLock) {
        this.backendSynchronousLock = backendSynchronousLock;
    }

    public StopWatch getBackendStartupLock() {
        return backendStartupLock;
    }

    public void setBackendStartupLock(StopWatch backendStartupLock) {
        this.backendStartupLock = backendStartupLock;
    }

    public String getMessageControlId() throws PelteRoException {
        Segment seg = getMessage().getSegmentByName(MshSegment.MSH);
        // The control id is text (see generateMessageControlId). Throws when MSH is absent or has
        // no position 8.
        if (seg != null && seg.getFieldList().size() > 8) {
            return seg.getFieldString(8);
        } else
            throw new PelteRoException(
                    "Error getting message control id for message " + message.toMessage());

    }

    public String getAcknowledgementCode() {
        // Reads MSA position 0 and returns null when there is no MSA segment or it has no fields;
        // the two methods below return an empty string in their missing cases instead.
        Segment seg = getMessage().getSegmentByName("MSA");
        if (seg != null && seg.getFieldList().size() > 0) {
            return seg.getFieldString( 0);
        }
        return null;
    }

    public String getMessageErrorCode() {
        Segment seg = getMessage().getSegmentByName("MSA");
        if (seg != null && seg.getFieldList().size() > 1) {
            return seg.getFieldString( 0);
        }
        return "";
    }

    public String getMessageErrorTxt() {
        Segment seg = getMessage().getSegmentByName("MSA");
        // Needs at least three fields for position 2 to exist.
        if (seg != null && seg.getFieldList().size() > 2) {
            return seg.getFieldString( 2);
        }
        return "";
    }

}
