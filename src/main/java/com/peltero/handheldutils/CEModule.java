/*
 * Holds what a Windows CE manifest describes for one module: identity fields, a map of directory
 * mappings by key, the files and module.reg content attached during unpacking, and the stores
 * whose table headers become the module's header XMLs. The manifest converter fills it through the
 * setters. CEAppZip then copies it into its own instance, sorts the stores by file name, and feeds
 * archive entries into mappings and store headers.
 */
package com.peltero.handheldutils;

import com.peltero.central.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class CEModule {
	/**
	 * Returned by getDescription whenever no description was set, so callers never see null.
	 */
	static final String NO_DESCRIPTION = "Warning: NO DESCRIPTION FOUND";
	private String applicationId;
	private String version;
	private String name;
	private String description;
	private int type;
	private int flags;
	private ArrayList files = new ArrayList();
	private HashMap mappings = new HashMap();
	private CEFile moduleReg = null;	
	private ArrayList stores = new ArrayList();
	
			
	/**
	 * @return Returns the applicationId.
	 */
	public String getApplicationId() {
		return applicationId;
	}
	
	/**
	 * @param applicationId The applicationId to set.
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		if (description == null) {
			return CEModule.NO_DESCRIPTION;
		} else {
			return description;
		}
	}

	/**
	 * @param type 
	 */
	public void setFlags(int type) {
		// The value given here is kept in type, and getFlags reads it back from there.
		this.type = type;
	}
	
	/**
	 * @return Returns the type.
	 */
	public int getFlags() {
		return type;
	}
	
	/**
	 * @param cefile
	 */
	public void setFile(CEFile cefile) {
		files.add(cefile);
	}

	public ArrayList getFiles() {
		return files;
	}

	/**
	 * @param mapping
	 */
	public void setMapping(CEDirMapping mapping) {
		mappings.put(mapping.getKey(), mapping);
	}

	public HashMap getMapping() {
		return mappings;
	}

	/**
	 * @return CEDirMapping
	 */
	public CEDirMapping getMappingDir(String key) {
		return (CEDirMapping) mappings.get(key);
	}

	/**
	 * @param m2
	 */
	public void copy(CEModule m2) {
		// Lists and map are taken by reference, not copied, so later changes through either module
		// are seen by both. A missing description arrives as NO_DESCRIPTION, and each int field
		// gets the same field of m2, since getFlags reads type and getType reads flags.
		this.applicationId = m2.getApplicationId();
		this.version = m2.getVersion();
		this.name = m2.getName();
		this.description = m2.getDescription();
		this.type = m2.getFlags();
		this.flags = m2.getType();
		this.files = m2.getFiles();
		this.mappings = m2.getMapping();
		this.stores = m2.getStoreList();
	}

	/**
	 * @param cefile
	 */
	public void setModuleReg(CEFile cefile) {
		moduleReg = cefile;
	}

	public CEFile getModuleReg() {
		return moduleReg;
	}

	/**
	 * @param typeName
	 */
	public void setType(String typeName) {
		// "fw" stores 4 and "app" stores 1; any other name leaves the value unchanged.
		if (typeName.equals("fw")) {
			flags = 4;
		} else if (typeName.equals("app")) {
			flags = 1;
		}
	}

	public int getType() {
		return flags;
	}
	
	
	public void addStore(CEStore ceStore) {
		stores.add(ceStore);
	}

	/**
	 * @return the stores
	 */
	public ArrayList getStoreList() {
		return stores;
	}	
	
	public ArrayList getHeaderXmls() {
		
		// One entry per store, in store-list order.
		ArrayList returnList = new ArrayList();
		Iterator iter = stores.iterator();

		while (iter.hasNext()) {
			CEStore store = (CEStore) iter.next();
			returnList.add(store.getTableHeader());
		}
		return returnList;
	}
	
	public void addStoreHeader(String fileName, byte[] contents) {
		CEStore tempStore = new CEStore(fileName);
		
		// The search needs stores sorted by file name with this same comparison, as
		// CEAppZip.processManifest arranges; otherwise a present store can be missed.
		int i = Collections.binarySearch(stores, tempStore,
				new Comparator() {
					public int compare(Object first, Object second) {
						return ((CEStore) first).getFileName()
								.compareTo(
										((CEStore) second)
												.getFileName());
					}
				});
		
		// A negative result means no store has this name, e.g. searching "b.xml" among "a.xml" and
		// "c.xml" returns -2; the entry is then ignored.
		if (i < 0) {
			// Something wrong. This app may have no table header
			Log.rawDebugln("CEModule.addStoreHeader :fileName "
					+ fileName + " Not found in the stores");
			return;
		}
		
		// Leading and trailing whitespace is trimmed before the text is stored as the header.
		String xml = new String(contents).trim();
		Log.rawDebugln("CEModule.addStoreHeader : " + xml);
		tempStore = (CEStore) stores.get(i);
		tempStore.setTableHeader(xml);
	}
}
