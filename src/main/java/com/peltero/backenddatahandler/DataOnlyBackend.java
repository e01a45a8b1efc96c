/*
 * Answers each get...List call for the backend, mostly by returning the supplied id list unchanged
 * as the data list, so list types without backend detail retrieval still yield a result.
 * Personnel, position and reference data set requests are instead resolved against the lists that
 * getPersonnelIdList, getPositionIdList and getReferenceDataSetIdList return, putting the
 * backend's fuller object in place of each requested entry. The personnel lookup also reads extra
 * personnel through PKPersonnelAccess inside a pooled transaction, using the inherited session. A
 * subclass overrides a single method to fetch real detail for that list type, and the other list
 * types keep the pass-through behaviour.
 */
package com.peltero.backenddatahandler;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

/**
 * A data-only backend: most <i>get<i>ListType</i>List</i> methods return the given id list as the data list,
 * while personnel, position and reference data set lists are filled in from the backend's id lists.
 * Extend this class and override a method to enable data retrieval for that list type from the backend.
 */
public abstract class DataOnlyBackend extends DefaultBackend {

	/**
	 * Pass-through: the caller's own list object is returned, so any later change to the result
	 * also changes the list that was passed in.
	 */
	public AccountList getAccountList(User currentUser, AccountList accountIdList, SemanticStack ss) throws PelteRoException {
		return accountIdList;
	}

	public ComponentDefinitionList getComponentDefinitionList(User currentUser, ComponentDefinitionList componentIdList, SemanticStack ss) throws PelteRoException {
		return componentIdList;
	}

	/**
	 * The patient list and the importantIds list are ignored; only the id list is returned.
	 */
	public ComponentList getComponentList(User currentUser, PatientList hupl, ComponentList componentIdList, ComponentList importantIds, SemanticStack ss) throws PelteRoException {
		return componentIdList;
	}

	public NomenclatureCategoryList getNomenclatureCategoryList(User currentUser, NomenclatureCategoryList nomenCategoryIdList, SemanticStack ss)	throws PelteRoException {
		return nomenCategoryIdList;
	}

    public PanelDefinitionList getPanelDefinitionList(User currentUser, PanelDefinitionList panelIdList, SemanticStack ss) throws PelteRoException {
        return panelIdList;
    }

	public PatientList getPatientList(User currentUser, PatientList patientIdList, SemanticStack ss) throws PelteRoException {
		return patientIdList;
	}

    public PersonnelList getPersonnelList(User currentUser, PersonnelList personnelIdList, SemanticStack ss) throws PelteRoException {
		// Only the first entry is checked. A non-empty list whose first person has no full name
		// (null or empty) is treated as bare ids that need detail; any other list is taken to hold
		// detail already and is returned unchanged by the else branch.
		if (personnelIdList.size() > 0 && (personnelIdList.getPersonnelByIndex(0).getFullName() == null || personnelIdList.getPersonnelByIndex(0).getFullName().length() == 0)) {
    	 
			// The backend's personnel list serves as the lookup table. Personnel found through
			// PKPersonnelAccess are merged into it below, before any requested id is resolved.
			PersonnelList idListFromBackEnd = getPersonnelIdList(currentUser, ss);
			// The transaction is started before the access call and ended in the finally block, so
			// it is ended even when findOtherPersonnel throws; that exception then leaves this
			// method and nothing is merged.
			Transaction tran = TransactionPool.getInstance().getTransaction();
			tran.start();
			PersonnelList pList;
			try {
				PKPersonnelAccess pkpAccess = Accessors.getInstance().getPKPersonnelAccess(session);
				pList = pkpAccess.findOtherPersonnel(tran);
			} finally {
				tran.end();
			}
			// Each person found is copied into a new PKPersonnel. Only non-null fields and a
			// non-zero id are copied, and the UPIN becomes the user name. The copy is added only
			// when the backend list does not already contain it.
			for (int i=0; i<pList.size(); i++) {
				Personnel newPer = pList.getPersonnelByIndex(i);
				PKPersonnel tempP = new PKPersonnel();
				if (newPer.getFirstName() != null)
					tempP.setFirstName(newPer.getFirstName());
				if (newPer.getLastName() != null)
					tempP.setLastName(newPer.getLastName());
				if (newPer.getIdNoException() != 0L)
					tempP.setId(newPer.getIdNoException());
				if (newPer.getFullName() != null)
					tempP.setFullName(newPer.getFullName());
				if (newPer.getHospitalIdentifier() != null)	
					tempP.setHospitalIdentifier(newPer.getHospitalIdentifier());
				if (newPer.getUPIN() != null)
					tempP.setUserName(newPer.getUPIN());
				if (!idListFromBackEnd.contains(tempP))
					idListFromBackEnd.add(tempP);
			}
			
			
			// Requested ids are resolved in request order against the merged list. An id with no
			// match is printed and left out, so the result can be shorter than the request: ids 7,
			// 9 and 12 with no person 9 known give two entries.
			Iterator iter = personnelIdList.iterator();
			PersonnelList returnList = new PersonnelList();
			while(iter.hasNext()) {
				Personnel personnel = (Personnel)iter.next();
				Personnel p2 = idListFromBackEnd.getPersonnelById(personnel.getId());
				if (p2 != null)
					returnList.add(p2);
				else
					System.out.println(personnel.getId() + " id not found...");
			}
			return returnList;
            
        } else {
			return personnelIdList;
		}
    }
    
    public PositionList getPositionList(User currentUser, PositionList idList, SemanticStack ss) throws PelteRoException {
		// Position detail is fetched only when the list is non-empty and its first position has a
		// relationship list that is non-null but empty. A null or non-empty relationship list
		// means the list is returned unchanged.
		if (idList.size() > 0 && idList.getPositionByIndex(0).getDeclarableAccountPrsnlRelationshipList() != null && idList.getPositionByIndex(0).getDeclarableAccountPrsnlRelationshipList().size() == 0) {
			PositionList idListFromBackEnd = getPositionIdList(currentUser, ss);
			Iterator iter = idList.iterator();
			PositionList returnList = new PositionList();
			while(iter.hasNext()) {
				Position pos = (Position)iter.next();
				// An unknown id aborts the whole call with an exception, whereas unmatched
				// personnel ids are simply dropped.
				Position realPosition = idListFromBackEnd.getPositionById(pos.getId());
				if (realPosition == null) {
					throw new PelteRoException("Cannot find Position ID " + pos.getId() + " in PositionList.");
				}
				returnList.add(realPosition);
			}
			return returnList;
        } else {
			return idList;
		}
    }

    public ProblemList getProblemList(User currentUser, ProblemList problemList, SemanticStack ss) throws PelteRoException {
        return problemList;
    }

    public ReferenceDataSetList getReferenceDataSetList(User currentUser, ReferenceDataSetList referenceDataSetIdList, SemanticStack ss) throws PelteRoException {
        ReferenceDataSetList retList = new ReferenceDataSetList();
        ReferenceDataSetList retIdList = getReferenceDataSetIdList(currentUser, ss);
        // The sizes decide the path. When the backend's count differs from the requested count,
        // the backend entries contained in the request are collected in backend order, so 5
        // backend sets and 2 requested yield at most those 2. Equal sizes return the backend list
        // as a whole, without comparing it to the request entry by entry.
        if (retIdList.size() != referenceDataSetIdList.size()){
            Iterator iter = retIdList.iterator();
            while(iter.hasNext()){
                ReferenceDataSet rr = (ReferenceDataSet)iter.next();
                if (referenceDataSetIdList.contains(rr)){
                    retList.add(rr);
                }
            }
            return retList;
    
        }else{
            retList = getReferenceDataSetIdList(currentUser, ss);
            return retList;
        }
    }
    
    public ChargeTransactionList getChargeTransactionList(User currentUser, ChargeTransactionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}

	public ChargeList getChargeList(User currentUser, ChargeList chargeIdList, SemanticStack ss) throws PelteRoException {
		return chargeIdList;
	}
	
    public ResultDefinitionList getResultDefinitionList(User currentUser, ResultDefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}

	/**
	 * The patient list and the vital definition info are ignored.
	 */
	public VitalList getVitalList(User currentUser, PatientList hupl,
			VitalList idList, VitalDefinitionInfoList vitalDefInfoList, SemanticStack ss) throws PelteRoException {
		return idList;
	}

	public VitalDefinitionList getVitalDefinitionList(User currentUser,
			VitalDefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}
	
	public IOList getIOList(User currentUser, PatientList hupl, IOList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}

	public IODefinitionList getIODefinitionList(User currentUser, IODefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}

	/**
	 * Unlike most methods here, this method and getOrderList take no SemanticStack parameter.
	 */
	public MedOrderList getMedOrderList(User currentUser, MedOrderList medOrderIdList) throws PelteRoException {
		return medOrderIdList;
	}
	
	public OrderDefinitionList getOrderDefinitionList(User currentUser, OrderDefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}
	
	public OrderList getOrderList(User currentUser, OrderList orderIdList) throws PelteRoException {
		return orderIdList;
	}

	public ResultList getResultList(User currentUser, ResultList resultIdList, SemanticStack ss) throws PelteRoException {
		return resultIdList;
	}

	public NoteList getNoteList(User currentUser, NoteList noteIdList, SemanticStack ss) throws PelteRoException {
		return noteIdList;
	}
	
	public NoteDefinitionList getNoteDefinitionList(User user, NoteDefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}
	
	public AllergyList getAllergyList(User currentUser, AllergyList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}

	public AllergyDefinitionList getAllergyDefinitionList(User currentUser, AllergyDefinitionList idList, SemanticStack ss) throws PelteRoException {
		return idList;
	}
	/**
	 * The patient list and the daysData count are ignored, so no day window applies.
	 */
	public MedicationList getMedicationList(User user, PatientList hupl, MedicationList idList, int daysData, SemanticStack ss) throws PelteRoException {
		return idList;
	}
}
