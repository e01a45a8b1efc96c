package com.peltero.subhandlers;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.NoteList;
import com.peltero.persistencemodel.PClinicalEventClient;
import com.peltero.persistencemodel.PNoteClient;
import com.peltero.repository.Transaction;

/**
 * Handle note submissions, they're flagged.
 */
public class NoteHandler extends ClinicalEventHandler
{
    protected PClinicalEventClient newClinicalEventClient() { return new PNoteClient(); }

    /**
     * processBatch submits the viewed status to the backend when the backend
     * provides it, otherwise processes the batch as usual.
     * @param trans is the transaction.
     * @throws InterruptedException
     * @throws PelteRoException
     */
    public void processBatch(Transaction trans) throws InterruptedException, PelteRoException
    {
        // When the backend supplies the viewed status, the whole batch goes to the backend and
        // super.processBatch is skipped. Each batch gets a fresh NoteList.
        if (BERepository.getInstance().useViewedStatusFromBackend())
             submitViewedToBackend(trans, new NoteList(), "ClinicalNotes");
        else super.processBatch(trans);
    }   
}
