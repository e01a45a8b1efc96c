/*
 * Medication order module on SastApplicationBase that registers three institution-level day-count
 * preferences on top of those loaded from its module definition, and lists medication order data
 * for update. Passing null for prefDaysData means the base registers no days preference of its
 * own.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderFieldDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.Configuration;

public class RxKeeper extends SastApplicationBase {
    public static final String PROP_EVENTSETROOT = "RxKeeper.EventSet";

    public static final String PREF_RxDaysData = "RxDaysData";

    public static final String PREF_MarDaysData = "MarDaysData";

    public static final String PREF_RxDaysForwardData = "RxDaysForwardData";

    private static final String MODULE_DEF = "RxKeeperModuleDef.xml";

    public static final long MODULE_ID = 1886088556L;

    private static RxKeeper instance = new RxKeeper();

    /**
     * Public, unlike the other modules' constructors, so instances besides the one getInstance
     * returns can be created.
     */
    public RxKeeper() {
        super(MODULE_DEF, MODULE_ID, new MedOrderFieldDefinitionList(), null, 1610);
    }

    public void initialize() throws PelteRoException {
        super.initialize();
        registerPreference(new PmLong(Owner.TYPE_INSTITUTION, PREF_RxDaysData, 1609L).setMinMax(1L, 30L).setDefault(7L).addFlag(
                1));
        // MarDaysData alone allows 0; RxDaysData runs 1 to 30 and RxDaysForwardData 1 to 7, and
        // all three default to 7.
        registerPreference(new PmLong(Owner.TYPE_INSTITUTION, PREF_MarDaysData, 1608L).setMinMax(0L, 7L).setDefault(7L).addFlag(
                1));
        registerPreference(new PmLong(Owner.TYPE_INSTITUTION, PREF_RxDaysForwardData, 1607L).setMinMax(1L, 7L).setDefault(7L));
        Configuration.AppRxKeeper.checkRequiredSettings();
        Configuration.BackendServletClinicalEvent.checkRequiredSettings();
    }

    public static RxKeeper getInstance() {
        return instance;
    }

    /**
     * Adds medication order definitions, field definitions and orders to the lists MPI reports.
     */
    public PKLists listsToUpdate() {
        PKLists toUpdate = MPI.getInstance().listsToUpdate();
        toUpdate.insertList(new MedOrderDefinitionList());
        toUpdate.insertList(new MedOrderFieldDefinitionList());
        toUpdate.insertList(new MedOrderList());
        return toUpdate;
    }
}
