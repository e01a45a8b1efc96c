/*
 * Holds a module's metadata as a sync object: name, version, executable bytes, type, client type,
 * owner, config flags and XML fragments. It also offers comparators for sorting by name or by
 * patient context. isRequired decides from the type first, then from the client type together with
 * the sync id. equals adds a client-type check to the inherited equality. The name, version and
 * executable setters reject null.
 */
package com.peltero.datamodel;

import com.peltero.apps.AlertKeeper;
import com.peltero.apps.MPI;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.control.ClientType;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * <b>Description:</b>
 * <p>Defines a Module.</p>
 * 
 */
public class Module extends PKSyncObject {
	//Type IDs
	public static final int TYPE_MODULEWITHTAB = 1;
	public static final int TYPE_MODULEWITHOUTTAB = 2;
	/**
	 * TYPE_MOBILIZER and TYPE_SHAREDLIBRARY are the two types that isRequired treats as required
	 * on every client.
	 */
	public static final int TYPE_MOBILIZER = 3;
	public static final int TYPE_SHAREDLIBRARY = 4;
	public static final int TYPE_NONFRAMEWORK = 5;
	//Type Strings
	public static final String STRING_MODULEWITHTAB = "ModuleWithTab";
	public static final String STRING_MODULEWITHOUTTAB = "ModuleWithoutTab";
	public static final String STRING_MOBILIZER = "Mobilizer";
	public static final String STRING_SHAREDLIBRARY = "SharedLibrary";
	public static final String STRING_NONFRAMEWORK = "NonFramework";
	//Comparitor
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Orders modules by name, ignoring case.
			return PKUtils.safeCompareIgnoreCase(((Module) o1).getName(), ((Module) o2).getName());
		}
	};
	// Sort by patient-centrism
	public static final Comparator COMPARATOR_PATIENT_CTX = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Orders by the hasPatientContext result; which of true or false sorts first is up to
			// PKUtils.compareBooleans.
			return PKUtils.compareBooleans(((Module) o1).hasPatientContext(), ((Module) o2).hasPatientContext());
		}
	};
	private long lastModifiedTime;
	private String Name;
	private String Version;
	private boolean CanBeInactivated;
	/**
	 * Keeps the caller's array itself. setExecutable stores the reference it is given, and
	 * getExecutable returns the same one.
	 */
	private byte[] Executable;
	/**
	 * Starts empty, so addXmlFragment works without a prior setXmlFragments.
	 */
	private ArrayList xmlFragments = new ArrayList();

	public boolean getCanBeInactivated() {
		return CanBeInactivated;
	}

	public byte[] getExecutable() {
		return Executable;
	}

	public String getName() {
		return Name;
	}

	public String getVersion() {
		return Version;
	}

	public void setCanBeInactivated(boolean newCanBeInactivated) {
		CanBeInactivated = newCanBeInactivated;
	}

	/**
	 * On null it throws and leaves the previous value in place; the same holds for setName and
	 * setVersion.
	 */
	public void setExecutable(byte[] newExecutable) throws PelteRoIllegalArgumentException {
		if (newExecutable != null) {
			Executable = newExecutable;
		} else {
			throw new PelteRoIllegalArgumentException("executable cannot be null");
		}
	}

	public void setName(String newName) throws PelteRoIllegalArgumentException {
		if (newName != null) {
			Name = newName;
		} else {
			throw new PelteRoIllegalArgumentException("Name cannot be null");
		}
	}

	public void setVersion(String newVersion) throws PelteRoIllegalArgumentException {
		if (newVersion != null) {
			Version = newVersion;
		} else {
			throw new PelteRoIllegalArgumentException("Version cannot be null");
		}
	}

	private int Action;
	private boolean active;
	private String Description;
	private boolean Downgrade;
	private boolean Enterprise;
	private long OwnerId;
	private int OwnerType;
	private int Type;
	private String clientType;
	private int Flags;
	/**
	 * Separate bits within Flags. If either one is set, hasPatientContext returns true.
	 */
	private static final int pkmf_HasPatientData = 8;
	private static final int pkmf_HasPatientContext = 16;

	public int getAction() {
		return Action;
	}

	public boolean getActive() {
		return active;
	}

	/**
	 * The creator id is the sync id under another name, so it throws whatever getSyncId throws.
	 */
	public long getCreatorId() throws PelteRoInvalidIdException {
		return getSyncId();
	}

	public String getCreatorIdString() throws PelteRoInvalidIdException {
		return PKUtils.getStringFromLong(getCreatorId());
	}

	public String getDescription() {
		return Description;
	}

	public boolean getDowngrade() {
		return Downgrade;
	}

	public boolean getEnterprise() {
		return Enterprise;
	}

	public long getOwnerId() {
		return OwnerId;
	}

	public int getOwnerType() {
		return OwnerType;
	}

	public int getType() {
		return Type;
	}

	public boolean equals(Object obj) throws IllegalArgumentException {
		// super.equals is evaluated first. The cast and the client-type comparison run only when
		// the inherited check passes.
		return super.equals(obj) && ((Module) obj).getClientType().equals(getClientType());
	}

	public boolean isRequired() throws PelteRoInvalidIdException {
		boolean ret;
		// Type is checked first. A mobilizer or shared library is required without looking at the
		// sync id.
		switch (Type) {
		case TYPE_MOBILIZER:
		case TYPE_SHAREDLIBRARY:
			ret = true;
			break;

		default:
			ret = false;
			break;
		}

		if (!ret) {
			// Can throw if the sync id is invalid. That is why this method and filterByRequired
			// declare PelteRoInvalidIdException.
			long syncid = this.getSyncId();

			// certain framework modules, identified by sync id, also count as required
			if (ClientType.Platform.PALMOS.toString().equals(this.clientType)
					&& (syncid == MPI.MODULE_ID || syncid == AlertKeeper.MODULE_ID)) {
				// On PALMOS clients, the modules whose sync id equals MPI.MODULE_ID or
				// AlertKeeper.MODULE_ID are required.
				ret = true;
			} else {
				// On WINCE clients, a module is required when its sync id, rendered by
				// PKUtils.getStringFromLong, equals "pkPT". On any other client type, a module of
				// type 1, 2 or 5 is not required.
				if (ClientType.WINCE.toString().equals(this.clientType)) {
					if ("pkPT".equals(PKUtils.getStringFromLong(syncid))) {
						ret = true;
					}
				}
			}
		}

		return ret;
	}

	public boolean isActive() {
		return active;
	}

	public void setAction(int newAction) {
		Action = newAction;
	}

	public void setActive(boolean newActive) {
		active = newActive;
	}

	public void setCreatorId(long newCreatorId) throws PelteRoInvalidIdException {
		setSyncId(newCreatorId);
	}

	public void setDescription(String newDescription) {
		Description = newDescription;
	}

	public void setDowngrade(boolean newDowngrade) {
		Downgrade = newDowngrade;
	}

	public void setEnterprise(boolean newEnterprise) {
		Enterprise = newEnterprise;
	}

	public void setOwnerId(long newOwnerId) {
		OwnerId = newOwnerId;
	}

	public void setOwnerType(int newOwnerType) {
		OwnerType = newOwnerType;
	}

	public void setType(int newType) {
		Type = newType;
	}

	/** Config flags */
	public int getFlags() {
		return Flags;
	}

	public void setFlags(int flags) {
		this.Flags = flags;
	}

	/** @return true if this module uses patient context. */
	public boolean hasPatientContext() {
		// Flags 8, 16 or 24 all give true, because any one of the two bits is enough. Flags 4
		// gives false.
		return (((getFlags() & pkmf_HasPatientData) != 0) || ((getFlags() & pkmf_HasPatientContext) != 0));
	}

	public String toString() {
		// Executable prints as an array reference, not as its bytes. The client type, owner and
		// flags are not included.
		return "Module with: " + super.toString() + " Action: " + Action + " CanBeInactivated: " + CanBeInactivated
				+ " Description: " + Description + " Downgrade: " + Downgrade + " Enterprise: " + Enterprise
				+ " Executable: " + Executable + " Name: " + Name + " Type: " + Type + " Version: " + Version;
	}

	public long getLastModifiedTime() {
		return this.lastModifiedTime;
	}

	public void setLastModifiedTime(long newTime) {
		this.lastModifiedTime = newTime;
	}

	public String getClientType() {
		return this.clientType;
	}

	public void setClientType(String ct) {
		this.clientType = ct;
	}

	public void addXmlFragment(String xml) {
		xmlFragments.add(xml);
	}

	public void setXmlFragments(ArrayList xmls) {
		// Copies into a new list, so later edits to xmls do not reach this module. A null argument
		// throws NullPointerException from addAll.
		xmlFragments = new ArrayList();
		xmlFragments.addAll(xmls);
	}

	public ArrayList getXmlFragments() {
		// Returns the live list, so edits by the caller change this module's fragments.
		return xmlFragments;
	}
}
