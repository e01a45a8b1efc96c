/*
 * Customizes the inherited patient handler's request building and reply translation for one
 * backend. Detail requests list each patient's mapped string id and switch on the demographic,
 * address, alias and phone sections, while id-list requests gain one id entry per user NPL that
 * needs sync and has type NPL_TYPE. An id-list reply becomes either a HUPL or an HPL patient list.
 * For HUPL, every ActiveList element is also parsed into patients and accounts, which are merged
 * into the outputs and stored on the session's HttpsCookie. The handler passes itself to
 * converters as the PrePKListModifier, whose fixup gives id-less objects ids through mnemonic
 * mapping.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.NplList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.wellogic.PatientStatusList;
import com.peltero.wellogic.WellogicPatientHandler;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.PrePKListModifier;
import com.peltero.xmltranslator.QueryDefinition;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

public class DukePatientHandler extends WellogicPatientHandler implements PrePKListModifier {

// Constructors
	public DukePatientHandler() throws PelteRoException {
        // Uses the DukeAccountId.xml query definition, the same file that
        // translatePatientIdListReply passes to checkAndTranslate for account ids.
        super(new QueryDefinition("DukeAccountId.xml"));
    }
    public DukePatientHandler(QueryDefinition qd) throws PelteRoException {
    	super(qd);
    }
// Methods
    @Override
	public BackendRequest createDetailRequest(
        final BackendSession bsess,
        BackendArgs args,
        PKList idList,
        Object iterobj,
        SemanticStack ss)
        throws PelteRoException
    {
        // A null or empty list builds nothing and returns null, so callers must accept a null
        // request.
        PatientList patientList = (PatientList) idList;
        if (patientList == null || patientList.size() == 0)
            return null;

        // Get basic stuff.
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoPersons");

        // Add list of patients.
        DukeBackend.addListWithIdMap(
        	request,
                bsess,
                idList,
                "ReadPelteRoPersons",
                "Payload/PersonIds/PersonId",
                LOG_AND_CONTINUE,
                new DukeBackend.ValueFinder() {
                    // Maps each patient's numeric id back to its string form through the global
                    // UniqueIdGenerator, keyed by the type that DukeBackend.remapType gives for
                    // the object.
                    public String getValue(PKSyncObject obj) throws PelteRoException {
                        return UniqueIdGenerator.getGlobalInstance().mapToString(
                            bsess.getLog(), DukeBackend.remapType(obj), ((Patient)obj).getId());
                    }
                },
                this
        );

        // Add other stuff.
        request.setPathValue("Payload/PersonDemographicsIndicator", "true");
        request.setPathValue("Payload/AddressesIndicator", "true");
        request.setPathValue("Payload/PersonAliasesIndicator", "true");
        // Personnel relationships are the only section left off. Demographics, addresses, aliases
        // and phones are all requested.
        request.setPathValue("Payload/PersonPrsnlReltnsIndicator", "false");
        request.setPathValue("Payload/PhonesIndicator", "true");

        // Allow modification of request.
        additionalDetailRequest(request);

        // additionalDetailRequest ran after every fixed indicator was set, so an override there
        // can change any of them before the request is returned.
        return request;
    }
    @Override
	public void translate(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        PKList list,
        BackendArgs args,
        Object iterObj) throws PelteRoException {
        // The inherited translation fills the list first. The loop below then rewrites fields on
        // the parsed patients, so it has to run after super.
        super.translate(bsess, request, response, list, args, iterObj);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Patient patient = (Patient)iter.next();
            // Use the patient number as the medical record number.
            patient.setMedicalRecordNumber(patient.getPatientNumber());
            // Store the birth date as a slash-formatted string in the mother's maiden name field.
            if (patient.getBirthDate() != null)
                patient.setMothersMaidenName(patient.getBirthDate().toDateSlashString());
        }
    }
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
        // Mnemonics are mapped to ids only while the active backend name matches the literal
        // checked here and the object still has id 0. Every other object is left unchanged.
        if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0) 
           DukeBackend.mapMnemonicsToIds(log, o);   
    }

    @Override
	protected void translatePatientIdListReply(BackendSession bsess, BackendRequest request,
    BackendResponse  response, PatientList outList, AccountList accountList,
    boolean retrieveWarnings, Patient.ListType whichList) throws PelteRoException
    {
        // Turns the flag into the integer mode, 1 or 0, that checkAndTranslate takes.
        int warningMode = (retrieveWarnings ? 1 : 0); // warning mode

        // temporary account list for accounts read from the active lists
        AccountList tempAcctList = new AccountList();

        
        // Only HUPL replies carry ActiveList elements to merge. Any other list type is parsed as
        // HPL.
        if (whichList == Patient.HUPL) {
        	XmlToObjectConverter xmlConverter =
        		createConverter(bsess, converterPathname("DukePatientIdHUPL.xml"), retrieveWarnings);
        	PatientList huplList = (PatientList)
        	xmlConverter.generatePKList(request.getString(), response.getElement(), this);
        	//scan for number of Active lists and process them
        	Vector actLists = DOMHelper.getElements(response.getElement(),"Payload/PatientManagerList/ActiveLists/ActiveList") ;
            SemanticStack  sst = bsess.getLog().getStack();
            SemanticStack ssp = sst.start("Try Processing Active Lists");
            // This start/end pair exists only to log the counts of active lists and HUPL patients
            // before the merge.
            ssp.end(new StringBuffer().append("Found ").append(actLists.size()).append(" Active Lists").append("huplList ").append(huplList.size()).toString());
            ArrayList activeListEntries = new ArrayList();
            for (Iterator iterator = actLists.iterator(); iterator.hasNext();) {
        		Element currActList = (Element) iterator.next();
        		// Each active list becomes one entry holding its patients, its accounts, and its
        		// Type name and value.
        		HttpsCookie.ActiveListEntry ae = new HttpsCookie.ActiveListEntry();
        		
            	// These converters are built directly with null as the third argument, not through
            	// createConverter with retrieveWarnings.
            	XmlToObjectConverter activexmlConverter =
                    new XmlToObjectConverter(
                            bsess.getLog(),
                            converterPathname("ActivePatientIdHUPL.xml"),
                            null);
        		// The same ActiveList element is parsed twice: once with ActivePatientIdHUPL.xml
        		// into patients and once with ActiveDukeAccountId.xml into accounts.
        		PatientList currActiveList = (PatientList)activexmlConverter.generatePKList(request.getString(), currActList,  this);
                activexmlConverter =
                    new XmlToObjectConverter(
                            bsess.getLog(),
                            converterPathname("ActiveDukeAccountId.xml"),
                            null);
            	AccountList currActiveListAcct = (AccountList) activexmlConverter.generatePKList(request.getString(), currActList,  this);
        		String value = DOMHelper.getElementValue(currActList, "Type/Value") ;
        		String name = DOMHelper.getElementValue(currActList, "Type/Name") ;
        		ae.accountList  = currActiveListAcct;
        		ae.patList = currActiveList;
        		ae.name = name;
        		ae.value = value;
        		activeListEntries .add(ae);
                ssp = sst.start(new StringBuffer().append("Processed Active List ").append(ae).toString());
                ssp.end();
        		// Merging skips ids already present, so a patient found in both the HUPL list and
        		// an active list is kept once. Accounts collect in tempAcctList until the end.
        		huplList.addAllIgnoreDuplicateIds(currActiveList);
        		tempAcctList.addAllIgnoreDuplicateIds(currActiveListAcct);
        	}
            //store activeListEntries in session
            ((HttpsCookie) bsess.getSession().getBackendCookie()).setActiveLists(activeListEntries);
            sst.end();

            // makeHUPL runs after the merge, so it also covers patients taken from active lists.
            huplList.makeHUPL();
            outList.addAll(huplList);
        } else {
        	// it must be HPL list
        	XmlToObjectConverter xmlConverter =
        		createConverter(bsess, converterPathname("DukePatientIdHPL.xml"), retrieveWarnings);
        	PatientList hplList = (PatientList)
        	xmlConverter.generatePKList(request.getString(), response.getElement(), this);
        	hplList.makeHPL();
        	outList.addAll(hplList);
        }

        // Account ids for the whole response are read into accountList using the warning mode
        // computed above. Accounts from active lists are added only afterwards, and any duplicate
        // ids are skipped.
        checkAndTranslate(
            bsess,
            request,
            response,
            new QueryDefinition("DukeAccountId.xml"),
            false,
            warningMode,
            0L,
            accountList);

        // Now add any accounts read from active lists
        accountList.addAllIgnoreDuplicateIds(tempAcctList);
    }
    
    @Override
	protected BackendRequest getPatientIdListRequest(BackendSession bsess, BackendArgs args, Patient.ListType whichList,
    		PatientStatusList patStatusList, ReferenceDataValueList locationList, ReferenceDataValueList medServiceList,
    		ReferenceDataValueList relationships) throws PelteRoException
    	{
		// Starts from the inherited id-list request and appends the NPL ids to its element.
		BackendRequest request = 
			super.getPatientIdListRequest(bsess, args, whichList, patStatusList, locationList, medServiceList, relationships);
        Element rootEle = request.getElement();
        // add an id element for each user NPL that needs sync
		NplList nplList = bsess.getSession().getUser().getNplList();
		// When the user has no NPLs, or none that need sync and have type NPL_TYPE, the inherited
		// request is returned unchanged.
		for (int i=0; i < nplList.size(); i++) {
			Npl npl = (Npl) nplList.getObjectByIndex(i);
			// only NPLs that need sync and are of type 1
			if (npl.getNeedsSync() && npl.getType() == Npl.NPL_TYPE) {
		    	DOMHelper.setElementValue(rootEle, "Payload/Lists/id", true, npl.getMeaning());
			}
		}
		return request;
    	}
}
