package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.persistencemodel.PChargeMacroClient;
import com.peltero.persistencemodel.PClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeMacro;
import com.peltero.repositoryobjects.PChargeMacroItem;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Reads charge macro items as Charge objects in ChargeList lists, selecting them by nomenclature
 * id or by parent macro. After a list is read, postPopulateList fetches the parent macros in one
 * ID-list query and sets each charge's parent; no child objects are read, saved or removed, as the
 * three child hooks are empty.
 */
public class PChargeMacroItemClientForLoader extends PClient {
	public PKList generatePKList() {
		return new ChargeList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new Charge();
	}

	/**
	 * Matches items whose NOMENCLATUREID column equals the nomenclature's id.
	 */
	public ChargeList getChargesByNomenId(Transaction trans, Nomenclature nomen) throws PelteRoException {
		PChargeMacroItem param = new PChargeMacroItem();
		param.setValue("NOMENCLATUREID", nomen.getId());
		Vector v = new Vector(1);
		v.add(param);
		return (ChargeList) getListByMatch(trans, param);
	}

	public PKPersistentObject generatePersistentObject() {
		return new PChargeMacroItem();
	}

	ChargeList getChargeList( Transaction t, ChargeMacro parent)
	  throws PelteRoException
	{
		PChargeMacroItem match = new PChargeMacroItem();
		// Selects the items of one macro by that macro's sync repository id.
		match.setSyncParentId( parent.getSyncRepositoryId());
		return (ChargeList) getListByMatch( t, match);
	}
	/**
	 * Nothing to populate per object; parents are set for the whole list in postPopulateList.
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject obj) throws PelteRoException {
	}

	protected void postPopulateList( Transaction t, PKList list, Vector criteria)
	  throws PelteRoException
	{
		// no children to populate, but make sure you pass a lightweight parent object
		if( null == list || list.isEmpty()) return;
		final PChargeMacroClient macClient  = new PChargeMacroClient(null, false);
		Vector criteria2 = new Vector();
		Set parentsRead = new HashSet();
		// Gathers one match per distinct parent id: charges with parents 5, 5 and 7 give two
		// criteria, one for 5 and one for 7.
		for( Iterator i = list.iterator(); i.hasNext(); ) {
			Charge charge = (Charge) i.next();
			Long id = new Long( charge.getSyncParentId());
			if( parentsRead.contains(id)) continue;
			PChargeMacro parentMatch = new PChargeMacro();
			parentMatch.setSyncRepositoryId( id.longValue());
			criteria2.add( parentMatch);
			// marks parent as found
			if( parentsRead.contains(id) == false ) {
				parentsRead.add(id);
			}
		}
		// One query fetches all those parents, instead of one query per charge.
		ChargeMacroList parents 
		  = (ChargeMacroList) macClient.getIDListByMatch( t, criteria2);
		// Keys the parents by repository id, the same value each charge keeps as its sync parent
		// id, so every charge can look up its parent in this map.
		Map parentsByRepId = parents.createMap( new PKSyncObjectList.Mapper() {
			public Object getKey( PKSyncObject obj)
			  throws PelteRoException
			{
				return new Long( obj.getSyncRepositoryId());
			}
		 });
		 for( Iterator i = list.iterator(); i.hasNext(); ) {
		 	Charge charge = (Charge) i.next();
		 	ChargeMacro parent = (ChargeMacro) parentsByRepId.get( new Long(charge.getSyncParentId()));
		 	charge.setChargeTransaction( parent);
		 }
	}

	protected void persistChildObjects(Transaction trans, PKSyncObject obj) throws PelteRoException {
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject obj) throws PelteRoException {
	}
}
