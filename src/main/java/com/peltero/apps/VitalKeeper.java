/*
 * A singleton Application for one module ID that declares its preferences and the data lists it
 * syncs. initialize registers six preferences, each with an owner type, a range or default, and
 * flags, and then checks that two configuration groups have their required settings. listsToUpdate
 * takes the lists that MPI updates and adds four vital-sign lists and four intake/output lists to
 * them.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.IOSummariesByDefList;
import com.peltero.datamodel.IOSummaryList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.datamodel.VitalSummaryList;
import com.peltero.utils.Configuration;

public class VitalKeeper extends Application {

  /**
   * Passed to the Application constructor; it is the ID the module is registered under.
   */
  public static final long MODULE_ID = 1886082633;

  public static final String PREF_VitalDaysData = "VitalDaysData";
  public static final String PREF_SuppressIOs = "SuppressIOs";
  public static final String PREF_IODaysData = "IODaysData";
  public static final String PREF_ShiftStartTime = "ShiftStartTime";
  public static final String PREF_IO24HrPrevDay = "IO24HrPrevDay";
  public static final String PREF_IODisplayShiftStartDate = "IODisplayShiftStartDate";

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static VitalKeeper instance = new VitalKeeper();

  // internal constructor
  private VitalKeeper() {
    super(MODULE_ID);
  }

  public static VitalKeeper getInstance() {
    return instance;
  }

  public void initialize() throws PelteRoException {
    // Days of vital data: an institution-level value limited to 1 to 7, with a default of 3.
    registerPreference(new PmInt(Owner.TYPE_INSTITUTION, "VitalDaysData", 1501L).setMinMax(1, 7).setDefault(3).addFlag(PmBase.PF_REQUIRED));
    // This preference and the one after it take their keys from Application.hhenc instead of a
    // numeric ID.
    registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, "SuppressIOs", Application.hhenc("VKsi")).setDefault(false).addFlag(33));
    registerPreference(new PmInt(Owner.TYPE_PERSONNEL, "IODaysData", Application.hhenc("VKio")).setMinMax(1, 7).setDefault(3).addFlag(33));
    // The shift start hour is limited to 0 to 24, with a default of 7.
    registerPreference(new PmInt(Owner.TYPE_INSTITUTION, "ShiftStartTime", 1503L).setMinMax(0, 24).setDefault(7).addFlag(PmBase.PF_REQUIRED));
    registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, "IO24HrPrevDay", 1504L).setDefault(true).addFlag(PmBase.PF_REQUIRED));
    registerPreference(new PmBoolean(Owner.TYPE_INSTITUTION, "IODisplayShiftStartDate", 1505L).setDefault(true).addFlag(PmBase.PF_REQUIRED));
    // These checks run after all the preferences are registered.
    Configuration.AppVitalsKeeper.checkRequiredSettings();
    Configuration.BackendServletClinicalEvent.checkRequiredSettings();
  }

  public PKLists listsToUpdate() {
    // The result is the object that MPI returns, with eight lists inserted into it, so everything
    // MPI syncs is also synced for this module.
    PKLists toUpdate = MPI.getInstance().listsToUpdate();

    toUpdate.insertList(new VitalDefinitionList());
    toUpdate.insertList(new VitalDefinitionInfoList());
    toUpdate.insertList(new VitalList());
    toUpdate.insertList(new VitalSummaryList());

    toUpdate.insertList(new IOList());
    toUpdate.insertList(new IODefinitionList());
    toUpdate.insertList(new IOSummaryList());
    toUpdate.insertList(new IOSummariesByDefList());

    return toUpdate;
  }

}
