/*
 * Declares a comment with a creation time, an importance string, the id of its personnel, text and
 * a type. The type is read only as a PkReferenceDataValue but can be set four ways: as an object,
 * an id, a name or an abbreviated name.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Represents a comment
 *
 */
public interface PkComment extends PkObject
{
    public PKTimestamp getCreatedDateTime() throws PelteRoException;
    public String getImportance() throws PelteRoException;
    public long getPersonnelId() throws PelteRoException;
    public String getText() throws PelteRoException;
    public PkReferenceDataValue getType() throws PelteRoException;
	public void setCreatedDateTime(final PKTimestamp value) throws PelteRoException;
	public void setImportance(final String value) throws PelteRoException;
	public void setPersonnelId(long value) throws PelteRoException;
	public void setText(final String value) throws PelteRoException;
	public void setType(final PkReferenceDataValue ref) throws PelteRoException;
	public void setTypeAbbrevName(final String abbreviatedName) throws PelteRoException;
	public void setTypeId(final long refId) throws PelteRoException;
	public void setTypeName(final String name) throws PelteRoException;
}
