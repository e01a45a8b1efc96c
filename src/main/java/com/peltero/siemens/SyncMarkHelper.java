package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ClinicalEvent;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.Vital;
import com.peltero.persistencemodel.PSerializedListClient;
import com.peltero.persistencemodel.PSyncMarkClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKTimestamp;

import java.io.InvalidClassException;
import java.util.Iterator;

/**
 * Resolves a stored list and its sync marks for a list class and event set; the store key is the
 * list class name, "_", then the event set name.
 */
public class SyncMarkHelper {

	
	public final static int SYNCMARK_ADJUST = 1;	
	private Class listClazz;

	

	public SyncMarkHelper(Class listClass){
		this.listClazz=listClass;
	}

	
	public void loadSyncMarksAndData(BackendToken backendToken,Session session, User currentUser, 
			BackendArgs args,String eventSetName,SemanticStack ss) throws PelteRoException {
		SemanticStack sst = ss.start("loadSyncMarksAndData");
		
		PatientList patientList = args.getPatientList();
		if (patientList==null) {
			// backendToken must be a SiemensToken here, or the cast throws ClassCastException.
			SiemensToken token  = (SiemensToken)  backendToken;
			patientList = token.getHupl();
			// The HUPL is stored back in args because updateArgsAux reads the patient list from
			// args.
			args.setPatientList(patientList);
		}
		SiemensHandler.nullCheck(patientList, "patientList");
		
		// args must be a ClinicalEventArgs, since updateArgsAux writes its list fields.
		updateArgsAux(session.getUpdateTransaction(),session.getLog(), (BackendArgsDef.ClinicalEventArgs) args,eventSetName,sst);	

		sst.end();
		
		
	}
	
	
	/*
	 * - remove the items of the stored list whose patients are no longer in the HUPL
	 * - delete the sync marks that are stale (class change, larger time window, patient not in the HUPL)
	 * - hand the stored list and the remaining sync marks over in the args
	 */
	private void updateArgsAux(Transaction trans,Log log , BackendArgsDef.ClinicalEventArgs args,String eventSetName,SemanticStack ss) throws PelteRoException {
		
		PatientList hupl = args.getPatientList();
		User user = args.getUser();
		
		// With an empty HUPL nothing is read or changed, and args.serializedList and
		// args.syncMarkList keep their previous values.
		if (hupl.size() == 0) {
			log.entry("Cerner", "Empty HUPL, no Clinical Events to retrieve.");
			return ;
		}

		SemanticStack ssTop = ss.start("updateArgsAux");
		SemanticStack ssPointer = ss.start("Retrieve from Archive");
		
		PKList currentList = null;
		
		// The name of the list
		String name = (new StringBuffer()).append(createPKList().getAllowedClass().getName()).append("_").append(eventSetName).toString();
		
		
		int daysdata = args.daysData;
		// A zero-day window also returns before the store is read, leaving both args fields as
		// they were.
		if (daysdata == 0) {
			log.entry("Cerner", "Days data = 0, no Clinical Events to retrieve.");
			ssPointer.end();
			ssTop.end();
			return;
		}

		PSerializedListClient psl = new PSerializedListClient();
		boolean classChange = false;
		try {
			currentList = (PKList) psl.getList(trans, user, name);
			// A missing or empty stored list counts as a class change, so every stored sync mark
			// below is deleted and the data is fetched in full.
			if (currentList==null || currentList.size()==0) {
				currentList = createPKList();
				classChange = true;
			}
		} catch (InvalidClassException e) {
			// If this exception occurs, it means that the data representation of the object on the server is different from the object here.
			// In this case, we should delete the current object we retrieved (if at all), and the old SyncMarks. 
			e.printStackTrace();
			// An incompatible stored class is handled like a missing list, which also discards all
			// sync marks.
			currentList = createPKList();
			classChange = true;
		}
		
		ssPointer.end();
		ssPointer = ss.start("Remove non-HUPL and out of date entries") ;
		
		// Remove all Clinical Events that are not part of the new HUPL.
		if (currentList != null) {
			Iterator i = currentList.iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				
				// Only ClinicalEvent, Order and Vital items are filtered by patient; items of any
				// other type are kept.
				if (obj instanceof ClinicalEvent) {					
					ClinicalEvent clinevent = (ClinicalEvent) obj;
					if (! (hupl.contains(clinevent.getPatientId() ))  ) {
						i.remove();
					} 
				} else if (obj instanceof Order) {		
					Order ord = (Order) obj;
					if (! (hupl.contains(ord.getPatientId() ))  ) {
						i.remove();
					} 
				} else if (obj instanceof Vital) {										
					Vital vit = (Vital) obj;
					if (! (hupl.contains(vit.getPatientId() ))  ) {
						i.remove();
					} 
				}
			}
		}
		
		ssPointer.end(String.valueOf(currentList.size()));
		ssPointer = ss.start("Update SyncMarks") ;
		
		PSyncMarkClient psm = new PSyncMarkClient();
		SemanticStack sstk = ssPointer.start("Get SyncMark From Db");
		SyncMarkList smList = psm.getList(trans, user, name); 
		sstk.end(String.valueOf(smList.size()));
				
		Iterator i = smList.iterator();
		while (i.hasNext()) {
			SyncMark sm = (SyncMark) i.next();
			
			// A mark is dropped when the stored list was rebuilt, when the requested window is
			// wider than the mark's window (e.g. 7 days asked, mark covers 3, so days 4 to 7 were
			// never fetched), or when its object id left the HUPL.
			if ( classChange || daysdata > sm.getTimeWindowDays() ||  ! (hupl.contains(sm.getObjectId())) ) {
				// the next time, we should not be looking for this list etc. so delete.
				sm.setDeleted(true);
			}	
		}
		// Deletions are persisted while the flagged marks are still in the list; removeDeleted
		// afterwards leaves only the marks that stay valid.
		psm.persistChanged(trans, smList);
		// drop the deleted marks from the list
		smList.removeDeleted();

		// actual clinical event list to pass
		if (currentList == null) {
			currentList = createPKList();
		}
		
		if (smList == null) {
			smList  = new SyncMarkList(name);
		}
		
		// updateSyncMark later merges this list and persists changes to these marks.
		args.serializedList = currentList;
		args.syncMarkList = smList;
		
		ssPointer.end(String.valueOf(smList.size()));
		ssTop.end();
		return;
	}
	
	/*
	 * For the updated elements, update the list of clinical events, syncmarks
	 */
	public  void updateSyncMark(Transaction trans, Log log,User user,Session session, BackendArgsDef.ClinicalEventArgs args, String eventSetName, PKList list) throws PelteRoException {
		PatientList patList = args.getPatientList();
		SemanticStack  ss = log.getStack();
		String name = (new StringBuffer()).append(createPKList().getAllowedClass().getName()).append("_").append(eventSetName).toString();
		SemanticStack ssTop = ss.start(new StringBuffer().append("updateSyncMark ").append(name).toString());
		SyncMarkList syncMarkList = new SyncMarkList(name);			
		// merge the previously stored items into the new list

		if (null != args.serializedList) {
			// Items kept from the previous run are merged into the fresh list before it replaces
			// the stored copy.
			list.addAllIgnoreDuplicateIds(args.serializedList);
		}	

		SyncMarkList smoldList = args.syncMarkList;

		SemanticStack ssPointer = ss.start("Update SyncMark List with the new data");
		// Now go through each of the patients and update the SyncMark object
		Iterator iterator = patList.iterator();
		while ( iterator.hasNext()) {
			Patient pat = (Patient) iterator.next();
			// smoldList is dereferenced, so updateArgsAux must have set args.syncMarkList first.
			// Existing marks are updated in place and saved through persistChanged; only new marks
			// go into syncMarkList.
			SyncMark	sm = smoldList.getSyncMarkById(pat.getId());
			if (sm==null) {
				sm = new SyncMark();
				sm.setSyncUserId(user.getId());
				sm.setName(name);
				sm.setObjectId(pat.getId());
				syncMarkList.add(sm);
			}
			
			sm.setTime(PKTimestamp.newInstance());
			// Recording the window lets the next updateArgsAux drop this mark when a wider window
			// is requested.
			sm.setTimeWindowDays(args.daysData);
			sm.setChanged(true);
		}
		
		ssPointer.end();
		ssPointer = ss.start("Save new ClinicalEventList into Archive") ;
		PSerializedListClient psl = new PSerializedListClient();
		psl.saveList(trans, user, list, name);
		
		ssPointer.end();
		ssPointer = ss.start(new StringBuffer().append("Save new SyncMarks ").append(syncMarkList).toString());
		
		// WEB sessions still save the list but write no sync marks.
		if (!session.getType().equals("WEB")) {
		
			PSyncMarkClient psm = new PSyncMarkClient();
			if (smoldList != null) {
				psm.persistChanged(trans,smoldList);
			}
			
			if (syncMarkList != null) { 
				psm.persistIt(trans, syncMarkList); 
			}
			
		}
		
		ssPointer.end(new StringBuffer().append("Num: ").append(syncMarkList.size()).toString());
		
		ssTop.end();
	}
	
	/**
	 * Returns null when no list class was given; callers that build the list name call
	 * getAllowedClass on the result.
	 */
	private PKList createPKList() throws PelteRoException {
		if (listClazz==null) {
			return null;
		}
			
		try {
			// listClazz needs an accessible no-argument constructor; any failure becomes a
			// critical exception.
			return (PKList)listClazz.newInstance();
		}catch (Exception e) {
			throw new PelteRoCriticalException("AbstractBEDataTypeHandler: cannot create typed PKList");
		}
	}
 
	
	/*
	 * Make sure common code retrieves the list from the db.
	 */
	public static PKList getListFromDb(Transaction trans, User user, String name, PKList list) throws PelteRoException {
		// The list argument is returned when the stored list is missing, empty or of an
		// incompatible class.
		PSerializedListClient psl = new PSerializedListClient();
		PKList currentList  = null;
		try {
			currentList  = (PKList) psl.getList(trans, user, name);
			if (currentList==null || currentList.size()==0) {
				currentList = list; 
			} 
		} catch (InvalidClassException e) {
			// If this exception occurs, it means that the data representation of the object on the server is different from the object here.
			// In this case, we should delete the current object we retrieved (if at all), and the old SyncMarks. 
			e.printStackTrace();
			currentList = list;
		}
		
		return currentList;
	}
	
	
	/*
	 * Make sure common code saves the list into the db.
	 */
	public static void saveListDb(Transaction trans, User user,String name, PKList list) throws PelteRoCriticalException {
		PSerializedListClient psl = new PSerializedListClient();
		psl.saveList(trans, user, list, name);
	}
	
	
}
