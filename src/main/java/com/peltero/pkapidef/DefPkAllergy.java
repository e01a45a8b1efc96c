package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.FieldInstanceList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReactionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAllergy;
import com.peltero.pkapi.PkComment;
import com.peltero.pkapi.PkFieldInstance;
import com.peltero.pkapi.PkReaction;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * An allergy record of a patient. Wraps the underlying Allergy data object and checks write access before every
 * change.
 * 
 */
public class DefPkAllergy extends ObjectBase implements PkAllergy {

    /**
     * The wrapped Allergy that every getter and setter delegates to. It is set once at
     * construction and never replaced.
     */
    final Allergy allergy;

    public DefPkAllergy(Allergy allergy, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.allergy = allergy;
    }

    // --------------------------------------------- Access to Dato

    Allergy fromPk() {
        // Returns the wrapped Allergy itself, so changes made through it skip checkWriteAccess.
        return allergy;
    }

    protected PKSyncObject getPKSyncObject() {
        // Hands the same Allergy to the base class as its sync object, so the wrapper and the base
        // always work on one object.
        return allergy;
    }

    public Session getSession() {
        return asession;
    }

    // --------------------------------------------------------------- Getters
    // and Setters

    /**
     * Sets whether this allergy is marked important.
     * 
     * @param important
     *            value of the indicator
     */
    public void setImportant(boolean important) throws PelteRoException {
        // Every setter checks write access before it touches the Allergy, so a denied write throws
        // and leaves the Allergy unchanged. Getters make no check.
        checkWriteAccess();
        this.allergy.setImportant(important);
    }

    /**
     * Returns whether this allergy is marked important.
     * 
     * @return the important indicator
     */
    public boolean getImportant() throws PelteRoException {
        boolean result = allergy.getImportant();
        return result;
    }

    public boolean getViewed() throws PelteRoException {
        boolean result = allergy.getViewed();
        return result;
    }

    public void setViewed(boolean viewed) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setViewed(viewed);
    }

    public void setViewedVersion(String viewedVersion) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setViewedVersion(viewedVersion);
    }

    public String getViewedVersion() throws PelteRoException {
        String result = allergy.getViewedVersion();
        return result;
    }

    public void setAccountId(long newAccountId) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setAccountId(newAccountId);
    }

    public long getAccountId() throws PelteRoException {
        long result = allergy.getAccountId();
        return result;
    }

    public long getPatientId() throws PelteRoException {
        long result = this.allergy.getPatientId();
        return result;
    }

    public void setPatientId(long patientId) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setPatientId(patientId);
    }

    public void setDate(PKTimestamp date) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setDate(date);
    }

    public PKTimestamp getDate() throws PelteRoException {
        PKTimestamp result = allergy.getDate();
        return result;
    }

    public PKTimestamp getClinicalSignificantTime() throws PelteRoException {
        PKTimestamp result = allergy.getClinicalSignificantTime();
        return result;
    }

    public boolean isNewerThan(int days) throws PelteRoException {
        // The day count is passed to the Allergy unchanged; this wrapper does no range check on
        // it.
        boolean result = allergy.isNewerThan(days);
        return result;
    }

    public Collection getFieldList() throws PelteRoException {
        // Each element is wrapped with this object's session and policy, so writes on the returned
        // items are checked under the same policy.
        Collection result = UtilBase.toPkCollection(allergy.getFieldList(), asession, policy);
        return result;
    }

    public void setFieldList(Collection fieldList) throws PelteRoException {
        // The list is built before the access check. If the check then throws, the built list is
        // dropped and the Allergy keeps its old fields.
        FieldInstanceList fieldInstances = DefPkUtil.toFieldInstanceList(fieldList);
        checkWriteAccess();
        this.allergy.setFieldList(fieldInstances);
    }

    public void addField(PkFieldInstance newField) throws PelteRoException {
        checkWriteAccess();
        // Unlike setFieldList, the single field is unwrapped only after the check passes, so a
        // denied add converts nothing.
        allergy.addField(DefPkUtil.fromPkFieldInstance(newField));
    }

    public void addFields(Collection newFields) throws PelteRoException {
        FieldInstanceList fieldInstances = DefPkUtil.toFieldInstanceList(newFields);
        checkWriteAccess();
        allergy.addFields(fieldInstances);
    }

    public String getDynamicValue(String name) throws PelteRoException {
        // The lookup by name is left to the Allergy; nothing is converted or checked here.
        String result = allergy.getDynamicValue(name);
        return result;
    }

    /**
     * Sets the 'substance' of this allergy.
     * 
     * @param substance
     */
    public void setSubstance(String substance) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setSubstance(substance);
    }

    /**
     * Returns the 'substance' of this allergy.
     * 
     * @return the substance
     */
    public String getSubstance() throws PelteRoException {
        String result = allergy.getSubstance();
        return result;
    }

    /**
     * Sets the severity of this allergy.
     * 
     * @param severity
     *            a reference value that identifies severity of a reaction
     */
    public void setSeverity(PkReferenceDataValue severity) throws PelteRoException {
        checkWriteAccess();
        // The Pk reference value is unwrapped before it is stored, so the Allergy holds the
        // underlying value rather than the wrapper.
        this.allergy.setSeverity(DefPkUtil.fromPkReferenceDataValue(severity));
    }

    /**
     * Returns the 'severity' of this allergy.
     * 
     * @return a reference value that identifies severity of a reaction
     */
    public PkReferenceDataValue getSeverity() throws PelteRoException {
        // The stored reference value is wrapped with this session and policy on every read, so
        // callers never get the underlying object.
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(allergy.getSeverity(), asession, policy);
        return result;
    }

    /**
     * Set the onset date of this allergy.
     * 
     * @param onSetDate
     */
    public void setOnsetDate(PKTimestamp onSetDate) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setOnsetDate(onSetDate);
    }

    /**
     * Returns the 'onset date' of this allergy.
     * 
     * @return a PKTimestamp that describes the time when a patient started to exhibit allergic symptoms
     */
    public PKTimestamp getOnsetDate() throws PelteRoException {
        PKTimestamp result = allergy.getOnsetDate();
        return result;
    }

    /**
     * Sets the created by value. This is the user who created a particular allergic reaction object.
     * 
     * @param createdBy
     */
    public void setCreatedBy(String createdBy) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setCreatedBy(createdBy);
    }

    /**
     * Returns the created by value. This is the user who created a particular allergic reaction object.
     * 
     * @return createdBy
     */
    public String getCreatedBy() throws PelteRoException {
        String result = allergy.getCreatedBy();
        return result;
    }

    /**
     * Sets the time that this allergic reaction was cancelled.
     * 
     * @param cancelDate
     */
    public void setCancelDate(PKTimestamp cancelDate) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setCancelDate(cancelDate);
    }

    /**
     * Returns the time when this allergic reaction was cancelled.
     * 
     * @return a PKTimestamp when this reaction was cancelled
     */
    public PKTimestamp getCancelDate() throws PelteRoException {
        PKTimestamp result = allergy.getCancelDate();
        return result;
    }

    /**
     * Sets the verified indicator value if this reaction was verified
     * 
     * @param isVerified
     */
    public void setIsVerified(boolean isVerified) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setIsVerified(isVerified);
    }

    /**
     * Returns if this reaction is verified.
     * 
     * @return true if verified false if not
     */
    public boolean isIsVerified() throws PelteRoException {
        boolean result = allergy.isIsVerified();
        return result;
    }

    /**
     * Sets the reaction class (or type) of this allergic reaction.
     * 
     * @param reaction
     *            referenceValue for reaction class
     */
    public void setReactionClass(PkReferenceDataValue reaction) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setReactionClass(DefPkUtil.fromPkReferenceDataValue(reaction));
    }

    /**
     * Gets the reaction class (or type) of this allergic reaction.
     * 
     * @return the PkReferenceDataValue that identifies this reaction's class
     */
    public PkReferenceDataValue getReactionClass() throws PelteRoException {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(allergy.getReactionClass(), asession, policy);
        return result;
    }

    public void setStatus(PkReferenceDataValue reactionStatus) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setStatus(DefPkUtil.fromPkReferenceDataValue(reactionStatus));
    }

    /**
     * Gets the presently known status of this allergic reaction.
     * 
     * @return the PkReferenceDataValue describing the status that identifies this reaction.
     */
    public PkReferenceDataValue getStatus() throws PelteRoException {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(allergy.getStatus(), asession, policy);
        return result;
    }

    /**
     * Sets the list of comments associated with this allergic reaction
     * 
     * @param commentList
     */
    public void setCommentList(Collection commentList) throws PelteRoException {
        // As with setFieldList, the comment list is built before the access check and dropped if
        // the check throws.
        CommentList comments = DefPkUtil.toCommentList(commentList);
        checkWriteAccess();
        this.allergy.setCommentList(comments);
    }

    /**
     * Returns the list of comments associated with this allergic reaction
     * 
     * @return collection of comments
     */
    public Collection getCommentList() throws PelteRoException {
        Collection result = UtilBase.toPkCollection(allergy.getCommentList(), asession, policy);
        return result;
    }

    /**
     * Adds a comment to the list of comments defined for this allergic reaction
     * 
     * @param comment
     */
    public void addComment(PkComment comment) throws PelteRoException {
        checkWriteAccess();
        // The comment is unwrapped only after the check passes.
        allergy.addComment(DefPkUtil.fromPkComment(comment));
    }

    /**
     * Sets the list of 'reactions' defined for this allergic reaction, for example 'hives', 'anaphylaxis' or 'rash'.
     * 
     * @param reactionList
     */
    public void setReactionList(Collection reactionList) throws PelteRoException {
        // The reaction list is built before the access check and dropped if the check throws,
        // leaving the old reactions in place.
        ReactionList reactions = DefPkUtil.toReactionList(reactionList);
        checkWriteAccess();
        this.allergy.setReactionList(reactions);
    }

    /**
     * Returns a collection of reactions for this allergic reaction.
     * 
     * @return a collection of reaction objects
     */
    public Collection getReactionList() throws PelteRoException {
        Collection result = UtilBase.toPkCollection(allergy.getReactionList(), asession, policy);
        return result;
    }

    /**
     * Adds a reaction to this allergic reaction, for example 'hives' or 'anaphylaxis'.
     * 
     * @param reaction
     *            the singular reaction you wish to add
     */
    public void addReaction(PkReaction reaction) throws PelteRoException {
        checkWriteAccess();
        // The reaction is unwrapped only after the check passes.
        allergy.addReaction(DefPkUtil.fromPkReaction(reaction));
    }

    /**
     * Gets the name of who reported this allergy.
     * 
     * @return the name of the reporter
     */
    public String getReportedBy() throws PelteRoException {
        String result = allergy.getReportedBy();
        return result;
    }

    /**
     * Sets the name of who reported this allergy.
     * 
     * @param reportedBy
     *            the name of the reporter
     */
    public void setReportedBy(String reportedBy) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setReportedBy(reportedBy);
    }

    public Collection getAllergyFieldList() throws PelteRoException {
        // Read from getAllergyFieldList on the Allergy, not from getFieldList. Its items are
        // wrapped with the same session and policy.
        Collection result = UtilBase.toPkCollection(allergy.getAllergyFieldList(), asession, policy);
        return result;
    }

    /**
     * Gets the allergy type.
     */
    public String getType() throws PelteRoException {
        String result = allergy.getType();
        return result;
    }

    public void setType(String type) throws PelteRoException {
        checkWriteAccess();
        this.allergy.setType(type);
    }
}
