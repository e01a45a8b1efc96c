/*
 * Fetches full medication orders for a list of ids and post-processes them. createXmlRequest
 * writes one slice of ids per request, chosen by start and end. Each converted order has its own
 * id remapped. It gets patient and account ids by remapping its patient and account numbers
 * through temporary Patient and Account objects. execCallBack then sets each order's set
 * definition from its discontinued flag and appends its start date to the display text.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

public class GetMedOrderList extends PcsKeyedHandler 
	implements XmlOperation, PcsExec {

	private MedOrderList results;
	private final MedOrderList idList;

	public GetMedOrderList(PcsBackend backend,MedOrderList _idList) {
		super(backend);
		idList=_idList;
	}
	
	public String getQueryFileName() {
		return "PCSMedOrder.xml";
	}
	
	public PKList getIdList() {
		return idList;
	}
	
	public String createXmlRequest(List ids, int start, int end)  throws PelteRoException {
        
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetMedOrders");
        
		xml.start("MedOrderMnemonics");

        // Only ids from start up to but not including end are written, so slices such as 0 to 50
        // and then 50 to 100 cover a list without overlap.
        for (int i=start; i < end; i++){
			MedOrder e = (MedOrder) ids.get(i);
            String remapType = PcsBackend.getRemapTypeForObject(e);
            UniqueIdGenerator gen = UniqueIdGenerator.getGlobalInstance();
            xml.addTextElement("MedOrderMnemonic", gen.mapToString(log,
                remapType, e.getId()));
        }
        xml.end();
        xml.end();
		return xml.toString();
	}

	public void fixupObjectBeforeAddingToPKList(Log log,PKSyncObject o) throws PelteRoException {
		//no fixups performed if the object being
    	// processed is a reference data value
    	if (o instanceof ReferenceDataValue) {
    		// Reference data values are printed and returned early; every other object goes
    		// through the inherited remapping first.
    		ReferenceDataValue rdv = (ReferenceDataValue) o;
    		System.out.println("ROBIN: got the id with value: " + rdv.getIdNoException());
    		return;
    	}
		//	 Remap object ids
	      super.fixupObjectBeforeAddingToPKList(log,o);

	      if (o instanceof MedOrder) {
	        MedOrder medOrder = (MedOrder) o;
	        // A temporary Patient carries the order's patient number through the inherited fixup
	        // so that its mapped id can be copied onto the order; the Account does the same for
	        // the account number.
	        Patient pat = new Patient();
	        pat.setPatientNumber(medOrder.getPatientNumber());
	        super.fixupObjectBeforeAddingToPKList(log, pat);
	        medOrder.setPatientId(pat.getId());
	        Account acc = new Account();
	        acc.setVisitNumber(medOrder.getAccountNumber());
	        super.fixupObjectBeforeAddingToPKList(log, acc);
	        medOrder.setAccountId(acc.getId());
	      }
	}
	
	
	public PKList createPKList() {
		return (new MedOrderList());
	}
	
	public void execCallBack(SemanticStack ss) throws PelteRoException {
   		log.debugln(Log.SUBMIT, 1, "ROBIN: size of med id list: " + idList.size());
   		// An empty id list sends no request, and results then becomes an empty list below.
   		if (idList.size() > 0) {
			results=(MedOrderList) getListForXmlRequest("MedOrderList", this, true, ss);
			if (results == null) {
				results=(MedOrderList) createPKList();
			}
			
			// Set the set definition on each Med Order.
			for (Iterator i = results.iterator(); i.hasNext();) {
				MedOrder medOrder = (MedOrder) i.next();
				
				medOrder.setSetDefId(medOrder.getDiscontinued() ? MedOrder.SETDEFINITION_DISCONTINUED
						: MedOrder.SETDEFINITION_ACTIVE);
	    		//Append the start date on the display
				if(medOrder.getStartDate()!=null)
				{medOrder.setDisplay(medOrder.getDisplay()+"\nStart Date: "+medOrder.getStartDate()
            .toDateSlashString());}
			}
			log.debugln(Log.SUBMIT, 1, "ROBIN: size of med list returned: " +
					results.size());
   		}
        
        if (results == null) {
       		results=(MedOrderList) createPKList();
        }

	}

	public MedOrderList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this,ss);
		return results;
	}

}
