/*
 * Singleton result module built on SastApplicationBase, which registers the RkDaysData preference
 * from the prefBase passed here and loads the module definition file. initialize adds the
 * RkInstData preference, then builds one ResultType per configured event set name, each resolved
 * to a backend id, and checks required configuration. listsToUpdate extends the lists MPI supplies
 * with the result lists.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerEventSetHandler;
import com.peltero.cerner.CernerNameMap;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultFieldDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKSimpleList;

import java.util.ArrayList;
import java.util.Iterator;

public class ResultKeeper extends SastApplicationBase {
    private static final String MODULE_DEF = "TestKeeperModuleDef.xml";

    public static final String PREF_RkDaysData = "RkDaysData";

    public static final String PREF_RkInstancesData = "RkInstData";

    public static final long MODULE_ID = 1886081619L;

    private static ResultKeeper instance = new ResultKeeper();

    private ArrayList resultTypes = new ArrayList();

    /**
     * One configured event set: its name, the type code it was registered under and the id
     * resolved for that name.
     */
    public static class ResultType {
        public String eventSetName;

        public int type;

        public long id;

        ResultType(String eventSetName, int type, long id) {
            this.eventSetName = eventSetName;
            this.type = type;
            this.id = id;
        }

        public String toString() {
            return "ResultType: " + eventSetName + " " + type;
        }
    }

    private ResultKeeper() {
        // prefBase 1710 makes the base register RkDaysData with id 1709, range 1 to 180 and
        // default 180.
        super(MODULE_DEF, MODULE_ID, new com.peltero.datamodel.ResultFieldDefinitionList(), PREF_RkDaysData, 1710);
    }

    public void initialize() throws PelteRoException {
        // Runs first so the module definition and base preferences are loaded before the
        // preference and types below.
        super.initialize();
        registerPreference(new PmLong(Owner.TYPE_INSTITUTION, PREF_RkInstancesData, 1711L).setMinMax(1L, 30L).setDefault(1L).addFlag(
                1));
        // Types are built only here, so resultTypes stays empty until initialize runs.
        initTypes();
        Configuration.AppTestKeeper.checkRequiredSettings();
        Configuration.BackendServletClinicalEvent.checkRequiredSettings();
    }

    public static ResultKeeper getInstance() {
        return instance;
    }

    private void initTypes() throws PelteRoException {
        addType(Configuration.AppTestKeeperEventSetRadiology.getValue(), 1);
        addType(Configuration.AppTestKeeperEventSetMicro.getValue(), 3);
        addType(Configuration.AppTestKeeperEventSetAP.getValue(), 2);
        // The BB event set is optional and skipped when its setting is null; the other three are
        // read without a null check.
        if (Configuration.AppTestKeeperEventSetBB.getValue() != null) {
            addType(Configuration.AppTestKeeperEventSetBB.getValue(), 4);
        }
    }

    /**
     * Each name becomes its own ResultType with the same type code, in array order.
     */
    private void addType(String[] names, int type) throws PelteRoException {
        for (int i = 0; i < names.length; i++) {
            // A one-element list holding a ResultDefinition for the name is passed to remap, and
            // the id is read back from its first element afterwards.
            PKSimpleList list = new PKSimpleList();
            ResultDefinition def = new ResultDefinition(names[i]);
            list.add(def);
            // resolve the event set name to its backend id
            CernerNameMap.remap(CernerEventSetHandler.eventSetAdapter, names[i], list);
            long id = ((ResultDefinition) list.iterator().next()).getId();
            ResultType rt = new ResultType(names[i], type, id);
            resultTypes.add(rt);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getResultTypes() {
        return resultTypes;
    }

    /**
     * Names come out in the order types were added: radiology, micro, AP, then BB.
     */
    public String[] getEventSetNames() {
        String[] names = new String[resultTypes.size()];
        int i = 0;
        Iterator iter = resultTypes.iterator();
        while (iter.hasNext()) {
            ResultType type = (ResultType) iter.next();
            names[i++] = type.eventSetName;
        }
        return names;
    }

    public PKLists listsToUpdate() {
        PKLists toUpdate = MPI.getInstance().listsToUpdate();
        toUpdate.insertList(new ResultDefinitionList());
        toUpdate.insertList(new ResultFieldDefinitionList());
        toUpdate.insertList(new ResultList());
        return toUpdate;
    }
}
