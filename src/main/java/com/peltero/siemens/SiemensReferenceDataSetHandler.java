/*
 * Builds, on the first call, the list of reference data sets (code sets) this back end returns,
 * and replays the cached sets on later calls. A static initializer loads six tab-separated code
 * files through readFromFile. translate turns each file list, a fixed Location set and a
 * Relationship set headed by the Authorized value into a ReferenceDataSet through
 * generateRefDataSet, which maps every value lacking a positive id to an id keyed on set name and
 * meaning or name. Placeholder sets come from generateDummyRefSet with ids counted up from
 * codeval. updateTerms then applies display names, terms and owning set ids from
 * ReferenceDataSetManager before the result is cached under the class lock.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.duke.DukeBackend;
import com.peltero.utils.UniqueIdGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Handler Class for generating ReferenceDataSet :
 * 1. CodeSet Id mapping to Id :
 *    a) Location code to Id : maps the location code id to Id. Its only "BCI"
 *    b) MedicalService Code to Id : maps Medical service to Ids.
 *    c) Relationship code to Id : maps Relationship to Ids. It also maps the authorized relationship
 *    d) Normalcy Status to Id :   maps normalcy states to ids.
 *    e) CompletedStatus    : maps the completed status to ids.
 *    f) Patient dynamic property : maps problem property status (like primary dx)
 *    g) Allergy Definition: maps allergy definitions to codes
 * 2. Generates dummy referenceDataSet like ConfirmationStatus, Classification, Course etc to some value
 * 3. Updates the names to the updated CodeSets
 * 
 */
public class SiemensReferenceDataSetHandler extends SiemensHandler {
	
	/**
	 * Each name and id pair becomes a ReferenceDataSet's name and id. For the file-based sets, the
	 * name is also the prefix of the key that generateCodeSetNameMap maps to each value id; for
	 * example, the Location value BCI is keyed Location.BCI when it has no positive meaning.
	 */
	public static final String Location_Code_Name = "Location";
	public static final long   Location_Code_Id   = 1L;
	public static final String MedicalService_Code_Name = "MedicalService"; // code set mapped to id
	public static final long   MedicalService_Code_Id   = 2L; // code set id
	public static final String RelationshipType_Code_Name = "Relationship";
	public static final long   RelationshipType_Code_Id   = 4L;
	
	
	// CodeSet list that are map to ids
	public static final long FinancialClass_Code_Id = 5L;
	/**
	 * generateDummyRefSet emits FinancialClass as a set with this id and name but with no values.
	 */
	public static final String FinancialClass_Code_name = "FinancialClass";
	public static final long ConfirmationStatus_Code_Id = 6L;
	public static final String ConfirmationStatus_Code_name = "ConfirmationStatus";
	/**
	 * generateAuthRel uses this string as both the name and the abbreviation of the value placed
	 * first in the Relationship set.
	 */
	public static final String AUTHORIZED_CODE_NAME  = "Authorized";
	public static final String ATTENDING = "ADMIT-STAFF";
	public static final String ADMITTING = "ADMIT-ADMIT"; 
	public static final String REFERRING = "REF";
	
	/**
	 * Null until the first translate completes. It is read and written only inside the class lock
	 * in translate.
	 */
	private static ReferenceDataSetList refDataSetList = null;
	 /**
	  * These are the ids and names of the placeholder sets built by generateDummyRefSet. In
	  * updateTerms the ids also serve as the keys for the ReferenceDataSetManager lookups.
	  */
	 private static long Classification_Code_Id = 7L;
	 private static String Classification_Code_name = "Classification";
	 private static long Course_Code_Id = 8L;
	 private static String Course_Code_name = "Course";
	 private static long CertaintyStatus_Code_Id = 9L;
	 private static String CertaintyStatus_Code_name = "CertaintyStatus";
    private static long LifeCycleStatus_Code_Id = 10L;
	 private static long PersistenceStatus_Code_Id = 11L;
	 private static String PersistenceStatus_Code_name = "PersistenceStatus";
	 private static long RankingStatus_Code_Id = 12L;
	 private static String RankingStatus_Code_name = "RankingStatus";
	 private static long CancelReason_Code_Id = 13L;
	 private static String CancelReason_Code_name = "CancelReason";
	 private static long ProblemRelationship_Code_Id = 14L;
	 private static String ProblemRelationship_Code_name = "ProblemRelationship";
	 private static String LifeCycleStatus_Code_name = "LifeCycleStatus";
	 
	 public static final long VisitType_Code_Id = 15L;
	 public static final String VisitType_Code_name = "VisitType";

	 public static final long CompletedStatus_Code_Id = 16L;
	 public static final String CompletedStatus_Code_name = "CompletedStatus";
	 
	 public static final long NormalcyStatus_Code_Id = 17L;
	 public static final String NormalcyStatus_Code_name = "NormalcyStatus";
	 
   	 public static final long PatientDynamicProperty_Code_Id = 999999999L;
	 public static final String PatientDynamicProperty_Code_name = "PatientDynamicProperty";
	 
  
	 public static final long AllergyDefinition_Code_Id = 18L;
	 public static final String AllergyDefinition_Code_name = "AllergyDefinition";
	 
	 /**
	  * generateDxRef increments this once per placeholder value, in the order generateDummyRefSet
	  * lists them. On the first build, ConfirmationStatus gets Confirmed with 44444 and
	  * Differential with 44445, and Classification's Unknown gets 44446.
	  */
	 private static long codeval = 44444;  // initial value is very high others will not confliting with this ids
 
	/**
	 * The static initializer fills these lists from the code files. generateRefDataSet writes
	 * mapped ids into the entries of the lists passed to it directly; translate uses the
	 * relationship list only through the copies from getRelCodes.
	 */
	private static ArrayList normalcyStatusCode = new ArrayList();
	private static ArrayList compStatusCode = new ArrayList();
	static  ArrayList relationshipStatusCode = new ArrayList();
	static ArrayList patientDynamicProCode = new ArrayList();
	static ArrayList medicalServiceCode = new ArrayList();
 
 
	
	static ArrayList allergyCodeSet             = new ArrayList();
 
	static {
    // Runs when the class loads. A missing or unreadable file yields an empty or partial list
    // rather than an error, so the matching set is built with fewer values or none.
    normalcyStatusCode = readFromFile("normalcystatus.txt");
    compStatusCode = readFromFile("CompletedStatus.txt");
    relationshipStatusCode = readFromFile("Relationshipstatus.txt");
    patientDynamicProCode = readFromFile("PatientDynamicProperty.txt");
    allergyCodeSet = readFromFile("AllergyCodeSet.txt");
    medicalServiceCode = readFromFile("MedicalServiceCodeSet.txt");

	}
	
	/**
	 * Passes ReferenceDataSet, 5000 and the ReferenceDataSetList class to the base handler; the
	 * class is resolved on first construction and kept in referenceDataSetListClass.
	 */
	public SiemensReferenceDataSetHandler() throws PelteRoException {
		super("ReferenceDataSet", 5000, referenceDataSetListClass == null ? referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList") : referenceDataSetListClass);
	}

	/**
	 * These Class objects are resolved on first use. The second one is the lock that translate
	 * holds while it reads or builds the cache.
	 */
	static Class referenceDataSetListClass;
	static Class siemensReferenceDataSetHandlerClass;
    
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
			PKList list, BackendArgs args, Object iterobj)
			throws PelteRoException {
	    
		// Locking on the class object makes one thread build the cache while the others wait and
		// then read the finished copy.
		synchronized (siemensReferenceDataSetHandlerClass == null ? siemensReferenceDataSetHandlerClass =classForName("com.peltero.siemens.SiemensReferenceDataSetHandler"):siemensReferenceDataSetHandlerClass) /* shared instance */
		{
			// If an exception is thrown before refDataSetList is assigned, it stays null and the
			// next call starts over. codeval keeps counting from where the failed build stopped.
			if(refDataSetList == null){
				SemanticStack ss = bsess.getLog().getStack();
				SemanticStack sst = ss.start("translate");
				UniqueIdGenerator uIdGen = UniqueIdGenerator.getGlobalInstance();
				Log log = bsess.getLog();

				List locRawList = new ArrayList();
				SemanticStack sss = sst.start("Getting location codeset");
				
				// Location codeset contains only BCI
				ReferenceDataValue rdv1 = new ReferenceDataValue();
				rdv1.setName("BCI");
				locRawList.add(rdv1);
				
				sss.end();
				
				// The Location set holds the single value BCI, which gets its id in
				// generateUniqueIds.
				ReferenceDataSet location = generateRefDataSet(Location_Code_Name,Location_Code_Id, locRawList, log, uIdGen);

				sss = sst.start("Getting Medical Service codeset");
				ReferenceDataSet medServce = generateRefDataSet(MedicalService_Code_Name, MedicalService_Code_Id,medicalServiceCode,log,uIdGen );
				sss.end();
				
				sss = sst.start("Lab Code Sets");
				// Generate lab code sets
			    ReferenceDataSet normalcy = generateRefDataSet(NormalcyStatus_Code_name, NormalcyStatus_Code_Id,normalcyStatusCode,log,uIdGen );
			    ReferenceDataSet comp     = generateRefDataSet(CompletedStatus_Code_name,CompletedStatus_Code_Id,compStatusCode,log,uIdGen);
			    ReferenceDataSet patientDynaProp = generateRefDataSet(PatientDynamicProperty_Code_name,PatientDynamicProperty_Code_Id,patientDynamicProCode,log,uIdGen);
			    ReferenceDataSet allerCode = generateRefDataSet(AllergyDefinition_Code_name,AllergyDefinition_Code_Id,allergyCodeSet,log,uIdGen);
				sss.end();
				
				sss = sst.start("Getting Relationship Type codeset");
				List roleRawList = new ArrayList();

				// Authorized goes first. If a file entry is later reported as already contained,
				// the Authorized value is kept and the file entry is dropped with a printout.
				roleRawList.add(generateAuthRel());  // add authorized to the relationship codeset

				// Copies are used, so the ids assigned in generateUniqueIds land on the copies and
				// relationshipStatusCode is left as read.
				roleRawList.addAll(getRelCodes());  // add relationship codes read from file
				ReferenceDataSet relationShipCodeSet =
				generateRefDataSet(RelationshipType_Code_Name, RelationshipType_Code_Id,roleRawList, log, uIdGen);
				
				sss.end();

				// This is the order in which the sets reach the caller and the cache; the
				// placeholder sets follow them.
				list.add(location);
			    list.add(relationShipCodeSet);
				list.add(normalcy);
				list.add(comp);
				list.add(patientDynaProp);
				list.add(allerCode);
				list.add(medServce);
				
				// Generate dummy referenceSets
				list.addAll(generateDummyRefSet(uIdGen,log)); 
				// updateTerms runs over the whole list, including anything the list held on entry,
				// so every element must be a ReferenceDataSet. Those prior entries are cached as
				// well.
				updateTerms(list);
				ReferenceDataSetList cache = new ReferenceDataSetList();
				cache.addAll(list);
				// The cache is assigned only after it is filled, so a later call never sees a
				// partial cache.
				refDataSetList = cache;

				sst.end();
			}
			else {
			    // Later calls get the sets from the first build without reading files, mapping ids
			    // or consulting ReferenceDataSetManager.
			    list.addAll(refDataSetList);
			}
	    
		}
	}

	

	/**
	 * Creates the value without setting an id. generateUniqueIds maps one for it if its id is not
	 * positive.
	 */
	public static ReferenceDataValue  generateAuthRel()
	{
		ReferenceDataValue rdv = new ReferenceDataValue();
	    rdv.setName(AUTHORIZED_CODE_NAME);
	    rdv.setAbbrevName(AUTHORIZED_CODE_NAME);
		return rdv;
	}
	/**
	 * Builds a set with the given name and id from copies of the raw values, each carrying an id
	 * from generateUniqueIds. The values keep the order of rawList, except that any value the
	 * set's list already reports as contained is skipped.
	 */
	private static  ReferenceDataSet generateRefDataSet (String name, long id, List rawList, Log log, UniqueIdGenerator uIdGen) throws PelteRoException
	{
			List newList = generateUniqueIds(rawList,uIdGen, log, name);
			ReferenceDataSet location = new ReferenceDataSet();
		    location.setName(name);
		    location.setId(id);
			for (int i = 0; i < newList.size(); i++) {
				ReferenceDataValue referenceDataValue = (ReferenceDataValue) newList.get(i);
			   if (!location.getReferenceDataValueList().contains(
			        referenceDataValue)) {
			        location.addReferenceDataValue(referenceDataValue);
			    } 
			    else {
			        // For a skipped value, the entry already in the set with the same id is looked
			        // up and both names are printed to standard output.
			        ReferenceDataValue rdv = location
		            .getReferenceDataValueList().getReferenceDataValueById(
			            referenceDataValue.getId());
			      	System.out.println("First rdv :"+rdv.getName()+" Current rdv :"+referenceDataValue.getName());

			    }
			}
			return location;
	}

	/**
	 * Changes each input value's id in place when it is zero or negative, then appends a copy. The
	 * input entries therefore keep their new ids, and a later call maps nothing for them again.
	 */
	private static List generateUniqueIds(List rawList, UniqueIdGenerator uidGen,Log log,String setName) throws PelteRoException{
		List retList = new ArrayList(rawList.size());
		for(int i=0;i<rawList.size(); i++) {
			ReferenceDataValue referenceDataValue = (ReferenceDataValue)rawList.get(i);
			if ( referenceDataValue.getIdNoException()  <= 0 )
				referenceDataValue.setId(generateCodeSetNameMap(setName,log,referenceDataValue));
			ReferenceDataValue rdv = new ReferenceDataValue(referenceDataValue);
			// The meaning is copied onto the new value explicitly, since generateCodeSetNameMap
			// and the id key depend on it.
			rdv.setMeaning(referenceDataValue.getMeaning());
			retList.add(rdv);
		}

		return retList;
	}
	 
	/**
	 *  it converts the ReferenceDataValue name to the id.
	 * @param setName  name of the code set; the mapped string is setname.code
	 * @param log
	 * @param code  : contains name
	 * @return    : returns unique id
	 * @throws PelteRoException
	 */
 	public static long generateCodeSetNameMap(String setName,Log log,ReferenceDataValue code) throws PelteRoException{
	     
		 // The key is the set name, a dot, then the meaning if it is positive, otherwise the name.
		 // A NormalcyStatus line "Normal<TAB>12" gives NormalcyStatus.12, while a value with no
		 // positive meaning named High gives NormalcyStatus.High.
		 String str = setName+".";
		 if( code.getMeaning() > 0 )
			 str += code.getMeaning();
		 else
		     str += code.getName();
		 
		 // The mapping always goes through the global UniqueIdGenerator, with a type taken from
		 // DukeBackend.remapType, and not through a generator held by the caller.
		 return UniqueIdGenerator.getGlobalInstance()
		 .mapToId(log, DukeBackend.remapType(code), str);
		     
	 }

	/**
	 * Returns eleven sets: FinancialClass with no values, then ten sets whose values are fixed
	 * strings numbered from codeval. Sets with one value, such as Classification, hold just that
	 * string.
	 */
	private static ReferenceDataSetList generateDummyRefSet(UniqueIdGenerator uidgen,Log log) throws PelteRoException
	{
			ReferenceDataSetList rdsl = new ReferenceDataSetList();

			ReferenceDataSet finCls = new ReferenceDataSet();
			finCls.setId(FinancialClass_Code_Id);
			finCls.setName(FinancialClass_Code_name);
			rdsl.add(finCls);
			rdsl.add(generateDxRef(uidgen,log,ConfirmationStatus_Code_Id,ConfirmationStatus_Code_name,new String[] { "Confirmed", "Differential"}));
			rdsl.add(generateDxRef(uidgen,log,Classification_Code_Id ,Classification_Code_name ,new String[] { "Unknown" }));
			rdsl.add(generateDxRef(uidgen,log,Course_Code_Id ,Course_Code_name ,new String[] { "Improving", "Worsening", "Stable" }));
			rdsl.add(generateDxRef(uidgen,log,CertaintyStatus_Code_Id ,CertaintyStatus_Code_name ,new String[] { "Certainty Level 1"}));
			rdsl.add(generateDxRef(uidgen,log,LifeCycleStatus_Code_Id ,LifeCycleStatus_Code_name ,new String[] { "Active", "Inactive","Resolved","Cancelled" }));

			rdsl.add(generateDxRef(uidgen,log,PersistenceStatus_Code_Id ,PersistenceStatus_Code_name ,new String[] { "Unknown" }));
			rdsl.add(generateDxRef(uidgen,log,RankingStatus_Code_Id ,RankingStatus_Code_name ,new String[] { "Ranking 1" }));
			rdsl.add(generateDxRef(uidgen,log,CancelReason_Code_Id ,CancelReason_Code_name ,new String[] { "Unknown" }));
			rdsl.add(generateDxRef(uidgen,log,ProblemRelationship_Code_Id,ProblemRelationship_Code_name , new String[] { "Recorder", "Responsible" }));
			rdsl.add(generateDxRef(uidgen,log,VisitType_Code_Id,VisitType_Code_name , new String[] { "Current", "Discharged" }));

			return rdsl;
	}

	/**
	 * Builds a set with the given id and name and one value per code, in array order. An empty
	 * array gives a set with no values.
	 */
	private static ReferenceDataSet generateDxRef(UniqueIdGenerator uidgen,Log log,long id,
			String name,
			String[] codes) throws PelteRoException, PelteRoIllegalArgumentException

	{
			ReferenceDataSet dxRefSet = new ReferenceDataSet();
			dxRefSet.setId(id);
			dxRefSet.setName(name);
			for (int i = 0 ; i < codes.length; i++)
			{
					String code = codes[i];
					// The id comes from codeval, which is then incremented, and the code string is
					// passed for both string arguments.
					ReferenceDataValue refValue = new ReferenceDataValue(codeval++,code,code);

					dxRefSet.addReferenceDataValue(refValue);
			}
			return dxRefSet;
	}
	
	
	/**
	 * Each element of list is cast to ReferenceDataSet, so any other element type fails with a
	 * ClassCastException.
	 */
	private static void updateTerms(PKList list) throws PelteRoException {
		
		ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();
	        
			for(Iterator iter=list.iterator(); iter.hasNext(); ) {
				ReferenceDataSet codeset = (ReferenceDataSet)iter.next();
				long codesetId = codeset.getId();
				// The name is replaced only when the manager has a display name for this set id;
				// otherwise the name set at build time stays.
				String name = manager.lookupDisplay(codesetId);
				if(name != null) {
					codeset.setName(name);
				}
				// Terms are added only when the manager returns a non-null list for this set id.
				ArrayList terms = manager.lookupTerms(codesetId);
				if(terms != null) {
			
					codeset.addTerms(terms);
				}
				
				// Stamps the owning set's id on every value so that each value can be traced back
				// to its set.
				for(Iterator valIter=codeset.getReferenceDataValueList().iterator(); valIter.hasNext(); ) {
					ReferenceDataValue val = (ReferenceDataValue)valIter.next();
					val.setReferenceDataSetId(codesetId);
				
				}
			}
		
	}
	
	/**
	 * Returns the request object itself, cast; a request that is not also a BackendResponse fails
	 * with a ClassCastException.
	 */
	public BackendResponse getResponseToRequest(
			BackendSession backendSession, BackendRequest request,
			Object iterobj, SemanticStack ss) throws PelteRoException {
		return (BackendResponse)request;
	}
	
	/**
	 *  Returns copies of the relationship codes read from the code set file.
	 * @return
	 * @throws PelteRoException
	 */

	public ArrayList getRelCodes() throws PelteRoException
	{
	 	ArrayList retList = new ArrayList();
	 	for(int i =0;i< relationshipStatusCode.size();i++){
	 		ReferenceDataValue dataValue = (ReferenceDataValue)relationshipStatusCode.get(i);
	 		ReferenceDataValue dataValue1 = new ReferenceDataValue(dataValue);
	 		// The meaning is set on each copy explicitly because generateCodeSetNameMap builds its
	 		// key from it.
	 		dataValue1.setMeaning(dataValue.getMeaning());
	 		
	 		retList.add(dataValue1);
	 	}
	 	return retList;

	}
	
	/**
	 * Copies allergyCodeSet the same way as getRelCodes, while translate itself passes
	 * allergyCodeSet directly to generateRefDataSet.
	 */
	public ArrayList getAllergyCodes() throws PelteRoException
	{
	 	ArrayList retList = new ArrayList();
	 	for(int i =0;i< allergyCodeSet.size();i++){
	 		ReferenceDataValue dataValue = (ReferenceDataValue)allergyCodeSet.get(i);
	 		ReferenceDataValue dataValue1 = new ReferenceDataValue(dataValue);
	 		dataValue1.setMeaning(dataValue.getMeaning());
	 		retList.add(dataValue1);
	 	}
	 	return retList;

	}

	/**
	 *  Reads the values from the code set file.
	 *  Each line holds the name and the abbreviation name separated by a tab;
	 *  if the abbreviation is a number it is also used as the meaning.
	 */
	public static ArrayList readFromFile(String fileName) {
		ArrayList lists = new ArrayList();
		BufferedReader br = null;
		try {
			// Const.path and fileName are joined with no separator added, so Const.path must
			// already end with one.
			File file = new File(Const.path+fileName);
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			String str = br.readLine();
			while (str != null) {
				// Each line is split at its first tab only; any further tabs stay in the
				// abbreviation text.
				int i = str.indexOf('\t');
				System.out.println("Codes : " + str+" index "+i);

				if (i != -1) {
					String name = str.substring(0, i).trim();
					// The substring starts at the tab, and trim removes it: "Normal<TAB>12" gives
					// name Normal, abbreviation 12 and meaning 12, while "Pending<TAB>P" sets no
					// meaning.
					String abbrname = str.substring(i).trim();
					ReferenceDataValue rdv = new ReferenceDataValue();
					rdv.setAbbrevName(abbrname);
					try {
						// A non-numeric abbreviation throws here and is ignored, so the meaning is
						// simply not set.
						long meaning = Long.parseLong(abbrname);
						rdv.setMeaning(meaning);
					} catch (NumberFormatException e) {
						
					}
					rdv.setName(name);
					lists.add(rdv);
				} else {
					// A line without a tab, including an empty line, is reported to standard error
					// and skipped.
					System.err
							.println("com.peltero.siemens.SiemensReferenceDataSetHandler: bad line found in  "
									+ fileName + " lineStr : " + str);
				}
				str = br.readLine();
			}
			return lists;
		} catch (IOException e) {
			System.err
					.println("com.peltero.siemens.SiemensReferenceDataSetHandler: Error loading codes from file "
							+ fileName);
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return lists;
	}

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the lookup
	 * can sit inside a constructor's super call.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
