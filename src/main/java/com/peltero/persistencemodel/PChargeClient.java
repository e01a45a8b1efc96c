/*
 * Loads charges and, when asked, fills each charge's modifier entries from a full modifier
 * nomenclature list that the constructor reads once. The want mask chosen at construction decides
 * whether populateChildObjects resolves modifiers; the persist and remove hooks are empty.
 */
package com.peltero.persistencemodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCharge;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PModifierNomenclature;

import java.util.Iterator;

public class PChargeClient extends PClient {
	/**
	 * Bit flags tested with &; WANT_ALL is -1, so every bit is set and any flag tests true, while
	 * WANT_NONE tests false for all.
	 */
	public static final int WANT_MODIFIERS_RESOLVED = 0x01;
	public static final int WANT_ALL = -1;
	public static final int WANT_NONE = 0;

	/**
	 * Read once per client, so modifiers added later are not seen by an existing instance.
	 */
	private ModifierNomenclatureList allModifiers = null;
	private int wantMask;

	public PChargeClient(Session session) throws PelteRoException {
		this(session, WANT_ALL);
	}

	/**
	 * Reads the full modifier list through the session at construction, even when the mask is
	 * WANT_NONE.
	 */
	public PChargeClient(Session session, int wantMask) throws PelteRoException {
		this.wantMask = wantMask;
		this.allModifiers = (ModifierNomenclatureList) Accessors.getInstance().getModifierNomenclatureAccess(
				session).findNomenclatureAll();

	}

	public PKPersistentObject generatePersistentObject() {
		return new PCharge();
	}

	public PKList generatePKList() {
		return new ChargeList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new Charge();
	}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {

		// A mask of 0 skips resolution, while 0x01 or -1 runs it.
		if ((wantMask & WANT_MODIFIERS_RESOLVED) != 0) {
			Charge charge = (Charge) pkobj;
			try {
				ModifierNomenclatureList list = charge.getModifierList();
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					ModifierNomenclature mod = (ModifierNomenclature) iter.next();
					// Each modifier is looked up by id in the cached list, and found entries
					// receive the fields of the full record.
					ModifierNomenclature full = (ModifierNomenclature) allModifiers.getObjectById(mod.getId());
					// modifiers missing from the full list are left as they are
					if (full != null) {
						PKPersistentObject.copyFields(mod, full, new PModifierNomenclature());
					}
				}
			} catch (PelteRoException ex) {
				throw new PelteRoCriticalException("PChargeClient.populateChildObjects[mods]", ex);
			}
		}

	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}

}
