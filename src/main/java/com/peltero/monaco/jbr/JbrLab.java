/*
 * Bean for one lab order: its code, order number, event date, patient id and MRN, version, and a
 * list of JbrComponent results. addComponent keeps both sides of the lab–component link in step.
 * createComponentMap indexes the components by a key that a JbrSelector picks.
 */
package com.peltero.monaco.jbr;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JbrLab extends JbrObservation {
    private JbrCode  code;
    private List     components;
    private String   orderNumber;
    private Date     eventDate;
    private int      version;
    private Long     patientId;
    private String   patientMrn;

    public String getPatientMrn() {
        return patientMrn;
    }

    public void setPatientMrn(
        String patientMrn
    ) {
        this.patientMrn = patientMrn;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(
        Long patientId
    ) {
        this.patientId = patientId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(
        int version
    ) {
        this.version = version;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(
        Date eventDate
    ) {
        this.eventDate = eventDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(
        String orderNumber
    ) {
        this.orderNumber = orderNumber;
    }

    public JbrCode getCode() {
        return code;
    }

    public void setCode(
        JbrCode code
    ) {
        this.code = code;
    }

    public List getComponents() {
        return components;
    }

    /**
     * Fills the caller's map, and returns that same map, with one entry per component keyed by
     * keySelector. Components with equal keys overwrite each other, so the last in list order
     * wins: codes A, B, A end as two entries, with A mapping to the third component. The
     * components list must be non-null.
     */
    public HashMap createComponentMap(
        HashMap map,
        JbrSelector keySelector
    ) {
        for ( Iterator iter = components.iterator(); iter.hasNext(); ) {
            JbrComponent component;

            component = (JbrComponent) iter.next();
            map.put( keySelector.select( component ), component );
        }

        return map;
    }

    public void setComponents(
        List components
    ) {
        this.components = components;
    }

    public void addComponent(
        JbrComponent comp
    ) {
        // Sets the component's side of the link before adding it; the list itself is created on
        // the first add.
        comp.setLab( this );

        if ( getComponents() == null ) {
            setComponents( new ArrayList() );
        }

        getComponents().add( comp );
    }

    public String toString() {
        return "{lab " + getId() + "}";
    }
}
