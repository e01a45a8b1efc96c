package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/** Data for a single patient. */
public class PatientData extends PKSyncObject {
	private PKLists datalists = new PKLists();
	
	public PatientData() {}
	
	public PKList getList(PKList listType) 
		throws PelteRoException
		{ return datalists.getList(listType); }

	public PKList getList(Class pkSyncObjectClass)
		throws PelteRoException
		{ return datalists.getList(pkSyncObjectClass); }

	
	public void putList(PKList dataList) throws PelteRoException
		{ datalists.insertList(dataList); }

	/** Add all items in a list to this class.
	* If there is already a data list of the same type, the items are
	* added to it; otherwise the list is inserted.
	*/
	public void addAll(PKList dataList) throws PelteRoException {
		// Matches an existing list by type. When one exists, the items are merged into it and
		// dataList itself is not stored.
		PKList existing = datalists.getList(dataList);
		if (existing != null) {
			existing.addAll(dataList);
		} else
			datalists.insertList(dataList);
	}

	public boolean hasData(Class pkSyncObjectClass)
		throws PelteRoException {

		// Returns true whenever a list for this class is present, even an empty one.
		PKList list = this.getList(pkSyncObjectClass);
		return ( list != null );
	}

	public PanelList getPanelList() throws PelteRoException
		{ return (PanelList)getList(Panel.class); }
		

	public long[] getPanelIds()
		throws PelteRoException
		{ PanelList panels = getPanelList();
		  return (panels == null) ? new long[0] : panels.toLongArray(); }
}
