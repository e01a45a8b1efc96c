/*
 * ResultList is a list of Result events with result-specific exclusion and filtering. A static
 * block reads the excluded status abbreviations from configuration once, and isExcluded checks
 * each event against them. applyBizLogic fetches the result definition and field definition lists,
 * links set definition ids and recalculates viewed status, then calls filterAndGenerate.
 * applyFilterLogicAfterGetIds limits results to the institution's configured day count.
 * locateForFiltering chooses which definition level is used for filtering.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.persistencemodel.PResultClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.HashSet;
import java.util.Set;

public class ResultList extends SastClinicalEventList {

    /**
     * Module id passed both to filterAndGenerate and to the superclass's post-id filtering.
     */
    private static long moduleId = 1886081619l;


    public ResultList() {
        super(resultClass == null ? (resultClass = classForName("com.peltero.datamodel.Result")) : resultClass);
    }


    /**
     * An event with no status, or whose status has no abbreviation, is never excluded. Matching is
     * exact on the abbreviated name.
     */
    protected boolean isExcluded(SastClinicalEvent event) {
        if (null == event.getStatus())
            return false;
        String statusName = event.getStatus().getAbbrevName();
        return null != excludedStatuses &&
            null != statusName && excludedStatuses.contains(statusName);
    }

    public void applyBizLogic(Transaction trans, Session session, PKLists asm, PKLists applied, SemanticStack ss)
        throws PelteRoException {

        // Each list class is resolved by name on first use and cached in a static field.
        ResultDefinitionList resultDefList = (ResultDefinitionList) getList(resultDefinitionListClass == null ?
            (resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList")) : resultDefinitionListClass,session, asm, applied);

        ResultFieldDefinitionList resultFieldDefList =
            (ResultFieldDefinitionList) getList(resultFieldDefinitionListClass == null ?
                (resultFieldDefinitionListClass = classForName("com.peltero.datamodel.ResultFieldDefinitionList")) : resultFieldDefinitionListClass,session,asm,applied);

        hookupSetDefId(resultDefList);
        PKFlaggedUtils.recalculateViewedStatus(this);

        filterAndGenerate(session, asm, applied, resultFieldDefList,
            resultDefList,  moduleId, null);

    }


    public void applyFilterLogicAfterGetIds(Transaction trans, Session session)
        throws PelteRoException {
        //filter by days for result list
        User user = session.getUser();
        // The day count comes from the institution preference "RkDaysData" and is applied through
        // a SastInstancesFilter.
        int daysData = user.getInstitution().getPreferenceList().getIntPreference("RkDaysData");
        super.applyFilterLogicAfterGetIds(trans, session, moduleId, new SetInstanceList.SastInstancesFilter(daysData),
            resultDefinitionListClass == null ?
                (resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList")) :
                resultDefinitionListClass, new PResultClient());
    }

    /**
     * Walks up the parent chain of the given definition and returns the definition
     * directly below the topmost one, or the given definition itself when it has no parent.
     * If a parent cannot be found in the list, the last definition reached is returned.
     *
     * @param def
     * @param list
     * @return the definition to filter by
     */


    protected SetDefinition locateForFiltering(SetDefinition def, SetDefinitionList list)
        throws PelteRoException {
        return locateForFiltering(def, def, list);
    }

    /**
     * Trace for D with parent P, where P has parentId 0: (D,D) moves to (P,D), P has no parent, so
     * D is returned. If a parent id is not found in the list, the call gets null and returns the
     * definition before it.
     */
    private SetDefinition locateForFiltering(SetDefinition def, SetDefinition trail, SetDefinitionList list)
            throws PelteRoException {
        if (def == null || def.getParentId() == 0) {
            return trail;
        }
        SetDefinition parent = (SetDefinition) list.getObjectById(def.getParentId());
        return locateForFiltering(parent, def, list);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    static Class resultClass;
    static Class resultDefinitionListClass;
    static Class resultFieldDefinitionListClass;

    /**
     * Filled once by the static block. It stays empty when the configuration returns null, so
     * nothing is excluded.
     */
    static final Set excludedStatuses = new HashSet();

    static {
        String[] values = Configuration.AppTestKeeperExcludeStatus.getValue();
        if (null != values) {
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                excludedStatuses.add(value);
            }
        }
    }





}
