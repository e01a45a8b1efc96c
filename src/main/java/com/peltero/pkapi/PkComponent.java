/*
 * Declares one result component, extending a clinical event with an annotation, comments,
 * completed and normal statuses as reference values, normal high and low bounds as strings,
 * dynamic properties, and panel and definition ids. Dynamic properties can be replaced whole with
 * setDynamicPropertyList or grown one at a time with addDynamicPropertyGenId.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * A Component represents one result component value within a Clinical Event.
 *
 */
public interface PkComponent extends PkClinicalEvent
{
	public String getAnnotation() throws PelteRoException;
    /**
     * Returns a String although setComment takes a PkComment object, so a read gives back text
     * rather than the object written.
     */
    public String getComment() throws PelteRoException;
	public Collection getCommentList() throws PelteRoException;
    public PkReferenceDataValue getCompletedStatus() throws PelteRoException;
    public long getComponentDefinitionId() throws PelteRoException;
    public Collection getDynamicPropertyList() throws PelteRoException;
    /**
     * Normal bounds are strings like the inherited getValue, so any range check needs the caller
     * to parse them.
     */
    public String getNormalHigh() throws PelteRoException;
    public String getNormalLow() throws PelteRoException;
    public PkReferenceDataValue getNormalStatus() throws PelteRoException;
    public long getPanelId() throws PelteRoException;

    public void setAnnotation(final String value) throws PelteRoException;
    public void setComment(final PkComment value) throws PelteRoException;
	public void setCommentList(final Collection value) throws PelteRoException;
    public void setCompletedStatus(final PkReferenceDataValue value) throws PelteRoException;
    public void setComponentDefinitionId(final long value) throws PelteRoException;
    public void addDynamicPropertyGenId(final PkDynamicProperty genid) throws PelteRoException;
    public void setDynamicPropertyList(final Collection value) throws PelteRoException;
    public void setNormalHigh(final String value) throws PelteRoException;
    public void setNormalLow(final String value) throws PelteRoException;
    public void setNormalStatus(final PkReferenceDataValue value) throws PelteRoException;
    public void setPanelId(final long value) throws PelteRoException;
    /**
     * setPanelDefId has no matching getter in this interface.
     */
    public void setPanelDefId(long value) throws PelteRoException;
}
