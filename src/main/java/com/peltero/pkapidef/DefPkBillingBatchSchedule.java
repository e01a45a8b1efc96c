/*
 * Exposes a data-model billing batch schedule through the API with this session's access policy.
 * Reads go straight to the wrapped schedule with no check. Each setter calls the inherited
 * checkWriteAccess before it changes anything. Interval and next runtime can be read here but have
 * no setter in this class.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingBatchSchedule;

public class DefPkBillingBatchSchedule extends ObjectBase implements PkBillingBatchSchedule
{
    /**
     * Session and policy go to ObjectBase; the schedule is the one object that every getter and
     * setter below forwards to.
     */
    public DefPkBillingBatchSchedule(final BillingBatchSchedule billingbatchschedule,
                              final Session asession,
                              final PkAccessPolicy policy)
    {
        super(asession, policy);
        this.billingbatchschedule = billingbatchschedule;
    }

    BillingBatchSchedule fromPk()  { return billingbatchschedule; }


    /**
     * Gives ObjectBase the same wrapped object as fromPk, typed as a sync object.
     */
    protected PKSyncObject getPKSyncObject()  { return billingbatchschedule; }


    public com.peltero.central.Session getSession()
    {
        return asession;
    }


    public int getType()
        throws com.peltero.central.PelteRoException
    {
        int result = billingbatchschedule.getType();
        return result;
    }


    public void setType(final int type)
        throws com.peltero.central.PelteRoException
    {
        // The check comes before the change, so a call that fails the check throws before the
        // schedule is touched.
        checkWriteAccess();
        billingbatchschedule.setType(type);
        return;
    }


    public int getInterval()
        throws com.peltero.central.PelteRoException
    {
        int result = billingbatchschedule.getInterval();
        return result;
    }


    public com.peltero.utils.PKTimestamp getStartTime()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.utils.PKTimestamp result = billingbatchschedule.getStartTime();
        return result;
    }


    public void setStartTime(final com.peltero.utils.PKTimestamp startTime)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        billingbatchschedule.setStartTime(startTime);
        return;
    }


    /**
     * Read straight from the schedule; this class has no way to set it.
     */
    public com.peltero.utils.PKTimestamp getNextRuntime()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.utils.PKTimestamp result = billingbatchschedule.getNextRuntime();
        return result;
    }


    final BillingBatchSchedule billingbatchschedule;

}
