/*
 * Asks the backend for the keys of medication orders belonging to the given patients over a
 * configurable number of past days. createXmlRequest lists each patient's external mnemonic and a
 * date range. execCallBack sends the request through getListForXmlRequest, and exec returns the
 * resulting MedOrderList, which is never null.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GetMedOrderIdList extends PcsKeyedHandler implements PcsExec, XmlOperation {

	private MedOrderList results;
	private final PatientList hupl;
	private final int daysData;


	public GetMedOrderIdList(PcsBackend backend, User user,PatientList _hupl) throws PelteRoException {
		super(backend);
		hupl=_hupl;
		// RxDaysData is read once, at construction, from the institution's preference list.
		daysData=user.getInstitution().getPreferenceList().getIntPreference("RxDaysData");
	}

	public String createXmlRequest(List idlist, int startIdx, int endIdx)
	                throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetMedOrdersKey");

        xml.start("PersonMnemonics");
		// Patients always come from hupl, and the idlist and index arguments are ignored; an empty
		// hupl yields an empty PersonMnemonics element.
		for(Iterator iter = hupl.iterator(); iter.hasNext();) {
			Patient p = (Patient) iter.next(); 
			String remapType = PcsBackend.getRemapTypeForObject(p);
			UniqueIdGenerator gen = UniqueIdGenerator.getGlobalInstance();
			xml.addTextElement("PersonMnemonic", gen.mapToString(log,
			        remapType, p.getId()));
		}
        xml.end();

		//Get as many days of Data, as specified in the preference list
		PKTimestamp today=PKTimestamp.generateEndOfToday();
		// Cloning keeps today unchanged; with RxDaysData of 7 the range runs from the end of today
		// minus seven days to the end of today.
		PKTimestamp past=(PKTimestamp) today.clone();
		past.add(Calendar.DAY_OF_MONTH,-daysData);
        xml.addTextElement("StartDate", past.toPCSDateTimeString());
        xml.addTextElement("StopDate", today.toPCSDateTimeString());
        xml.end();
        return xml.toString();
    }


	public PKList getIdList() {
		return null;
	}

	public  PKList createPKList() {
		return(new MedOrderList());
	}

	public String getQueryFileName() {
		return("PCSMedOrder.xml");
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		results	= (MedOrderList) getListForXmlRequest
		("MedOrderIdList",this, true, ss);

		// A null reply becomes an empty list, so exec never returns null.
		if (results == null) {
			results=(MedOrderList) createPKList();
		}
	}

	public MedOrderList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this,ss);
		return results;
	}

}
