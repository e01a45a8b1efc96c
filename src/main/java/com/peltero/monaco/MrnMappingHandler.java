/*
 * Maps patient ids to MRNs using the WL2 database and caches each resolved pair in two static maps
 * that last for the life of the process. fetch runs execCallBack in one session and returns the
 * MRNs found, in patient order; patients with no MRN are left out. The static mrnToId then gives
 * the reverse lookup that ComponentIdHandler uses.
 */
package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.monaco.wl2.Wl2Database;
import com.peltero.monaco.wl2.Wl2PatientAlias;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class MrnMappingHandler extends MonacoHandler implements MonoExec
{
    private PatientList patientIds;
    private ArrayList mrnList = new ArrayList();

    /**
     * Both maps are never cleared and gain one entry for each distinct patient resolved.
     */
    private static HashMap mrnToId = new HashMap(); // ALIVE FOREVER
    private static HashMap idToMrn = new HashMap(); // ALIVE FOREVER
    
    static Long mrnToId(String mrn)
    {
        synchronized (MrnMappingHandler.class) {
            return (Long)mrnToId.get(mrn);
        }
    }

    public MrnMappingHandler(BackendSession bsess, PatientList patientIds)
    {
        super(bsess, Wl2Database.getSessionFactory());
        this.patientIds = patientIds;
    }

    @java.lang.Override
    public void execCallBack(Session hsess, SemanticStack ss) throws PelteRoException, HibernateException
    {
        for (Iterator iter=patientIds.iterator(); iter.hasNext();) {
            Patient patient = (Patient)iter.next();
            String mrn = null;
            Long id = new Long(patient.getId());
            // The class lock covers the check, the database lookup and both puts, so the two maps
            // stay in step and no id is fetched twice at once.
            synchronized (MrnMappingHandler.class) { // Only lookup MRN's one at a time
                mrn = (String)idToMrn.get(id);
                if (mrn == null) {
                    // An id with no MRN is not cached, so it is queried again on every later call.
                    mrn = Wl2PatientAlias.findMrnByPkId(hsess, String.valueOf(id));
                    if (mrn != null) {
                        idToMrn.put(id, mrn);
                        mrnToId.put(mrn, id);
                    }
                }
            }
            if (mrn != null) {
                mrnList.add(mrn);
            }
        }
    }

    public ArrayList fetch(SemanticStack ss) throws PelteRoException
    {
        exec(this, ss);
        return mrnList;
    }
}
