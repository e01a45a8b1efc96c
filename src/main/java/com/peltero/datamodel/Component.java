/*
 * Holds one clinical result within a panel, extending ClinicalEvent with comments, a normal range,
 * normal and completed statuses, dynamic properties, panel and order links, and a specimen.
 * Comments sit in a CommentList and are flattened into text by getComment, which both
 * compareDataString and toString call. The normal range is stored two ways: setNormalRange can
 * fill the low and high bounds from a dashed string, and getNormalRange rebuilds such a string
 * when none was stored. addDynamicPropertyGenId links each new property to this component's sync
 * id, so that id should be set before properties are added. getCacheKey gives null for components
 * tied to an order unless a key is already stored.
 */
package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.Iterator;

public class Component extends ClinicalEvent {
	private CommentList comments = new CommentList();
	/**
	 * Both statuses start as empty values, and their setters ignore null, so compareDataString can
	 * call getName on them without a null check.
	 */
	private ReferenceDataValue normalStatus = new ReferenceDataValue();
	private ReferenceDataValue completedStatus = new ReferenceDataValue();
	private String normalHigh;
	private String normalLow;
	private String normalRange;
	private String annotation;
	private DynamicPropertyList dynProps = new DynamicPropertyList();
	/**
	 * Defaults to 0, which getPanelId accepts because it only rejects negative ids.
	 */
	private long panelId;
	private String panelMnemonic;
	private String panel;
	private long panelDefId;
	private String panelDefMnemonic;
	private long orderId;
	private String specimen;
			
	public String getAnnotation() {
		return annotation;
	}

	public String getComment() {
		// Each comment adds its text, then an "Originator Id" line when the personnel id is
		// positive, then an "Importance" line ending in a newline when importance is set. For
		// example, text "Hemolyzed" with personnel id 42 and no importance gives
		// "Hemolyzed\nOriginator Id: 42". Nothing else separates consecutive comments, and an
		// empty list gives "".
		StringBuffer comment = new StringBuffer();
		Iterator iter = comments.iterator();
		while (iter.hasNext()) {
			Comment com = (Comment) iter.next();
			comment.append(com.getText());
			if (com.getPersonnelIdNoException() > 0) {
				comment.append("\nOriginator Id: " + com.getPersonnelIdNoException());
			}
			if (!(com.getImportance() == null)) {
				comment.append("\nImportance: " + com.getImportance() + "\n");
			}
		} 
		return comment.toString();
	}

	public CommentList getCommentList() {
		return comments;
	}

	public ReferenceDataValue getCompletedStatus() {
		return completedStatus;
	}

	public long getComponentDefinitionId() throws PelteRoInvalidIdException {
		return super.getDefinitionId();
	}

	public ArrayList getDynamicProperties() {
		return dynProps.toArrayList();
	}

	public long[] getDynamicPropertyIds() throws PelteRoException {
		return dynProps == null ? null : dynProps.toLongArray();
	}

	public DynamicPropertyList getDynamicPropertyList() {
		return dynProps;
	}

	public String getNormalHigh() {
		return normalHigh;
	}

	public String getNormalLow() {
		return normalLow;
	}

	public ReferenceDataValue getNormalStatus() {
		return normalStatus;
	}

	public long getPanelId() throws PelteRoInvalidIdException {
		if (panelId >= 0)
			return panelId;
		throw new PelteRoInvalidIdException("Component.getPanelId: PanelId must be >0");
	}

	public long getPanelIdNoException() {
		return panelId;
	}

	/**
	 * Unlike setNormalHigh, which silently ignores null, a null annotation raises an exception and
	 * leaves the old value in place.
	 */
	public void setAnnotation(String newAnnotation) throws PelteRoIllegalArgumentException {
		if (newAnnotation != null) {
			annotation = newAnnotation;
		} else {
			throw new PelteRoIllegalArgumentException("Component.setAnnotation: ");
		}
	}

	/**
	 * A null comment is ignored. A comment whose id is 0 gets the next position as its id before
	 * it is added: with two comments already present it becomes 3. Non-zero ids are kept as given.
	 */
	public void setComment(Comment newComment) throws PelteRoException {
	    if (newComment == null)
			return;

		if (newComment.getIdNoException() == 0)
			newComment.setId(comments.size()+1);
		this.comments.add(newComment);
	}

	public void setCommentList(CommentList newComments) {
		comments = newComments;
	}

	public void setCompletedStatus(ReferenceDataValue newCompletedStatus) {
		if (newCompletedStatus != null)
			this.completedStatus = newCompletedStatus;
	}

	public void setComponentDefinitionId(long newComponentDefinitionId) throws PelteRoInvalidIdException {
		super.setDefinitionId(newComponentDefinitionId);
	}

	/**
	 * @throws PelteRoIllegalArgumentException if the property is null or its id/label is invalid
	 */
	public void addDynamicPropertyGenId(Log log, DynamicProperty newDynProp) throws PelteRoException {
		// The property must be new, with id 0, and must carry a non-zero label id; otherwise it is
		// rejected. Its formats are converted and its parent is set to this component's sync id
		// before the global generator assigns its id, so the generator already sees the parent
		// link. Only then is it added to the list.
		if (newDynProp == null) {
			throw new PelteRoIllegalArgumentException("DynamicProperty cannot be null");
		} else {
			if (dynProps == null) {
				dynProps = new DynamicPropertyList();
			}
			if (newDynProp.getIdNoException() != 0 || newDynProp.getLabelId() == 0) {
				throw new PelteRoIllegalArgumentException("DynamicProperty Id/Label has invalid value. Wrong xslt probably");
			} else {
				newDynProp.convertFormats();
				newDynProp.setSyncParentId(getSyncId());
                newDynProp.setId(UniqueIdGenerator.getGlobalInstance().getUniqueId(log, newDynProp));
				this.dynProps.add(newDynProp);
			}
		}
	}

	/**
	 * Rejecting null keeps dynProps non-null for getDynamicProperties and addDynamicPropertyGenId.
	 */
	public void setDynamicPropertyList(DynamicPropertyList newDynProps) throws PelteRoIllegalArgumentException {
		if (newDynProps == null)
			throw new PelteRoIllegalArgumentException("Component.setDynamicPropertyList: DynamicPropertyList cannot be null");
		dynProps = newDynProps;
	}

	public void setNormalHigh(String newNormalHigh) throws PelteRoIllegalArgumentException {
		if (newNormalHigh != null) {
			normalHigh = newNormalHigh;
		}
	}

	public void setNormalLow(String newNormalLow) {
		if (newNormalLow != null)
			this.normalLow = newNormalLow;
	}

	public void setNormalStatus(ReferenceDataValue newNormalStatus) {
		if (newNormalStatus != null) {
			normalStatus = newNormalStatus;
		}
	}

	/**
	 * @param newPanelId The panel ID to set.
	 * @throws PelteRoInvalidIdException
	 */
	public void setPanelId(long newPanelId) throws PelteRoInvalidIdException {
		// Zero and positive ids are stored; only a negative id throws.
		if (newPanelId >= 0)
			panelId = newPanelId;
		else
			throw new PelteRoInvalidIdException("Component.setPanelId: PanelId must be >0");
	}
	/**
	 * @return Returns the specimen.
	 */
	public String getSpecimen() {
		return specimen;
	}
	/**
	 * @param specimen The specimen to set.
	 */
	public void setSpecimen(String specimen) {
		this.specimen = specimen;
	}

	/**
	 * Lists the same fields as toString, but without the superclass text and with status names
	 * instead of whole status objects. The viewed flag and viewed version are joined with no
	 * separator.
	 */
	public String compareDataString() throws PelteRoException {
		return 
		"Component with: "
		+ " Annotation: " + annotation
		+ " ClinicalSignificantTime: " + clinicalSignificantTime
		+ " Comment: " + getComment()
		+ " CompletedStatus: " + completedStatus.getName()
		+ " ComponentDefinitionId " + definitionId
		+ " DynamicProperties " + dynProps
		+ " EventCode: " + eventCode
		+ " Important: " + getImportant()
		+ " Normal High: " + normalHigh
		+ " Normal Low: " + normalLow
		+ " Normal Range: " + getNormalRange()
		+ " NormalStatus: " + normalStatus.getName()
		+ " PanelId: " + panelId
		+ " PatientId: " + patientId
		+ " Units: " + units
		+ " Value: " + value
		+ " Viewed: " + getViewed() + getViewedVersion()		
		+ " Specimen: " + specimen		
		+ " OrderId: " + orderId;

	}

	public String toString() {
		return 
		"Component with: " + super.toString()
		+ " Annotation: " + annotation
		+ " ClinicalSignificantTime: " + clinicalSignificantTime
		+ " Comment: " + getComment()
		+ " CompletedStatus: " + completedStatus
		+ " ComponentDefinitionId " + definitionId
		+ " DynamicProperties " + dynProps
		+ " EventCode: " + eventCode
		+ " Important: " + getImportant()
		+ " Normal High: " + normalHigh
		+ " Normal Low: " + normalLow
		+ " Normal Range: " + getNormalRange()
		+ " NormalStatus: " + normalStatus
		+ " PanelId: " + panelId
		+ " PatientId: " + patientId
		+ " Units: " + units
		+ " Value: " + value
		+ " Viewed: " + getViewed()
		+ " ViewedVersion " + getViewedVersion()
		+ " Specimen: " + specimen		
		+ " OrderId: " + orderId;
	}
	


	/**
	 * @param panelDefId The panelDefId to set.
	 */
	public void setPanelDefId(long panelDefId) {
		this.panelDefId = panelDefId;
	}
	/**
	 * @return Returns the panelDefId.
	 */
	public long getPanelDefId() {
		return panelDefId;
	}
	/**
	 * @return Returns the panelDefMnemonic.
	 */
	public String getPanelDefMnemonic() {
		return panelDefMnemonic;
	}
	/**
	 * @param panelDefMnemonic The panelDefMnemonic to set.
	 */
	public void setPanelDefMnemonic(String panelDefMnemonic) {
		this.panelDefMnemonic = panelDefMnemonic;
	}
	/**
	 * @return Returns the orderId.
	 */
	public long getOrderId() {
		return orderId;
	}
	/**
	 * @param orderId The orderId to set.
	 */
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
	

	/**
	 * @return Returns the normalRange.
	 */
	public String getNormalRange() {
		// A stored range wins. Otherwise the range is rebuilt as "low-high", and a missing bound
		// prints as "null": low "3.5" with no high gives "3.5-null".
		if (null != normalRange)
			return normalRange;
		
		return new StringBuffer().append(normalLow).append("-").append(normalHigh).toString();
	}
	
	/**
	 * @param normalRange The normalRange to set.
	 */
	public void setNormalRange(String normalRange) {
		// The range is always stored, but it is split at its first dash only when neither bound is
		// set yet. For example, "3.5-5.0" gives low "3.5" and high "5.0", and "-5" gives low ""
		// and high "5". Bounds that were already set are never overwritten here.
		this.normalRange = normalRange;
		int dash = 0;
		if (null != normalRange && null == normalHigh && null == normalLow && (dash = normalRange.indexOf('-')) != -1) {
			this.normalLow = normalRange.substring(0, dash);
			this.normalHigh = normalRange.substring(dash+1,normalRange.length());
		}
	}
	/**
	 * @return Returns the panel.
	 */
	public String getPanel() {
		return panel;
	}
	/**
	 * @param panel The panel to set.
	 */
	public void setPanel(String panel) {
		this.panel = panel;
	}
	/**
	 * @return Returns the panelMnemonic.
	 */
	public String getPanelMnemonic() {
		return panelMnemonic;
	}
	/**
	 * @param panelMnemonic The panelMnemonic to set.
	 */
	public void setPanelMnemonic(String panelMnemonic) {
		this.panelMnemonic = panelMnemonic;
	}
    /* (non-Javadoc)
     * @see com.peltero.datamodel.ClinicalEvent#getCacheKey()
     */
    public String getCacheKey() throws PelteRoException {
        // An already stored key is returned first. Failing that, a component with a non-zero order
        // id gets null, and any other component falls back to the ClinicalEvent key.
        if (cacheKey != null)
            return cacheKey;
        if (orderId != 0)
            return null;
        return super.getCacheKey();
    }
}
