package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.Iterator;

public class PatientDataList extends PKHashMapList {
	public PatientDataList() {
		super(PatientData.class); }

	/**
	 * Run through the assembled lists and look for patient maps.
	 * Break up the lists by patient ids and put them in the
	 * appropriate PatientData.
	 */
	public void applyBizLogic(Transaction trans, Session session, PKLists assembled, 
			PKLists applied, SemanticStack ss)
			throws PelteRoException {
		/* Only lists implementing PatientMap are split by patient
		* and put in the PatientData list. */


		for(Iterator iter = assembled.iterator();iter.hasNext();) {
			// Only lists implementing PatientMap are split per patient. All others are skipped.
			PKList list = ((PKList)iter.next());
			/* If not a patient list, go into next */
			if(!(list instanceof PatientMap)) continue;

			Class clazz = list.getAllowedClass();
			/* Get patient map. */
			HashMap patMap = ((PatientMap)list).getPatientMap();
		
			for(Iterator patIter = patMap.keySet().iterator();
			patIter.hasNext();) {
				Long patId = (Long)patIter.next();
				
				/* Access patient data from list. */
				PatientData patData = (PatientData)
					this.getObjectById(patId);
					
				// A patient seen for the first time gets a new PatientData whose id is the patient
				// id.
				if (patData == null) {
					patData = new PatientData();
					patData.setId(patId);
					this.add(patData);
				}
				// Lists are looked up by element class, so a second source list of the same class
				// merges into the existing one.
				PKList dataList = patData.getList(clazz);
				if (dataList == null) {
					try {
						// The per-patient list has the same concrete class as the source, created
						// through its no-argument constructor. Instantiation failures are rethrown
						// wrapped in PelteRoException.
						dataList = (PKList)list.getClass().newInstance();
						dataList.addAll((PKList)patMap.get(patId));
						patData.putList(dataList);
					}
					catch(InstantiationException e) {
						throw new PelteRoException(e);
					}
					catch(IllegalAccessException e) {
						throw new PelteRoException(e);
					}
				}
				else {
					/* There is already a list of the class; add to it. */
					dataList.addAll((PKList)patMap.get(patId));
				}
			}
		}
		
		
	}
}
