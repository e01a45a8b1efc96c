/*
 * Fetches notes for each account, using MeditechNote.xml for both the id and detail queries and
 * separate key and detail transactions. The payload asks for notes from the last 30 days. Each
 * note is identified by its backend mnemonic.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.SetInstance;
import com.peltero.utils.PKTimestamp;
import java.util.Calendar;

public class MeditechNoteHandler extends MeditechClinicalDataHandler
{
    static Class noteListClass = null;
    
    public MeditechNoteHandler() throws PelteRoException
    {
        // The list class is resolved once and cached in the static field. IteratorType.ACCOUNTS
        // makes the parent issue the query per account.
        super("Note", 14, (noteListClass == null ? (noteListClass = classForName("com.peltero.datamodel.NoteList")) : noteListClass), IteratorType.ACCOUNTS);
    }
    
    String getDetailQueryDefinitionName()
    {
        return "MeditechNote.xml";
    }

    String getIdQueryDefinitionName()
    {
        return "MeditechNote.xml";
    }
    
    String getDetailTransactionName()
    {
        return TransactionMap.TRANSACTION_NOTE;
    }
    
    String getIdTransactionName()
    {
        return TransactionMap.TRANSACTION_NOTE_KEY;
    }
    
    String getPayloadValue(BackendSession bsess, BackendArgs bargs, PKList list)
    throws PelteRoException
    {
    	// look back 30 days
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        // The cutoff is the end of today moved back 30 calendar days, so it falls at the end of
        // the day 30 days ago.
        past.add(Calendar.DATE, -30);
        return createDaysBackArgString(past, list, bsess);
    }
    
    String getClinicalDataInstanceIdentifier(Object o)
    {
    	// The object must be a SetInstance. Any other type fails with ClassCastException.
    	SetInstance inst = (SetInstance) o;
    	return inst.getBackendMnemonic();
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the call can sit inside the super()
     * argument.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
