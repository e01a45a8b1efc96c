/*
 * Wraps one CodeEdit data-model object behind the PkCodeEdit interface for the session and access
 * policy given to the constructor. Getters read from the wrapped object, and setters write to it
 * after an access check. Four list fields (CPT, rule, exception values, exception types) each have
 * three read forms: a long array, a text form and an iterator built by UtilBase.toPkIterator.
 * Insurance has only the array and text forms. The message reference can be set, while the message
 * text is read-only here.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCodeEdit;

import java.util.Iterator;

public class DefPkCodeEdit
    extends
        ObjectBase
    implements
        PkCodeEdit
{
    /**
     * All reads and writes of this wrapper go to this single data-model object; it is final, so a
     * wrapper stays bound to the same CodeEdit for its whole life.
     */
    final CodeEdit codeedit;

    public DefPkCodeEdit(CodeEdit codeedit, Session asession,
                         PkAccessPolicy policy)
    {
        // asession and policy, read by getSession and the iterator getters, are not declared in
        // this class but inherited from ObjectBase; no null check is made on codeedit, so a null
        // only fails at the first getter or setter call.
        super(asession, policy);

        this.codeedit = codeedit;
    }

    /**
     * Package-private way back from the wrapper to the underlying CodeEdit, returning the same
     * reference that getPKSyncObject exposes.
     */
    CodeEdit fromPk()
    {
        return codeedit;
    }

    protected PKSyncObject getPKSyncObject()
    {
        return codeedit;
    }

    /**
     * Returns the session that this object is associated with.
     */
    public Session getSession()
    {
        return asession;
    }

    public long getEditType()
        throws PelteRoException
    {
        long _ret_ = codeedit.getEditType();
        return _ret_;
    }

    public long[] getCPTArray()
        throws PelteRoException
    {
        long[] _ret_ = codeedit.getCPTArray();
        return _ret_;
    }

    public String getCPTText()
        throws PelteRoException
    {
        String _ret_ = codeedit.getCPTText();
        return _ret_;
    }

    /**
     * Unlike getCPTArray, passes the raw enumeration with this wrapper's session and policy to
     * UtilBase.toPkIterator, so the iterator is built under the same session and policy as the
     * wrapper; getRuleIterator, getExceptionValuesIterator and getExceptionTypesIterator work the
     * same way.
     */
    public Iterator getCPTIterator()
        throws PelteRoException
    {
        Iterator _ret_ =
            UtilBase.toPkIterator(
                codeedit.getCPTEnum(), asession, policy
                );
        return _ret_;
    }

    public long[] getRuleArray()
        throws PelteRoException
    {
        long[] _ret_ = codeedit.getRuleArray();
        return _ret_;
    }

    public String getRuleText()
        throws PelteRoException
    {
        String _ret_ = codeedit.getRuleText();
        return _ret_;
    }

    public Iterator getRuleIterator()
        throws PelteRoException
    {
        Iterator _ret_ =
            UtilBase.toPkIterator(
                codeedit.getRuleEnum(), asession, policy
                );
        return _ret_;
    }

    public long[] getExceptionValuesArray()
        throws PelteRoException
    {
        long[] _ret_ = codeedit.getExceptionValuesArray();
        return _ret_;
    }

    public String getExceptionValuesText()
        throws PelteRoException
    {
        String _ret_ = codeedit.getExceptionValuesText();
        return _ret_;
    }

    public Iterator getExceptionValuesIterator()
        throws PelteRoException
    {
        Iterator _ret_ =
            UtilBase.toPkIterator(
                codeedit.getExceptionValuesEnum(), asession, policy
                );
        return _ret_;
    }

    public long[] getExceptionTypesArray()
        throws PelteRoException
    {
        long[] _ret_ = codeedit.getExceptionTypesArray();
        return _ret_;
    }

    public String getExceptionTypesText()
        throws PelteRoException
    {
        String _ret_ = codeedit.getExceptionTypesText();
        return _ret_;
    }

    public Iterator getExceptionTypesIterator()
        throws PelteRoException
    {
        Iterator _ret_ =
            UtilBase.toPkIterator(
                codeedit.getExceptionTypesEnum(), asession, policy
                );
        return _ret_;
    }

    public long[] getInsuranceArray()
        throws PelteRoException
    {
        long[] _ret_ = codeedit.getInsuranceArray();
        return _ret_;
    }

    public String getInsuranceText()
        throws PelteRoException
    {
        String _ret_ = codeedit.getInsuranceText();
        return _ret_;
    }

    public long getMessageRef()
        throws PelteRoException
    {
        long _ret_ = codeedit.getMessageRef();
        return _ret_;
    }

    public String getMessage()
        throws PelteRoException
    {
        String _ret_ = codeedit.getMessage();
        return _ret_;
    }

    public void setEditType(long newType)
        throws PelteRoException
    {
        // If checkWriteAccess throws, the next line is not reached and the edit type keeps its old
        // value; every setter below uses the same check-then-write order.
        checkWriteAccess();
        codeedit.setEditType(newType);
    }

    public void setCPTArray(long[] newCPT)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setCPTArray(newCPT);
    }

    /**
     * Text and array setters for the same field both write to the wrapped object; how the two
     * forms relate is left to CodeEdit, not decided here.
     */
    public void setCPTText(String newCPT)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setCPTText(newCPT);
    }

    public void setRuleArray(long[] newRule)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setRuleArray(newRule);
    }

    public void setRuleText(String newRule)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setRuleText(newRule);
    }

    public void setExceptionValuesArray(long[] newExceptionValues)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setExceptionValuesArray(newExceptionValues);
    }

    public void setExceptionValuesText(String newExceptionValues)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setExceptionValuesText(newExceptionValues);
    }

    public void setExceptionTypesArray(long[] newExceptionTypes)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setExceptionTypesArray(newExceptionTypes);
    }

    public void setExceptionTypesText(String newExceptionTypes)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setExceptionTypesText(newExceptionTypes);
    }

    public void setInsuranceArray(long[] newInsurance)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setInsuranceArray(newInsurance);
    }

    public void setInsuranceText(String newInsurance)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setInsuranceText(newInsurance);
    }

    public void setMessageRef(long newMsg)
        throws PelteRoException
    {
        checkWriteAccess();
        codeedit.setMessageRef(newMsg);
    }


}
