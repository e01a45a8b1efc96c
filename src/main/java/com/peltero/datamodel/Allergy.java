package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;

	/**
	 * An allergy is a wrapper object for an allergy item.
	 * 
	 * Allergy attributes:
	 * <ul>
	 * <li>Severity: Allergens can have severity, a.k.a. undifferentiated class.
	 * <li>Type: allergens can be of different type.
	 * <li>Verification: Allergies can be verified. 
	 * <li>Reactions: an allergy can have a list of reactions.
	 * <li>Reaction Status: the status of the allergy and its display.
	 * <li>Hospital Data List: all fields are defined in the field definition list.
	 * </ul> 
	 * <p>
	 * 
	 * <b>Package private instance vars:</b>
	 * @see #substance
	 * @see #severity
  	 * @see #onSetDate
	 * @see #createdBy
	 * @see #cancelDate
	 * @see #isVerified
	 * @see #reaction
	 * @see #reactionStatus
	 * @see #commentList
	 * @see #reactionList
	 * @see #reportedBy
	 * 
	 */
public class Allergy extends SetInstanceObject {

  private String substance;
  private ReferenceDataValue severity;
	private PKTimestamp onSetDate;
  private String createdBy;
  private PKTimestamp cancelDate;
  /**
   * Defaults to false until setIsVerified is called.
   */
  private boolean isVerified;
  private ReferenceDataValue reaction;
  private ReferenceDataValue reactionStatus;
  private CommentList commentList;
  private ReactionList reactionList;
  private String reportedBy;    // person reporting this allergy
  private String type;          // reference data description, needed in backend datahandlers
  
  
  /**
   * Core data setter/getters
   */
  public void setSubstance(String substance) { this.substance = substance; }
  public String getSubstance() { return substance; }
  
  /**
   * @param severity allergy's severity, a.k.a. undifferentiated class
   */
  public void setSeverity(ReferenceDataValue severity) 
    { this.severity = severity; }
  /**
   * @return allergy's severity, a.k.a. undifferentiated class
   */
  public ReferenceDataValue getSeverity() { return severity; }
  
  /**
   * @param onSetDate
   */
  public void setOnsetDate(PKTimestamp onSetDate) { this.onSetDate = onSetDate; }
  /**
   * @return onSetDate
   */
  public PKTimestamp getOnsetDate() { return onSetDate; }
  
  /**
   * @param createdBy
   */
  public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
  /**
   * @return createdBy
   */
  public String getCreatedBy() { return createdBy; }
  
  /**
   * @param cancelDate
   */
  public void setCancelDate(PKTimestamp cancelDate) 
    { this.cancelDate = cancelDate; }
  /**
   * @return cancelDate
   */
  public PKTimestamp getCancelDate() { return cancelDate; }
  
  /**
   * @param isVerified
   */
  public void setIsVerified(boolean isVerified) 
    { this.isVerified = isVerified; }
  /**
   * @return isVerified
   */
  public boolean isIsVerified() { return isVerified; }
  
  /**
   * @param reaction reactionClass, we link to the class and its display
   */  
  public void setReactionClass(ReferenceDataValue reaction) 
    { this.reaction = reaction; }
  /**
   * @return reactionClass, we link to the class and its display
   */  
  public ReferenceDataValue getReactionClass() { return reaction; }
  
  /**
   * @param reactionStatus status and its display
   */
  public void setStatus(ReferenceDataValue reactionStatus) 
    { this.reactionStatus = reactionStatus; }
  /**
   * @return reactionStatus, status and its display
   */
  public ReferenceDataValue getStatus() { return reactionStatus; }
  
  /**
   * comment handling
   * @param commentList
   */
  public void setCommentList(CommentList commentList) 
    { this.commentList = commentList; }
  /**
   * @return commentList
   */
  public CommentList getCommentList() { return commentList; }
  
  /**
   * Adds a comment
   * 
   * @param comment Comment
   * @exception PelteRoException
   */
  public void addComment(Comment comment) throws PelteRoException {
  	// Checked before the list is created, so a rejected call leaves commentList untouched.
  	if (comment == null) {
  		throw new PelteRoIllegalArgumentException("comment can not be null");
  	} 
  	
  	// The list is created lazily on the first add, so getCommentList returns null until then
  	// unless setCommentList was called.
  	if (commentList == null) {
  		commentList = new CommentList();
  	}
  	
  	// An id of 0 counts as unassigned and is replaced by the list size plus one. For example, with
  	// 2 comments already held the new one gets id 3. Non-zero ids are kept as given and are not
  	// checked against existing ones.
  	if (comment.getIdNoException() == 0) {
  		comment.setId(commentList.size() + 1);
  	}
  	
  	// The comment is appended whether its id was assigned here or given by the caller.
  	commentList.add(comment);
  }
  
  /**
   * reaction handling
   * @param reactionList
   */
  public void setReactionList(ReactionList reactionList) 
    { this.reactionList = reactionList; }
  /**
   * @return reaction instance list
   */
  public ReactionList getReactionList() { return reactionList; }
  
  /**
   * Adds a Reaction
   * 
   * @param reaction
   * @exception PelteRoException
   */
  public void addReaction(Reaction reaction) throws PelteRoException {
  	// Checked before the list is created, so a rejected call leaves reactionList untouched.
  	if (reaction == null) {
  		throw new PelteRoIllegalArgumentException("reaction can not be null");
  	} 
  	
  	// The list is created lazily on the first add, so getReactionList returns null until then
  	// unless setReactionList was called.
  	if (reactionList == null) {
  		reactionList = new ReactionList();
  	}
  	
  	// Same numbering as comments: an id of 0 becomes the list size plus one, so the first reaction
  	// gets 1. Non-zero ids are kept as given.
  	if (reaction.getIdNoException() == 0) {
  		reaction.setId(reactionList.size() + 1);
  	}
  	
  	reactionList.add(reaction);
  }
  
  public String getReportedBy() { return reportedBy; }
  public void setReportedBy(String reportedBy)
  	{ this.reportedBy = reportedBy; }
  
  /**
   * Allow UGs to get fields directly.
   */
  public FieldInstanceList getAllergyFieldList() { return getFieldList(); }
  
  /**
   * For use by backend datahandlers.
   */
  public String getType() { return type; }
  /**
   * AllergyList sets this to the NOT ENTERED definition's label for allergies without a valid set
   * definition id.
   */
  public void setType(String type) { this.type = type; }

  /**
   * toString prints out the superclass description followed by the allergy fields.
   */
  public String toString() {
  	// String concatenation prints unset fields as "null" rather than throwing.
  	return super.toString()
  		+ " Substance: " + substance
  		+ " Severity: " + severity
  		+ " Type: " + type
  		+ " isVerified: " + isVerified
  		+ " Reaction: " + reaction
  		+ " ReactionList: " + reactionList
  		+ " ReactionStatus: " + reactionStatus
  		+ " CommentList: " + commentList
  		+ " ReportedBy: " + reportedBy
  		+ " CreatedBy: " + createdBy
  		+ " cancelDate: " + cancelDate;
  }
  
} // end class Allergy
