/*
 * Wraps one CodeEditAux data-model object behind PkCodeEditAux for a given session and access
 * policy. Getters read straight from it, and setters call checkWriteAccess first and write only if
 * that check returns. The items list can be read as a long array, an iterator or a size, and
 * written as an array or as a string.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCodeEditAux;

import java.util.Iterator;

public class DefPkCodeEditAux
    extends
        ObjectBase
    implements
        PkCodeEditAux
{
    /**
     * Every read and write of this wrapper goes to this one object; it is final, so it cannot be
     * swapped after construction.
     */
    final CodeEditAux codeeditaux;

    public DefPkCodeEditAux(CodeEditAux codeeditaux, Session asession,
                            PkAccessPolicy policy)
    {
        super(asession, policy);

        this.codeeditaux = codeeditaux;
    }

    CodeEditAux fromPk()
    {
        return codeeditaux;
    }

    protected PKSyncObject getPKSyncObject()
    {
        return codeeditaux;
    }

    /**
     * Returns the session that this object is associated with.
     */
    public Session getSession()
    {
        return asession;
    }

    public int getEditKind()
        throws PelteRoException
    {
        int _ret_ = codeeditaux.getEditKind();
        return _ret_;
    }

    public long[] getItemsArray()
        throws PelteRoException
    {
        long[] _ret_ = codeeditaux.getItemsArray();
        return _ret_;
    }

    public Iterator getItemsIterator()
        throws PelteRoException
    {
        // Built by UtilBase.toPkIterator from the item enumeration, using this wrapper's session
        // and policy.
        Iterator _ret_ =
            UtilBase.toPkIterator(
                codeeditaux.getItemsEnum(), asession, policy
                );
        return _ret_;
    }

    public int getItemsSize()
        throws PelteRoException
    {
        int _ret_ = codeeditaux.getItemsSize();
        return _ret_;
    }

    public void setEditKind(int newEditKind)
        throws PelteRoException
    {
        checkWriteAccess();
        codeeditaux.setEditKind(newEditKind);
    }

    public void setItemsArray(long[] newItems)
        throws PelteRoException
    {
        checkWriteAccess();
        codeeditaux.setItemsArray(newItems);
    }

    /**
     * Unlike setItemsArray, takes the items as one string; how that string is split is up to
     * CodeEditAux.
     */
    public void setItems(String newItems)
        throws PelteRoException
    {
        checkWriteAccess();
        codeeditaux.setItems(newItems);
    }


}
