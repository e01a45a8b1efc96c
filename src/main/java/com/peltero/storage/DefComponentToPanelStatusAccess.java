/*
 * Reconciles the stored component-to-panel status mappings for two backend code sets, completed
 * and normalcy, against the values the backend returns now, and saves edited mappings back. Each
 * find method looks up its code set id by name, loads the stored list for that id into a field,
 * reads the backend code set, and turns its values into ComponentToPanelStatus entries. It then
 * adds backend entries the stored list lacks with panel status 5, copies the backend name and id
 * onto matching stored entries, and flags stored entries the backend no longer has as deleted.
 * Each save method sets every entry's panel status name from a Panel name array indexed by its
 * panel status id, then persists the list under the same code set id.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ComponentToPanelStatusAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentToPanelStatus;
import com.peltero.datamodel.ComponentToPanelStatusList;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.persistencemodel.PComponentPanelStatusMapClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.ArrayList;
import java.util.Iterator;

public class DefComponentToPanelStatusAccess extends DefAccessBase implements ComponentToPanelStatusAccess
{

    /**
     * Stored normalcy mappings from the last normalcy find on this instance; that method merges
     * into this object in place and returns it, so the caller and this field share one list.
     */
    private ComponentToPanelStatusList normalcyStatusMap;
    /**
     * Stored completed mappings from the last completed find on this instance; like the normalcy
     * field, it is merged in place and returned itself.
     */
    private ComponentToPanelStatusList completedStatusMap;

    public DefComponentToPanelStatusAccess(Session session)
    {
        super(session);
    }



    /**
     * Loads, merges and returns the completed mappings inside a single transaction that also spans
     * the backend read. Unlike the normalcy method, an empty backend response is not rejected: the
     * backend list stays empty and every stored entry comes back flagged deleted.
     */
    public ComponentToPanelStatusList findCompletedComponentToPanelStatusAll(SemanticStack ss)
                                                                             throws PelteRoException
    {
        // The id is looked up before a transaction is taken, so a failed lookup throws without any
        // transaction to abort.
        long completedStatusCodeSetId = getCompletedStatusId();
        PComponentPanelStatusMapClient PCompletedStatusMap = null;
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PCompletedStatusMap = new PComponentPanelStatusMapClient();
            // The stored list goes into the field first because both merge loops below read and
            // change it through the field.
            setCompletedStatusMap(PCompletedStatusMap.getAll(trans,
                                                             completedStatusCodeSetId));

            // The backend call runs while the transaction is open, so any exception from it
            // reaches the finally block and aborts the transaction.
            ReferenceDataSetList cernerCodesetList = readBackendCodeSet(completedStatusCodeSetId,
                                                                        ss);
            ComponentToPanelStatusList completedStatusMapList = new ComponentToPanelStatusList();
            Iterator iterator = cernerCodesetList.iterator();
            while (iterator.hasNext())
            {
                ReferenceDataSet referenceDataSet = (ReferenceDataSet)iterator.next();
                // Only a set whose id equals the requested id is converted; each match replaces
                // the list, so if more than one matches, the last one is used.
                if (referenceDataSet.getId() == completedStatusCodeSetId)
                {
                    completedStatusMapList = processCernerCompletedCodeset(referenceDataSet);
                    session.getLog().debugln(Log.STORAGE,
                                             5, "---- " + completedStatusMapList);
                }
            }

            Iterator BEcompleted = completedStatusMapList.iterator();
            while (BEcompleted.hasNext())
            {
                ComponentToPanelStatus beCompletedStatusMap = (ComponentToPanelStatus)BEcompleted.next();
                // Whether an entry counts as present is decided by the list's contains. The else
                // branch then fetches the stored entry by component status id, so that lookup has
                // to find the same entry contains matched.
                if (!completedStatusMap.contains(beCompletedStatusMap))
                {
                    // A backend value not yet stored is added with panel status 5 and the name at
                    // index 5 of the completed name array, so that array needs at least six
                    // entries.
                    beCompletedStatusMap.setPanelStatusId(5);
                    beCompletedStatusMap.setPanelStatusName(Panel.PANEL_COMPLETED_STATUS_NAME[5]);
                    completedStatusMap.add(beCompletedStatusMap);
                    session.getLog().debugln(Log.STORAGE,
                                             5, "added: " + beCompletedStatusMap);
                }
                else
                {
                    ComponentToPanelStatus pkComponent = completedStatusMap.getComponentToPanelStatusById(beCompletedStatusMap.getComponentStatusId());
                    session.getLog().debugln(Log.STORAGE,
                                             5, "updated: " + pkComponent.getComponentStatusName());
                    // A matched stored entry keeps its panel status; only the backend's name and
                    // component status id are copied onto it.
                    pkComponent.setComponentStatusName(beCompletedStatusMap.getComponentStatusName());
                    pkComponent.setComponentStatusId(beCompletedStatusMap.getComponentStatusId());
                }
            }

            // This runs after the additions, so it also walks the entries just added, but those
            // came from the backend list and are never flagged. Flagged entries stay in the
            // returned list.
            Iterator Pcompleted = completedStatusMap.iterator();
            while (Pcompleted.hasNext())
            {
                ComponentToPanelStatus pStatusMap = (ComponentToPanelStatus)Pcompleted.next();
                if (!completedStatusMapList.contains(pStatusMap))
                {
                    pStatusMap.setDeleted(true);
                    session.getLog().debugln(Log.STORAGE,
                                             5, "deleted: " + pStatusMap.getComponentStatusName());
                }
            }
            // Nulling trans after end marks success so the finally block skips abort; any
            // exception before this point leaves trans set and the transaction is aborted.
            trans.end();
            trans = null;
            return completedStatusMap;
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
        }
    }

    /**
     * Sends a request list holding one ReferenceDataSet that carries only the id, asking a fresh
     * BEData for the session user's full sets. The result may hold zero or more sets; the caller
     * filters them by id.
     */
    private ReferenceDataSetList readBackendCodeSet(long completedStatusCodeSetId,
                                                    SemanticStack ss)
                                                    throws PelteRoException,
                                                    PelteRoIllegalArgumentException
    {
        ReferenceDataSetList cernerCodesetList = null;
        ReferenceDataSetList codesetList = new ReferenceDataSetList();
        ReferenceDataSet completedStatusCodeset = new ReferenceDataSet();
        completedStatusCodeset.setId(completedStatusCodeSetId);
        codesetList.add(completedStatusCodeset);
        cernerCodesetList = new ReferenceDataSetList();
        BEData beData = BERepository.getInstance().createBEData(session);
        cernerCodesetList = beData.getReferenceDataSetList(session.getUser(),
                                                           codesetList, ss);

        return cernerCodesetList;
    }

    private long getCompletedStatusId() throws PelteRoException
    {
        // The id is resolved by the name "CompletedStatus" on every call; the save methods call
        // this again, so finds and saves use the same lookup.
        long completedStatusCodeSetId = ReferenceDataSetManager.getInstance().lookupId("CompletedStatus");
        return completedStatusCodeSetId;
    }




    /**
     * Performs the same reconciliation as the completed method, for the normalcy code set. Here
     * the transaction covers only the persisted load; the backend read and the merge run after it
     * has ended. An empty backend response throws PelteRoCriticalException before any merge.
     * A response with no set of the matching id is not caught and leaves every persisted entry
     * flagged deleted.
     */
    public ComponentToPanelStatusList findNormalcyComponentToPanelStatusAll(SemanticStack ss)
                                                                            throws PelteRoException
    {
        long normalcyStatusCodeSetId = getNormalcyStatusId();
        PComponentPanelStatusMapClient PNormalcyStatusMap = new PComponentPanelStatusMapClient();
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // The field is replaced here, before the backend read, so the merge below works on
            // this freshly loaded list.
            setNormalcyStatusMap(PNormalcyStatusMap.getAll(trans,
                                                           normalcyStatusCodeSetId));
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
            {
                trans.abort();
            }
        }

        Iterator pknormalcy = normalcyStatusMap.iterator();
        while (pknormalcy.hasNext())
        {
            ComponentToPanelStatus PKNormalcyStatusMap = new ComponentToPanelStatus();
            PKNormalcyStatusMap = (ComponentToPanelStatus)pknormalcy.next();
            // add case where there are items from pk but not from backend
        }




        ReferenceDataSetList codesetList = new ReferenceDataSetList();
        ReferenceDataSet normalcyStatusCodeset = new ReferenceDataSet();
        normalcyStatusCodeset.setId(normalcyStatusCodeSetId);
        codesetList.add(normalcyStatusCodeset);
        ReferenceDataSetList cernerCodesetList = new ReferenceDataSetList();
        BEData beData = BERepository.getInstance().createBEData(session);
        cernerCodesetList = beData.getReferenceDataSetList(session.getUser(),
                                                           codesetList, ss);

        if (cernerCodesetList.size() == 0)
        {
            throw new PelteRoCriticalException(
                    "MapComponentStatusServlet.getNormalcyStatus(): no data returned from backend.");
        }

        ReferenceDataSet referenceDataSet = new ReferenceDataSet();
        ComponentToPanelStatusList normalcyStatusMapList = new ComponentToPanelStatusList();
        Iterator iterator = cernerCodesetList.iterator();
        while (iterator.hasNext())
        {
            referenceDataSet = (ReferenceDataSet)iterator.next();
            // As in the completed method, each set with the requested id replaces the converted
            // list, so the last match wins; with no match the list stays empty.
            if (referenceDataSet.getId() == normalcyStatusCodeSetId)
            {
                normalcyStatusMapList = processCernerNormalcyCodeset(referenceDataSet);
                session.getLog().debugln(Log.STORAGE,
                                         5, "---- " + normalcyStatusMapList);
            }
        }
        ComponentToPanelStatus BENormalcyStatusMap;
        Iterator BEnormalcy = normalcyStatusMapList.iterator();
        while (BEnormalcy.hasNext())
        {
            BENormalcyStatusMap = new ComponentToPanelStatus();
            BENormalcyStatusMap = (ComponentToPanelStatus)BEnormalcy.next();

            if (!normalcyStatusMap.contains(BENormalcyStatusMap))
            {
                // New backend values get panel status 5 and index 5 of the normal name array,
                // which therefore needs at least six entries.
                BENormalcyStatusMap.setPanelStatusId(5);
                BENormalcyStatusMap.setPanelStatusName(Panel.PANEL_NORMAL_STATUS_NAME[5]);
                normalcyStatusMap.add(BENormalcyStatusMap);
                session.getLog().debugln(Log.STORAGE,
                                         5, "added: " + BENormalcyStatusMap);
            }
            else
            {
                ComponentToPanelStatus pkComponent = normalcyStatusMap.getComponentToPanelStatusById(BENormalcyStatusMap.getComponentStatusId());
                session.getLog().debugln(Log.STORAGE,
                                         5, "updated: " + pkComponent.getComponentStatusName());
                // Only the name and component status id are refreshed; the stored panel status
                // chosen by a user is kept.
                pkComponent.setComponentStatusName(BENormalcyStatusMap.getComponentStatusName());
                pkComponent.setComponentStatusId(BENormalcyStatusMap.getComponentStatusId());
            }
        }

        ComponentToPanelStatus PStatusMap;
        Iterator Pnormalcy = normalcyStatusMap.iterator();
        while (Pnormalcy.hasNext())
        {
            PStatusMap = new ComponentToPanelStatus();
            PStatusMap = (ComponentToPanelStatus)Pnormalcy.next();
            // A stored entry whose value the backend no longer lists stays in the returned list
            // with deleted set, so callers must check the flag.
            if (!normalcyStatusMapList.contains(PStatusMap))
            {
                PStatusMap.setDeleted(true);
                session.getLog().debugln(Log.STORAGE,
                                         5, "deleted: " + PStatusMap.getComponentStatusName());
            }
        }

        // This returns the field object itself, so later changes by the caller also change the
        // field.
        return normalcyStatusMap;
    }

    private long getNormalcyStatusId() throws PelteRoException
    {
        // Resolved by the name "NormalcyStatus" on every call, for both the find and the save
        // methods.
        long normalcyStatusCodeSetId = ReferenceDataSetManager.getInstance().lookupId("NormalcyStatus");
        return normalcyStatusCodeSetId;
    }



    /**
     * Converts each backend value into a new ComponentToPanelStatus. The value's sync id becomes
     * both the entry id and the component status id, and its name becomes the component status
     * name; the panel status is set later by the merge. Example: a value with sync id 42 and name
     * N gives an entry with id 42, component status id 42 and name N. An empty value list gives an
     * empty list.
     */
    private ComponentToPanelStatusList processCernerCompletedCodeset(ReferenceDataSet referenceDataSet)
                                                                     throws PelteRoException
    {
        ComponentToPanelStatusList completedStatusMapList = new ComponentToPanelStatusList();
        ComponentToPanelStatus completedStatusMap;
        ReferenceDataValue referenceDataValue = new ReferenceDataValue();
        Iterator iterator = referenceDataSet.getReferenceDataValueList().iterator();
        while (iterator.hasNext())
        {
            completedStatusMap = new ComponentToPanelStatus();
            referenceDataValue = (ReferenceDataValue)iterator.next();
            completedStatusMap.setComponentStatusId(referenceDataValue.getSyncId());
            completedStatusMap.setId(referenceDataValue.getSyncId());
            completedStatusMap.setComponentStatusName(referenceDataValue.getName());
            completedStatusMapList.add(completedStatusMap);
        }
        return completedStatusMapList;
    }

    /**
     * Same conversion as the completed variant, applied to the normalcy code set: sync id to both
     * ids, value name to component status name.
     */
    private ComponentToPanelStatusList processCernerNormalcyCodeset(ReferenceDataSet referenceDataSet)
                                                                    throws PelteRoException
    {
        ComponentToPanelStatusList normalcyStatusMapList = new ComponentToPanelStatusList();
        ComponentToPanelStatus normalcyStatusMap;


        ReferenceDataValue referenceDataValue = new ReferenceDataValue();
        Iterator iterator = referenceDataSet.getReferenceDataValueList().iterator();
        while (iterator.hasNext())
        {
            normalcyStatusMap = new ComponentToPanelStatus();
            referenceDataValue = (ReferenceDataValue)iterator.next();
            normalcyStatusMap.setComponentStatusId(referenceDataValue.getSyncId());
            normalcyStatusMap.setId(referenceDataValue.getSyncId());
            normalcyStatusMap.setComponentStatusName(referenceDataValue.getName());
            normalcyStatusMapList.add(normalcyStatusMap);
        }
        return normalcyStatusMapList;
    }

    /**
     * Everything runs in one transaction. First each entry's panel status name is overwritten with
     * PANEL_COMPLETED_STATUS_NAME at its panel status id. An id outside that array's range throws
     * ArrayIndexOutOfBoundsException before persistIt runs, and the transaction is aborted.
     * Example: an entry with panel status id 5 gets the name at index 5.
     */
    public void saveCompletedComponentToPanelStatusList(ComponentToPanelStatusList componentToPanelStatusList)
                                                        throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            Iterator pStatusList = componentToPanelStatusList.iterator();
            while (pStatusList.hasNext())
            {
                ComponentToPanelStatus status = new ComponentToPanelStatus();
                status = (ComponentToPanelStatus)pStatusList.next();
                // The name comes only from the id, so a name the caller set is replaced. The long
                // id is cast to int to index the array.
                status.setPanelStatusName(Panel.PANEL_COMPLETED_STATUS_NAME[(int)status.getPanelStatusId()]);
            }
            PComponentPanelStatusMapClient PCompletedStatusMap = new PComponentPanelStatusMapClient();
            // The code set id is looked up again here, so the entries are written under the
            // completed code set.
            PCompletedStatusMap.persistIt(trans,
                                          componentToPanelStatusList,
                                          getCompletedStatusId());
            trans.end();
            trans = null;
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
        }
    }

    /**
     * Raw ArrayList overload: its elements are copied into a new ComponentToPanelStatusList, and
     * each must be a ComponentToPanelStatus or the cast below throws ClassCastException and the
     * transaction aborts. The names are then set and the list persisted exactly as in the list
     * overload.
     */
    public void saveCompletedComponentToPanelStatusList(ArrayList componentToPanelStatusArrayList)
                                                        throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ComponentToPanelStatusList componentToPanelStatusList = new ComponentToPanelStatusList();
            // Only the references are copied into the new list, so the name changes below also
            // appear on the caller's objects.
            componentToPanelStatusList.addAll(componentToPanelStatusArrayList);
            Iterator pStatusList = componentToPanelStatusList.iterator();
            while (pStatusList.hasNext())
            {
                ComponentToPanelStatus status = new ComponentToPanelStatus();
                status = (ComponentToPanelStatus)pStatusList.next();
                status.setPanelStatusName(Panel.PANEL_COMPLETED_STATUS_NAME[(int)status.getPanelStatusId()]);
            }
            PComponentPanelStatusMapClient PCompletedStatusMap = new PComponentPanelStatusMapClient();
            PCompletedStatusMap.persistIt(trans,
                                          componentToPanelStatusList,
                                          getCompletedStatusId());
            trans.end();
            trans = null;
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
        }
    }


    /**
     * Normalcy counterpart of the completed save: names come from PANEL_NORMAL_STATUS_NAME at each
     * entry's panel status id, and the list is persisted under the normalcy code set id.
     */
    public void saveNormalcyComponentToPanelStatusList(ComponentToPanelStatusList componentToPanelStatusList)
                                                       throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            Iterator pStatusList = componentToPanelStatusList.iterator();
            while (pStatusList.hasNext())
            {
                ComponentToPanelStatus status = new ComponentToPanelStatus();
                status = (ComponentToPanelStatus)pStatusList.next();
                // An id out of the normal name array's range throws here, before persistIt, and
                // the transaction is aborted.
                status.setPanelStatusName(Panel.PANEL_NORMAL_STATUS_NAME[(int)status.getPanelStatusId()]);
            }
            PComponentPanelStatusMapClient PNormalcyStatusMap = new PComponentPanelStatusMapClient();
            PNormalcyStatusMap.persistIt(trans,
                                         componentToPanelStatusList,
                                         getNormalcyStatusId());
            trans.end();
            trans = null;
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
        }
    }

    /**
     * Raw ArrayList overload of the normalcy save: the elements are copied by reference into a
     * ComponentToPanelStatusList, must all be ComponentToPanelStatus, and are named and persisted
     * as in the list overload.
     */
    public void saveNormalcyComponentToPanelStatusList(ArrayList componentToPanelStatusArrayList)
                                                       throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ComponentToPanelStatusList componentToPanelStatusList = new ComponentToPanelStatusList();
            componentToPanelStatusList.addAll(componentToPanelStatusArrayList);
            Iterator pStatusList = componentToPanelStatusList.iterator();
            while (pStatusList.hasNext())
            {
                ComponentToPanelStatus status = new ComponentToPanelStatus();
                status = (ComponentToPanelStatus)pStatusList.next();
                status.setPanelStatusName(Panel.PANEL_NORMAL_STATUS_NAME[(int)status.getPanelStatusId()]);
            }
            PComponentPanelStatusMapClient PNormalcyStatusMap = new PComponentPanelStatusMapClient();
            PNormalcyStatusMap.persistIt(trans,
                                         componentToPanelStatusList,
                                         getNormalcyStatusId());
            trans.end();
            trans = null;
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
        }
    }

    private void setCompletedStatusMap(ComponentToPanelStatusList newCompletedStatusMap)
    {
        completedStatusMap = newCompletedStatusMap;
    }

    private void setNormalcyStatusMap(ComponentToPanelStatusList newNormalcyStatusMap)
    {
        normalcyStatusMap = newNormalcyStatusMap;
    }


}
