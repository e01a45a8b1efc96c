/*
 * Wraps one CodeEditMessage data-model object behind PkCodeEditMessage for a given session and
 * access policy, exposing only its description. Reads go straight to the wrapped object, and the
 * description can also be changed through the setter.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCodeEditMessage;

public class DefPkCodeEditMessage
    extends
        ObjectBase
    implements
        PkCodeEditMessage
{
    /**
     * Final reference to the wrapped message; fromPk and getPKSyncObject both return it.
     */
    final CodeEditMessage codeeditmessage;

    public DefPkCodeEditMessage(CodeEditMessage codeeditmessage,
                                Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);

        this.codeeditmessage = codeeditmessage;
    }

    CodeEditMessage fromPk()
    {
        return codeeditmessage;
    }

    protected PKSyncObject getPKSyncObject()
    {
        return codeeditmessage;
    }

    /**
     * Returns the session that this object is associated with.
     */
    public Session getSession()
    {
        return asession;
    }

    public String getDescription()
        throws PelteRoException
    {
        String _ret_ = codeeditmessage.getDescription();
        return _ret_;
    }

    public void setDescription(String newDescription)
        throws PelteRoException
    {
        // If checkWriteAccess throws, the write is skipped and the description keeps its old
        // value.
        checkWriteAccess();
        codeeditmessage.setDescription(newDescription);
    }


}
