package com.peltero.handheld;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.passthrough.PtSpec;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.HHXmlToObjectConverter;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * HHTableDefinition is an object which is used to declare the parameters and
 * list the fields of tables in the handheld's database.
 */

public class HHTableDefinition
{

	/**
	 * Loaded once when the class initializes. A missing or unreadable Filters.xml throws
	 * ExceptionInInitializerError, and the class cannot be used at all.
	 */
	private static HashMap listFilterMap = loadListFilterMap();

	/**
	 * Placeholder for both halves of tableId until a real id is set. validate() rejects a table
	 * whose store or module id still equals it.
	 */
	private static final String BAD_ID_STRING = "<XX>";

	private static final String LOCAL_SUBMIT_TYPE = "local";

	/**
	 * Starts with both ids as the placeholder. setStoreID and setModuleID each replace one half
	 * and keep the other.
	 */
	private TableId tableId = new TableId(BAD_ID_STRING, BAD_ID_STRING);

	private String moduleType;

	private HHSource source;

	private Encrypt encrypt = new Encrypt();

        private PtSpec ptSpec;

	private String version;

	private String submitType;

	private Class root;

	private HHFieldDefinition keyField;

	private int keyFieldIndex;

	private String mergeType;

	private List serverSorts = new ArrayList();

	private String remapField;

	private boolean purge;

	private boolean sorted;

	private boolean filtered;

	private boolean validated = false;

	private ArrayList fieldDefinitions = new ArrayList();

	private HHLimb tree;

	private HHFilter listFilter;

	/**
	 * Also built at class initialization. The IllegalArgumentException from loadHeaderQuery
	 * surfaces as ExceptionInInitializerError, so a bad Header.xml makes the class unusable.
	 */
	private static HHXmlToObjectConverter handheldXmlConverter = loadHeaderQuery();

	private static final String UPDATE_SUBSTRING = "Update";

	private static final String SUBMIT_SUBSTRING = "Submit";

	/**
	 * Creates a HHTableDefinition from an XML string.
	 * 
	 * @param xml
	 *          is the XML string that represents the table definition.
	 * @throws PelteRoException
	 *           when there is an error creating the HH table definition
	 */
	public static HHTableDefinition makeHHTableDefinitionFromXMLString(String xml) throws PelteRoException
	{
		// generate the table def from xml
		List defList = null;
		// The XML must describe exactly one table. Any other count throws
		// IllegalArgumentException, which is not wrapped because it comes before the try.
		defList = handheldXmlConverter.generateList(xml);

		if (defList.size() > 1)
			throw new IllegalArgumentException("Incoming XML generated too many table definitions:\n" + xml);
		else if (defList.size() < 1)
			throw new IllegalArgumentException("Incoming XML generated too few table definitions:\n" + xml);

		// validate before returning
		try
		{
			((HHTableDefinition) defList.get(0)).sortDefinitions();
			// Sorting has to happen before validate(). validate records keyFieldIndex and
			// buildTree stores field positions, and both must refer to the final order, with the
			// key first.
			HHTableDefinition def = (HHTableDefinition) defList.get(0);
			// throws exception if validation fails.
			def.validate();
			return def;
		} catch (RuntimeException e)
		{
			// Only runtime failures are wrapped here. A PelteRoException from validate()
			// passes through unchanged.
			throw new PelteRoException("Incoming XML generated error:\n" + xml, e);
		}
	}

	/**
	 * Compares this table definition with another.
	 * 
	 * @param o
	 *          here would be another HH table def
	 * @return whether or not they are equal
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		// Field definitions are compared in order, so the same fields in another order are not
		// equal. listFilter, mergeType, remapField, serverSorts, encrypt, ptSpec and root are not
		// compared.
		HHTableDefinition f = (HHTableDefinition) o;
		if (!this.tableId.equals(f.tableId))
			return false;
		if (!equalsOrBothNull(this.moduleType, f.moduleType))
			return false;
		if (!equalsOrBothNull(this.source, f.source))
			return false;
		if (!equalsOrBothNull(this.version, f.version))
			return false;
		if (!equalsOrBothNull(this.submitType, f.submitType))
			return false;
		if (this.purge != f.purge)
			return false;
		if (this.sorted != f.sorted)
			return false;
		if (this.filtered != f.filtered)
			return false;
		HHFieldDefinition[] hhfd = getFieldDefinitionArray();
		HHFieldDefinition[] hhfd2 = f.getFieldDefinitionArray();
		if (hhfd.length != hhfd2.length)
			return false;
		for (int i = 0; i < hhfd.length; i++)
			if (!hhfd[i].equals(hhfd2[i]))
				return false;
		return true;
	}

	private static boolean equalsOrBothNull(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Loads filter definitions from a file.
	 * 
	 * @return a map of the List Filters definition
	 * @exception ExceptionInInitializerError
	 */
	private static HashMap loadListFilterMap()
	{
		FileReader source = null;
		try
		{
			QueryDefinition queryDef = new QueryDefinition("Filter.xml");
			source = new FileReader(new ConfigFile("Filters.xml"));
			// Each parsed entry must be an HHFilter and is keyed by its name. If two filters share
			// a name, the later one replaces the earlier.
			ArrayList fList = queryDef.convertSource(source, false, new EmptyModifier());
			HashMap fHash = new HashMap();
			for (int i = 0; i < fList.size(); i++)
			{
				HHFilter f = (HHFilter) fList.get(i);
				fHash.put(f.getName(), f);
			}
			return fHash;
		} catch (PelteRoException e)
		{
			throw new ExceptionInInitializerError(e);
		} catch (FileNotFoundException e)
		{
			throw new ExceptionInInitializerError(e);
		} finally
		{
			if (source != null)
			{
				try
				{
					source.close();
				} catch (IOException e)
				{
					// nothing more to do if closing fails
				}
			}
		}
	}

	/**
	 * Return the field definition with the given index
	 * 
	 * @param i
	 *          is the position of the field definition in the array
	 * @return the HH field definition
	 */
	public HHFieldDefinition getFieldDefinition(int i)
	{
		return (HHFieldDefinition) fieldDefinitions.get(i);
	}

	/**
	 * Return the field definition with the given index
	 * 
	 * @param i
	 *          is the position of the field definition in the array
	 * @return the HH field definition
	 */
	public HHFieldDefinition getFieldDefinition(Integer i)
	{
		return getFieldDefinition(i.intValue());
	}

	/**
	 * Return the index of a field given its name.
	 * 
	 * @param fname
	 *          is the name of the field to get the index of
	 * @return the index of the field in the array of field definitions, or -1 if not found
	 * @throws IllegalArgumentException
	 *           if the name is null
	 */
	public int getFieldDefinitionIndex(String fname)
	{
		// The scan is linear and returns the first match. addFieldDefinition keeps names unique,
		// but setFieldDefinitions does not.
		if (fname == null)
			throw new IllegalArgumentException("HHTableDefinition.getFieldDefinition: Cannot retrieve with a null fname");
		for (int i = 0; i < fieldDefinitions.size(); i++)
		{
			HHFieldDefinition fd = (HHFieldDefinition) fieldDefinitions.get(i);
			if (fname.equals(fd.getFname()))
				return i;
		}
		return -1;
	}

	/**
	 * Return a field definition given its name.
	 * 
	 * @param fname
	 *          is the name of the field to retrieve the definition of
	 * @return the HH field definition, or null if not found
	 */
	public HHFieldDefinition getFieldDefinition(String fname)
	{
		int index = getFieldDefinitionIndex(fname);
		if (index < 0)
			return null;
		else
			return getFieldDefinition(index);
	}

	/**
	 * Returns the field definitions
	 */
	protected ArrayList getFieldDefinitions()
	{
		// Returns the live list, not a copy. sortDefinitions replaces the list, so a reference
		// held from before a sort goes stale.
		return fieldDefinitions;
	}

	/**
	 * Returns the field definitions As an Array
	 */
	public HHFieldDefinition[] getFieldDefinitionArray()
	{
		Object[] o = fieldDefinitions.toArray();
		HHFieldDefinition[] f = new HHFieldDefinition[o.length];
		for (int i = 0; i < o.length; i++)
			f[i] = (HHFieldDefinition) o[i];
		return f;
	}

	/**
	 * Sets the field definitions
	 * 
	 * @param newDefs
	 *          a List of fields to put in the table definition
	 */
	public void setFieldDefinitions(ArrayList newDefs)
	{
		// Takes the list by reference with no duplicate-name check.
		fieldDefinitions = newDefs;
	}

	/**
	 * Adds a field definition.
	 * 
	 * @param fieldDef
	 *          is the field definition to add
	 */
	public void addFieldDefinition(HHFieldDefinition fieldDef)
	{
		String fname = fieldDef.getFname();
		// Rejects a second field with the same fname. A null fname fails in
		// getFieldDefinitionIndex with IllegalArgumentException.
		if (this.getFieldDefinition(fname) != null)
			throw new IllegalArgumentException("Field " + fname + " already defined in table as \n" + getFieldDefinition(fname).toString() + "\n" + toString());
		fieldDefinitions.add(fieldDef);
	}

	/**
	 * Declares the list filter of this table.
	 * 
	 * @param name
	 *          is the name of the List Filter
	 */
	public void setListFilter(String name)
	{
		// An unknown name, including null, throws. The filter must exist in the map loaded at
		// class initialization.
		HHFilter f = (HHFilter) listFilterMap.get(name);
		if (f == null)
			throw new IllegalArgumentException("List Filter " + name + " not found in " + com.peltero.central.Const.path + "Filters.xml");
		listFilter = f;
	}

	/**
	 * Returns the list filter
	 * 
	 * @return the listFilter
	 */
	public HHFilter getListFilter()
	{
		return listFilter;
	}

	/**
	 * Sets the store id for this table.
	 * 
	 * @param newStoreID
	 *          the Store id to associate with this table
	 */
	public void setStoreID(String newStoreID)
	{
		tableId = new TableId(tableId.getModuleId(), newStoreID);
	}

	/**
	 * Sets the module id for this table.
	 * 
	 * @param newModuleID
	 *          the Module id to associate with this table
	 */
	public void setModuleID(String newModuleID)
	{
		tableId = new TableId(newModuleID, tableId.getStoreId());
	}

	/**
	 * Returns the tableId for this table.
	 */
	public TableId getTableId()
	{
		return tableId;
	}

	/**
	 * Returns the moduleType for this table.
	 */
	public String getModuleType()
	{
		return moduleType;
	}

	/**
	 * Sets the moduleType for this table.
	 * 
	 * @param newModuleType
	 */
	public void setModuleType(String newModuleType)
	{
		moduleType = newModuleType;
	}

	/**
	 * Returns the source of this table.
	 */
	public HHSource getSource()
	{
		return source;
	}

	/**
	 * Sets the source of the table to be created
	 * 
	 * @param newSource
	 */
	public void setSource(HHSource newSource)
	{
		source = newSource;
	}

	/**
	 * Returns the Passthrough Specification.
	 * 
	 * @return the passthrough specification
	 */
	public PtSpec getPtSpec()
	{
		return ptSpec;
	}

	/**
	 * The specification of the passthrough module.
	 * 
	 * @param ptSpec
	 *          the Passthrough specification to set
	 */
	public void setPtSpec(PtSpec ptSpec)
	{
		this.ptSpec = ptSpec;
	}

	/**
	 * Returns the encryption scheme for this table.
	 */
	public Encrypt getEncrypt()
	{
		return encrypt;
	}

	/**
	 * Sets the encryption scheme
	 * 
	 * @param newEncrypt
	 */
	public void setEncrypt(Encrypt newEncrypt)
	{
		encrypt = newEncrypt;
	}

	/**
	 * Returns the version of the table to be created
	 * 
	 * @return the version
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Sets the version
	 * 
	 * @param newVersion
	 */
	public void setVersion(String newVersion)
	{
		version = newVersion;
	}

	/**
	 * Sets the submitType for this table definition
	 * 
	 * @param newSubmitType
	 */
	public void setSubmitType(String newSubmitType)
	{
		submitType = newSubmitType;
	}

	/**
	 * Returns the submitType for this table definition.
	 */
	public String getSubmitType()
	{
		return submitType;
	}

	/**
	 * returns true if this model should be updated/synchronized from Enterprise.
	 * 
	 * @return boolean
	 */
	public boolean shouldUpdate()
	{
		// This is a substring test, so a submitType containing both words makes shouldUpdate and
		// shouldSubmit both true. submitType must be set before calling.
		return submitType.indexOf(UPDATE_SUBSTRING) >= 0 ? true : false;
	}

	/**
	 * returns true if this model should be submitted/synchronized to the Enterprise master server
	 * 
	 * @return boolean: SHould the table be synchronized to Enterprise tier?
	 */
	public boolean shouldSubmit()
	{
		return submitType.indexOf(SUBMIT_SUBSTRING) >= 0 ? true : false;
	}

	/**
	 * Method setMergeType.
	 * 
	 * @param mergeType
	 */
	public void setMergeType(String mergeType)
	{
		this.mergeType = mergeType;
	}

	/**
	 * Method getMergeType.
	 * 
	 * @return String
	 */
	public String getMergeType()
	{
		return mergeType;
	}

	/**
	 * Returns the list of fields upon which the server should sort before sending the list to the handheld device.
	 * 
	 * @return a List of server sort fields
	 */
	public List getServerSortList()
	{
		return Collections.unmodifiableList(serverSorts);
	}

	/**
	 * Adds a server sort.
	 * 
	 * @param serverSort
	 */
	public void addServerSort(ServerSort serverSort)
	{
		serverSorts.add(serverSort);
	}

	/**
	 * sets the server sort.
	 * 
	 * @param serverSort
	 */
	public void setServerSort(ServerSort serverSort)
	{
		// Appends rather than replaces, so repeated calls add more sorts.
		addServerSort(serverSort);
	}

	/**
	 * Returns the key field.
	 */
	public HHFieldDefinition getKeyField()
	{
		return keyField;
	}

	/**
	 * Returns the key field index in the array of field definitions.
	 * 
	 * @return the key field index in the array of field definitions.
	 */
	public int getKeyFieldIndex()
	{
		return keyFieldIndex;
	}

	/**
	 * Returns whether or not the table should be purged.
	 * 
	 */
	public boolean isPurge()
	{
		return purge;
	}

	/**
	 * Sets whether or not to purge the table.
	 * 
	 * @param newPurge
	 *          boolean value declaring whether or not to purge the table
	 */
	public void setPurge(boolean newPurge)
	{
		purge = newPurge;
	}

	/**
	 * Gets whether or not the table is automatically sorted
	 * 
	 */
	public boolean isSorted()
	{
		return sorted;
	}

	/**
	 * Sets the table's autosort behavior
	 * 
	 * @param newSorted
	 */
	public void setSorted(boolean newSorted)
	{
		sorted = newSorted;
	}

	/**
	 * Returns whether or not the table is filtered
	 * 
	 */
	public boolean isFiltered()
	{
		return filtered;
	}

	/**
	 * Sets table filtering
	 * 
	 * @param newFiltered
	 */
	public void setFiltered(boolean newFiltered)
	{
		filtered = newFiltered;
	}

	/**
	 * Returns the model object which is the root of the objects in the table.
	 */
	public Class getRoot()
	{
		return root;
	}

	/**
	 * Sets the root object of the table def
	 * 
	 * @param cl
	 *          is the class of the root object of the table
	 */
	public void setRoot(Class cl)
	{
		root = cl;
	}

	/**
	 * Returns the tree structure of the table
	 * 
	 */
	public HHLimb getTree()
	{
		return tree;
	}

	/**
	 * Returns whether or not the table definition has been validated.
	 * 
	 */
	public boolean isValidated()
	{
		return validated;
	}

	/**
	 * Returns whether or not the key field is generated on the server or not.
	 */
	public boolean isKeyFieldAutogenerated()
	{
		// keyField is only set by validate() on an enterprise table. Before that this method has
		// nothing to delegate to.
		return keyField.isKeyFieldAutogenerated();
	}

	/**
	 * Returns wheter or not this table is in part of enterprise.
	 */
	public boolean isEnterprise()
	{
		// A table is enterprise when it has a source and its submitType is not "local", in any
		// case. A null submitType with a source set still counts as enterprise.
		if (source == null)
			return false;
		if (LOCAL_SUBMIT_TYPE.equalsIgnoreCase(submitType))
			return false;
		return true;
	}

	/**
	 * Returns the field to remap.
	 * 
	 * @return the remapField
	 */
	public String getRemapField()
	{
		return remapField;
	}

	/**
	 * Sets the field name to remap.
	 * 
	 * @param remapField
	 *          the remapField to set
	 */
	public void setRemapField(String remapField)
	{
		this.remapField = remapField;
	}

	/**
	 * Validates the table definition and fieldDefinitions, but is not called by the constructor, as the table may not be fully defined.
	 * Returns true if it validates, otherwise throws a PelteRoException with the reason.
	 * 
	 */
	public boolean validate() throws PelteRoException
	{
		boolean enterprise = isEnterprise();
		// Reset first so that a failed revalidation leaves no flag, key field or root from an
		// earlier run.
		validated = false;
		keyField = null;

		// Table Parameters
		if (tableId.getStoreId().equals(BAD_ID_STRING))
		{
			throw new PelteRoException("StoreID must be set:\n" + toString());
		}
		if (tableId.getModuleId().equals(BAD_ID_STRING))
		{
			throw new PelteRoException("ModuleID must be set:\n" + toString());
		}
		if (enterprise)
		{
			if (source == null)
			{
				throw new PelteRoException("Source must be set:\n" + toString());
			}
			if (submitType == null)
			{
				throw new PelteRoException("SubmitType must be set:\n" + toString());
			}
		}

		// Field Definitions
		HHFieldDefinition f = null;
		// root is rebuilt from the fields only for enterprise tables with no merge type and no
		// passthrough spec. Otherwise it ends up null, even if setRoot was called.
		root = null;
		for (int i = 0; i < fieldDefinitions.size(); i++)
		{
			f = (HHFieldDefinition) fieldDefinitions.get(i);
			try
			{
				// The second argument is true only when the table has neither a merge type nor a
				// passthrough spec.
				f.validate(enterprise, getMergeType() == null && getPtSpec() == null);
			} catch (PelteRoException e)
			{
				throw new PelteRoException("Field did not validate in:\n" + toString(), e);
			}
			if (enterprise && getMergeType() == null && getPtSpec() == null)
			{
				if (root == null && f.getRoot() != null)
					root = f.getRoot();
				if (root != null && f.getRoot() != null && !root.equals(f.getRoot()))
				{
					throw new PelteRoException("All Root objects must be the same:\n" + f.toString() + "\n" + toString());
				}
			}
			// The first field marked as key becomes the key field, and its position is recorded.
			// It must pass isFilter(), and any later key field is rejected.
			if (enterprise && keyField == null && f.getKey())
			{
				keyField = f;
				keyFieldIndex = i;
				if (!f.isFilter())
				{
					throw new PelteRoException("Key field must be 4 byte value.\n" + toString());
				}
			} else if (enterprise && f.getKey())
			{
				throw new PelteRoException("Can only have one key field.\n" + toString());
			}
		}
		// keyFieldIndex is not reset above. It is meaningful only when keyField is set.
		if (enterprise && keyField == null)
			throw new PelteRoException("Must have a key field set.\n" + toString());
		if (enterprise && getMergeType() == null && getPtSpec() == null)
		{
			if (root == null)
				throw new PelteRoException("No root object found.\n" + toString());
			try
			{
				// The tree is built only after every field has validated and a single root class
				// is known.
				buildTree();
			} catch (PelteRoException e)
			{
				throw new PelteRoException("Trouble building tree.", e);
			}
		}
		validated = true;
		return true;
	}

	/**
	 * A method for building the tree structure of the HHTableDefinition This is a private method.
	 */
	private void buildTree() throws PelteRoException
	{
		// initialize trunk
		tree = new HHLimb(this);

		for (int i = 0; i < fieldDefinitions.size(); i++)
		{

			HHFieldDefinition f = (HHFieldDefinition) fieldDefinitions.get(i);
			// Fields whose sname is "Key" get no place in the tree.
			if (f.getSname().equals("Key"))
				continue;
			// set up for creation and search
			ArrayList smethods = f.getSmethods();
			HHLimb trunk = tree;
			HHLimb branch;
			Method method;

			// search for trunk to stem, building if necessary
			for (int j = 0; j < smethods.size(); j++)
			{
				method = (Method) smethods.get(j);
				// make trunk or stem
				if (trunk.getBranch(method) == null)
				{
					branch = new HHLimb(this);
					branch.setMethod(method);
					trunk.addBranch(branch);
				}
				trunk = trunk.getBranch(method);
			}
			// The limb stores the field's index, not the definition, so the field order must not
			// change after this.
			trunk.addFieldDef(i);
		}
	}

	/**
	 * Returns the PKList associated with a given table def.
	 * 
	 * @return the PKList
	 */
	public PKList getPKList() throws PelteRoException
	{
		if (!validated)
			throw new PelteRoException("HHTableDefinition: cannot get PKList from a non-validated table.");

		// Merge-type tables have no list class, so callers must handle null.
		if (mergeType != null)
			return null;

		// The list class name is the root class name plus "List", for example com.x.Patient
		// becomes com.x.PatientList. That class needs a public no-argument constructor.
		String listName = root.getName() + "List";
		Class listClass;
		try
		{
			listClass = Class.forName(listName);
		} catch (ClassNotFoundException e)
		{
			throw new PelteRoException("HHTableDefinition: could not find list: " + listName, e);
		}
		if (listClass == null)
			throw new PelteRoException("HHTableDefinition: could not find list: " + listName);

		try
		{
			return (PKList) listClass.newInstance();
		} catch (Exception e)
		{
			// A class that is found but cannot be instantiated is treated as critical, unlike a
			// class that is missing.
			throw new PelteRoCriticalException("HHTableDefinition: Trouble with PKList " + listClass, e);
		}
	}

	/**
	 * Reorders the field definitions: the key field first, then the filter fields, then the remaining fields sorted.
	 */
	public void sortDefinitions()
	{
		ArrayList filters = new ArrayList();
		ArrayList fields = new ArrayList();
		Iterator iter = fieldDefinitions.iterator();
		while (iter.hasNext())
		{
			HHFieldDefinition def = (HHFieldDefinition) iter.next();
			if (def.isKey())
			{
				// Each key field goes to the front, so with several keys the last one seen ends up
				// first. Filter fields keep their original relative order.
				filters.add(0, def);
			} else if (def.isFilter())
			{
				filters.add(def);
			} else
			{
				fields.add(def);
			}
		}
		// Only the non-filter fields are sorted. For example, [a, key k, filter f1, filter f2]
		// becomes [k, f1, f2, a].
		PKUtils.bubbleSort(fields);
		// The reordered list replaces fieldDefinitions, so earlier references to the old list are
		// no longer updated.
		fieldDefinitions = filters;
		fieldDefinitions.addAll(fields);
	}

	/**
	 * A string describing the top level of an HHTableDefinition
	 * 
	 * @return the String
	 */
	public String headToString()
	{
		String ret = "";
		ret += "Validated: " + validated + "\n";
		ret += "tableId: " + tableId + "\n";
		ret += "moduleType: " + moduleType + "\n";
		if (source != null)
		{
			// The root class is printed only for tables with a source.
			ret += "root object: " + root + "\n";
			ret += "source: " + source.toString() + "\n";
		}
		ret += "version: " + version + "\n";
		ret += "submitType: " + submitType + "\n";
		ret += "purge: " + purge + "\n";
		ret += "sorted: " + sorted + "\n";
		ret += "filtered: " + filtered + "\n";
		ret += "listFilter: " + (listFilter == null ? "[none]" : listFilter.toString()) + "\n";
		ret += "ptspec: " + (ptSpec == null ? "[none]" : ptSpec.toString()) + "\n";
		return ret;
	}

	/**
	 * Returns a string describing the field definitions
	 * 
	 * @return the field definition string
	 */
	public String fieldDefsToString()
	{
		String ret = "Field Definitions: \n";
		HHFieldDefinition[] fieldDefs = getFieldDefinitionArray();
		if (fieldDefs.length > 0)
		{
			ret += "\t fname: ";
			ret += "\t sname: ";
			ret += "\t key: ";
			ret += "\t ftype: ";
			ret += "\t faccess: ";
			ret += "\t defaultValue: ";
			ret += "\t rootobject: ";
			ret += "\t obj: ";
			ret += "\n";
			for (int i = 0; i < fieldDefs.length; i++)
				ret += fieldDefs[i].toString() + "\n";
		} else
		{
			ret += "[none]\n";
		}
		return ret;
	}

	/**
	 * Returns a string representing the whole table definition.
	 */
	public String toString()
	{
		return headToString() + fieldDefsToString();
	}

	/**
	 * Method loadHeaderQuery.
	 * 
	 * @return HHXmlToObjectConverter
	 * @throws IllegalArgumentException
	 */
	private static HHXmlToObjectConverter loadHeaderQuery()
	{
		String s = com.peltero.central.Const.path + "QueryDefinitions" + System.getProperty("file.separator") + "Header.xml";
		try
		{
			return new HHXmlToObjectConverter(s);
		} catch (Exception e)
		{
			// Any failure becomes IllegalArgumentException. Only the message text of the original
			// exception is kept.
			throw new IllegalArgumentException("Trouble reading Query file for Header.xml:" + e.toString());
		}
	}
}
