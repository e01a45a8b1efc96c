package com.peltero.monaco;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.User;
import com.peltero.wellogic.WellogicSqlBackend;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A backend using Monaco for panels, components and their reference data, and the
 * WellogicSqlBackend model of retrieval for everything else.
 */
public class MonacoBackend extends WellogicSqlBackend
{
    /**
     * Reading MonacoConfig.config forces its class to initialise, which configures both databases
     * once; a failure there surfaces as ExceptionInInitializerError.
     */
    private static Object MONACO = null;

    public MonacoBackend() throws PelteRoException
    {
        if (MONACO == null)
            MONACO = MonacoConfig.config;
    }

    /** Override the WellogicSqlBackend implementation. Use Monaco. */
    public PanelDefinitionList getPanelDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
        return (new PanelDefinitionIdHandler(this)).fetch(ss);
    }

    /** Use Monaco to get the panel definition list */
    @java.lang.Override
    public PanelDefinitionList getPanelDefinitionList(User user, PanelDefinitionList cdIds, SemanticStack ss) throws PelteRoException
    {
        // An empty id list skips the query; any non-empty list returns every panel definition, not
        // only the requested ids.
        if (cdIds.size() > 0)
            return (new PanelDefinitionDataHandler(this)).fetch(ss);
        else
            return new PanelDefinitionList();
    }

    /** Override the WellogicSqlBackend implementation. Use Monaco. */
    @java.lang.Override
    public ComponentDefinitionList getComponentDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
        return (new ComponentDefinitionIdHandler(this)).fetch(ss);
    }

    /** Use Monaco to get the component definition list */
    @java.lang.Override
    public ComponentDefinitionList getComponentDefinitionList(User user, ComponentDefinitionList cdIds, SemanticStack ss) throws PelteRoException
    {
        // An empty id list skips the query; any non-empty list returns every component definition,
        // not only the requested ids.
        if (cdIds.size() > 0)
            return (new ComponentDefinitionDataHandler(this)).fetch(ss);
        else
            return new ComponentDefinitionList();
    }

    /** Supplement the WellogicSqlBackend implementation to use Monaco */
    public ComponentList getComponentIdList(User user, PatientList HUPL, ComponentList importantIds, SemanticStack ss) throws PelteRoException
    {
        // Patients without a known MRN are dropped here and so get no components.
        ArrayList mrnList = (new MrnMappingHandler(this, HUPL)).fetch(ss);
        int daysData = user.getMergedPreferenceList().getIntPreference("LabDaysData");
        int maxInstances = user.getMergedPreferenceList().getIntPreference("LabMaxInstance");
        // This result already holds full component data, which is why getComponentList hands back
        // its input unchanged.
        return (new ComponentIdHandler(this, mrnList, daysData, maxInstances)).fetch(ss);
    }

    /** Override the WellogicSqlBackend implementation. Use Monaco. */
    @java.lang.Override
    public ComponentList getComponentList(User user, PatientList hupl, ComponentList idList, ComponentList importantIds, SemanticStack ss) throws PelteRoException
    {
        // This is a no-op because the component list was returned in full by the ComponentIdHandler
        return idList;
    }

    @java.lang.Override
    public ReferenceDataSetList getReferenceDataSetIdList(User user, SemanticStack ss, ReferenceDataSetList idList) throws PelteRoException
    {
        // Remove references to Monaco code sets before handing the list to the superclass
        ReferenceDataSetList monacoIds = removeMonacoCodeSets(idList);

        // idList no longer holds the Monaco sets, because removeMonacoCodeSets deleted them in
        // place.
        ReferenceDataSetList result = super.getReferenceDataSetIdList(user, ss, idList);
        // Differs from getReferenceDataSetList only in the flag passed to the handler.
        ReferenceDataSetList monacoResult = (new ReferenceDataSetHandler(this, monacoIds, false)).fetch(ss);

        // Reappend Monaco code sets
        result.addAll(monacoResult);
        return result;
    }

    @java.lang.Override
    public ReferenceDataSetList getReferenceDataSetList(User user, ReferenceDataSetList idList, SemanticStack ss) throws PelteRoException
    {
        // Remove references to Monaco code sets before handing the list to the superclass
        ReferenceDataSetList monacoIds = removeMonacoCodeSets(idList);

        ReferenceDataSetList result = super.getReferenceDataSetList(user, idList, ss);
        ReferenceDataSetList monacoResult = (new ReferenceDataSetHandler(this, monacoIds, true)).fetch(ss);

        // Reappend Monaco code sets
        result.addAll(monacoResult);
        return result;
    }

    /**
     * Removes the NormalcyStatus and CompletedStatus sets from the caller's idList in place and
     * returns new id-only entries for them.
     */
    private ReferenceDataSetList removeMonacoCodeSets(ReferenceDataSetList idList) throws PelteRoException
    {
        ReferenceDataSetList monacoDataSets = new ReferenceDataSetList();
        long[] monacoIds = { ReferenceDataSetManager.getInstance().lookupId("NormalcyStatus"),
                                ReferenceDataSetManager.getInstance().lookupId("CompletedStatus") };
        // Names pair with monacoIds by index; keep both arrays in the same order.
        String[] monacoNames = { "NORMALCYSTATUS", "COMPLETEDSTATUS" };
        for (Iterator iter = idList.iterator(); iter.hasNext();) {
            ReferenceDataSet dataSet = (ReferenceDataSet)iter.next();
            for (int i=0; i<monacoIds.length; i++) {
                long monacoId = monacoIds[i];
                // A duplicate id in idList yields a duplicate entry in the returned list.
                if (dataSet.getId() == monacoId) {
                    iter.remove();
                    ReferenceDataSet m = new ReferenceDataSet(monacoId);
                    m.setName(monacoNames[i]);
                    monacoDataSets.add(m);
                }
            }
        }
        return monacoDataSets;
    }
}
