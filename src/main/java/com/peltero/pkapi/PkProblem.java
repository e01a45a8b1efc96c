package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * A problem.
 */
public interface PkProblem extends PkObject, PkProblemConst {

    /**
     * Perform required calculations to set the value of the lifeCycleStatus
     * field.
     */
    public void calculateStatus() throws PelteRoException;

    /**
     * Return the reason why this problem was cancelled.
     */
    public PkReferenceDataValue getCancelReason() throws PelteRoException;

    /**
     * Return whether the certainty of the problem is definite, possible, or
     * ruled out.
     */
    public PkReferenceDataValue getCertaintyStatus() throws PelteRoException;

    /**
     * Return whether the problem is significant, insignificant, or
     * non-clinical.
     */
    public PkReferenceDataValue getClassification() throws PelteRoException;

    /**
     * Return a comment attached to this problem.
     */
    public String getComment() throws PelteRoException;

    /**
     * Return a list of comments attached to this problem.
     */
    public Collection getCommentList() throws PelteRoException;

    /**
     * Return the confirmation status of the problem.
     */
    public PkReferenceDataValue getConfirmationStatus() throws PelteRoException;

    /**
     * Return whether the problem has a short, intermediate, or long course.
     */
    public PkReferenceDataValue getCourse() throws PelteRoException;

    /**
     * Return the date that this problem record was created.
     */
    public PKTimestamp getCreationDate() throws PelteRoException;

    /**
     * Return a description of the condition represented by this problem.
     */
    public String getDescription() throws PelteRoException;

    /**
     * Return the ID that references this problem in the nomenclature.
     *
     * @see #getExternalNomenclatureId
     */
    public long getNomenclatureId() throws PelteRoException;

    /**
     * Returns true for a hidden problem.
     */
    public boolean getHidden() throws PelteRoException;

    /**
     * Return whether the problem is active or resolved.
     */
    public PkReferenceDataValue getLifeCycleStatus() throws PelteRoException;

    /**
     * Return the ID of the user who last modified the problem.
     */
    public long getModifiedBy() throws PelteRoException;

    /**
     * Return the date that this problem record was last updated.
     */
    public PKTimestamp getModifiedDate() throws PelteRoException;

    /**
     * Return the date that this problem was reported to begin.
     */
    public PKTimestamp getOnsetDate() throws PelteRoException;

    /**
     * Return the ID of the patient to whom this problem belongs.
     */
    public long getPatientId() throws PelteRoException;

    /**
     * Return whether the problem is acute, chronic, or recurring.
     */
    public PkReferenceDataValue getPersistenceStatus() throws PelteRoException;

    /**
     * Returns true if the problem is private. Problems can be
     * <code>Private</code>, <code>Public</code>, or <code>Stay Private</code>.
     * Both getPrivate() and getStayPrivate() must be true for a problem to be
     * designated as 'Stay Private'.
     */
    public boolean getPrivate() throws PelteRoException;

    /**
     * Returns the list of PkProblemRelationship associated with this
     * problem.
     */
    public Collection getProblemRelationshipList() throws PelteRoException;

    /**
     * Return whether the problem is major or minor.
     */
    public PkReferenceDataValue getRankingStatus() throws PelteRoException;

    /**
     * Return the date that this problem was resolved.
     */
    public PKTimestamp getResolveDate() throws PelteRoException;

    /**
     * Return the sort order.
     */
    public long getSortOrder() throws PelteRoException;

    /**
     * Returns true if the problem is Stay Private. Problems can be
     * <code>Private</code>, <code>Public</code>, or <code>Stay Private</code>.
     * Both getPrivate() and getStayPrivate() must be true for a problem to be
     * designated as 'Stay Private'.
     */
    public boolean getStayPrivate() throws PelteRoException;

    /**
     * Returns true if the problem has been viewed.
     */
    public boolean getViewed() throws PelteRoException;

    /**
     * Return the viewed version of the problem.
     */
    public String getViewedVersion() throws PelteRoException;

    /**
     * Return the IDs of the other users related to this problem.
     */
    public long[] getOtherRelationshipsUserIds() throws PelteRoException;

    /**
     * Return the relationship type IDs of the other users related to this problem.
     */
    public long[] getOtherUserRelationshipsTypeIds() throws PelteRoException;

    /**
     * Set the IDs of the other users related to this problem.
     */
    public void setOtherRelationshipsUserIds(long[] otherRelationshipsUserIds) throws PelteRoException;

    /**
     * Set the relationship type IDs of the other users related to this problem.
     */
    public void setOtherUserRelationshipsTypeIds(long[] otherUserRelationshipsTypeIds) throws PelteRoException;

    /**
     * Generate the arrays of other users and their relationship types for this
     * problem, relative to the given provider.
     */
    public void generateOtherUserRels(PkUser providerObj) throws PelteRoException;

    /**
     * Set the reason why this problem was cancelled.
     */
    public void setCancelReason(PkReferenceDataValue cancelReason) throws PelteRoException;

    /**
     * Set whether the certainty of the problem is definite, possible, or ruled
     * out.
     */
    public void setCertaintyStatus(PkReferenceDataValue certaintyStatus) throws PelteRoException;

    /**
     * Set whether the problem is significant, insignificant, or non-clinical.
     */
    public void setClassification(PkReferenceDataValue classification) throws PelteRoException;

    /**
     * Set a comment attached to this problem.
     */
    public void setComment(PkComment comment) throws PelteRoException;

    /**
     * Set the list of comments attached to this problem.
     */
    public void setCommentList(Collection commentList) throws PelteRoException;

    /**
     * Set the confirmation status of the problem.
     */
    public void setConfirmationStatus(PkReferenceDataValue confirmationStatus) throws PelteRoException;

    /**
     * Set whether the problem has a short, intermediate, or long course.
     */
    public void setCourse(PkReferenceDataValue course) throws PelteRoException;

    /**
     * Set the date that this problem record was created.
     */
    public void setCreationDate(PKTimestamp creationDate) throws PelteRoException;

    /**
     * Set a description of the condition represented by this problem.
     */
    public void setDescription(String description) throws PelteRoException;

    /**
     * Sets whether the problem is hidden.
     */
    public void setHidden(boolean hidden) throws PelteRoException;

    /**
     * Set whether the problem is active or resolved.
     */
    public void setLifeCycleStatus(PkReferenceDataValue lifeCycleStatus) throws PelteRoException;

    /**
     * Set the ID of the user who last modified the problem.
     *
     * @param modifiedBy
     * @throws PelteRoException
     */
    public void setModifiedBy(long modifiedBy) throws PelteRoException;

    /**
     * Set the date that this problem record was last updated.
     */
    public void setModifiedDate(PKTimestamp modifiedDate) throws PelteRoException;

    /**
     * Set the ID that references this problem in the nomenclature.
     *
     * @see #setExternalNomenclatureId
     */
    public void setNomenclatureId(long pkNomenclatureId) throws PelteRoException;

    /**
     * Set the date that this problem was reported to begin.
     */
    public void setOnsetDate(PKTimestamp onsetDate) throws PelteRoException;

    /**
     * Set the ID of the patient to whom this problem belongs.
     */
    public void setPatientId(long patientId) throws PelteRoException;

    /**
     * Set whether the problem is acute, chronic, or recurring.
     */
    public void setPersistenceStatus(PkReferenceDataValue persistenceStatus) throws PelteRoException;

    /**
     * Set whether the problem is private
     *
     * @param isPrivate
     * @throws PelteRoException
     */
    public void setPrivate(boolean isPrivate) throws PelteRoException;

    /**
     * Sets the value of this problem's relationship
     */
    public void setProblemRelationship(PkProblemRelationship problemRelationship) throws PelteRoException;

    /**
     * Adds a relationship to this problem's relationships.
     */
    public void addProblemRelationship(PkProblemRelationship problemRelationship) throws PelteRoException;

    /**
     * Sets the list of this problem's relationships.
     */
    public void setProblemRelationshipList(Collection problemRelationships) throws PelteRoException;

    /**
     * Set whether the problem is major or minor.
     */
    public void setRankingStatus(PkReferenceDataValue rankingStatus) throws PelteRoException;

    /**
     * Set the date that this problem was resolved.
     */
    public void setResolveDate(PKTimestamp resolveDate) throws PelteRoException;

    /**
     * Set the sort order.
     */
    public void setSortOrder(long sortOrder) throws PelteRoException;

    /**
     * Set whether the problem is Stay Private.
     */
    public void setStayPrivate(boolean stayPrivate) throws PelteRoException;

    /**
     * Notes whether or not the problem has been viewed.
     */
    public void setViewed(boolean viewed) throws PelteRoException;

    /**
     * Sets the viewed version
     */
    public void setViewedVersion(String versionName) throws PelteRoException;

    /**
     * Set the external nomenclatureId (ID that references the nomenclature in
     * its local database).
     */
    public void setExternalNomenclatureId(long externalNomenclatureId) throws PelteRoException;

    /**
     * Returns the external nomenclatureId (ID that references the nomenclature
     * in its local database).
     */
    public long getExternalNomenclatureId() throws PelteRoException;

    /**
     * Returns true if the problem is public.
     */
    public boolean isPublic() throws PelteRoException;

    /**
     * Returns true if this PkUser has this PkProblem on his problem list
     */
    public boolean isUserRelationship(PkUser loggedInUser) throws PelteRoException;
}
