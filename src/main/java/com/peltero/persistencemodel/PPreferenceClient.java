package com.peltero.persistencemodel;

import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPreference;

/**
 * Preference client bound to one owner. Every list it creates is a PreferenceList for that owner.
 */
public class PPreferenceClient extends PClientAdmin {

	private Owner owner;

	public PPreferenceClient(Owner owner) {
		this.owner = owner;
	}

	public PKPersistentObject generatePersistentObject() {
		return new PPreference();
	}

	public PKList generatePKList() {
		return new PreferenceList(owner);
	}

	public PKSyncObject generatePKSyncObject() {
		return new Preference();
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		Preference pref = (Preference)pkobj;			
		// Metadata is not stored with the row. It is looked up by preference name on each load.
		pref.setMetadata(PreferenceManager.getInstance().getMetadata(pref.getName()));
	}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
	}

    protected void overrideJoinFields(PKSyncObject to, PKSyncObject from)
    {
        // Join fields are not overridden for preferences
    }

	/** 
	 * Updates the raw value of the preference with the given name directly in the table.
	 */
	public static void updateRawPreference(Transaction trans, Preference pref, String value) throws PelteRoException {
		PPreference pp = new PPreference();
		// Matches on NAME alone, so every row with that name gets the value. A null value is
		// written as the text null inside the quotes.
		String sql =
			"update "
				+ pp.getDefinition().getName()
				+ " set "
				+ "VALUE"
				+ "= '"
				+ escapeSql(value)
				+ "'"
				+ " where "
				+ "NAME"
				+ " = '"
				+ escapeSql(pref.getName())
				+ "'";
		try {
			trans.execute(sql);
		} catch (PKRepositoryException e) {
			// Repository errors are rethrown as PelteRoException with the cause kept.
			throw new PelteRoException("Trouble updating preferences", e);
		}
	}

	/** Doubles single quotes so the text can be used inside a quoted SQL literal. */
	private static String escapeSql(String text) {
		return text == null ? null : text.replace("'", "''");
	}
}
