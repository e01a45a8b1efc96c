package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

/**
 * The implementation for this interface will be used to get back Note 
 * information from the system.
 */
public interface NoteAccess {
    
    /**
     * List form of findNoteListForPatient. Both take the same populate flag and SemanticStack
     * options.
     */
    public NoteList findNoteListForPatients(PatientList patient_list,
            boolean populate, SemanticStack options) 
        throws PelteRoException;
    
    public NoteList findNoteListForPatient(Patient patient,
            boolean populate, SemanticStack options) 
        throws PelteRoException;
    
    /**
     * Takes a Note as the key and returns a Note. options is a SemanticStack, as in the list
     * finders.
     */
    public Note findNote(Note note, SemanticStack options)
        throws PelteRoException;
}
