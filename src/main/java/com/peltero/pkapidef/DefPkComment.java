/*
 * Wraps one Comment data-model object behind PkComment for a given session and access policy. The
 * plain fields (creation time, importance, personnel id, text) pass straight through. The type is
 * a reference-data value, converted to a Pk wrapper on read and back on write through DefPkUtil.
 * Every setter calls checkWriteAccess before it writes, so a failed check leaves the comment
 * unchanged.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComment;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

public class DefPkComment
    extends
        ObjectBase
    implements
        PkComment
{
    /**
     * The wrapped comment; it is final and is the one object all getters and setters use.
     */
    final Comment comment;

    public DefPkComment(Comment comment, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);

        this.comment = comment;
    }

    Comment fromPk()
    {
        return comment;
    }

    protected PKSyncObject getPKSyncObject()
    {
        return comment;
    }

    /**
     * Returns the session that this object is associated with.
     */
    public Session getSession()
    {
        return asession;
    }

    public PKTimestamp getCreatedDateTime()
        throws PelteRoException
    {
        PKTimestamp _ret_ = comment.getCreatedDateTime();
        return _ret_;
    }

    public String getImportance()
        throws PelteRoException
    {
        String _ret_ = comment.getImportance();
        return _ret_;
    }

    public long getPersonnelId()
        throws PelteRoException
    {
        long _ret_ = comment.getPersonnelId();
        return _ret_;
    }

    public String getText()
        throws PelteRoException
    {
        String _ret_ = comment.getText();
        return _ret_;
    }

    public PkReferenceDataValue getType()
        throws PelteRoException
    {
        // The raw type is wrapped by DefPkUtil.toPkReferenceDataValue using this comment's session
        // and policy.
        PkReferenceDataValue _ret_ =
            DefPkUtil.toPkReferenceDataValue(
                comment.getType(), asession, policy
                );
        return _ret_;
    }

    public void setCreatedDateTime(PKTimestamp newCreatedDateTime)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setCreatedDateTime(newCreatedDateTime);
    }

    public void setImportance(String newImportance)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setImportance(newImportance);
    }

    public void setPersonnelId(long newPersonnelId)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setPersonnelId(newPersonnelId);
    }

    public void setText(String newText)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setText(newText);
    }

    public void setType(PkReferenceDataValue newType)
        throws PelteRoException
    {
        // Converts the Pk value back to its data-model form with
        // DefPkUtil.fromPkReferenceDataValue before storing it.
        checkWriteAccess();
        comment.setType(
            DefPkUtil.fromPkReferenceDataValue(newType)
            );
    }

    /**
     * Sets the type by its abbreviated name, passed as given to the comment with no Pk conversion;
     * setTypeId and setTypeName below do the same for an id or a full name.
     */
    public void setTypeAbbrevName(String abbrevname)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setTypeAbbrevName(abbrevname);
    }

    public void setTypeId(long id)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setTypeId(id);
    }

    public void setTypeName(String name)
        throws PelteRoException
    {
        checkWriteAccess();
        comment.setTypeName(name);
    }


}
