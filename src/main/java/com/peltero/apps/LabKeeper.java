/*
 * Registers the lab module's preferences: attention and alert levels, how many days and instances
 * of lab data to keep, the panel third-column choice, and level-3 alerts. It then checks two
 * configuration sections. listsToUpdate extends MPI's lists with the lab-related data lists.
 * Event-set hierarchy mode constants and a single eagerly created instance reached through
 * getInstance complete the class.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.PatientDataList;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.utils.Configuration;

public class LabKeeper extends Application {
        
    // MODULE IDENTIFICATION INFORMATION.
    public static final long MODULE_ID = 1886080075L;
    
    //preferences
    public static final String PREF_LabReqsAttention = "LabReqsAttention";
    public static final String PREF_LabAlertPanelStatus = "LabAlertPanelStatus";
    public static final String PREF_LabDaysData = "LabDaysData";
    public static final String PREF_MaxLabDaysData = "MaxLabDaysData";
    public static final String PREF_LabMaxInstance = "LabMaxInstance";
    public static final String PREF_PanelThirdColumn = "PanelThirdColumn";
    public static final String PREF_Lvl3LabAlerts = "Lvl3LabAlerts";
	
	/**
	 * Created during class initialization; the private constructor passes MODULE_ID up to
	 * Application.
	 */
	private static LabKeeper instance = new LabKeeper();
        
    // Constants for Patient Data Event Sets
    // Calculation of event set hierarchy mode
    // for discrete data (KeyBox data)
    public static final int STATIC_EVENT_SET_HIERARCHY = 0; // by default
    /**
     * The three modes are distinguished by the values 0, 1 and 2. Mode 0 is the static hierarchy,
     * named as the default.
     */
    public static final int DYNAMIC_EVENT_SET_HIERARCHY_BY_PANELID = 1;
    public static final int DYNAMIC_EVENT_SET_HIERARCHY_BY_ORDERID = 2;
    
    private LabKeeper() { super( MODULE_ID ); }
    
    public static LabKeeper getInstance()  {
        return instance;
    }
    
    public void initialize()
                             throws PelteRoException {
                             
        /*
        *
        **
        <BEGIN> PREFERENCES
        **
        *
        */
        registerPreference
            (new PmLong( Owner.TYPE_INSTITUTION, PREF_LabReqsAttention,
                         hhenc("LKNA") )
             .setMinMax(1L, 3L)
             .setDefault(2L)
             .addFlag( 33 ) );
		
		// Shares the 1 to 3 range of the preceding entry but defaults to 1 instead of 2.
		registerPreference
            (new PmLong( Owner.TYPE_INSTITUTION, PREF_LabAlertPanelStatus, 
                         hhenc("LKCR") )
             .setMinMax(1L, 3L)
             .setDefault(1L)
             .addFlag( 33 ) );
		
		// A per-person day count of 0 to 180, default 30. The institution-level MaxLabDaysData
		// below has its own 1 to 180 range; no link between the two is enforced here.
		registerPreference
            (new PmLong( Owner.TYPE_PERSONNEL, PREF_LabDaysData,
                         1201L )
			 .setMinMax(0L, 180L)
			 .setDefault(30L)
			 .addFlag( 33 ) );
			 
		// Institution-wide count, limited to 5 to 50 and defaulting to 10.
		registerPreference
            (new PmLong( Owner.TYPE_INSTITUTION, PREF_LabMaxInstance, 
            			 1202L )
             .setMinMax(5L, 50L)
             .setDefault(10L)
             .addFlag( 1 ) );
             
	    registerPreference
            (new PmLong( Owner.TYPE_INSTITUTION, PREF_MaxLabDaysData,
                         1203L )
			 .setMinMax(1L, 180L)
			 .setDefault(180L)
			 .addFlag( 33 ) );
		
		// The default's value 1 and its label, taken from index 1 of LAB_THIRD_COLUMN_NAMES, are
		// set together. Changing the default value therefore needs the matching index. The range
		// admits 0, 1 and 2.
		registerPreference(new PmRdv( Owner.TYPE_INSTITUTION, PREF_PanelThirdColumn, hhenc("LKLC") )
						   .setDefault( 1L,
       									Panel.LAB_THIRD_COLUMN_NAMES[1] ) 
						   .setMinMax(0, 2)
						   .addFlag( 33 ) );
		
		// Flagged with the named PmBase.PF_REQUIRED constant instead of a numeric flag.
		registerPreference
			(new PmBoolean( Owner.TYPE_INSTITUTION, PREF_Lvl3LabAlerts,
						    1204L)
			 .setDefault(true)
			 .addFlag(PmBase.PF_REQUIRED));

        
        
        /*
        *
        **
        <END> PREFERENCES
        **
        *
        */
        
        Configuration.AppLabKeeper.checkRequiredSettings();
        // The second check covers the clinical-event backend servlet settings. Like the first, it
        // runs only after every preference is registered, so a failure here leaves the
        // registrations in place.
        Configuration.BackendServletClinicalEvent.checkRequiredSettings();
        
    } // end of initialize()
    
    /**
     * Starts from MPI's lists and adds nine lab and patient-data lists in this order.
     */
    public PKLists listsToUpdate() {
        PKLists pklists = MPI.getInstance().listsToUpdate();
        pklists.insertList( new StockPhraseList() );
        pklists.insertList( new SnapshotList() );
        pklists.insertList( new PanelList() );
        pklists.insertList( new ComponentList() );
        pklists.insertList( new PanelDefinitionList() );
        pklists.insertList( new ComponentDefinitionList() );
        pklists.insertList( new CustomComponentDefinitionList() );
        pklists.insertList( new CustomPanelDefinitionList() );
        pklists.insertList( new PatientDataList() );
        return pklists;
    }
    
}
