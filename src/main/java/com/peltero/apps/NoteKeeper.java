/*
 * Note module built on SastApplicationBase. The constructor passes the base the module definition
 * file name, the id, a note field definition list, the NkDaysData name and 1910. initialize runs
 * the base setup first, then registers the instance-count preference and checks the note and
 * clinical-event configuration. listsToUpdate extends MPI's list set with three note lists.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteFieldDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.Configuration;

public class NoteKeeper extends SastApplicationBase {
	public final static String MODULE_DEF = "NoteKeeperModuleDef.xml";
	
	/* Preferences */
	public static final String PREF_NkDaysData = "NkDaysData";
	public static final String PREF_NkInstancesData = "NkInstData";
	
	public static final long MODULE_ID = 1886088819L;
	
	private static NoteKeeper instance = new NoteKeeper();
	
	public NoteKeeper() {
		super(MODULE_DEF, MODULE_ID, new NoteFieldDefinitionList(), PREF_NkDaysData, 1910);
	}
	
	public static NoteKeeper getInstance() {
		return instance;
	}
	
	public void initialize() throws PelteRoException {
		super.initialize();
		//                        type      name                      hhid                   
		registerPreference(
			new PmLong(Owner.TYPE_INSTITUTION,PREF_NkInstancesData,1911L)
				.setMinMax(1,10)
				.setDefault(1L)
				.addFlag(PmBase.PF_REQUIRED));
		Configuration.AppNote.checkRequiredSettings();
		Configuration.BackendServletClinicalEvent.checkRequiredSettings();
	}

	/**
	 * Starts from a new MPI list set, so the nine patient lists come first and the three note
	 * lists follow.
	 */
	public PKLists listsToUpdate() {
		// prepare and return collection of lists to update
		PKLists toUpdate = MPI.getInstance().listsToUpdate();
		toUpdate.insertList(new NoteDefinitionList());
		toUpdate.insertList(new NoteFieldDefinitionList());
		toUpdate.insertList(new NoteList());
		return toUpdate;
	}
}
