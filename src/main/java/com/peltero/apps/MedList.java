/*
 * Registers two personnel day-count preferences for a module whose id comes from hhenc, using the
 * same private-constructor single-instance pattern as the other application classes.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Owner;

public class MedList extends Application {
	/* constants */
	public static final long MODULE_ID = hhenc("pkme");
		
	/* Preferences */
	public static final String PREF_MedListDaysData = "MedListDaysData";
	public static final String PREF_MedListMarDaysData = "MedListMarDaysData";
	
	/**
	 * Base for plain numeric ids: ML_BASE + 1 gives 2111, the id of MedListMarDaysData.
	 */
	static final int ML_BASE = 2110;	
	
	private static MedList instance = new MedList();
	
	private MedList() {
		super(MODULE_ID);
	}
	
	public static Application getInstance() {
		return instance;
	}

	protected void initialize() throws PelteRoException 	
	{
		////////////////////////////////////////
		// Define preferences
		////////////////////////////////////////
		//                        type      name                          hhid
		registerPreference(
			new PmInt(Owner.TYPE_PERSONNEL,PREF_MedListDaysData,hhenc("medd"))
				.setDefault(3)
				.setMinMax(1,30)
				.addFlag(PmBase.PF_SENT_TO_HANDHELD));
		// The range is 0..7 with a default of 3 and no flags, so isOptional is true and
		// getSentToHH is false. MedListDaysData, by contrast, is 1..30 and sent to the handheld.
		registerPreference(
				new PmInt(Owner.TYPE_PERSONNEL,PREF_MedListMarDaysData,ML_BASE+1)
					.setDefault(3)
					.setMinMax(0,7));
	}
}
