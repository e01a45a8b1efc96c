package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads code sets by id. On detail requests it folds the ADDRESSTYPEID and PHONETYPEID sets into
 * the PATIENTDYNPROP set.
 */
public class CernerReferenceDataSetHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler {
	
	// Reference treeIDs.
	private static final long ADDRESSTYPEID = 212L;
	private static final long PHONETYPEID = 43L;
	private static final long PATIENTDYNPROP = 999999999L;
	
	// Maps and value for patient dynamic properties.
	private static HashMap addressMap = new HashMap(); 
	private static HashMap phoneMap = new HashMap(); 

	static {
		
		// Create the values that we will add to the maps.
		addressMap.put("Street1", new Long(2));
		addressMap.put("Street2", new Long(3));
		addressMap.put("City", new Long(4));
		addressMap.put("State", new Long(5));
		addressMap.put("ZipCode", new Long(6));
		
		phoneMap.put("Phone", new Long(9));
	}
	
    static Class referenceDataSetListClass;
    
	public CernerReferenceDataSetHandler() throws PelteRoException {
		// The list class is looked up once and cached in a static field. loadClass turns
		// ClassNotFoundException into an Error because this constructor can only throw
		// PelteRoException.
		this("ReferenceDataSet", referenceDataSetListClass == null ? referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList") : referenceDataSetListClass);
	}
	
	protected CernerReferenceDataSetHandler(String unadornedName, Class listClass) throws PelteRoException {
		super(unadornedName, 5000, listClass);
		setXsltPropertyNames(3L, "ReadPelteRoCodeSets");
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObjIgnored)throws PelteRoException {
		BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoCodeSetsKey"); //$NON-NLS-1$
		// args must be ReferenceDataArgs whose idList holds ReferenceDataSet objects, or the casts
		// throw ClassCastException.
		Iterator iter = ((BackendArgsDef.ReferenceDataArgs) args).idList.iterator();
		while (iter.hasNext()) {
			long id = ((ReferenceDataSet) iter.next()).getId();
			request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", id); //$NON-NLS-1$
		}
		return request;
	}

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
		BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoCodeSets"); //$NON-NLS-1$
		
		// If we have the patient dymanic property set then we are going to add the phone and address properties to our list because our XML is
		// going to call the backend values for these fields to retrive the values from. I do not want these fields to actually appear as actual
		// fields so we will remove them when we process the request.
		if (idlist.contains(PATIENTDYNPROP)) {
			// The contains checks stop a set the caller already asked for from being added twice.
			// The helper sets go into the request only, so idlist still tells which sets the caller asked for.
			if (!idlist.contains(PHONETYPEID)) {
				request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", String.valueOf(PHONETYPEID)); //$NON-NLS-1$
			}
			
			if (!idlist.contains(ADDRESSTYPEID)) {
				request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", String.valueOf(ADDRESSTYPEID)); //$NON-NLS-1$
			}
		}
		
		Iterator iter = idlist.iterator();
		while (iter.hasNext()) {
			PKSyncObject syncobj = (PKSyncObject) iter.next();
			long id = syncobj.getId();
			// Magic ids are never sent as a CodeSetNumber, but they stay in idlist.
			if (ReferenceDataSetManager.isMagicCodeSetId(id))
				continue;
			request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", String.valueOf(id)); //$NON-NLS-1$
		}
		return request;
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList outList, BackendArgs args, Object iterobj)throws PelteRoException {
		realTranslate(bsess, request, response, outList, args, iterobj);
	}

	public void realTranslate(BackendSession bsess, BackendRequest request,BackendResponse response, PKList list, BackendArgs args,Object iterobj) throws PelteRoException {
		defaultTranslator(bsess, request, response, "CodeSet.xml", list, true);
		
		// Only detail responses are enriched. Id responses are left as translated.
		if (args.isDetailRequest()) {
			ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				ReferenceDataSet codeset = (ReferenceDataSet) iter.next();
				long codesetId = codeset.getId();
				
				// A null name or term list from the manager leaves the translated set as it is.
				String name = manager.lookupDisplay(codesetId);
				if (name != null)
					codeset.setName(name);
				
				ArrayList terms = manager.lookupTerms(codesetId);
				if (terms != null) {
					codeset.addTerms(terms);
				}
				
				new Long(codesetId);
				
				// Each value gets the id of the set it belongs to.
				Iterator valIter = codeset.getReferenceDataValueList().iterator();
				while (valIter.hasNext()) {
					ReferenceDataValue val = (ReferenceDataValue) valIter.next();
					val.setReferenceDataSetId(codesetId);
					}	
			}
			}
			
			//This is where we are going to create a new reference data set for patient dynamic properties.
			if (args.isDetailRequest() && list.contains(PATIENTDYNPROP) && list.contains(ADDRESSTYPEID) && list.contains(PHONETYPEID)) {
				ReferenceDataSetList codeSets = (ReferenceDataSetList)list;
				createPatDynPropSet(codeSets, (PKList) iterobj);
			}
		}
	
	// This method is going to construct the reference data set for the patient dynamic properties filed.
	private void createPatDynPropSet(ReferenceDataSetList codeSets, PKList requested) throws PelteRoException
	{
		// Values are read from both source sets before those sets are removed at the end, so the
		// removal must stay last. A source set the caller asked for itself (in requested) is kept.
		ReferenceDataSet addressType = (ReferenceDataSet) codeSets.getObjectById(ADDRESSTYPEID);
		ReferenceDataSet phoneType = (ReferenceDataSet) codeSets.getObjectById(PHONETYPEID);
		
		ReferenceDataSet patDynProp = (ReferenceDataSet) codeSets.getObjectById(PATIENTDYNPROP);
		
		//Add the hardcoded Last Visit value that Cerner does not give to us.
		patDynProp.addReferenceDataValue(new ReferenceDataValue(1, "Last Visit"));
		
		Iterator addressTypeIter = addressType.getReferenceDataValueList().iterator();
		Iterator phoneTypeIter = phoneType.getReferenceDataValueList().iterator();
		
		while (addressTypeIter.hasNext())
		{
			ReferenceDataValue type = (ReferenceDataValue)addressTypeIter.next();
			
			// HashMap key order is unspecified, so the order of address fields within a type is
			// not fixed.
			Iterator keyIter = addressMap.keySet().iterator();
			while (keyIter.hasNext())
			{
				String valueName = (String)keyIter.next();
				long partialId = ((Long)addressMap.get(valueName)).longValue();
				// The id is the type id with the field digit appended: type 17 and City (4) give
				// 174. The name is the proper-cased type name, a space and the field.
				patDynProp.addReferenceDataValue(new ReferenceDataValue(Long.parseLong(concat(type.getId(),partialId)),PKUtils.safeToProperCase(type.getName()) + " " + valueName));
			}
		}
		
		while (phoneTypeIter.hasNext())
		{
			ReferenceDataValue type = (ReferenceDataValue)phoneTypeIter.next();
			
			Iterator keyIter = phoneMap.keySet().iterator();
			while (keyIter.hasNext())
			{
				String valueName = (String)keyIter.next();
				long partialId = ((Long)phoneMap.get(valueName)).longValue();
				// Phone names keep the type name as given, without proper-casing. Type 17 gives id
				// 179.
				patDynProp.addReferenceDataValue(new ReferenceDataValue(Long.parseLong(concat(type.getId(),partialId)),type.getName() + " " + valueName));
			}
		}
		
		//Now that we just created the patient dynamic properties master list we can remove our
		// two unused master lists and move on.
		if (!requested.contains(ADDRESSTYPEID))
			codeSets.remove(addressType);
		if (!requested.contains(PHONETYPEID))
			codeSets.remove(phoneType);
	}

	private String concat(long typeId, long partialId)
	{
		// This joins decimal digits and does no arithmetic. Every partial id is one digit, so the
		// last digit names the field. Type ids of 18 or more digits can make Long.parseLong throw
		// NumberFormatException.
		StringBuffer buf = new StringBuffer();
		buf.append(typeId);
		buf.append(partialId);
		
		return buf.toString();	
	}

	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
