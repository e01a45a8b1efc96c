/*
 * Holds ReferenceDataSet objects in a sorted PK list whose element class is resolved once by
 * reflection and cached in a static field shared by every instance. Callers look sets up by id or
 * index, or build a new list from only the sets whose ids appear in a caller-supplied list of Long
 * values. applyBizLogic takes the ReferenceDataSet list from the assembled lists and strips from
 * each mapped set the values that map to a PK id. It then appends two synthetic sets, read through
 * the transaction, to this list.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.ArrayList;

public class ReferenceDataSetList extends PKSortedArrayList
{
    public ReferenceDataSetList()
    {
        // The cached Class is resolved on first construction only; later constructions reuse the
        // static field instead of calling classForName again.
        super(referenceDataSetClass == null ?
                (referenceDataSetClass = classForName("com.peltero.datamodel.ReferenceDataSet")) : referenceDataSetClass);
    }

    protected ReferenceDataSetList(Class clazz)
    {
        super(clazz);
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public void add(PKSyncObject obj) throws PelteRoIllegalArgumentException
    {
        // Null is rejected here, so the superclass's addReplaceExisting never sees a null object.
        if(obj == null)
            throw new PelteRoIllegalArgumentException("ReferenceDataSetList.add: obj is null");
        else
            super.addReplaceExisting(obj);
    }

    public ReferenceDataSet getReferenceDataSetById(long Id) throws PelteRoInvalidIdException
    {
        return (ReferenceDataSet)super.getObjectById(Id);
    }

    public ReferenceDataSet getReferenceDataSetByIndex(int index)
    {
        return (ReferenceDataSet)super.getObjectByIndex(index);
    }

    public ReferenceDataSetList getFilteredReferenceDataSetList(ArrayList refDataSetIds)
            throws PelteRoException
    {
        return getFilteredReferenceDataSetList(refDataSetIds, true);
    }

    /**
     * Output order follows this list's iteration order, not the order of refDataSetIds. Every
     * element of refDataSetIds is cast to Long, so other types fail with ClassCastException.
     * Example: ids [5, 9] and sets 5, 7 and 9, where set 9 has no values: excludeEmpty true keeps
     * only 5, and false keeps 5 and 9.
     */
    public ReferenceDataSetList getFilteredReferenceDataSetList(ArrayList refDataSetIds, boolean excludeEmpty)
            throws PelteRoException
    {
        ReferenceDataSetList filteredRDSList = new ReferenceDataSetList();

        boolean found = false;
        java.util.Iterator listIter = iterator();
        ReferenceDataSet rds = null;

        while (listIter.hasNext())
        {
            found = false;
            rds = (ReferenceDataSet)listIter.next();
            java.util.Iterator idIter = refDataSetIds.iterator();

            // The inner loop has no break, so every id is checked; duplicate ids still add a set
            // at most once.
            while (idIter.hasNext())
            {
                Long id = (Long) idIter.next();
                if (id.longValue() == rds.getId())
                {
                    found = true;
                }
            }
            if (found)
            {
                // When excludeEmpty is false the condition short-circuits, and the value list's
                // size is never read.
                if (!excludeEmpty || rds.getReferenceDataValueList().size() > 0)
                    filteredRDSList.add(rds);
            }
        }
        return filteredRDSList;
    }

    public void applyBizLogic(Transaction trans, Session session, PKLists assembled,
                PKLists applied, SemanticStack ss) throws PelteRoException
    {
        // The filtering below edits the sets held in the assembled lists, while the synthetic sets
        // further down go into this list.
        ReferenceDataSetList refDataSetList = (ReferenceDataSetList)assembled.getList(referenceDataSetClass == null ?
                (referenceDataSetClass = classForName("com.peltero.datamodel.ReferenceDataSet")) : referenceDataSetClass);
        com.peltero.backenddatahandler.ReferenceDataSetManager manager =
                com.peltero.backenddatahandler.ReferenceDataSetManager.getInstance();

        // For the codesets that are mapped to a PK code, remove codes that have a mapping

        for (java.util.Iterator iter = refDataSetList.iterator(); iter.hasNext();)
        {
            ReferenceDataSet codeSet = (ReferenceDataSet) iter.next();
            // Only sets the manager reports as having mappings are filtered; all others keep their
            // full value lists.
            if (manager.hasMappings(codeSet.getId()))
                filterIt(codeSet);
        }

        // Add the HH demographics
        com.peltero.persistencemodel.PHHMappableFieldsClient demoClient = new com.peltero.persistencemodel.PHHMappableFieldsClient();
        ReferenceDataValueList demoList = (ReferenceDataValueList)demoClient.getAll(trans);
        ReferenceDataSet demoSet = new ReferenceDataSet();
        // Fixed ids from ReferenceDataSetManager mark these synthetic sets, since they are built
        // here rather than read as ordinary sets.
        demoSet.setId(com.peltero.backenddatahandler.ReferenceDataSetManager.MAGIC_HH_DEMOGRAPHICS_CODE_SET_ID);
        demoSet.addTerm("HHDemographics");
        demoSet.setReferenceDataValueList(demoList);
        // Goes through this class's add override, so the set reaches addReplaceExisting.
        add(demoSet);

        // Add the PDxKeeper mappable codes
        com.peltero.persistencemodel.PDxKeeperMappableFieldClient dxClient = new com.peltero.persistencemodel.PDxKeeperMappableFieldClient();
        ReferenceDataValueList dxList = (ReferenceDataValueList)dxClient.getAll(trans);
        ReferenceDataSet dxSet = new ReferenceDataSet();
        dxSet.setId(com.peltero.backenddatahandler.ReferenceDataSetManager.MAGIC_HH_DXMAPPABLE_CODE_SET_ID);
        dxSet.addTerm("HHDxMappable");
        dxSet.setReferenceDataValueList(dxList);
        add(dxSet);
    }

    /**
     * Builds a replacement list rather than removing in place, so the old list is never changed
     * while it is being iterated.
     */
    private void filterIt(ReferenceDataSet codeSet) throws PelteRoException
    {
        com.peltero.backenddatahandler.ReferenceDataSetManager manager =
                com.peltero.backenddatahandler.ReferenceDataSetManager.getInstance();
        ReferenceDataValueList values = codeSet.getReferenceDataValueList();
        if (values != null)
        {
            // The iterator is taken from the original list before the variable is reassigned to
            // the new empty list.
            java.util.Iterator iter = values.iterator();
            values = new ReferenceDataValueList();

            // If the code has a mapping to a PK code, then don't add it to the filtered list
            while (iter.hasNext())
            {
                ReferenceDataValue code = (ReferenceDataValue) iter.next();
                // A code is kept only when lookupPKId returns zero or less. Example: a result of
                // 12 drops the code, and 0 keeps it.
                if (manager.lookupPKId(code.getId()) <= 0)
                    values.add(code);
            }
            codeSet.setReferenceDataValueList(values);
        }
    }

    static Class referenceDataSetClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
     * constructors need not declare a checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
