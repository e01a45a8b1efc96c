/*
 * Presents a model Filter as a PkFilter and translates between Pk and model types at the boundary.
 * Reference data values are unwrapped through DefPkUtil on the way in and rewrapped with this
 * session and policy on the way out. Value collections are converted through UtilBase and
 * DefPkUtil. Each setter checks write access before changing the filter, and this class holds no
 * cache of its own.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkFilter;
import com.peltero.pkapi.PkReferenceDataValue;

import java.util.Collection;

public class DefPkFilter extends ObjectBase implements PkFilter {
    final Filter filter;

    public DefPkFilter(final Filter filter, final Session asession, final PkAccessPolicy policy) {
        super(asession,policy);
        this.filter=filter;
    }

    Filter fromPk() { return this.filter; }

    protected PKSyncObject getPKSyncObject() { return this.filter; }

    public Session getSession() { return this.asession; }

    public void setName(final String newName)
        throws PelteRoException {
        checkWriteAccess();
        this.filter.setName(newName);
    }

    /**
     * The action is available both as an int and, through getActionLong, as a long; only the int
     * form has a setter here.
     */
    public int getAction()
        throws PelteRoException {
        final int result = this.filter.getAction();
        return result;
    }

    public long getActionLong()
        throws PelteRoException {
        final long result = this.filter.getActionLong();
        return result;
    }

    public PkReferenceDataValue getDisplayField()
        throws PelteRoException {
        final PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(this.filter.getDisplayField(),this.asession,this.policy);
        return result;
    }

    /**
     * The display field can be set either as an object or by id; both setters go straight to the
     * filter after the access check.
     */
    public long getDisplayFieldId()
        throws PelteRoException {
        final long result = this.filter.getDisplayFieldId();
        return result;
    }

    public Collection getValueList()
        throws PelteRoException {
        final Collection result = UtilBase.toPkCollection(this.filter.getValueList(),this.asession,this.policy);
        return result;
    }

    public void setAction(final int newAction)
        throws PelteRoException {
        checkWriteAccess();
        this.filter.setAction(newAction);
    }

    public void setDisplayField(final PkReferenceDataValue newDisplayField)
        throws PelteRoException {
        checkWriteAccess();
        this.filter.setDisplayField(DefPkUtil.fromPkReferenceDataValue(newDisplayField));
    }

    public void setDisplayFieldId(final long id)
        throws PelteRoException {
        checkWriteAccess();
        this.filter.setDisplayFieldId(id);
    }

    public void setValue(final PkReferenceDataValue newValue)
        throws PelteRoException {
        checkWriteAccess();
        this.filter.setValue(DefPkUtil.fromPkReferenceDataValue(newValue));
    }

    /**
     * The collection is converted to a ReferenceDataValueList before the access check, so a
     * conversion failure surfaces even when write access would be refused.
     */
    public void setValueList(final Collection newValues)
        throws PelteRoException {
        final ReferenceDataValueList newValueList = DefPkUtil.toReferenceDataValueList(newValues);
        checkWriteAccess();
        this.filter.setValueList(newValueList);
    }
}
