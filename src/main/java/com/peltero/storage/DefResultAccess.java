/*
 * Retrieves patient results for the session's user from the back end in two stages: first an id
 * list for the patients, then, when asked, the full result records for those ids. Both lookups use
 * the session's back-end object. If the session holds none, one is created and stored on the
 * session, so later calls on that session reuse it. Single-patient and single-result lookups wrap
 * their argument in a one-element list and go through the same list-based back-end calls.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ResultAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;

/**
 * Defaulat implementaion of ResultAccess interface
 */
public class DefResultAccess extends DefAccessBase implements ResultAccess
{

	public DefResultAccess(Session session)
	{
		super(session);
	}

    public ResultList findResultListForPatients(PatientList patientList, boolean populate, SemanticStack ss)
        throws PelteRoException {
        Backend backend = session.getBEData();
        
        // Storing the new back end on the session means the next call finds it instead of creating
        // another.
        if(backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData)backend);
        }

        User user = session.getUser();
        ResultList list = backend.getResultIdList(user, patientList, ss);
        // Without populate, the caller gets only what the id query returns; with it, that list is
        // sent back to fetch full results.
        if (populate) {
            list = backend.getResultList(user, list, ss);
        }
        return list;
    }

    public ResultList findResultListForPatient(Patient patient, boolean populate, SemanticStack ss)
        throws PelteRoException {
        PatientList plist = new PatientList();
        plist.add(patient);
        return findResultListForPatients(plist, populate, ss);
    }

    public Result findResult(Result result, SemanticStack ss)
	  throws PelteRoException {
        Backend backend = session.getBEData();
        
        if(backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData)backend);
        }
        
        User user = session.getUser();
        ResultList list = new ResultList();
        list.add(result);
        list = backend.getResultList(user, list, ss);
        // Returns the first entry of the fetched list, or null when the back end returned nothing
        // for the given result.
        if (list.size() >= 1)
          return (Result)list.iterator().next();
        return null;
    }
}
