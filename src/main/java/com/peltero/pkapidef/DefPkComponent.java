/*
 * Wraps one data-model Component as the PkComponent interface, bound to the session and access
 * policy given to the constructor. Each getter reads straight from the wrapped component.
 * Reference data, event codes, comment lists and dynamic property lists are converted into their
 * Pk forms with the same session and policy, so nested objects follow the caller's access rules.
 * Each setter calls checkWriteAccess before it writes, and converts Pk arguments back to
 * data-model objects on the way. No state is kept here apart from the wrapped component, so every
 * read and write goes directly to it.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComment;
import com.peltero.pkapi.PkComponent;
import com.peltero.pkapi.PkDynamicProperty;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public class DefPkComponent extends ObjectBase implements PkComponent {
    /**
     * The wrapped data-model object, which every getter and setter goes through. fromPk and
     * getPKSyncObject both return this same instance.
     */
    final Component component;

    public DefPkComponent(Component component, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.component = component;
    }

    /**
     * Package-private, so only code in this package can unwrap the API wrapper to reach the
     * underlying Component.
     */
    Component fromPk() {
        return component;
    }

    /**
     * Gives the base class the wrapped component as its sync object; this is the same instance
     * that fromPk returns.
     */
    protected PKSyncObject getPKSyncObject() {
        return component;
    }

    public Session getSession() {
        return asession;
    }

    public String getAnnotation() throws PelteRoException {
        String result = component.getAnnotation();
        return result;
    }

    public String getComment() throws PelteRoException {
        String result = component.getComment();
        return result;
    }

    /**
     * Each comment in the stored list is wrapped for the API with this wrapper's session and
     * policy, so the returned elements carry the same access rules as this component.
     */
    public Collection getCommentList() throws PelteRoException {
        Collection result = UtilBase.toPkCollection(component.getCommentList(), asession, policy);
        return result;
    }

    /**
     * The value comes back as a PkReferenceDataValue built with this wrapper's session and policy
     * rather than as the raw data-model value; getNormalStatus works the same way.
     */
    public PkReferenceDataValue getCompletedStatus() throws PelteRoException {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(component.getCompletedStatus(), asession, policy);
        return result;
    }

    public long getComponentDefinitionId() throws PelteRoException {
        long result = component.getComponentDefinitionId();
        return result;
    }

    public Collection getDynamicPropertyList() throws PelteRoException {
        Collection result = UtilBase.toPkCollection(component.getDynamicPropertyList(), asession, policy);
        return result;
    }

    public String getNormalHigh() throws PelteRoException {
        String result = component.getNormalHigh();
        return result;
    }

    public String getNormalLow() throws PelteRoException {
        String result = component.getNormalLow();
        return result;
    }

    public PkReferenceDataValue getNormalStatus() throws PelteRoException {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(component.getNormalStatus(), asession, policy);
        return result;
    }

    public long getPanelId() throws PelteRoException {
        long result = component.getPanelId();
        return result;
    }

    /**
     * checkWriteAccess runs before the write, so if it throws, the annotation stays as it was; the
     * other setters follow the same order.
     */
    public void setAnnotation(String newAnnotation) throws PelteRoException {
        checkWriteAccess();
        component.setAnnotation(newAnnotation);
    }

    public void setComment(PkComment newComment) throws PelteRoException {
        checkWriteAccess();
        component.setComment(DefPkUtil.fromPkComment(newComment));
    }

    /**
     * The collection is converted into a CommentList before the access check, so a conversion
     * failure is raised even for a caller without write access. The stored list is replaced only
     * after the check passes.
     */
    public void setCommentList(Collection newComments) throws PelteRoException {
        CommentList _newComments = DefPkUtil.toCommentList(newComments);
        checkWriteAccess();
        component.setCommentList(_newComments);
    }

    public void setCompletedStatus(PkReferenceDataValue newCompletedStatus) throws PelteRoException {
        checkWriteAccess();
        component.setCompletedStatus(DefPkUtil.fromPkReferenceDataValue(newCompletedStatus));
    }

    public void setComponentDefinitionId(long newComponentDefinitionId) throws PelteRoException {
        checkWriteAccess();
        component.setComponentDefinitionId(newComponentDefinitionId);
    }

    /**
     * Adds one property rather than replacing the list, and passes the session's log to the
     * data-model call together with the converted property.
     */
    public void addDynamicPropertyGenId(PkDynamicProperty newDynamicPropertyList) throws PelteRoException {
        checkWriteAccess();
        component.addDynamicPropertyGenId(asession.getLog(), DefPkUtil.fromPkDynamicProperty(newDynamicPropertyList));
    }

    /**
     * As in setCommentList, the conversion to a DynamicPropertyList runs before the access check.
     */
    public void setDynamicPropertyList(Collection newDynamicPropertyList) throws PelteRoException {
        DynamicPropertyList _newDynamicPropertyList = DefPkUtil.toDynamicPropertyList(newDynamicPropertyList);
        checkWriteAccess();
        component.setDynamicPropertyList(_newDynamicPropertyList);
    }

    public void setNormalHigh(String newNormalHigh) throws PelteRoException {
        checkWriteAccess();
        component.setNormalHigh(newNormalHigh);
    }

    public void setNormalLow(String newNormalLow) throws PelteRoException {
        checkWriteAccess();
        component.setNormalLow(newNormalLow);
    }

    public void setNormalStatus(PkReferenceDataValue newNormalStatus) throws PelteRoException {
        checkWriteAccess();
        component.setNormalStatus(DefPkUtil.fromPkReferenceDataValue(newNormalStatus));
    }

    public void setPanelId(long newPanelId) throws PelteRoException {
        checkWriteAccess();
        component.setPanelId(newPanelId);
    }

    /**
     * Writes the panel definition id, which is separate from the panel id that setPanelId writes.
     */
    public void setPanelDefId(long panelDefId) throws PelteRoException {
        checkWriteAccess();
        component.setPanelDefId(panelDefId);
    }

    public long getDefinitionId() throws PelteRoException {
        long result = component.getDefinitionId();
        return result;
    }

    public void setDefinitionId(long defId) throws PelteRoException {
        checkWriteAccess();
        component.setDefinitionId(defId);
    }

    /**
     * The answer comes from the wrapped component unchanged; reads make no access check and no
     * conversion.
     */
    public boolean hasEventCode() throws PelteRoException {
        boolean result = component.hasEventCode();
        return result;
    }

    public long getEventCodeId() throws PelteRoException {
        long result = component.getEventCodeId();
        return result;
    }

    public void setEventCodeId(long eckey) throws PelteRoException {
        checkWriteAccess();
        component.setEventCodeId(eckey);
    }

    /**
     * The event code is wrapped as a PkEventCode with this wrapper's session and policy;
     * setEventCode performs the reverse conversion through fromPkEventCode.
     */
    public PkEventCode getEventCode() throws PelteRoException {
        PkEventCode result = DefPkUtil.toPkEventCode(component.getEventCode(), asession, policy);
        return result;
    }

    public void setEventCode(PkEventCode ec) throws PelteRoException {
        checkWriteAccess();
        component.setEventCode(DefPkUtil.fromPkEventCode(ec));
    }

    public long getPatientId() throws PelteRoException {
        long result = component.getPatientId();
        return result;
    }

    public void setPatientId(long patientId) throws PelteRoException {
        checkWriteAccess();
        component.setPatientId(patientId);
    }

    public String getUnits() throws PelteRoException {
        String result = component.getUnits();
        return result;
    }

    public void setUnits(String units) throws PelteRoException {
        checkWriteAccess();
        component.setUnits(units);
    }

    public String getValue() throws PelteRoException {
        String result = component.getValue();
        return result;
    }

    public void setValue(String value) throws PelteRoException {
        checkWriteAccess();
        component.setValue(value);
    }

    /**
     * The timestamp object is returned just as the component gives it, with no Pk conversion,
     * unlike reference data and event codes.
     */
    public PKTimestamp getClinicalSignificantTime() throws PelteRoException {
        PKTimestamp result = component.getClinicalSignificantTime();
        return result;
    }

    public void setClinicalSignificantTime(PKTimestamp clinsigtime) throws PelteRoException {
        checkWriteAccess();
        component.setClinicalSignificantTime(clinsigtime);
    }

    public boolean getViewed() throws PelteRoException {
        boolean result = component.getViewed();
        return result;
    }

    /**
     * The viewed flag and the viewed version are set by separate calls; this method does not touch
     * the version.
     */
    public void setViewed(boolean viewed) throws PelteRoException {
        checkWriteAccess();
        component.setViewed(viewed);
    }

    public void setViewedVersion(String viewedVersion) throws PelteRoException {
        checkWriteAccess();
        component.setViewedVersion(viewedVersion);
    }

    public String getViewedVersion() throws PelteRoException {
        String result = component.getViewedVersion();
        return result;
    }

    public void setImportant(boolean important) throws PelteRoException {
        checkWriteAccess();
        component.setImportant(important);
    }

    public boolean getImportant() throws PelteRoException {
        boolean result = component.getImportant();
        return result;
    }
}
