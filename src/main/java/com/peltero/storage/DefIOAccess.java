/*
 * Reads IO records for patients through a backend held in the session, creating that backend and
 * storing it in the session on first use. Lookups run in two phases: first the IO ids are fetched,
 * then, when requested, the full IO records for those ids. The single-patient and single-IO
 * methods wrap their arguments in one-element lists and make the same backend calls.
 */
package com.peltero.storage;

import com.peltero.accessmodel.IOAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.User;

/**
 * DefIOAccess is the default implementation of IOAccess for the Backend
 * repository.
 */

public class DefIOAccess extends DefAccessBase implements IOAccess {
    public DefIOAccess (Session s) {
        super(s);
    }
		

    public IOList findIOListForPatients(PatientList patientList, int ndays, 
                                        boolean populate, SemanticStack ss)	throws PelteRoException {
        Backend backend = session.getBEData();
        if (backend == null) {
			// The backend is created once and cached in the session, so later calls reuse it.
			backend = BERepository.getInstance().createBackend(session);
			session.setBEData((BEData) backend);
		}
		User user = session.getUser();
		// The day range reaches the backend only as an IODaysData preference added to the session
		// user before the id query.
		Preference daypref = new Preference(null,"IODaysData", String.valueOf(ndays));
		user.addPreference(daypref);
        IOList list = backend.getIOIdList(user, patientList, ss);
        if (populate) {
			// With populate, the id list is replaced by the populated records; otherwise only the
			// ids are returned.
			list = backend.getIOList(user, patientList, list, ss);
		}
        return(list);
    }

    public IOList findIOListForPatient(Patient patient, int ndays, 
                                        boolean populate, SemanticStack ss)	throws PelteRoException {
		PatientList plist = new PatientList();
		plist.add(patient);
        return findIOListForPatients(plist, ndays, populate, ss);
    }
	
    public IO findIOForPatient(IO io, Patient pat, SemanticStack ss)  throws PelteRoException {
		Backend backend = session.getBEData();
		if (backend == null) {
			backend = BERepository.getInstance().createBackend(session);
			session.setBEData((BEData) backend);
		}
		User user = session.getUser();
		PatientList patlist = new PatientList();
        patlist.add(pat);
		IOList iolist = new IOList();
		iolist.add(io);
		iolist = backend.getIOList(user, patlist, iolist, ss);
		// Only the first record is returned, and an empty result gives null.
		if (iolist.size() >= 1) {
			java.util.Iterator it = iolist.iterator();
			return ((IO) it.next());
		}
        return null;
    }
}
