/*
 * Fetches the detailed patient list through the superclass call, then copies each patient's list
 * type from the caller's id list onto the matching detailed patient. The merge changes the
 * returned list in place, so the call site can ignore its return value.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

import java.util.Iterator;

public abstract class KeyedDataBackend extends DefaultBackend
{

    public PatientList getPatientList(User user, PatientList patientIdList, SemanticStack ss) throws PelteRoException
    {
        PatientList result = super.getPatientList(user, patientIdList, ss);
        mergeListsForPatientListype(log, patientIdList, result);
        return result;
    }

    /**
     * Changes listwithdetails in place and returns that same list. A patient whose id is absent
     * from listWithIDAndListType keeps its own list type. An invalid id is logged and skipped, so
     * the remaining patients still merge.
     */
    private PatientList mergeListsForPatientListype(Log log, PatientList listWithIDAndListType, PatientList listwithdetails) throws PelteRoException
    {
        Iterator iter = listwithdetails.iterator();
        while (iter.hasNext())
        {
            Patient tempPatient = (Patient) iter.next();
            try
            {
                if (listWithIDAndListType.contains(tempPatient.getId()))
                {

                    Patient dumyPatient = listWithIDAndListType.getPatientById(tempPatient.getId());
                    tempPatient.setListType(dumyPatient.getListType());
                }
            }
            catch (PelteRoInvalidIdException EId)
            {
                log.error(EId, "KeyedDataBackend.mergeListsForPatientListype: ", "Patient id was not invalid.");
            }
        }
        return listwithdetails;
    }
}
