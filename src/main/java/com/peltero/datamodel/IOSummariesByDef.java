/*
 * Groups the 8-hour and 24-hour IOSummary objects of one patient and one definition key under a
 * single sync object. add stamps each summary with this object's id as its parent, so the id must
 * be set before adding. Summaries with an 8-hour range go to one list and any other range to the
 * other, and the id getters expose each list's ids.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

//IOSummariesByDef
	//one of these per def per patient
	public class IOSummariesByDef extends PKSyncObject {
		
		private long patientId;
		private long definitionId;
		private String units;
		
		private IOSummaryList summList8 = new IOSummaryList();
		private IOSummaryList summList24 = new IOSummaryList();
		
		public IOSummariesByDef() {
			
		}

		public void add( IOSummary summ ) throws PelteRoException {
			summ.setSyncParentId(this.getId());
			if (summ.getTimeRangeHrs() == 8)
				summList8.add(summ);
			else
			summList24.add(summ);
		}

		public void setPatientId(long patientId) {
			this.patientId = patientId;
		}

		public void setDefinitionId(long defId) {
			this.definitionId = defId;
		}

		public void setUnits(String units) {
			this.units = units;
		}

		public long[] getIOSummary24Ids() throws PelteRoException {
			return summList24.toLongArray();
		}
		public IOSummaryList getIOSummary24() {
			return summList24;
		}
		public long[] getIOSummary8Ids() throws PelteRoException {
			return summList8.toLongArray();
		}
		public IOSummaryList getIOSummary8() {
			return summList8;
		}
		
		public long getPatientId() {
			return patientId;
		}
		
		public long getDefinitionId() {
			return definitionId;
		}

		public String getUnits() {
			return units;
		}
		

	}
