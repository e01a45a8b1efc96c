package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.repository.Transaction;

import java.util.Iterator;
import java.util.List;

/** A list of SastClinicalEvents that can leave out excluded events.
 */
public class SastClinicalEventList extends ClinicalEventList
{
    /**
     * Loaded on the first no-argument construction. Concurrent first calls may each load it, but
     * they get the same Class.
     */
    static Class sastClinicalEventClass;
    
    public SastClinicalEventList()
    {
        super((sastClinicalEventClass == null ? (sastClinicalEventClass = classForName( "com.peltero.datamodel.SastClinicalEvent")) : sastClinicalEventClass));
    }

    public SastClinicalEventList(Class listClass)
    {
        super(listClass);
    }

    /**
     * The list is rebuilt in its original order with excluded events dropped, before the
     * superclass filter runs, so that filter only sees kept events. Every element must be a
     * SastClinicalEvent or the cast throws ClassCastException.
     */
    protected void applyFilterLogicAfterGetIds(Transaction trans, Session session, long patientId, SetInstanceList.FilterType retrieveOption, Class ObjectDefinitionClass,
        PClientFlagged cachedTable) throws PelteRoException
    {
        // Remove excluded SastClinicalEvents from list.
        List all = this.toArrayList();
        this.removeAll();        
        for (Iterator i = all.iterator(); i.hasNext();)
        {
            SastClinicalEvent pcl = (SastClinicalEvent)i.next();
            if (!isExcluded(pcl))
            {
                this.add(pcl);
            }        
        }
        super.applyFilterLogicAfterGetIds(trans, session, patientId, retrieveOption, ObjectDefinitionClass, cachedTable);
    }
    
    
    /** If a SastClinicalEvent subclass wants to hide some of its kin
     * from the client, override this method to return true for them when
     * they should be hidden.
     */
    protected boolean isExcluded(SastClinicalEvent pcl)    
    {
        return false;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so it can be called inside
     * a super() argument. ServiceSiteList uses it too.
     */
    static Class classForName(String theClass)
    {
        try {
            return Class.forName(theClass);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
