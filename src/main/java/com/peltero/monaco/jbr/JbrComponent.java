/*
 * Bean for one component of a lab: a coded result with its value, units, normal range, completed
 * and normalcy statuses, comments and patient details, linked back to its owning JbrLab. It
 * extends JbrObservation. Its CODE_SELECTOR lets JbrLab.createComponentMap key a lab's components
 * by their code.
 */
package com.peltero.monaco.jbr;

import java.util.Date;

public class JbrComponent extends JbrObservation {
    /**
     * Shared stateless selector that returns the component's code. It casts its argument, so
     * passing anything but a JbrComponent throws ClassCastException, and a component with no code
     * yields a null key.
     */
    public static final JbrSelector CODE_SELECTOR = new JbrSelector() { 
            public Object select(
                Object obj
            ) {
                return ((JbrComponent) obj).getCode();
            }
        };
    private JbrCode  code;
    private JbrLab   lab;
    /**
     * The value and both normal range bounds are kept as raw strings, not numbers, so no parsing
     * or range check happens in this class.
     */
    private String   value;
    private JbrCode  units;
    private String   normalLow;
    private String   normalHigh;

    private JbrCode completedStatus;
    private JbrCode normalcyStatus;

    private String comments;
    private String patientMrn;
    private Date eventDate;
    private JbrCode labCode;
    /**
     * Plain int, so a version that was never set reads as 0.
     */
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(
        int version
    ) {
        this.version = version;
    }
 
    public String getPatientMrn() {
        return patientMrn;
    }

    public JbrCode getLabCode() {
	return labCode;
    }

    public void setLabCode(
        JbrCode labCode
    ) {
	this.labCode = labCode;
    }

    public void setPatientMrn(
        String patientMrn
    ) {
        this.patientMrn = patientMrn;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(
        Date eventDate
    ) {
        this.eventDate = eventDate;
    }


    public String getNormalHigh() {
        return normalHigh;
    }

    public void setNormalHigh(
        String normalHigh
    ) {
        this.normalHigh = normalHigh;
    }

    public String getNormalLow() {
        return normalLow;
    }

    public void setNormalLow(
        String normalLow
    ) {
        this.normalLow = normalLow;
    }

    public JbrCode getCode() {
        return code;
    }

    public void setCode(
        JbrCode code
    ) {
        this.code = code;
    }

    public JbrLab getLab() {
        return lab;
    }

    public void setLab(
        JbrLab lab
    ) {
        this.lab = lab;
    }

    public String getValue() {
        return value;
    }

    public void setValue(
        String value
    ) {
        this.value = value;
    }

    public JbrCode getUnits() {
        return units;
    }

    public void setUnits(
        JbrCode units
    ) {
        this.units = units;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(
        String comments
    ) {
        this.comments = comments;
    }

    public JbrCode getCompletedStatus() {
        return completedStatus;
    }

    public void setCompletedStatus(
        JbrCode completedStatus
    ) {
        this.completedStatus = completedStatus;
    }

    public JbrCode getNormalcyStatus() {
        return normalcyStatus;
    }

    public void setNormalcyStatus(
        JbrCode normalcyStatus
    ) {
        this.normalcyStatus = normalcyStatus;
    }

    public String toString() {
        // getId comes from the JbrModel superclass, so the text shows whatever id it holds, for
        // example "{component 7}" for id 7.
        return "{component " + getId() + "}";
    }
}
