/*
 * Holds one patient problem record: reference-data status values, a nomenclature entry, dates,
 * comments and a list of personnel relationships, on top of the PKSyncObject sync fields. The *Id
 * getters turn an invalid reference id into 0, and the *Id setters drop an invalid id without
 * error. The HH setters take long times, ignore values of zero or below, and convert the rest with
 * PKTimestamp.newInstanceFromHHTime. The HH id accessors translate ids through
 * ReferenceDataSetManager and keep the input when no mapping exists. shallowCopy shares every
 * object field, while clone copies the relationships. keepPKPersonnelRelationships and
 * isUserRelationship build on clone to keep only one person's relationships.
 */
package com.peltero.datamodel;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A PelteRo problem can log a patient's condition.
 */
public class Problem extends PKSyncObject implements Cloneable, AssociatedPersonnel {
	/**
	 * Consecutive codes 0 to 3 naming groups of problem properties and the add action.
	 */
	public static final int ProblemBasicProperties = 0;
	public static final int ProblemRelationshipProperties = 1;
	public static final int ProblemCommentProperties = 2;
	public static final int AddProblem = 3;
	
	/**
	 * Filter codes run from 1 to 5, so 0 is not a valid filter.
	 */
	public static final int FILTER_PRIVATE = 1;
	public static final int FILTER_PUBLIC = 2;
	public static final int FILTER_OUTOFSYNC = 3;
	public static final int FILTER_PRIVATE_OUTOFSYNC = 4;
	public static final int FILTER_PUBLIC_OUTOFSYNC = 5;
	
	/**
	 * Values stored in OutOfSync and tested by the is*OutOfSync predicates; isOutOfSync treats any
	 * value other than 0 as out of sync, including values other than 1 and 2.
	 */
	public static final int NOT_OUTOFSYNC = 0;
	 public static final int HH_OUTOFSYNC= 1;
	 public static final int SERVER_OUTOFSYNC= 2;
	
	public static final String MEANING_COURSE_STABLE = "Stable"; 
	public static final String MEANING_CONFIRMATION_CONFIRMED = "Confirmed";
	public static final String MEANING_LIFE_CYCLE_ACTIVE = "Active";

	/**
	 * Zero means unset: setPatientId refuses 0 and getPatientId throws while the field is still 0.
	 */
	private long PatientId;
	/**
	 * Each ReferenceDataValue starts as its own instance because the *Id getters and setters call
	 * getId and setId on these fields directly, so the fields must stay non-null.
	 */
	private ReferenceDataValue LifeCycleStatus = new ReferenceDataValue();
	private ReferenceDataValue Course = new ReferenceDataValue();
	private ReferenceDataValue ConfirmationStatus = new ReferenceDataValue();
	private ReferenceDataValue PersistenceStatus = new ReferenceDataValue();
	private ReferenceDataValue RankingStatus = new ReferenceDataValue();
	private ReferenceDataValue CertaintyStatus = new ReferenceDataValue();
	private boolean Hidden;
	private boolean Private;
	private PKTimestamp ResolveDate;
	private PKTimestamp CreationDate;
	private PKTimestamp ModifiedDate;
	private long ModifiedBy;
	private ReferenceDataValue Classification = new ReferenceDataValue();
	private boolean Viewed;
	private long SortOrder;
	/**
	 * OtherUserIds and RelTypeIdForOtherUsers are parallel arrays filled by generateOtherUserRels,
	 * where index i of each comes from the same relationship; they stay null until generated, and
	 * clone resets them to null.
	 */
	private long[] OtherUserIds;
	private long[] RelTypeIdForOtherUsers;
	private ReferenceDataValue CancelReason = new ReferenceDataValue();
	private CommentList Comments = new CommentList();
	private DiagnosisNomenclature nomen = new DiagnosisNomenclature();
	private PKTimestamp OnsetDate;
	/**
	 * One of NOT_OUTOFSYNC, HH_OUTOFSYNC or SERVER_OUTOFSYNC.
	 */
	private long OutOfSync;
	private ProblemRelationshipList ProblemReltns = new ProblemRelationshipList();
	private boolean StayPrivate = true;
	/**
	 * Sync key of the version last viewed; calculateStatus compares it with the current sync key.
	 */
	private String ViewedVersion;
	/**
	 * Set when setHHComment clears all comments, so that setHHCommentDate does not recreate a
	 * comment afterwards; no method here sets it back to false.
	 */
	private boolean emptyComment = false;
	
	
	/**
	 * Only public problems are updated; private ones keep their Viewed and changed flags. A
	 * matching ViewedVersion gives viewed and unchanged, a different one gives not viewed and
	 * changed, and a null or empty one gives not viewed and unchanged. For example, with sync key
	 * "A" and ViewedVersion "B" the problem becomes unviewed and changed.
	 */
	public void calculateStatus(){
		if(!this.Private){
			if(this.ViewedVersion != null && this.ViewedVersion.length() != 0){
				if(this.getSyncKey().equals(this.ViewedVersion)){
					this.Viewed = true;
					this.setChanged(false);
					
				}else{
					this.Viewed = false;
					this.setChanged(true);
				}
			}else{
				this.Viewed = false;
				this.setChanged(false);
			}
			
		}
	}
	
	/**
	 * Default Constructor
	 */
	public Problem() {
	}

	public ReferenceDataValue getCancelReason() {
		return this.CancelReason;
	}

	/**
	 * getId throws PelteRoInvalidIdException for an invalid id, and this maps that to 0. Every *Id
	 * getter below works the same way, so 0 means no valid reference value.
	 */
	public long getCancelReasonId() {
		long i = 0;
		try {
			i = CancelReason.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;

	}

	public ReferenceDataValue getCertaintyStatus() {
		return this.CertaintyStatus;
	}

	public long getCertaintyStatusId() {
		long i = 0;
		try {
			i = CertaintyStatus.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	public ReferenceDataValue getClassification() {
		return this.Classification;
	}

	public long getClassificationId() {
		long i = 0;
		try {
			i = Classification.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	/**
	 * Each comment adds its text, a newline, "Originator Id: ", the personnel id and another
	 * newline. An invalid personnel id prints as 0, and an empty list gives "". For example,
	 * comment "a" by 7 followed by "b" with no valid id gives "a\nOriginator Id: 7\nb\nOriginator
	 * Id: 0\n".
	 */
	public String getComment() {
		String comment = "";
		for (Iterator iter = Comments.iterator(); iter.hasNext();) {
			Comment com1 = (Comment) iter.next();
			long prsnlid = 0;
			try {
				prsnlid = com1.getPersonnelId();
			} catch (PelteRoInvalidIdException e) {
				prsnlid = 0;
			}

			comment += com1.getText() + "\n" + "Originator Id: " + prsnlid
					+ "\n";
		}
		return comment;
	}

	public CommentList getCommentList() {
		return Comments;
	}

	public ReferenceDataValue getConfirmationStatus() {
		return this.ConfirmationStatus;
	}

	public long getConfirmationStatusId() {
		long i = 0;
		try {
			i = ConfirmationStatus.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	public ReferenceDataValue getCourse() {
		return this.Course;
	}

	public long getCourseId() {
		long i = 0;
		try {
			i = Course.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	public PKTimestamp getCreationDate() {
		return this.CreationDate;
	}

	public String getDescription() {
		return nomen.getDescription();
	}

	public boolean getHidden() {
		return this.Hidden;
	}

	public ReferenceDataValue getLifeCycleStatus() {
		return this.LifeCycleStatus;
	}

	public long getLifeCycleStatusId() {
		long i = 0;
		try {
			i = LifeCycleStatus.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	public long getModifiedBy() {
		return this.ModifiedBy;
	}

	public PKTimestamp getModifiedDate() {
		return this.ModifiedDate;
	}

	/**
	 * True when getNomenclatureId gives 0, meaning no coded nomenclature is set and the problem
	 * relies on its description text.
	 */
	public boolean isFreeText() {
		return getNomenclatureId() == 0;
	}

	public long getNomenclatureId() {
		return nomen.getIdNoException();
	}

	public PKTimestamp getOnsetDate() {
		return this.OnsetDate;
	}

	public long getOutOfSync() {
		return this.OutOfSync;
	}

	/**
	 * The exception message embeds this object through toString, which reads PatientId directly,
	 * so building the message does not call this method again.
	 */
	public long getPatientId() throws PelteRoException {
		if (PatientId == 0) {
			throw new PelteRoInvalidIdException(
					"Problem.getPatientId: Problem #" + this
							+ " has an invalid patient id.");
		}
		return PatientId;
	}

	public ReferenceDataValue getPersistenceStatus() {
		return this.PersistenceStatus;
	}

	public long getPersistenceStatusId() {
		long i = 0;
		try {
			i = PersistenceStatus.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	public boolean getPrivate() {
		return Private;
	}

	public ProblemRelationshipList getProblemRelationshipList() {
		return ProblemReltns;
	}

	public ArrayList getProblemRelationships() {
		return ProblemReltns.toArrayList();
	}

	public long[] getProblemRelationshipIds() throws PelteRoException {
		return ProblemReltns.toLongArray();
	}

	public ReferenceDataValue getRankingStatus() {
		return this.RankingStatus;
	}

	public long getRankingStatusId() {
		long i = 0;
		try {
			i = RankingStatus.getId();
		} catch (PelteRoInvalidIdException e) {
			i = 0;
		}
		return i;
	}

	public PKTimestamp getResolveDate() {
		return this.ResolveDate;
	}

	public long getSortOrder() {
		return SortOrder;
	}

	public boolean getStayPrivate() {
		return StayPrivate;
	}

	public boolean getViewed() {
		return Viewed;
	}

	public String getViewedVersion() {
		return ViewedVersion;
	}

	/**
	 * Returns the stored array itself, so callers share it with this object and with any
	 * shallowCopy.
	 */
	public long[] getOtherRelationshipsUserIds() {
		return OtherUserIds;
	}

	public long[] getOtherUserRelationshipsTypeIds() {
		return RelTypeIdForOtherUsers;
	}

	public void setOtherRelationshipsUserIds(long[] otherId) {
		OtherUserIds = otherId;
	}

	public void setOtherUserRelationshipsTypeIds(long[] relTypeId) {
		RelTypeIdForOtherUsers = relTypeId;
	}

	/**
	 * Generates a list of other user relationship Ids and Types.
	 * 
	 * @param currentUser
	 *            <b>in</b> current user object
	 * @throws PelteRoException
	 */
	public void generateOtherUserRels(User currentUser)
			throws PelteRoException {
		// set user relationships
		ProblemRelationshipList proRelList = this.getProblemRelationshipList();
		// Returning here keeps any previously generated arrays unchanged.
		if (proRelList == null)
			return;
		// First pass keeps only the relationships whose personnel id differs from the current
		// user's id. currentUser is dereferenced once per relationship, so it may be null only
		// when the list is empty.
		ProblemRelationshipList listForOtherRel = new ProblemRelationshipList();
		Iterator iter = proRelList.iterator();
		ProblemRelationship pr = null;
		while (iter.hasNext()) {
			pr = (ProblemRelationship) iter.next();
			if (pr.getPersonnelId() != currentUser.getId())
				listForOtherRel.add(pr);
		}

		// Both arrays are sized from the filtered list, so when every relationship belongs to the
		// current user they become empty rather than null. For example, relationships (personnel
		// 5, type 10) and (9, 11) with current user 5 give OtherUserIds [9] and
		// RelTypeIdForOtherUsers [11].
		OtherUserIds = new long[listForOtherRel.size()];
		RelTypeIdForOtherUsers = new long[listForOtherRel.size()];
		Iterator iter1 = listForOtherRel.iterator();
		// The index and the second iterator advance together over the filtered list, keeping the
		// two arrays aligned.
		for (int i = 0; i < listForOtherRel.size(); i++) {
			pr = (ProblemRelationship) iter1.next();
			OtherUserIds[i] = pr.getPersonnelId();
			RelTypeIdForOtherUsers[i] = pr.getHHTypeId();
		}

	}

	/**
	 * This method sets the value of property CancelReason.
	 */
	public void setCancelReason(ReferenceDataValue newCancelReason) {
		CancelReason = newCancelReason;
	}

	/**
	 * This method sets the id of property CancelReason.
	 */
	public void setCancelReasonId(long newCancelReasonId) {
		// An id rejected by setId is silently dropped; every *Id setter below follows this
		// pattern, so callers get no signal that the value was not applied.
		try {
			CancelReason.setId(newCancelReasonId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	/**
	 * This method sets the value of property CertaintyStatus.
	 * 
	 * @param newCertaintyStatus
	 *            <b>in</b> CertaintyStatus
	 */
	public void setCertaintyStatus(ReferenceDataValue newCertaintyStatus) {
		CertaintyStatus = newCertaintyStatus;
	}

	public void setCertaintyStatusId(long newCertaintyStatusId) {
		try {
			CertaintyStatus.setId(newCertaintyStatusId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	public void setClassification(ReferenceDataValue newClassification) {
		Classification = newClassification;
	}

	public void setClassificationId(long newClassificationId) {

		try {
			Classification.setId(newClassificationId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	/**
	 * Appends to the list; earlier comments are kept.
	 */
	public void setComment(Comment newComment) throws PelteRoException {
		Comments.add(newComment);
	}

	/** Special case for HH comment; if empty, removes all comments */
	public void setHHComment(String hhComment)
			throws PelteRoIllegalArgumentException {
		// Null or empty text removes every comment and sets emptyComment, which stops
		// setHHCommentDate from recreating one.
		if (hhComment == null || hhComment.length() == 0) {
			Comments.removeAll();
			emptyComment = true;
			return;
		}

		Comment comment = null;

		// Exactly one existing comment is overwritten in place. With zero comments, or with two or
		// more, a new comment is appended, so two existing comments become three.
		if (Comments.size() == 1) {
			comment = Comments.getCommentByIndex(0);
		} else {
			comment = new Comment();
			Comments.addFast(comment);
		}

		// The creation time is reset to now on every text update.
		comment.setCreatedDateTime(PKTimestamp.newInstance());
		comment.setText(hhComment);
	}

	public String getHHComment() {
		return null;
	}

	public PKTimestamp getHHCommentDate() {
		return null;
	}

	public void setHHCommentDateHack(long hhCommentModDate)
			throws PelteRoIllegalArgumentException {
		// Times of zero or below are ignored, leaving any existing comment date untouched.
		if (hhCommentModDate <= 0)
			return;
		PKTimestamp cal = PKTimestamp.newInstanceFromHHTime(hhCommentModDate);
		setHHCommentDate(cal);
	}

	/** Sets the creation date of the HH comment, creating it if needed. */
	public void setHHCommentDate(PKTimestamp date)
			throws PelteRoIllegalArgumentException {
		Comment comment;

		// comment exist, just set it
		if (Comments.size() == 1) {
			comment = Comments.getCommentByIndex(0);
		} else if (date.isUnknown()) {
			return;
			// Don't recreate the comment.
		} else if (emptyComment)
			return;
		// comment does not exist, create it
		else {
			comment = new Comment();
			Comments.addFast(comment);
		}

		comment.setCreatedDateTime(date);

	}

	public void setCommentList(CommentList newComments) {
		Comments = newComments;
	}

	/**
	 * This method sets the value of property ConfirmationStatus.
	 */
	public void setConfirmationStatus(ReferenceDataValue newConfirmationStatus) {
		ConfirmationStatus = newConfirmationStatus;
	}

	public void setConfirmationStatusId(long newConfirmationStatusId) {

		try {
			ConfirmationStatus.setId(newConfirmationStatusId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	/**
	 * This method sets the value of property Course.
	 */
	public void setCourse(ReferenceDataValue newCourse) {
		Course = newCourse;
	}

	public void setCourseId(long newCourseId) {

		try {
			Course.setId(newCourseId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	public void setCreationDate(PKTimestamp newCreationDate) {
		CreationDate = newCreationDate;
	}

	/**
	 * This method sets the description of the nomenclature.
	 */
	public void setDescription(String newDescription)
			throws PelteRoException {
		nomen.setDescription(newDescription);
	}

	public void setHHCreationDate(long hhdate) {
		// As with the other HH date setters, values of zero or below leave the field as it was, so
		// they cannot clear a date.
		if (hhdate <= 0)
			return;
		CreationDate = PKTimestamp.newInstanceFromHHTime(hhdate);
	}

	public void setHHModifiedDate(long hhdate) {
		if (hhdate <= 0)
			return;
		ModifiedDate = PKTimestamp.newInstanceFromHHTime(hhdate);
	}

	public void setHHOnsetDate(long hhOnSetDate) {
		if (hhOnSetDate <= 0)
			return;
		OnsetDate = PKTimestamp.newInstanceFromHHTime(hhOnSetDate);
	}

	public void setHHResolveDate(long hhResolveDate) {
		if (hhResolveDate <= 0)
			return;
		ResolveDate = PKTimestamp.newInstanceFromHHTime(hhResolveDate);
	}

	/**
	 * This method sets the value of property Hidden.
	 */
	public void setHidden(boolean newHidden) {
		Hidden = newHidden;
	}

	public void setLifeCycleStatus(ReferenceDataValue newLifeCycleStatus) {
		LifeCycleStatus = newLifeCycleStatus;
	}

	public void setLifeCycleStatusId(long newLifeCycleStatusId) {
		try {
			LifeCycleStatus.setId(newLifeCycleStatusId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	public void setModifiedBy(long newModifiedBy) {
		ModifiedBy = newModifiedBy;
	}

	/**
	 * This method sets the value of property Problem$ModifiedDate.
	 */
	public void setModifiedDate(PKTimestamp newModifiedDate) {
		ModifiedDate = newModifiedDate;
	}

	public void setNomenclatureId(long newNomenclatureId) {
		// Uses the no-exception setter, so an invalid id is handled inside the nomenclature rather
		// than thrown.
		nomen.setIdNoException(newNomenclatureId);
		
	}

	public void setOnsetDate(PKTimestamp newOnsetDate) {
		OnsetDate = newOnsetDate;
	}

	/**
	 * This method sets the value of property OutOfSync.
	 */
	public void setOutOfSync(long newOutOfSync) {
		OutOfSync = newOutOfSync;
	}

	public void setPatientId(long newPatientId) throws PelteRoException {
		// Only zero is rejected; negative ids are accepted.
		if (newPatientId == 0) {
			throw new PelteRoIllegalArgumentException(
					"Problem.setPatientId: cannot set PatientId to zero.");
		}

		PatientId = newPatientId;
	}

	public void setPersistenceStatus(ReferenceDataValue newPersistenceStatus) {
		PersistenceStatus = newPersistenceStatus;
	}

	public void setPersistenceStatusId(long newPersistenceStatusId) {
		try {
			PersistenceStatus.setId(newPersistenceStatusId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	public void setPrivate(boolean newPrivate) {
		Private = newPrivate;
	}

	public void setProblemRelationship(ProblemRelationship Relationship)
			throws PelteRoException {
		// Adds to the existing list rather than replacing it; null is refused so that iterations
		// over the list never meet a null entry.
		if (Relationship == null) {
			throw new PelteRoIllegalArgumentException(
					"Problem.setProblemRelationship: ProblemRelationship cannot be null");
		}

		ProblemReltns.addFast(Relationship);
	}

	public void addProblemRelationship(ProblemRelationship relationship)
			throws PelteRoException {
		setProblemRelationship(relationship);
	}

	/**
	 * Stores the caller's list object itself, so later changes through either reference affect
	 * this problem.
	 */
	public void setProblemRelationshipList(ProblemRelationshipList reltns)
			throws PelteRoIllegalArgumentException {
		if (reltns == null) {
			throw new PelteRoIllegalArgumentException(
					"Problem.setProblemRelationshipList: ProblemRelationshipList cannot be null");
		}

		ProblemReltns = reltns;
	}

	public void setRankingStatus(ReferenceDataValue newRankingStatus) {
		RankingStatus = newRankingStatus;
	}

	public void setRankingStatusId(long newRankingStatusId) {
		try {
			RankingStatus.setId(newRankingStatusId);
		} catch (PelteRoInvalidIdException e) {
			// return without doing anything for consistency with others
			return;
		}
	}

	/**
	 * This method sets the value of property ResolveDate.
	 */
	public void setResolveDate(PKTimestamp newResolveDate) {
		ResolveDate = newResolveDate;
	}

	/**
	 * Not used by Problem; always returns null.
	 */
	public long[] getOutOfSyncNewRelationships() {
		return null;
	}

	/**
	 * Not used by Problem; the value is ignored.
	 */
	public void setOutOfSyncNewRelationships(long[] ignore) {
	}

	/**
	 * This method sets the value of property Problem$SortOrder.
	 */
	public void setSortOrder(long newSortOrder) {
		SortOrder = newSortOrder;
	}

	/**
	 * This method sets the value of property StayPrivate.
	 */
	public void setStayPrivate(boolean newStayPrivate) {
		StayPrivate = newStayPrivate;
	}

	/**
	 * This method sets the value of property Viewed.
	 */
	public void setViewed(boolean newViewed) {
		Viewed = newViewed;
	}

	/**
	 * This method sets the value of property ViewedVersion.
	 */
	public void setViewedVersion(String newViewedVersion) {
		ViewedVersion = newViewedVersion;
	}

	/**
	 * Method getAssociatedPersonnel.
	 * 
	 * @return PersonnelList
	 */
	public PersonnelList getAssociatedPersonnel() throws PelteRoException {
		// Makes one add call per relationship, in list order, with that relationship's personnel.
		PersonnelList personnelList = new PersonnelList();
		ProblemRelationshipList reltns = this.getProblemRelationshipList();

		for (Iterator iter = reltns.iterator(); iter.hasNext();) {
			ProblemRelationship reltn = (ProblemRelationship) iter.next();
			personnelList.add(reltn.getPersonnel());
		}

		return personnelList;
	}

	/**
	 * SideEffects: Fields that are objects are not deep copied.
	 */
	public Problem shallowCopy() throws PelteRoException {
		// The copy references the same comment list, relationship list, nomenclature, reference
		// values, timestamps and arrays, so changes to any of them through the copy show up in
		// this problem too.
		Problem newProblem = new Problem();

		newProblem.setCancelReason(CancelReason);
		newProblem.setCertaintyStatus(CertaintyStatus);
		newProblem.Classification = Classification;
		newProblem.Comments = Comments;
		newProblem.ConfirmationStatus = ConfirmationStatus;
		newProblem.Course = Course;
		newProblem.CreationDate = CreationDate;
		newProblem.Hidden = Hidden;
		newProblem.LifeCycleStatus = LifeCycleStatus;
		newProblem.ModifiedBy = ModifiedBy;
		newProblem.ModifiedDate = ModifiedDate;
		newProblem.nomen = nomen;
		newProblem.OnsetDate = OnsetDate;
		newProblem.OtherUserIds = OtherUserIds;
		newProblem.OutOfSync = OutOfSync;
		newProblem.PatientId = PatientId;
		newProblem.PersistenceStatus = PersistenceStatus;
		newProblem.Private = Private;
		newProblem.ProblemReltns = ProblemReltns;
		newProblem.RankingStatus = RankingStatus;
		newProblem.RelTypeIdForOtherUsers = RelTypeIdForOtherUsers;
		newProblem.ResolveDate = ResolveDate;
		newProblem.SortOrder = SortOrder;
		newProblem.StayPrivate = StayPrivate;
		newProblem.Viewed = Viewed;
		newProblem.ViewedVersion = ViewedVersion;

		// Only changed, deleted, sync id, sync user id and sync key are carried over here; the
		// other sync fields that copySyncProperties handles stay at the new object's defaults, and
		// emptyComment is not copied.
		newProblem.setChanged(getChanged());
		newProblem.setDeleted(getDeleted());
		newProblem.setSyncId(getSyncId());
		newProblem.setSyncUserId(getSyncUserId());
		newProblem.setExternalNomenclatureId(this.getExternalNomenclatureId());
		newProblem.setSyncKey(getSyncKey());
		return newProblem;
	}

	/**
	 * This method copies the sync properties from one object into another.
	 */
	public static void copySyncProperties(PKSyncObject from, PKSyncObject to)
			throws PelteRoException {
		// Copies nine sync properties field by field; neither argument may be null.
		to.setSyncCreatedTime(from.getSyncCreatedTime());
		to.setSyncId(from.getSyncId());
		to.setSyncKey(from.getSyncKey());
		to.setSyncModifiedTime(from.getSyncModifiedTime());
		to.setSyncParentId(from.getSyncParentId());
		to.setSyncRepositoryId(from.getSyncRepositoryId());
		to.setSyncRootId(from.getSyncRootId());
		to.setSyncUserId(from.getSyncUserId());
		to.setSyncVersion(from.getSyncVersion());
	}

	/**
	 * This method returns a comparison String suitable for comparing two
	 * Problem objects.
	 */
	public String compareDataString() throws PelteRoException {
		// Reference values and the nomenclature contribute their sync ids rather than their full
		// text, and comments contribute only their count. Creation and modified dates, ModifiedBy,
		// Private, StayPrivate and ViewedVersion are left out, so problems that differ only in
		// those give equal strings.
		StringBuffer dataString = new StringBuffer();

		dataString.append("Problem with: SyncUserId: ");
		dataString.append(getSyncUserId());
		dataString.append(" Nomenclature: ");
		dataString.append(nomen.getSyncIdNoException());
		dataString.append(" ");
		dataString.append(nomen.getDescription());
		dataString.append(" PatientId: ");
		dataString.append(PatientId);
		dataString.append(" LifeCycleStatus: ");
		dataString.append(LifeCycleStatus.getSyncIdNoException());
		dataString.append(" Course: ");
		dataString.append(Course.getSyncIdNoException());
		dataString.append(" ConfirmationStatus: ");
		dataString.append(ConfirmationStatus.getSyncIdNoException());
		dataString.append(" PersistenceStatus: ");
		dataString.append(PersistenceStatus.getSyncIdNoException());
		dataString.append(" RankingStatus: ");
		dataString.append(RankingStatus.getSyncIdNoException());
		dataString.append(" CertaintyStatus: ");
		dataString.append(CertaintyStatus.getSyncIdNoException());
		dataString.append(" Hidden: ");
		dataString.append(Hidden);
		dataString.append(" ResolveDate: ");
		dataString.append(ResolveDate);
		dataString.append(" Classification: ");
		dataString.append(Classification.getSyncIdNoException());
		dataString.append(" Comments: ");
		dataString.append(Comments.size());
		dataString.append(" Viewed: ");
		dataString.append(Viewed);
		dataString.append(" SortOrder: ");
		dataString.append(SortOrder);
		dataString.append(" OnsetDate: ");
		dataString.append(OnsetDate);
		dataString.append(" OutOfSync: ");
		dataString.append(OutOfSync);

		return dataString.toString();
	}

	public String toString() {
		StringBuffer dataString = new StringBuffer();

		dataString.append("Problem with: ");
		// Starts with the superclass text, then prints each reference value and the comment list
		// through their own toString, so the output is longer than compareDataString.
		dataString.append(super.toString());
		dataString.append(" Nomenclature ");
		dataString.append(nomen);
		dataString.append(" PatientId ");
		dataString.append(PatientId);
		dataString.append(" LifeCycleStatus ");
		dataString.append(LifeCycleStatus);
		dataString.append(" Course ");
		dataString.append(Course);
		dataString.append(" ConfirmationStatus ");
		dataString.append(ConfirmationStatus);
		dataString.append(" PersistenceStatus ");
		dataString.append(PersistenceStatus);
		dataString.append(" RankingStatus ");
		dataString.append(RankingStatus);
		dataString.append(" CertaintyStatus ");
		dataString.append(CertaintyStatus);
		dataString.append(" Hidden ");
		dataString.append(Hidden);
		dataString.append(" ResolveDate ");
		dataString.append(ResolveDate);
		dataString.append(" CreationDate ");
		dataString.append(CreationDate);
		dataString.append(" ModifiedDate ");
		dataString.append(ModifiedDate);
		dataString.append(" ModifiedBy ");
		dataString.append(ModifiedBy);
		dataString.append(" Classification ");
		dataString.append(Classification);
		dataString.append(" Comments ");
		dataString.append(Comments);
		dataString.append(" Viewed ");
		dataString.append(Viewed);
		dataString.append(" SortOrder ");
		dataString.append(SortOrder);
		dataString.append(" OnsetDate ");
		dataString.append(OnsetDate);
		dataString.append(" OutOfSync ");
		dataString.append(OutOfSync);
		dataString.append(" Private ");
		dataString.append(Private);
		dataString.append(" StayPrivate: ");
		dataString.append(StayPrivate);

		return dataString.toString();
	}
	
	
	
	
	/**
	 * This will perform a deep copy of a Problem and keep only the
	 * relationships pertaining to a specific PKPersonnel.
	 * 
	 * @param prsnl
	 * @return copy
	 * @throws PelteRoException
	 */
	Problem keepPKPersonnelRelationships(PKPersonnel prsnl)
			throws PelteRoException {
		// Package-private. A null personnel gives PelteRoIllegalArgumentException; otherwise a
		// copy is returned and no path returns null.
		if (prsnl != null) {
			try {
				Problem copy = (Problem) clone();
				// The filtered list is taken from this object's relationship list, not from the
				// clone's copied one, and then replaces the clone's list.
				copy.setProblemRelationshipList(ProblemReltns
						.getProblemRelationshipList(prsnl));
				return copy;
			} catch (CloneNotSupportedException e) {
				throw new PelteRoCriticalException(
						"Problem.keepPKPersonnelRelationships: Cloning not supported.",
						e);
			} catch (IllegalArgumentException ae) {
				throw new PelteRoCriticalException(
						"Problem.keepPKPersonnelRelationships: ", ae);
			}
		} else {
			throw new PelteRoIllegalArgumentException(
					"Problem.keepPKPersonnelRelationships: PKPersonnel cannot be null");
		}
	}

	/**
	 * This will make a deep copy of all of the problem's relationships.
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		try {
			// super.clone copies every field by reference; the steps below then replace the
			// relationship list and six of the reference values with copies.
			Problem copy = (Problem) super.clone();

			ProblemRelationshipList reltnsCopy = new ProblemRelationshipList();
			// The new list is attached before it is filled, so the copy never shares the original
			// list object.
			copy.setProblemRelationshipList(reltnsCopy);

			for (Iterator iter = ProblemReltns.iterator(); iter.hasNext();) {
				ProblemRelationship reltn = (ProblemRelationship) iter.next();
				ProblemRelationship copyReltn = (ProblemRelationship) reltn
						.clone();
				reltnsCopy.add(copyReltn);
			}
			// LifeCycleStatus and CancelReason are not cloned, so the copy shares them with the
			// original, along with Comments, nomen and the timestamps.
			copy.Course = (ReferenceDataValue) Course.clone();
			copy.ConfirmationStatus = (ReferenceDataValue) ConfirmationStatus
					.clone();
			copy.PersistenceStatus = (ReferenceDataValue) PersistenceStatus
					.clone();
			copy.RankingStatus = (ReferenceDataValue) RankingStatus.clone();
			copy.CertaintyStatus = (ReferenceDataValue) CertaintyStatus.clone();
			copy.Classification = (ReferenceDataValue) Classification.clone();

			// other user relationship
			copy.OtherUserIds = null;
			copy.RelTypeIdForOtherUsers = null;
			return copy;
		} catch (PelteRoException e) {
			// Checked PelteRoException is rethrown unchecked to fit clone's signature.
			// keepPKPersonnelRelationships turns it back into a critical exception.
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Convert a BackEnd ID to the corresponding HH ID if a mapping exists.
	 * 
	 * @param beId
	 * @return the HH ID if found, or beId
	 */

	private long mapToHH(long beId) {
		// Only a positive lookup result counts as a mapping; zero or negative returns the input
		// unchanged. For example, if lookupPKId(42) gives 0, the result is 42.
		long value = ReferenceDataSetManager.getInstance().lookupPKId(beId);

		return (value > 0 ? value : beId);
	}

	/**
	 * Convert an HH ID to the corresponding BEID if a mapping exists.
	 * 
	 * @param pkId
	 * @return the BE id if found, or pkId
	 */

	private long mapToBE(long pkId) {
		// Mirror of mapToHH using lookupBEId, with the same rule that a result of zero or below
		// keeps the input.
		long value = ReferenceDataSetManager.getInstance().lookupBEId(pkId);

		return (value > 0 ? value : pkId);
	}

	/**
	 * Translate the course id between the BE and HH ids.
	 */

	public long getHHCourseId() {
		// An invalid course id becomes 0 first and is then looked up. If 0 has no mapping, the
		// method returns 0.
		return mapToHH(getCourseId());
	}

	public void setHHCourseId(long hhCourseId) {
		// The id is mapped before storing, and setCourseId then drops an id that setId rejects.
		setCourseId(mapToBE(hhCourseId));
	}

	/**
	 * Translate the confirmation status id between the BE and HH ids.
	 */

	public long getHHConfirmationStatusId() {
		return mapToHH(getConfirmationStatusId());
	}

	public void setHHConfirmationStatusId(long hhConfirmationStatusId) {
		setConfirmationStatusId(mapToBE(hhConfirmationStatusId));
	}

	/**
	 * Translate the life cycle status id between the BE and HH ids.
	 */

	public long getHHLifeCycleStatusId() {
		return mapToHH(getLifeCycleStatusId());
	}

	public void setHHLifeCycleStatusId(long hhLifeCycleStatusId) {
		setLifeCycleStatusId(mapToBE(hhLifeCycleStatusId));
	}
	
	public void setExternalNomenclatureId(long externalid){
		// Both external-id accessors go straight to the nomenclature, so a shallowCopy sharing
		// nomen shares this value too.
		nomen.setExternalId(externalid);
	}
	
	public long getExternalNomenclatureId(){
		return nomen.getExternalId();
	}
	
	public boolean isPublic(){
		return !this.getPrivate();
	}
	
	public boolean isPublicNotOutOfSync(){
		// True only for a public problem whose code is exactly NOT_OUTOFSYNC.
		return (!this.getPrivate()) && (this.getOutOfSync()==Problem.NOT_OUTOFSYNC);
	}
	
	public boolean isHHOutOfSync(){
		return this.getOutOfSync() == Problem.HH_OUTOFSYNC;
	}
	
	public boolean isServerOutOfSync(){
		return this.getOutOfSync() == Problem.SERVER_OUTOFSYNC;
	}
	
	public boolean isPublicOrServerOutOfSync(){
		// Returns true for a public problem with any code except HH_OUTOFSYNC. For example, public
		// with code 2 gives true, public with code 1 gives false, and private with code 0 gives
		// false.
		return (!this.getPrivate() && this.getOutOfSync()!=Problem.HH_OUTOFSYNC );
	}
	
	public boolean isNotHHOutOfSync(){
		return this.getOutOfSync()!=Problem.HH_OUTOFSYNC;
	}
	
	public boolean isOutOfSync(){
		// Any nonzero code counts, not only the two named ones.
		return !(this.getOutOfSync()==Problem.NOT_OUTOFSYNC);
	}
	
	public boolean isUserRelationship(PKPersonnel prsnl) throws PelteRoException{
		
		// A null personnel throws here, before any change is made to this problem.
		Problem strippedPro = keepPKPersonnelRelationships(prsnl);
		// When the filtered list is empty, this problem's relationships are left untouched.
		if((strippedPro == null) || strippedPro.getProblemRelationshipList().isEmpty()){
			return false;
		}else{
			// On a true result this problem keeps only that personnel's relationships, so callers
			// must not rely on the full list afterwards.
			this.setProblemRelationshipList(strippedPro.getProblemRelationshipList());
			return true;
		}
	}
}
