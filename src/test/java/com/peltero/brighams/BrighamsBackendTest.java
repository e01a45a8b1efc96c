/*
 * Drives the backend created for a logged-in doctor through its patient list, component
 * definitions, result index, medication orders and a result report, checking ids, dates and
 * titles. Results, orders and the report are each built as a request made by a handler, answered
 * by BERepository or by the handler itself, then translated into a list.
 */
package com.peltero.brighams;

import com.peltero.apps.MPI;
import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.testsupport.BackendStore;

import junit.framework.TestCase;

/** The Brigham backend against its stand-in: login and the HUPL over XML, the lab panels and a result index, report and med orders over raw HTTP/1.1. */
public class BrighamsBackendTest extends TestCase {
    public void testLoginHuplAndResultIndex() throws Exception {
        BackendStore.start("brighams", "BrighamsBackendTest");
        Session session = BackendStore.login("doctor");
        MPI.getInstance().init(); // the preferences a started server has
        ResultKeeper.getInstance().init();
        session.getUser().getInstitution().initPreferences();
        BrighamsBackend be = (BrighamsBackend) BERepository.getInstance().createBEData(session);
        // The HUPL from getHupl is turned into Patient objects by getPatientList, and each is
        // looked up below by id.
        PatientList hupl = be.getPatientList(session.getUser(), be.getHupl(session.getUser(), null, null, session.getLog().getStack()), session.getLog().getStack());
        Patient p = (Patient) hupl.getObjectById(5001);
        assertEquals("MRN100", p.getMedicalRecordNumber());
        assertEquals("1950-03-14T00:00:00.000Z", p.getBirthDate().toCernerString());
        assertEquals(301, ((ComponentDefinition) be.getComponentDefinitionIdList(session.getUser(), session.getLog().getStack()).getObjectByIndex(0)).getAlternateId());

        BrighamsResultHandler h = new BrighamsResultHandler();
        BackendArgsDef.ResultArgs args = new BackendArgsDef.ResultArgs();
        // The same args object serves both the index request here and, after setDetailRequest, the
        // detail request.
        BackendRequest req = h.createIdRequest(be, args, p);
        ResultList results = new ResultList();
        h.translate(be, req, BERepository.getInstance().getResponseToRequest(be, req), results, args, p);
        assertEquals(2, results.size());
        assertEquals("RAD", ((Result) results.getObjectByIndex(0)).getRootEventSetName());

        BrighamsMedOrderHandler mh = new BrighamsMedOrderHandler(); // two orders of each patient, four ids (the list keeps one order per id)
        MedOrderList orders = new MedOrderList();
        // One id request per HUPL patient, all translated into one shared orders list.
        for (int i = 0; i < hupl.size(); i++) {
            BackendRequest r = mh.createIdRequest(be, args, hupl.getObjectByIndex(i));
            mh.translate(be, r, mh.getResponseToRequest(be, r, null, null), orders, args, hupl.getObjectByIndex(i));
        }
        assertEquals(4, orders.size());

        // its report, titled by the event code display of its definition
        args.setDetailRequest(true);
        // Asks for the detail of the first result in the index.
        req = h.createDetailRequest(be, args, results, results.getObjectByIndex(0), null);
        ResultList reports = new ResultList();
        h.translate(be, req, BERepository.getInstance().getResponseToRequest(be, req), reports, args, results.getObjectByIndex(0));
        ResultDefinitionList defs = new ResultDefinitionList();
        // Builds the definition list without a request or response; hookupSetDefId must run before
        // getType is checked, since the title comes from the definition.
        new BrighamsResultDefinitionHandler().translate(be, null, null, defs, args, null);
        reports.hookupSetDefId(defs);
        assertEquals("Radiology", ((Result) reports.getObjectByIndex(0)).getType());
    }
}
