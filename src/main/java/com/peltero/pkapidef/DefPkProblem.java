/*
 * Adapts a datamodel Problem to the PkProblem interface by forwarding each call to one Problem
 * fixed at construction. Getters read straight through, turning reference values and comment or
 * relationship lists into Pk wrappers built with the session and policy given to the constructor.
 * Setters go the other way, converting Pk arguments back into datamodel objects. Write paths call
 * checkWriteAccess from ObjectBase before touching the problem, while getters and the is-queries
 * make no access check. No state is cached here, so every read reflects the Problem's current
 * values, and two wrappers around the same Problem see each other's writes.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComment;
import com.peltero.pkapi.PkProblem;
import com.peltero.pkapi.PkProblemRelationship;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkUser;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * PkProblem view of a Problem. Reference-data values, comments and relationships are converted
 * between Pk and datamodel forms with DefPkUtil and UtilBase, and returned wrappers carry this
 * object's session and policy. Most setters call checkWriteAccess before the underlying setter, so
 * a check that throws leaves the problem unchanged.
 */
public class DefPkProblem
    extends ObjectBase
    implements PkProblem
{


    @SuppressWarnings("unused")
	public DefPkProblem(Problem problem, Session asession, PkAccessPolicy policy)
    {
        // The session and policy are kept by ObjectBase and read back below as asession and
        // policy. The getters hand those same two to every wrapper they create.
        super(asession,policy);
        // problem is final, so this wrapper stays bound to one Problem for its whole life. Nothing
        // here checks it for null, so a null problem fails with a NullPointerException on the
        // first delegating call, while fromPk and getPKSyncObject would just return null.
        this.problem=problem;
    }

    /**
     * Package-level access to the wrapped Problem, for converters in this package.
     */
    Problem fromPk()
    {
        return problem;
    }

    /**
     * ObjectBase sync handling works on this same Problem instance.
     */
    protected PKSyncObject getPKSyncObject()
    {
        return problem;
    }


    public Session getSession()
    {
        // Returns the session passed to the constructor, which is the same one that reference
        // values and collections returned by this object are built with.
        return asession;
    }









    /**
     * Delegates straight to Problem, which decides how the status is derived from its fields.
     */
    public void calculateStatus
        ()
        throws PelteRoException
    {
        problem.calculateStatus
            ();
    }



    public PkReferenceDataValue getCancelReason
        ()
        throws PelteRoException
    {
        // Each call builds a new wrapper around the current reference value, using the same
        // session and policy as this problem.
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getCancelReason
                (), asession, policy);
        return result;
    }



    /**
     * Like every reference-valued getter here, the conversion runs on each call. The result
     * therefore reflects the Problem's value at the time of the call, not a snapshot taken at
     * construction.
     */
    public PkReferenceDataValue getCertaintyStatus
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getCertaintyStatus
                (), asession, policy);
        return result;
    }



    public PkReferenceDataValue getClassification
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getClassification
                (), asession, policy);
        return result;
    }



    /**
     * Returns the comment as a String, while setComment takes a PkComment. The read and write
     * forms differ.
     */
    public  String getComment
        ()
        throws PelteRoException
    {
        // Reads the comment text straight from Problem with no conversion. A comment written
        // through setComment is read back here only in whatever String form Problem gives it.
        String result = problem.getComment
            ();
        return result;
    }



    public Collection getCommentList
        ()
        throws PelteRoException
    {
        // Returns a converted collection built on each call. Changes to it are not passed back
        // unless given to setCommentList.
        Collection result = UtilBase.toPkCollection
            (problem.getCommentList
                (), asession, policy);
        return result;
    }



    public PkReferenceDataValue getConfirmationStatus
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getConfirmationStatus
                (), asession, policy);
        return result;
    }



    public PkReferenceDataValue getCourse
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getCourse
                (), asession, policy);
        return result;
    }



    /**
     * Timestamps pass through unconverted in both directions, so the PKTimestamp returned is the
     * object Problem hands back and is not copied in this class.
     */
    public PKTimestamp getCreationDate
        ()
        throws PelteRoException
    {
        PKTimestamp result = problem.getCreationDate
            ();
        return result;
    }



    public  String getDescription
        ()
        throws PelteRoException
    {
        String result = problem.getDescription
            ();
        return result;
    }



    /**
     * Plain numeric ids and flags are returned as Problem stores them, with no access check or
     * conversion.
     */
    public long getNomenclatureId
        ()
        throws PelteRoException
    {
        long result = problem.getNomenclatureId
            ();
        return result;
    }



    public boolean getHidden
        ()
        throws PelteRoException
    {
        boolean result = problem.getHidden
            ();
        return result;
    }



    public PkReferenceDataValue getLifeCycleStatus
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getLifeCycleStatus
                (), asession, policy);
        return result;
    }



    /**
     * Modified-by and modified-date are plain fields here. Nothing in this wrapper stamps them on
     * writes, so callers set them with setModifiedBy and setModifiedDate.
     */
    public long getModifiedBy
        ()
        throws PelteRoException
    {
        long result = problem.getModifiedBy
            ();
        return result;
    }



    public PKTimestamp getModifiedDate
        ()
        throws PelteRoException
    {
        PKTimestamp result = problem.getModifiedDate
            ();
        return result;
    }



    public PKTimestamp getOnsetDate
        ()
        throws PelteRoException
    {
        PKTimestamp result = problem.getOnsetDate
            ();
        return result;
    }



    public long getPatientId
        ()
        throws PelteRoException
    {
        // The patient id is settable through setPatientId behind a write check, but it is read
        // here with none.
        long result = problem.getPatientId
            ();
        return result;
    }



    public PkReferenceDataValue getPersistenceStatus
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getPersistenceStatus
                (), asession, policy);
        return result;
    }



    public boolean getPrivate
        ()
        throws PelteRoException
    {
        boolean result = problem.getPrivate
            ();
        return result;
    }



    /**
     * Relationships come back as a converted collection in the same way as getCommentList. To
     * change them, use addProblemRelationship, setProblemRelationship or
     * setProblemRelationshipList.
     */
    public Collection getProblemRelationshipList
        ()
        throws PelteRoException
    {
        Collection result = UtilBase.toPkCollection
            (problem.getProblemRelationshipList
                (), asession, policy);
        return result;
    }



    public PkReferenceDataValue getRankingStatus
        ()
        throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue
            (problem.getRankingStatus
                (), asession, policy);
        return result;
    }



    public PKTimestamp getResolveDate
        ()
        throws PelteRoException
    {
        PKTimestamp result = problem.getResolveDate
            ();
        return result;
    }



    public long getSortOrder
        ()
        throws PelteRoException
    {
        long result = problem.getSortOrder
            ();
        return result;
    }



    public boolean getStayPrivate
        ()
        throws PelteRoException
    {
        // Read independently of getPrivate. This class does not combine the two flags, so any rule
        // between them is left to Problem.
        boolean result = problem.getStayPrivate
            ();
        return result;
    }



    public boolean getViewed
        ()
        throws PelteRoException
    {
        boolean result = problem.getViewed
            ();
        return result;
    }



    public  String getViewedVersion
        ()
        throws PelteRoException
    {
        String result = problem.getViewedVersion
            ();
        return result;
    }



    /**
     * Returned as Problem gives it. The array is not copied in this class.
     */
    public long[] getOtherRelationshipsUserIds
        ()
        throws PelteRoException
    {
        long[] result = problem.getOtherRelationshipsUserIds
            ();
        return result;
    }



    public long[] getOtherUserRelationshipsTypeIds
        ()
        throws PelteRoException
    {
        // Like getOtherRelationshipsUserIds, the array is handed over without a copy in this
        // class.
        long[] result = problem.getOtherUserRelationshipsTypeIds
            ();
        return result;
    }



    public void setOtherRelationshipsUserIds
        (
        long[] otherId
        )
        throws PelteRoException
    {
        // The check precedes the store, so a denied write leaves the previous array in place. The
        // array is passed on without being copied here, so later writes into the caller's array
        // can still reach Problem unless Problem copies it.
        checkWriteAccess();
        problem.setOtherRelationshipsUserIds
            (otherId);
    }



    public void setOtherUserRelationshipsTypeIds
        (
        long[] relTypeId
        )
        throws PelteRoException
    {
        // The two parallel arrays are set by separate calls with separate checks, and nothing here
        // keeps their lengths equal.
        checkWriteAccess();
        problem.setOtherUserRelationshipsTypeIds
            (relTypeId);
    }



    /**
     * The user is converted with UtilBase.toUser, while isUserRelationship uses
     * DefPkUtil.fromPkUser for the same kind of argument.
     */
    public void generateOtherUserRels
        (
        PkUser currentUser
        )
        throws PelteRoException
    {
        // Converts the Pk user to a datamodel User before Problem.generateOtherUserRels receives
        // it.
        User user = UtilBase.toUser
		(currentUser);
        problem.generateOtherUserRels
            (user);
    }



    public void setCancelReason
        (
        PkReferenceDataValue newCancelReason
        )
        throws PelteRoException
    {
        // Access is checked before the argument is converted, so in the single-value setters a
        // conversion failure can occur only once writing has been allowed. The list setters below
        // run in the opposite order.
        checkWriteAccess();
        problem.setCancelReason
            (DefPkUtil.fromPkReferenceDataValue
                (newCancelReason));
    }



    public void setCertaintyStatus
        (
        PkReferenceDataValue newCertaintyStatus
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setCertaintyStatus
            (DefPkUtil.fromPkReferenceDataValue
                (newCertaintyStatus));
    }



    public void setClassification
        (
        PkReferenceDataValue newClassification
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setClassification
            (DefPkUtil.fromPkReferenceDataValue
                (newClassification));
    }



    public void setComment
        (
        PkComment newComment
        )
        throws PelteRoException
    {
        // The argument goes through DefPkUtil.fromPkComment, whereas getComment returns plain
        // text, so a value that was read cannot be passed straight back in.
        checkWriteAccess();
        problem.setComment
            (DefPkUtil.fromPkComment
                (newComment));
    }



    /**
     * The collection is converted before the access check. A conversion error is thrown even when
     * writing would be denied, and either failure leaves the current list in place.
     */
    public void setCommentList
        (
        Collection newComments
        )
        throws PelteRoException
    {

        // Example: if newComments holds an element that cannot be converted and write access would
        // also be denied, the caller sees the conversion error, not the access error.
        CommentList comments = DefPkUtil.toCommentList
            (newComments);
        // The check comes after conversion and before the list is replaced, so a denied write
        // never reaches the problem.
        checkWriteAccess();
        problem.setCommentList
            (comments);
    }



    public void setConfirmationStatus
        (
        PkReferenceDataValue newConfirmationStatus
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setConfirmationStatus
            (DefPkUtil.fromPkReferenceDataValue
                (newConfirmationStatus));
    }



    public void setCourse
        (
        PkReferenceDataValue newCourse
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setCourse
            (DefPkUtil.fromPkReferenceDataValue
                (newCourse));
    }



    public void setCreationDate
        (
        PKTimestamp newCreationDate
        )
        throws PelteRoException
    {
        // Creation date is writable like any other field. This wrapper does not guard it against
        // being changed after the problem exists.
        checkWriteAccess();
        problem.setCreationDate
            (newCreationDate);
    }



    public void setDescription
        (
        String newDescription
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setDescription
            (newDescription);
    }



    public void setHidden
        (
        boolean newHidden
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setHidden
            (newHidden);
    }



    public void setLifeCycleStatus
        (
        PkReferenceDataValue newLifeCycleStatus
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setLifeCycleStatus
            (DefPkUtil.fromPkReferenceDataValue
                (newLifeCycleStatus));
    }



    public void setModifiedBy
        (
        long newModifiedBy
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setModifiedBy
            (newModifiedBy);
    }



    public void setModifiedDate
        (
        PKTimestamp newModifiedDate
        )
        throws PelteRoException
    {
        // Set independently of setModifiedBy, so a caller recording an edit makes both calls, each
        // with its own access check.
        checkWriteAccess();
        problem.setModifiedDate
            (newModifiedDate);
    }



    public void setNomenclatureId
        (
        long newNomenclatureId
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setNomenclatureId
            (newNomenclatureId);
    }



    public void setOnsetDate
        (
        PKTimestamp newOnsetDate
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setOnsetDate
            (newOnsetDate);
    }



    public void setPatientId
        (
        long newPatientId
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setPatientId
            (newPatientId);
    }



    public void setPersistenceStatus
        (
        PkReferenceDataValue newPersistenceStatus
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setPersistenceStatus
            (DefPkUtil.fromPkReferenceDataValue
                (newPersistenceStatus));
    }



    public void setPrivate
        (
        boolean newPrivate
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setPrivate
            (newPrivate);
    }



    /**
     * Sets a single relationship. addProblemRelationship and setProblemRelationshipList are the
     * separate entry points for appending and for replacing the whole list.
     */
    public void setProblemRelationship
        (
        PkProblemRelationship relationship
        )
        throws PelteRoException
    {
        // Checked before conversion, unlike setProblemRelationshipList, so a relationship that
        // fails to convert is reported only when writing is allowed.
        checkWriteAccess();
        problem.setProblemRelationship
            ( DefPkUtil.fromPkProblemRelationship
                (relationship));
    }



    public void addProblemRelationship
        (
        PkProblemRelationship relationship
        )
        throws PelteRoException
    {
        checkWriteAccess();
        // Appends through Problem.addProblemRelationship. The same relationship added twice
        // reaches Problem twice, because nothing here looks for duplicates.
        problem.addProblemRelationship
            ( DefPkUtil.fromPkProblemRelationship
                (relationship));
    }



    /**
     * As with setCommentList, the conversion runs first and may throw before any access check.
     */
    public void setProblemRelationshipList
        (
        Collection reltns
        )
        throws PelteRoException
    {

        // Example: if reltns holds one valid item and one unconvertible item, the conversion
        // throws and checkWriteAccess is never called, so the existing relationship list stays as
        // it was.
        ProblemRelationshipList relationships = DefPkUtil.toProblemRelationshipList
            (reltns);
        checkWriteAccess();
        problem.setProblemRelationshipList
            (relationships);
    }



    public void setRankingStatus
        (
        PkReferenceDataValue newRankingStatus
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setRankingStatus
            (DefPkUtil.fromPkReferenceDataValue
                (newRankingStatus));
    }



    public void setResolveDate
        (
        PKTimestamp newResolveDate
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setResolveDate
            (newResolveDate);
    }



    public void setSortOrder
        (
        long newSortOrder
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setSortOrder
            (newSortOrder);
    }



    public void setStayPrivate
        (
        boolean newStayPrivate
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setStayPrivate
            (newStayPrivate);
    }



    public void setViewed
        (
        boolean newViewed
        )
        throws PelteRoException
    {
        // The viewed flag and the viewed version are written by separate calls, each behind its
        // own check, so one can change while the other is denied.
        checkWriteAccess();
        problem.setViewed
            (newViewed);
    }



    public void setViewedVersion
        (
        String newViewedVersion
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setViewedVersion
            (newViewedVersion);
    }



    /**
     * Kept apart from setNomenclatureId. Changing one does not touch the other here.
     */
    public void setExternalNomenclatureId
        (
        long externalid
        )
        throws PelteRoException
    {
        checkWriteAccess();
        problem.setExternalNomenclatureId
            (externalid);
    }



    public long getExternalNomenclatureId
        ()
        throws PelteRoException
    {
        long result = problem.getExternalNomenclatureId
            ();
        return result;
    }



    public boolean isPublic
        ()
        throws PelteRoException
    {
        // Read straight from Problem with no access check, like the other queries.
        boolean result = problem.isPublic
            ();
        return result;
    }



    /**
     * The PkUser is converted with DefPkUtil.fromPkUser before Problem compares it against its
     * relationships.
     */
    public boolean isUserRelationship
        (
        PkUser prsnl
        )
        throws PelteRoException
    {
        // The conversion and the comparison run without any access check, so callers who cannot
        // write may still use this.
        boolean result = problem.isUserRelationship
            (DefPkUtil.fromPkUser
                (prsnl));
        return result;
    }


    /**
     * Set once by the constructor and shared with ObjectBase through getPKSyncObject, so sync
     * handling and the accessors here always act on the same object.
     */
    final Problem problem;

}
