/*
 * Fetches notes for patients from the session's backend, creating the backend and storing it in
 * the session on first use. The list methods first get note ids for the current user and patients.
 * When populate is true, they then load the full notes for those ids. findNote loads one note by
 * passing it as a one-element list.
 */
package com.peltero.storage;

import com.peltero.accessmodel.NoteAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

public class DefNoteAccess extends DefAccessBase implements NoteAccess {
    public DefNoteAccess(Session session) {
        super(session);
    }

    public NoteList findNoteListForPatients(PatientList patientList, boolean populate, SemanticStack ss)
        throws PelteRoException {

        // Lazy setup: the created backend is cast to BEData and stored, so later calls in the same
        // session reuse it.
        Backend backend = session.getBEData();
        if (backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData)backend);
        }

        User user = session.getUser();
        // With populate false, the caller gets this id list unchanged.
        NoteList list = backend.getNoteIdList(user, patientList, ss);
        if (populate) {
            list = backend.getNoteList(user, list, ss);
        }
        return list;
    }

    public NoteList findNoteListForPatient(Patient patient, boolean populate, SemanticStack ss)
        throws PelteRoException {

        // Wraps the single patient so it takes the same id-then-populate path.
        PatientList plist = new PatientList();
        plist.add(patient);
        return findNoteListForPatients(plist, populate, ss);
    }

    public Note findNote(Note note, SemanticStack ss) throws PelteRoException {
        Backend backend = session.getBEData();
        if (backend == null) {
            backend = BERepository.getInstance().createBackend(session);
            session.setBEData((BEData)backend);
        }

        User user = session.getUser();
        NoteList list = new NoteList();
        list.add(note);
        // The supplied note acts as the id to load; the result replaces the one-element list.
        list = backend.getNoteList(user, list, ss);

        // An empty result gives null; if the backend returns several notes, only the first is
        // returned.
        if (list.size() >= 1) {
            return (Note)list.iterator().next();
        }
        return null;
    }
}
