/*
 * Serves reference data sets, fetching them from the backend once through the parent Cerner
 * handler and caching them in a static list that every instance shares. On the first translate,
 * with the cache empty, the parent fills the caller's list. Those backend sets are then copied
 * into the cache, and nine generated sets are appended to the caller's list only. Once the cache
 * holds sets, createIdRequest returns null and translate copies the cache into the caller's list.
 * Later calls therefore return the cached backend sets without the generated ones.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.cerner.CernerReferenceDataSetHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.Iterator;

/**Returns the reference data sets, adding generated dummy sets on the first load.
 Note: This class caches its results in a static list. */
public class CodigentReferenceDataSetHandeler extends CernerReferenceDataSetHandler {
	


	/**
	 * Id and name pairs for the generated sets; generateDummyRefSet passes each pair to
	 * generateDxRef, and the id becomes the set's id.
	 */
	public static final long ConfirmationStatus_Code_Id = 55556L;
	public static final String ConfirmationStatus_Code_name = "ConfirmationStatus";
	
	private static long Classification_Code_Id = 55557;
	private static String Classification_Code_name = "Classification";
	
	private static long Course_Code_Id = 55558;
	private static String Course_Code_name = "Course";
	
	private static long CertaintyStatus_Code_Id = 55559;
	private static String CertaintyStatus_Code_name = "CertaintyStatus";
	
	private static long LifeCycleStatus_Code_Id = 555510L;
	
	private static long PersistenceStatus_Code_Id = 555511L;
	private static String PersistenceStatus_Code_name = "PersistenceStatus";
	
	private static long RankingStatus_Code_Id = 555512L;
	private static String RankingStatus_Code_name = "RankingStatus";
	
	private static long CancelReason_Code_Id = 555513L;
	private static String CancelReason_Code_name ="CancelReason";
	
	
	private static long ProblemRelationship_Code_Id = 555514L;
	private static String ProblemRelationship_Code_name = "ProblemRelationship";
	
	/**
	 * Name paired with LifeCycleStatus_Code_Id, used for the generated LifeCycleStatus set.
	 */
	private static String LifeCycleStatus_Code_name = "LifeCycleStatus";
	
	
	/**
	 * Shared cache of the backend sets from the first successful load, also used as the lock in
	 * translate; nothing shown here clears it.
	 */
	static ReferenceDataSetList refDataSetList = new ReferenceDataSetList();

	public CodigentReferenceDataSetHandeler() throws PelteRoException {
		setWantNullRequestTranslated(true);
		
	}
	
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
		// A non-empty cache means translate can answer from memory, so no backend request is
		// built.
		if ( refDataSetList.size() != 0 ) {
			this.setXsltPropertyNames(3,null);
			return null;
		} else
			return super.createIdRequest(bsess, args,iterobj);
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
		// Locking on the shared list lets only one thread test and fill the cache, so two first
		// calls cannot both load and append.
		synchronized (refDataSetList) {
		 if ( refDataSetList.size() == 0 ) {
			synchronized (refDataSetList) {
				 // Marks the arguments as a detail request before the parent translates the
				 // backend response into list.
				 args.setDetailRequest(true);
				super.translate(bsess,request,response,list,args,iterobj);

				// Copied before the generated sets are appended, so the cache holds only backend
				// sets. If the backend returned none, the cache stays empty and the next call
				// loads again and generates the sets again with higher value ids.
				refDataSetList.addAll(list); //store answers in our static variable.
				//append the generated dummy reference data sets
				list.addAll(generateDummyRefSet(UniqueIdGenerator.getGlobalInstance(), bsess.getLog()));

			}
		 } else {
			// Cached sets are added to whatever the caller's list already holds.
			list.addAll(refDataSetList);
		 }
		}
	}
	
	
	/**This method generates a dummy list of ref data sets that will get added to the results of the first translation.
	 */
	private static ReferenceDataSetList generateDummyRefSet(UniqueIdGenerator uidgen, Log log) throws PelteRoException {
		// Builds the nine sets in a fixed order. Their values take consecutive ids from codeval:
		// on the first call ConfirmationStatus gets 44444 and 44445, Classification gets 44446,
		// Course gets 44447 to 44449, and the run of 16 values ends at 44459.
		ReferenceDataSetList rdsl = new ReferenceDataSetList();
		
		rdsl.add(generateDxRef(uidgen,log,ConfirmationStatus_Code_Id,ConfirmationStatus_Code_name,new String[] {"Confirmed","Differential"}));
		rdsl.add(generateDxRef(uidgen,log,Classification_Code_Id,Classification_Code_name,new String[] {"Unknown"}));
		rdsl.add(generateDxRef(uidgen,log,Course_Code_Id,Course_Code_name,new String[] {"Improving","Worsening","Stable"}));
		rdsl.add(generateDxRef(uidgen,log,CertaintyStatus_Code_Id,CertaintyStatus_Code_name,new String[] {"Certainty Level 1"}));
		rdsl.add(generateDxRef(uidgen,log,LifeCycleStatus_Code_Id,LifeCycleStatus_Code_name,new String[] {"Active","Inactive","Resolved","Cancelled"}));
		rdsl.add(generateDxRef(uidgen,log,PersistenceStatus_Code_Id,PersistenceStatus_Code_name,new String[] {"Unknown"}));
		rdsl.add(generateDxRef(uidgen,log,RankingStatus_Code_Id,RankingStatus_Code_name,new String[] {"Ranking 1"}));
		rdsl.add(generateDxRef(uidgen,log,CancelReason_Code_Id,CancelReason_Code_name,new String[] {"Unknown"}));
		rdsl.add(generateDxRef(uidgen,log,ProblemRelationship_Code_Id,ProblemRelationship_Code_name,new String[] {"Recorder","Responsible"}));

		
		
		return rdsl;
	}

	/**
	 * Static counter for value ids, shared by every generateDxRef call and never reset.
	 */
	private static long codeval=44444;
	/**
	 * Creates one set with the given id and name. Each code string becomes a value with the next
	 * codeval id and the string passed twice, so codes of length zero give a set with no values.
	 */
	private static ReferenceDataSet generateDxRef(UniqueIdGenerator uidgen, Log log, long id, String name, String[] codes) throws PelteRoException, PelteRoIllegalArgumentException {
		ReferenceDataSet refDataSet = new ReferenceDataSet();
		refDataSet.setId(id);
		refDataSet.setName(name);
		for(int i = 0; i < codes.length; i++ ) {
			String code = codes[i];
			ReferenceDataValue dataValue = new ReferenceDataValue(codeval++, code, code);	
			refDataSet.addReferenceDataValue(dataValue);
		}
		
		return refDataSet;
	}



	/**Sets each reference data set's name to the display name known to the manager, adds its terms and links its values to the set.*/
    private static void updateTerms(PKList list) throws PelteRoException {
        ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();

        // Each element is cast to ReferenceDataSet, so the list must hold only those.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
          ReferenceDataSet codeset = (ReferenceDataSet)iter.next();
          long codesetId = codeset.getId();
          String name = manager.lookupDisplay(codesetId);
          // A null lookup keeps the existing name, and null terms add nothing.
          if ( name != null ) codeset.setName(name);
          ArrayList terms = manager.lookupTerms(codesetId);
          if ( terms != null ) codeset.addTerms(terms);
            // Every value is stamped with its set's id, whether or not the manager knew the set.
            Iterator vit = codeset.getReferenceDataValueList().iterator();
            while (vit.hasNext()) {
                ReferenceDataValue val = (ReferenceDataValue)vit.next();
                val.setReferenceDataSetId(codesetId);
            }
        }
    }
}
