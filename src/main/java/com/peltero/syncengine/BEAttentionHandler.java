/*
 * Filters the requested attentions down to persisted copies whose patient is either zero or in the
 * HUPL sublist of the patients already assembled. A persisted attention that belongs to any other
 * patient is flagged deleted instead. The whole persistent attention list is then written back, so
 * those deleted flags are saved. The returned list holds the persisted copies, not the objects
 * from attentionList.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.persistencemodel.PAttentionClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEAttentionHandler implements BEClassHandler {

    /**
     * Class objects are loaded on the first call by the ternaries below and reused after that.
     */
    static Class patientClass = null;
    static Class attentionClass = null;

    /**
     * Need to set the isDeleted flag on the attentions with patientIds which have been deleted.
     */
    public PKList assembleList(Transaction trans, Session session,
                               BELists beLists, PKLists assembled, PKList attentionList, SemanticStack ss) throws PelteRoException {

        AttentionList populated = new AttentionList();
        PatientList hupl = (PatientList) assembled.
                getList(
                patientClass == null ? patientClass = classForName("com.peltero.datamodel.Patient") : patientClass);
        // Narrows the assembled patients to the HUPL sublist, which decides whether an attention
        // is kept.
        hupl = hupl.getPatientList(Patient.HUPL);
        Attention attention;
        Attention persistAttention;

        PKList persistList = beLists.getLists("PERSISTENT").
                getList(
                attentionClass == null ? attentionClass = classForName("com.peltero.datamodel.Attention") : attentionClass);

        long patientId;

        for (Iterator i = attentionList.iterator(); i.hasNext(); ) {

            attention = (Attention) i.next();

            persistAttention = (Attention) persistList.getObjectById(attention.
                    getObjectId());

            // An id with no persisted copy is skipped entirely: it is neither returned nor marked
            // deleted.
            if (persistAttention != null) {
                patientId = persistAttention.getPatientId();
                // A zero patient id is kept without checking the patient list; for example,
                // patient ids 0 and 42 with 42 absent from HUPL keep the first and mark the second
                // deleted.
                if (patientId == 0L ||
                    hupl.contains(persistAttention.getPatientId())) {
                    populated.add(persistAttention);
                } else {
                    persistAttention.setDeleted(true);
                }

            }

        }

        PAttentionClient attentionPSession = new PAttentionClient();
        // Runs after the loop so the deleted flags set above are persisted, even when no attention
        // changed.
        attentionPSession.persistChanged(trans, persistList);

        return populated;
    }

    static private Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
