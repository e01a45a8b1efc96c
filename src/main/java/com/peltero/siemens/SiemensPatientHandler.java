/*
 * Builds the backend requests for patient lists and per-patient details, and turns the HL7-style
 * replies into Patient and Account objects. For ID requests, createIdIterator yields one or three
 * mode Integers and createIdRequest turns each into a census query string. translateId then parses
 * ZLC or RDT segments from the reply, adds patients to the result list and merges their accounts
 * into the shared account list under a lock. For detail requests, createDetailIterator walks the
 * HUPL patients of the id list and createDetailRequest builds one unload query per patient.
 * translateDetails copies IN1, NK1, PID and PV1 fields onto that patient and its accounts.
 * Reference data sets supply the ids and names of the dynamic properties attached along the way,
 * matched by meaning code or by abbreviated name.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.RdtSegment;
import com.peltero.siemens.hl7.Segment;
import com.peltero.siemens.hl7.ZlcSegment;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.StringTokenizerEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Backend handler for a patient request for the HUPL list or for the
 * list of discharged patients
 */


public class SiemensPatientHandler extends SiemensHandler implements AbstractBackendHandler.DetailIteratorCreator,
		AbstractBackendHandler.IdIteratorCreator {
	/**
	 * These are the iteration objects passed to createIdRequest; getHplIdRequest compares them
	 * with equals, so any Integer with the same value selects the same query.
	 */
	public static final Integer INITIAL_DISCHARGE_MODE = new Integer(0);
	public static final Integer INITIAL_IA_MODE = new Integer(1);
	public static final Integer NORMAL_MODE = new Integer(2);
	
	
	/**
	 * Meaning codes looked up with getReferenceDataValueByMeaning; because
	 * getMeaningValueFromPosition returns its input unchanged, codes 1 to 4 are also the meanings
	 * matched for the first four components of ZLC field 36 in the relationship code set.
	 */
	public static int Emergency_Contact_Name = 1;
	public static int Emergency_Contact_Relt_To_Pat = 2;
	public static int Emergency_Contact_Home_Phone = 3;
	public static int Emergency_Contact_Work_Phone = 4;
	public static int Hospital_Service = 5;
	public static int Patient_Status = 6;
	public static int Financial_Code = 7;
	public static int VIP_Indicator = 8;
	public static int Observation_Indicator = 9;
	public static int Insurance_Code = 10;
	// Additional Dynamic Properties
	public static int Patient_Marital_Status = 11;
	public static int Admit_Doc_Name = 12;
	public static int Admitting_diagnosis = 13;
	public static int Referring_md = 14;
	/**
	 * Meaning used for the pre-authorization number taken from the IN1 segment in
	 * translateDetails.
	 */
	public static int Pre_Auth_NumberReferring_md = 15;
	
	/**
	 * Registering this object as both iterator creators lets the base handler call
	 * createIdIterator and createDetailIterator here before building each request.
	 */
	public SiemensPatientHandler()
	throws PelteRoException {

		super("Patient", 5000, PatientList.class);
		setDetailIteratorCreator(this);
		setIdIteratorCreator(this);
	}

	/**
	 * Translate the result message.  For the HPK, this maps either to the
	 * HUPL list or to all of the discharged patients
	 */
    @Override
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, 
					  PKList list, BackendArgs args, Object iterobj)
	throws PelteRoException {

		// A request that is neither an id nor a detail request is left untranslated.
		if (args.isIdRequest()) {
			translateId(bsess, request, response, list, args, iterobj);
		} else if (args.isDetailRequest()) {
			translateDetails(bsess, request, response, list, args, iterobj);
		}
	}
	
	
	/**
	 * Handles one census reply: for any list type other than HPL it reads ZLC segments, otherwise
	 * RDT segments, adding patients to list and collecting their accounts for the shared account
	 * result.
	 */
	public void translateId(BackendSession bsess, BackendRequest request, BackendResponse response, 
				PKList list, BackendArgs args, Object iterobj)
				throws PelteRoException {
		
		SemanticStack ss = bsess.getLog().getStack();
		SemanticStack sst = null;
		// Returns before touching the token or reference data, so list and the shared account list
		// stay unchanged.
		if( response == null ) return;			
		
		Institution inst = args.getUser().getInstitution();
		int dischargedDays = inst.getActiveAccountDischargeDays();
		PKTimestamp pkt = new PKTimestamp();
		// pkt becomes now minus the institution's discharge window; with 3 days the cutoff is
		// three days ago, and RDT accounts discharged at or before it are skipped below.
		pkt.add(Calendar.DATE, -1*dischargedDays);		
						
		AccountPatientCacheToken token = 
				(AccountPatientCacheToken)bsess.getBackendToken();		
		// hupl may be null; it is only used to copy fresh sync keys onto cached HUPL patients.
		PatientList hupl = token.getHupl();
		token.getHuplAccounts();
		
		
		ReferenceDataSetList refDataList = bsess.getSession().getBEData().
											getReferenceDataSetIdList(bsess.getSession().getUser(), ss);
		// Relationship types feed the ZLC field 36 relationships, the patient code set feeds
		// patient dynamic properties, and the service set is searched by abbreviation in
		// updateMedSrvcDyProp.
		ReferenceDataSet relCodeSet = refDataList.getReferenceDataSetById(ReferenceDataSetManager.getInstance().lookupId("RelationshipTypes"));		
		ReferenceDataSet patDynamicCodeSet = refDataList.getReferenceDataSetById(ReferenceDataSetManager.MAGIC_PATIENT_CODE_SET_ID);		
		ReferenceDataSet medSrvcCodeSet = refDataList.getReferenceDataSetById(2L);
		User user = bsess.getSession().getUser();			
		List huplAcctsList = new ArrayList();
		
		HL7Message message = ((SiemensMessage)response).getMessage();
		
		// Each ZLC patient is marked HUPL and takes the account's financial number (ZLC field 0 as
		// text) as its patient number, which createDetailRequest later sends as PT-NO.
		if (((BackendArgsDef.PatientArgs)args).listType != Patient.HPL) {
			sst = ss.start("build ZLC segments");
			
			List zlcSegments = message.getSegmentsByName("ZLC");
			sst.end(String.valueOf(zlcSegments.size()));
			
			// ZLC accounts are kept whatever their discharge date; only the RDT branch applies the
			// cutoff.
			for (int i = 0; i < zlcSegments.size(); i++) {
				ZlcSegment segment = (ZlcSegment) zlcSegments.get(i);
				Patient pat = getPatientFromZLC(segment, patDynamicCodeSet);						
				Account acc = getAccountFromZLC(segment, relCodeSet, medSrvcCodeSet, bsess);
								
				pat.setListType(Patient.HUPL);
				pat.setPatientNumber(acc.getFinancialNumber());
				list.add(pat);						
				huplAcctsList.add(acc);
			}
		} else {
			sst = ss.start("build RDT segments");
			List rdtSegments = null;
			// With no message the RDT list stays null and the step ends with the not-found note.
			if (message != null) {
				rdtSegments = message.getRDTSegments();
			}
			if (rdtSegments != null) {
				sst.end(String.valueOf(rdtSegments.size()));				
				for (int i = 0; i < rdtSegments.size(); i++) {
					RdtSegment segment = (RdtSegment) rdtSegments.get(i);
					Patient pat = getPatientFromRdt(user, segment, patDynamicCodeSet);
					Account acc = getAccountFromRdt(user, medSrvcCodeSet, segment);

					pat.setListType(Patient.HPL);
					// An account is kept when it has no discharge date or was discharged strictly
					// after the cutoff; its patient and account are added together.
					if ((acc.getDischargeDate() != null && acc.getDischargeDate().after(pkt))||
							acc.getDischargeDate() == null) {
						list.add(pat);

						// Stores this reply's sync key on the matching cached HUPL patient, where
						// createDetailRequest reads its last part.
						if (hupl != null) {
							updateHuplPatientKey(hupl, pat, sst);				
						}
						huplAcctsList.add(acc);
					}
				}
			} else {
				sst.end("No RDT segments found");
			}
		}

		// Merge the accounts into the shared account list result
		AccountList acctsMergedResult = ((BackendArgsDef.PatientArgs)args).getAccountListResult();
		// The lock on the shared result keeps additions from several translate calls from
		// interleaving.
		synchronized(acctsMergedResult) {
			acctsMergedResult.addAll(huplAcctsList);			
		}		
		
		// Any list type other than HUPL, including the ZLC path, is converted with makeHPL.
		if (((BackendArgsDef.PatientArgs)args).listType != Patient.HUPL) {
			((PatientList)list).makeHPL();
		} else {
			if (((BackendArgsDef.PatientArgs)args).listType != Patient.HUPL) {
				((PatientList)list).makeHUPL();	
			}		
		}
		
		ss.end("Pat "+list.size()+" Accts "+huplAcctsList.size());
	}
	
	/**
	 * Copies the sync key and merges the dynamic properties, skipping ids already present, onto
	 * the cached account with the same id; no match changes nothing.
	 */
	private void updateHuplAcctKey(AccountList huplAcctList, Account acc, Patient pat, SemanticStack sst) 
	throws PelteRoException {
		Account huplAcct = huplAcctList.getAccountById(acc.getId());
		if (huplAcct!= null) {
			huplAcct.setSyncKey(acc.getSyncKey());
			huplAcct.getDynamicPropertyList().addAllIgnoreDuplicateIds(acc.getDynamicPropertyList());
			SemanticStack ssk = sst.start("Key For HUPL Acct:"+huplAcct.getSyncKey());
			ssk.end();
		}
	}


	/**
	 * Matches on patient id; when no cached HUPL patient has that id, the cache is left as is.
	 */
	private void updateHuplPatientKey(PatientList hupl, Patient pat, SemanticStack sst) 
			throws PelteRoException {
		Patient huplPatient = hupl.getPatientById(pat.getId());
		if (huplPatient!= null) {
			huplPatient.setExtra(pat.getSyncKey());
			SemanticStack ssk = sst.start("Key For HUPL Patient"+pat.getSyncKey());
			ssk.end();
		}		
	}

	/**
	 * Field 0 is both sync id and current account id, and fields 1, 2 and 6 give name, record
	 * number and gender. Fields 24 and 22 always become financial-code and observation dynamic
	 * properties, set to "" when absent. rds must hold both meanings, because the lookup result is
	 * dereferenced without a null check.
	 */
	public Patient getPatientFromZLC(ZlcSegment zlcSegment, ReferenceDataSet rds) 
				throws PelteRoException {
		Patient pat = new Patient();				
		pat.setSyncId(zlcSegment.getFieldInt(0));		
		pat.setCurrentAccountId(pat.getSyncId());

		if (zlcSegment.getFieldString(1) != null) {
			// parseName returns {before comma, after comma}, so "DOE,JANE" gives last name DOE and
			// first name JANE; with no comma both are empty.
			String[] names = parseName(zlcSegment.getFieldString(1));			
			pat.setFirstName(names[1]);
			pat.setLastName(names[0]);			
		}
		if (zlcSegment.getFieldString(2) != null) {
			pat.setMedicalRecordNumber(zlcSegment.getFieldString(2));
		}
	
		if (zlcSegment.getFieldString(6) != null) {			
			pat.setGender(zlcSegment.getFieldString(6));			
		}
		
		String finCode = "";		
		if(zlcSegment.getFieldString(24) != null) {
			finCode = zlcSegment.getFieldString(24);
		}
		
		ReferenceDataValue rdv = getReferenceDataValueByMeaning(rds, Financial_Code);
		DynamicProperty finDyPro = new DynamicProperty();
		finDyPro.setName(rdv.getName());
		finDyPro.setValue(finCode);
		finDyPro.setId(rdv.getId());
		
		String observationIdi = "";
		
		if(zlcSegment.getFieldString(22) != null) {
			observationIdi = zlcSegment.getFieldString(22);
		}
		
		rdv = getReferenceDataValueByMeaning(rds, Observation_Indicator);
		DynamicProperty obserDynaProp = new DynamicProperty();
		obserDynaProp.setName(rdv.getName());
		obserDynaProp.setValue(observationIdi);
		obserDynaProp.setId(rdv.getId());
		
		pat.setDynamicProperty(finDyPro);
		pat.setDynamicProperty(obserDynaProp);		
				
		return pat;
	}
	
	/**
	 * Sync id and patient id both come from ZLC field 0, which ties the account to the patient
	 * built from the same segment. Fields 10 and 13 are arrival and discharge, 11 the admitting
	 * doctor as id^name, 19 the unit, 18 the service, 17 the insurance display and 36 relationship
	 * flags.
	 */
	public Account getAccountFromZLC(ZlcSegment zlcSegment, ReferenceDataSet relCodeSet, ReferenceDataSet medSrvcSet, BackendSession bsess) 
				throws PelteRoException {
		
		Account acct = new Account();		
		acct.setSyncId(zlcSegment.getFieldInt(0));
		acct.setPatientId(acct.getSyncId());

		if (zlcSegment.getFieldDateTime(10) != null) {
			acct.setArriveDate(zlcSegment.getFieldDateTime(10));
		}
		
		if (zlcSegment.getFieldDateTime(13) != null) {
			acct.setDischargeDate(zlcSegment.getFieldDateTime(13));
		}
		
		if (zlcSegment.getFieldString(11) != null) {
			String[] comps = getComponents(zlcSegment.getFieldString(11));
			try {
				// A non-numeric first component is logged at debug level and the id is skipped,
				// but a second component still sets the admitting name; zero or negative ids are
				// ignored.
				long newAttendingPrsnlId = Long.parseLong(comps[0]);
				if (newAttendingPrsnlId > 0) {
					acct.setAdmittingPrsnlId(newAttendingPrsnlId);
				}			
			} catch (NumberFormatException e) {
				bsess.getLog().debugln(Log.BACKEND, 1, 
							"Error parsing attending id" + zlcSegment.getFieldString(11) + " comp[0] " + comps[0]);
			}
			if (comps.length > 1) {
				acct.setAdmittingPrsnlName(comps[1]);
			}
		}		
		
		if (zlcSegment.getFieldString(19) != null) {
			String[] comps = getComponents(zlcSegment.getFieldString(19));

			// getComponents never returns null; a value with only one component leaves the unit
			// unset, and so the location too. A unit over four characters gets a hyphen after the
			// fourth, e.g. "ABCDEF" becomes "ABCD-EF".
			if (comps != null && comps.length > 1) {
				String unitName = comps[1];
				if (comps[1].length() > 4) {
					unitName = new StringBuffer(comps[1]).insert(4, '-').toString();
				}				
				acct.setNurseUnitName(unitName);				
			}
			if (acct.getNurseUnitName()!= null) {
				acct.setLocation(acct.getNurseUnitName());				
			}
		}
		if (zlcSegment.getFieldString(18) != null) {
			String hospServ = zlcSegment.getFieldString(18);
			if (hospServ != null) {
				acct.setMedicalServiceName(hospServ);				
				// The service name must be set first because updateMedSrvcDyProp reads it back
				// from the account.
				updateMedSrvcDyProp(medSrvcSet, acct);
				acct.setReasonForVisit(hospServ);
			}
		}
		
		if (zlcSegment.getFieldString(17) != null) {
			String patientStatus = zlcSegment.getFieldString(17);
							
			if (patientStatus != null) {
				acct.setInsuranceDisplay(patientStatus);
			}
		}

		acct.setFinancialNumber(String.valueOf(zlcSegment.getFieldInt(0)));
				
		System.out.println("ZLC 36 "+zlcSegment.getFieldString(36));
		
		// The counter advances for every token returned, empty or not, so the Nth token maps to
		// relationship meaning N. If the tokens are "Y", "" and "Y", meanings 1 and 3 each add a
		// relationship between the session user and this account.
		if (zlcSegment.getFieldString(36) != null) {
			String fieldValue = zlcSegment.getFieldString(36);
			StringTokenizerEx st = new StringTokenizerEx(fieldValue, '^');
			int counter = 1;
			while(st.hasMoreElements()) {
				String s = (String)st.nextElement();				
				System.out.println("Current Value "+s);
				if (s.length() > 0) {					
					// A position with no matching meaning in the relationship set is skipped.
					ReferenceDataValue rdv = getRefDataValueForThisPosition(counter, relCodeSet);
					if (rdv != null) {
						AccountPrsnlRelationship apr = new AccountPrsnlRelationship();
						apr.setPersonnelId(bsess.getSession().getUser().getId());
						apr.setTypeId(rdv.getId());
						apr.setSyncParentId(acct.getSyncId());
						acct.addAccountPrsnlRelationshipGenId(bsess.getLog(), apr);						
						System.out.println("Creating Relationship.. "
								+ bsess.getSession().getUser().getId() + " username "
								+ bsess.getSession().getUser().getUserName() +
								" AcctID "+ acct.getSyncId() + " RDV ID "+rdv.getId());
					}
				}
				++counter;
			}
		}		
		
		return acct;
	}
	
	/**
	 * Looks up the service by abbreviation. On a match it attaches a property whose name and value
	 * are both the reference value's name; otherwise it prints a note and attaches nothing. The
	 * account's service name must be non-null, since it is passed to equals.
	 */
	private void updateMedSrvcDyProp(ReferenceDataSet medSrvcSet, Account acct)
			throws PelteRoException {
		ReferenceDataValue medSrv = getReferenceDataValueByAbbrName(medSrvcSet, acct.getMedicalServiceName());
		
		if (medSrv!= null) {
			DynamicProperty finDyPro = new DynamicProperty();
			finDyPro.setName(medSrv.getName());
			finDyPro.setValue(medSrv.getName());
			finDyPro.setId(medSrv.getId());
			acct.setDynamicProperty(finDyPro);
		}else {
			System.out.println("Medical Service code "+acct.getMedicalServiceName()+" Not found in the file MedicalServiceCodeSet.txt");
		}		
	}

	public Patient getPatientFromRdt(User user, RdtSegment rdtSegment, ReferenceDataSet patDynamicCodeSet) 
			throws PelteRoException {
		Patient pat = new Patient();
		// PT-NO goes through Integer.parseInt, so a missing or non-numeric value throws
		// NumberFormatException and the segment is not translated.
		pat.setSyncId(Integer.parseInt(rdtSegment.getFieldValue("PT-NO")));
		pat.setCurrentAccountId(pat.getSyncId());
		
		if (rdtSegment.getFieldValue("PT-NAME") != null) {
			String[] names = parseName(rdtSegment.getFieldValue("PT-NAME"));
			pat.setFirstName(names[1]);
			pat.setLastName(names[0]);
		}
		
		if (rdtSegment.getFieldValue("PT-MED-REC-NO") != null) {
			pat.setMedicalRecordNumber(rdtSegment.getFieldValue("PT-MED-REC-NO"));
		}
		if (rdtSegment.getFieldDateTime("PT-BIRTH-DATE") != null) {
			pat.setBirthDate(rdtSegment.getFieldDateTime("PT-BIRTH-DATE"));
		}
		if (rdtSegment.getFieldValue("PT-SEX") != null) {
			pat.setGender(rdtSegment.getFieldValue("PT-SEX"));
		}
		if (rdtSegment.getFieldValue("PT-SSA-NO") != null) {
			pat.setSocialSecurityNumber(rdtSegment.getFieldValue("PT-SSA-NO"));			
		}
		if (rdtSegment.getFieldValue("PT-RACE") != null) {
			pat.setRace(rdtSegment.getFieldValue("PT-RACE"));
		}	
		
		String marStatus ="";
		if(rdtSegment.getFieldValue("PT-MARITAL-STS") != null) {
			marStatus = rdtSegment.getFieldValue("PT-MARITAL-STS");
		}
						
		// The marital-status property is always attached, with "" when the field is absent.
		DynamicProperty dpMarStatus = getDynaProp(patDynamicCodeSet, marStatus, Patient_Marital_Status);
		
		pat.setDynamicProperty(dpMarStatus);
		
		// The key is built last, from the sync id set above.
		pat.setSyncKey(getSyncKey(user, pat, rdtSegment));
						
		return pat;
	}
	
	/**
	 * Joins user sync id, object sync id and PT-LAST-ACTV-DTIME with dots; user 7, object 1234 and
	 * activity value T give "7.1234.T", and a missing activity value appends "null". Patient and
	 * account from one segment both take their sync ids from PT-NO.
	 */
	private String getSyncKey(User user, PKSyncObject obj, RdtSegment rdtSegment) throws PelteRoInvalidIdException {
		String key = new StringBuffer()
			.append(user.getSyncId())
			.append(".")
			.append(obj.getSyncId())
			.append(".")  
			.append(rdtSegment.getFieldValue("PT-LAST-ACTV-DTIME"))
			.toString();		
			
		return key;
	}

	/**
	 * Builds a property named and identified by the entry with the given meaning, holding value;
	 * the set must contain that meaning, or the null lookup result is dereferenced.
	 */
	private DynamicProperty getDynaProp(ReferenceDataSet patDynamicCodeSet,
			String value, int id) throws PelteRoIllegalArgumentException,
			PelteRoInvalidIdException {
		ReferenceDataValue rdv = getReferenceDataValueByMeaning(patDynamicCodeSet, id);
		DynamicProperty dpMarStatus = new DynamicProperty();
		dpMarStatus.setName(rdv.getName());
		dpMarStatus.setValue(value);
		dpMarStatus.setId(rdv.getId());
		return dpMarStatus;
	}
	
	/**
	 * Like getPatientFromRdt, it takes sync id, financial number, patient id and sync key from
	 * PT-NO and the same key fields, so the account pairs with the patient from the same segment.
	 */
	public Account getAccountFromRdt(User user, ReferenceDataSet medSrvcCodeSet, RdtSegment rdtSegment)
				throws PelteRoException {
		Account acct = new Account();
		acct.setSyncId(rdtSegment.getFieldInt("PT-NO"));
		acct.setFinancialNumber(rdtSegment.getFieldValue("PT-NO"));
		acct.setPatientId(acct.getSyncId());			
		acct.setSyncKey(getSyncKey(user, acct, rdtSegment));
		
		// The raw date and time texts are joined and parsed as yyyyMMddHHmm; a missing ADM-TIME
		// becomes "0000", i.e. midnight.
		if (rdtSegment.getFieldDateTime("ADM-DATE") != null) {
			String date = rdtSegment.getFieldValue("ADM-DATE");
			String time = rdtSegment.getFieldValue("ADM-TIME");
			String datetime = date;
			if(time == null) time = "0000";
			datetime = new StringBuffer().append(datetime).append(time).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			PKTimestamp times = null;
			try {
				times = new PKTimestamp();
				// The timestamp is created before parsing, so on a ParseException the arrive date
				// is that fresh PKTimestamp rather than null.
				times.setTime(sdf.parse(datetime).getTime());
			} catch (ParseException e) {				
				System.err.println("Error parsing datetime "+datetime+" Account "+acct);
			}
			acct.setArriveDate(times);
		}
		
		if (rdtSegment.getFieldDateTime("DSCH-DATE") != null) {
			acct.setDischargeDate(rdtSegment.getFieldDateTime("DSCH-DATE"));
		}
		
		if (rdtSegment.getFieldValue("BED") != null) {
			String bed = rdtSegment.getFieldValue("BED");
			// A bed over four characters gets a hyphen after the fourth, e.g. "ABCDE1" becomes
			// "ABCD-E1"; the result is both nurse unit and location.
			if (bed.length() > 4) {
				bed = new StringBuffer(bed).insert(4, '-').toString();
			}
			acct.setNurseUnitName(bed);
			acct.setLocation(acct.getNurseUnitName());
		}
		
		if (rdtSegment.getFieldValue("HOSP-SVC") != null) {
			acct.setMedicalServiceName(rdtSegment.getFieldValue("HOSP-SVC"));
			updateMedSrvcDyProp(medSrvcCodeSet, acct);
			acct.setReasonForVisit(rdtSegment.getFieldValue("HOSP-SVC"));
		}

		if (rdtSegment.getFieldValue("ATN-DR-NAME") != null) {
						
			acct.setAttendingPrsnlName(rdtSegment.getFieldValue("ATN-DR-NAME"));
			
		}
		
		// The attending id is set only when present and positive.
		if (rdtSegment.getFieldValue("ATN-DR-NO") != null && rdtSegment.getFieldInt("ATN-DR-NO") > 0) {
			acct.setAttendingPrsnlId(rdtSegment.getFieldInt("ATN-DR-NO"));
		}
		
		// Insurance Display
		
		if (rdtSegment.getFieldValue("PT-STS") != null && rdtSegment.getFieldValue("PT-STS") != null) {
			acct.setInsuranceDisplay(rdtSegment.getFieldValue("PT-STS"));
		}		
		
 		return acct;
	}

	/**
	 * HUPL lists ignore iterObj; for others iterObj must be one of the Integer modes from
	 * createIdIterator, and any other type raises an illegal-argument exception.
	 */
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) 
	throws PelteRoException {
		BackendArgsDef.PatientArgs pa = (BackendArgsDef.PatientArgs)args;
		if (pa.listType == Patient.HUPL) {			
			return getHuplIdRequest(bsess, args);
		}
		else if (iterObj instanceof Integer) {			
			return getHplIdRequest(bsess, iterObj, args);
		}
		else {			
			throw new PelteRoIllegalArgumentException(	"Invalid iterobj: " + iterObj.getClass());
		}
	}

	/**
	 * Asks for the care-provider census of the requesting user's name; segments are separated by
	 * carriage returns, as in the other query builders.
	 */
	public BackendRequest getHuplIdRequest(BackendSession bsess, BackendArgs args)
			throws PelteRoException {
		
		User user = args.getUser();
		
		String message = "";

		
		message = new StringBuffer()
		.append("MSH|^~\\@|MOBILIZER|SENDFAC|HPK|RECVFAC|200406091952||ERQ|506091952_3\r")
		.append("SPR|QUERY TAG|T|CARE-PROVIDER-CENSUS|")
				.append("CARE-PROV-CD^").append(user.getUserName()).append("~")
		.append("CARE-PROV-LIST-TYPE^CB").append('\r')
		
			.toString();
		return new SiemensMessage("CARE-PROVIDER-CENSUS", -1, message);
	}

	/**
	 * The discharge mode sends a from-date that is today minus the institution's discharge days,
	 * the IA mode sends no date, and the normal mode sends today's date. Dates use the six-digit
	 * MMddyy form. Each mode gets its own message name.
	 */
	private BackendRequest getHplIdRequest(BackendSession bsess, Object iterObj, BackendArgs args)
			throws PelteRoException {
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
		Calendar cal = Calendar.getInstance();		
		String message;
		SiemensMessage sm;
		
		if (((Integer)iterObj).equals(INITIAL_DISCHARGE_MODE)) {
			Institution inst = args.getUser().getInstitution();
			int dischargedDays = inst.getActiveAccountDischargeDays();			
			// Moves the calendar back by the discharge window before formatting; with 3 days the
			// from-date is three days ago.
			cal.add(Calendar.DATE, -1*dischargedDays); //Calculate date back by number of Discharged days
			String fromDate = sdf.format(cal.getTime());
							
			message = new StringBuffer()
			.append("MSH|^~\\@|MOBILIZER|SENDFAC|HPK|RECVFAC|200406091952||ERQ|406091952_3|D|2.3\r")
			.append("SPR|QUERY TAG|T|SUPER-CENSUS-INQUIRY|")
			.append("PTST^ID~SAFDAT^2~")
			.append("FROMDT^").append(fromDate)
			.append('\r')			
			.toString();
			
			sm = new SiemensMessage("SUPER-CENSUS-INQUIRY-DISCHARGED", -1, message);
		} else
		if (((Integer)iterObj).equals(INITIAL_IA_MODE)) {
			
			message =
				"MSH|^~\\@|MOBILIZER|SENDFAC|HPK|RECVFAC|200406091952||ERQ|406091952_3|D|2.3\r"
				+"SPR|QUERY TAG|T|SUPER-CENSUS-INQUIRY|PTST^IA~SAFDAT^1\r";
		   
		   
			
			sm = new SiemensMessage("SUPER-CENSUS-INQUIRY-IA", -1, message);			
		} else {
						
			String fromDate = sdf.format(cal.getTime());
			
			message = new StringBuffer()
			.append("MSH|^~\\@|MOBILIZER|SENDFAC|HPK|RECVFAC|200406091952||ERQ|406091952_3|D|2.3\r")
			.append("SPR|QUERY TAG|T|SUPER-CENSUS-INQUIRY|")
			.append("PTST^IA,ID~SAFDAT^0~")
			.append("FROMDT^").append(fromDate)
			.append('\r')			
			.toString();
			
			sm = new SiemensMessage("SUPER-CENSUS-INQUIRY-UPDATE", -1, message);			
		}
		return sm;
	}

	
	
	
	/**
	 * Splits at the first comma: "A,B,C" gives {"A", "B,C"}. A string with no comma, or one
	 * starting with a comma, gives two empty strings, and a null argument throws.
	 */
	public String[] parseName(String args){		
		int i = args.indexOf(",");
		String firtName = "";
		String lastName = "";
		if(i>0)
		{			
				firtName = args.substring(0,i);
				lastName = args.substring(i+1);
		}

		return(new String[] {firtName,lastName});
	}


	/**
	 * will take a string and split it on '^' into a string array
	 */
	public static String[] getComponents(String str) {
		// StringTokenizer drops empty tokens, so "12^^SMITH" gives {"12", "SMITH"} and later
		// components shift left; a null argument throws.
		StringTokenizer st = new StringTokenizer(str, "^");
		if (st.countTokens() > 0) {
			String[] retStr = new String[st.countTokens()];
			int i = 0;
			while(st.hasMoreElements()) {
				String s = (String)st.nextElement();
				retStr[i] = s;
				++i;
			}
			return retStr;
		}
		// With no tokens at all, as for "" or "^^", the input itself is returned, so callers'
		// Long.parseLong on it fails and is logged.
		String[] retStr = new String[1];
		retStr[0] = str;
		return retStr;
	}

	/**
	 * iterobj is the patient from createDetailIterator; the reply's IN1, NK1, PID and PV1 segments
	 * update that patient and every account of it in the token's account list.
	 */
	private void translateDetails(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, 
				BackendArgs args, Object iterobj) 
	throws PelteRoException {
		SemanticStack ss = bsess.getLog().getStack().start("translateDetails");
		SemanticStack ssp = null;		

		
		ReferenceDataSetList refDataList = bsess.getSession().getBEData().
											getReferenceDataSetIdList(bsess.getSession().getUser(), ss);
				
		ReferenceDataSet patDynamicCodeSet = refDataList.getReferenceDataSetById(ReferenceDataSetManager.MAGIC_PATIENT_CODE_SET_ID);
		
		Patient patient = (Patient)iterobj;
		
		// A missing account list is replaced by an empty one, so the account loops below simply do
		// nothing.
		AccountList acctIdList = ((SiemensToken)bsess.getBackendToken()).getAccountIdList();
		if(acctIdList == null) {
			acctIdList = new AccountList();
		}
		AccountList currPatAccts = acctIdList.getByPatientId(patient.getId());		
		
		String mrn = patient.getMedicalRecordNumber();
		
		// Update Pre Auth Number with the IN1 Segment
		HL7Message message = ((SiemensMessage)response).getMessage();
		Segment in1Seg = message.getSegmentByName("IN1"); 
		String preAuthNumber = "";
		// The pre-authorization property is always attached, with "" when IN1 is absent or has too
		// few fields.
		if(in1Seg!= null) {
			if (in1Seg.getFieldList().size() >= 13) {
				preAuthNumber = in1Seg.getFieldString(13);
			}
		}		
		DynamicProperty preAuhDp = getDynaProp(patDynamicCodeSet, preAuthNumber, Pre_Auth_NumberReferring_md);
		patient.setDynamicProperty(preAuhDp);
		
		// Update Contact Information
		Segment nk1Seg = message.getSegmentByName("NK1"); 
		// From the first NK1, carets in the name become spaces and carets in the phone numbers
		// become hyphens; fields missing from a short segment stay "".
		if(nk1Seg != null) {
			
			String emerContactName= "";			
			if(nk1Seg.getFieldList().size() > 1) {
				emerContactName = removeCarrets(nk1Seg.getFieldString(1));				
			}
			
			String emerContactRelToPat = "";
			if(nk1Seg.getFieldList().size() > 2) {
				emerContactRelToPat = nk1Seg.getFieldString(2);
			}
			
			String emerContactHomePh = "";
			if(nk1Seg.getFieldList().size() > 4 && nk1Seg.getFieldString(4) != null) {
				emerContactHomePh = replaceChars(nk1Seg.getFieldString(4));
			}		
				
			String emerContactWorkPh = "";
			if(nk1Seg.getFieldList().size() > 5 && nk1Seg.getFieldString(5) != null) {
				emerContactWorkPh = replaceChars(nk1Seg.getFieldString(5));
			}
			
						
			
			// The patient setters sit inside the account loop, so with no accounts for this
			// patient the contact values are not stored on the patient either.
			for(Iterator iterator = currPatAccts.iterator(); iterator.hasNext();) {
				Account account = (Account)iterator.next();
				account.setReferralCode(emerContactWorkPh);				
				patient.setMothersMaidenName(emerContactHomePh);								
				patient.setPrefix(emerContactRelToPat);
				patient.setSuffix(emerContactName);
			}
		} else {
			ssp = ss.start("No NK1 segment found for patient " + mrn);
			ssp.end();
		}
		
		
		
		// Update Patient Details With PID
		
		Segment pidSeg = message.getSegmentByName("PID");		
		// The segment text is only used for the log entry.
		String segStr = "Not Found";
		if (pidSeg!=null) {
			segStr = pidSeg.toMessage().toString();
		}
		ssp = ss.start("Update with PID " + segStr);
		if (pidSeg != null) {
			// Each PID field is read only when the field list is long enough; a missing or
			// unparsable value is printed to standard error and the patient keeps its old value.
			if (pidSeg.getFieldList().size() > 6) {
				// getDateString needs a '^' after the date; a bare date returns null and is
				// reported.
				PKTimestamp birthDate = getDateString(pidSeg.getFieldString(6));
				if(birthDate != null) {
					patient.setBirthDate(birthDate);
				} else {
					System.err.println("Could not find DateTime"+pidSeg.toMessage());					
				}
			} else {
				System.err.println("Cound not find any thing on the 6th position "+pidSeg.toMessage());
			}
			
			if(pidSeg.getFieldList().size() > 9) {
				String fieldString = pidSeg.getFieldString(9);
				if(fieldString != null) {
					patient.setRace(fieldString);
				} else {				
					System.err.println("Could not find Race string"+pidSeg.toMessage());
				}
			} else {
				System.err.println("Cound not find any thing on the 9th position "+pidSeg.toMessage());
			}
			
			
			if(pidSeg.getFieldList().size() > 18) {
				String fieldString = pidSeg.getFieldString(18);
				if(fieldString != null) {
					patient.setSocialSecurityNumber(fieldString);
				} else {
					System.err.println("Could not find SSN string"+pidSeg.toMessage());
				}
			} else {
				System.err.println("Cound not find any thing on the 9th position "+pidSeg.toMessage());
			}
		}
		ssp.end();

		// Update Account details with PV1 segment
		
		Segment pv1Seg = message.getSegmentByName("PV1");
		ssp = ss.start("Update with PV1 " + pv1Seg);
		if (pv1Seg != null) {			
			// PV1 field 6 is read as id^name and applied to every account of the patient; a
			// non-numeric id is logged and skipped, while the name is still set.
			for(Iterator iterator = currPatAccts.iterator(); iterator.hasNext();) {
				Account acct = (Account)iterator.next();

				if (pv1Seg.getFieldList().size() > 6){
					String[] comps = getComponents(pv1Seg.getFieldString(6));
					try {
						long newAttendingPrsnlId = Long.parseLong(comps[0]);
						if (newAttendingPrsnlId > 0) {
							acct.setAttendingPrsnlId(newAttendingPrsnlId);
						}			
					} catch (NumberFormatException e) {
						bsess.getLog().debugln(Log.BACKEND, 1, 
								"Error parsing attending id from PIDX " + pv1Seg.getFieldString(6) + " comp[0] " + comps[0]);
					}
					if (comps.length > 1) {
						acct.setAttendingPrsnlName(comps[1]);
					}
				}
			}
		}
		
		ssp.end();
		
		// Update patient admitting doctor, admitting diagnosis and referring doctor from the second NK1 segment
		
		List nk1s = message.getSegmentsByName("NK1");		
		// Only a second NK1 whose field 6 is "REL01" is used. Its field 1 gives the admitting
		// doctor, and field 3's components give miscellaneous data, the admitting diagnosis and
		// the referring doctor.
		if(nk1s!= null && nk1s.size() > 1) {
			Segment secondNk1 = (Segment)nk1s.get(1);
			String verifyString = "";
			if(secondNk1.getFieldList().size() > 6) {
				verifyString = secondNk1.getFieldString(6);
			}
			
			if("REL01".equals(verifyString)) {
				String admtDocName = "";
				if(secondNk1.getFieldList().size() > 1) {
					admtDocName = secondNk1.getFieldString(1);
				}
				
				String admitDataString = "";
				if(secondNk1.getFieldList().size() > 3) {
					admitDataString = secondNk1.getFieldString(3);
				}
				
				// Missing components leave "" for the later ones, and all three properties are
				// attached even when empty.
				String[] comps = getComponents(admitDataString);
								
				String miscAdmitData = "";
				String admittingDiagnosis = "";
				String reffDoc = "";										
				if(comps.length > 0) {
					miscAdmitData = comps[0];
				}
				if(comps.length > 1) {
					admittingDiagnosis = comps[1];
				}
				if(comps.length > 2) {
					reffDoc = comps[2];
				} 
								
				DynamicProperty admtDocDp = getDynaProp(patDynamicCodeSet, admtDocName, Admit_Doc_Name);
				DynamicProperty admittingDiagnosisDp = getDynaProp(patDynamicCodeSet, admittingDiagnosis, Admitting_diagnosis);
				DynamicProperty reffDocDp = getDynaProp(patDynamicCodeSet, reffDoc, Referring_md);
				
				patient.setDynamicProperty(admtDocDp);
				patient.setDynamicProperty(admittingDiagnosisDp);
				patient.setDynamicProperty(reffDocDp);
								
			}
		}
		ss.end("Got details for Patient " + ((Patient)iterobj).getMedicalRecordNumber());
	}
	
	
	/**
	 * Only HUPL patients of the id list get detail requests, visited in list order.
	 */
	public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist) 
	throws PelteRoException {
		PatientList huplList = (PatientList)idlist;
		huplList = huplList.getPatientList(Patient.HUPL);
		SemanticStack ss = bess.getLog().getStack().start("createDetailIterator");
		ss.end("Creating Iterator for " + huplList);
		return huplList.toArrayList().iterator();
	}
	
	/**
	 * Queries one patient by its patient number. The request name carries that number and the part
	 * of the patient's extra key after its last dot, e.g. extra "7.1234.T" gives
	 * "PATIENT-PIDX-UNLOAD_1234_T". A null extra, or one without a dot, ends the name with "_".
	 */
	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, 
			Object iterObj, SemanticStack ss) throws PelteRoException {
		
		args.getUser();
		Patient pat = (Patient)iterObj;

		String message = new StringBuffer()		
			.append("MSH|^~\\@|MOBILIZER|SENDFAC|HPK|RECVFAC|||SPR\r")
			.append("SPR|QUERY_TAG|T|PATIENT-PIDX-UNLOAD|")
			   .append("PT-NO^").append(pat.getPatientNumber())
			.append('\r')
			.toString();
		String synckey = pat.getExtra();
		String key = "";
		if (synckey != null)
		{
			// the key is the part of the sync key after its last '.'
			int i = synckey.lastIndexOf('.');
			if(i!=-1)
			{
			key = synckey.substring(i+1);
		  }
		}		
		return new SiemensMessage("PATIENT-PIDX-UNLOAD"+"_"+pat.getPatientNumber()+"_"+key, -1, message);		
	}

	
	
	/**
	 * Turns each '^' into '-' except one in the first position, which is dropped: "^555^1234"
	 * becomes "555-1234".
	 */
	public String replaceChars (String input){
		StringBuffer buff = new StringBuffer(input);
		StringBuffer output = new StringBuffer();
		for (int i=0; i < buff.length(); i++) {
			char c = buff.charAt(i);
			if (c == '^') {
				if(i!=0)
					output.append("-");
			} else {
				output.append(c);
			}
			
		}
		
		return output.toString();
	}

	/**
	 * Like replaceChars but with spaces, so "DOE^JANE" becomes "DOE JANE"; a leading caret is
	 * dropped.
	 */
	public String removeCarrets (String input){
		StringBuffer buff = new StringBuffer(input);
		StringBuffer output = new StringBuffer();
		for (int i=0; i < buff.length(); i++) {
			char c = buff.charAt(i);
			if (c == '^') {
				if(i!=0)
					output.append(" ");
			} else {
				output.append(c);
			}
			
		}
		
		return output.toString();
	}

	
	/**
	 * Parses only the text before the first '^' as yyyyMMdd. A value with no '^' returns null even
	 * when it is a valid date, and parse failures are printed and return null.
	 */
	public PKTimestamp getDateString(String rawDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			PKTimestamp tt; 
			
			if (rawDate == null) return null;
			
			int i = rawDate.indexOf('^');
			if (i!= -1){
				tt = new PKTimestamp(sdf.parse(rawDate.substring(0, i)).getTime());
				return tt;
			}
			return null;
		} catch (ParseException e) {
			System.err.println("Error Parsing BirthDate "+rawDate);
			return null;
		}
	}

	/**
	 * HPL lists run three id requests in order: discharged window, IA census, then the normal
	 * update. Every other list type runs only the normal mode, which for HUPL is ignored by
	 * createIdRequest.
	 */
	public synchronized Iterator createIdIterator(BackendArgs args)
			throws PelteRoException {
		ArrayList modes = new ArrayList();
		BackendArgsDef.PatientArgs pa = (BackendArgsDef.PatientArgs)args;
		
		if(pa.listType == Patient.HPL){
			modes.add(INITIAL_DISCHARGE_MODE);
			modes.add(INITIAL_IA_MODE);
			modes.add(NORMAL_MODE);
		}
		else
				modes.add(NORMAL_MODE);
 	
		return modes.iterator();
	}


	/**
	 * Position and meaning are the same number, so component N of ZLC field 36 maps to
	 * relationship meaning N.
	 */
	public ReferenceDataValue getRefDataValueForThisPosition(int position,
			ReferenceDataSet rds) throws PelteRoException {
		int meaningValue = getMeaningValueFromPosition(position);
		return getReferenceDataValueByMeaning(rds, meaningValue);
	}	
	
	
	
	private int getMeaningValueFromPosition(int position) 
			throws PelteRoException {		
		return position;
	}
	
	/**
	 * Linear scan where the first value with an equal meaning wins; null when none matches, which
	 * callers must handle before dereferencing.
	 */
	public static ReferenceDataValue getReferenceDataValueByMeaning(ReferenceDataSet rds, long meaning) {
		for(Iterator iter = rds.iterator(); iter.hasNext();) {
			ReferenceDataValue value = (ReferenceDataValue)iter.next();
			if (meaning == value.getMeaning()) {
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Case-sensitive match on the abbreviated name where the first hit wins; a null name throws on
	 * equals, and no match returns null.
	 */
	public static ReferenceDataValue getReferenceDataValueByAbbrName(ReferenceDataSet rds, String aName) {
		for(Iterator iter = rds.iterator(); iter.hasNext();) {
			ReferenceDataValue value = (ReferenceDataValue)iter.next();
			if (aName.equals(value.getAbbrevName())) {
				return value;
			}
		}
		return null;
	}
}
