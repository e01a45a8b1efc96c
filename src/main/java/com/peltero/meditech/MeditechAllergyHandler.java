/*
 * Builds request payloads and instance identifiers for allergy data. At construction it decides
 * whether requests are keyed by patients or by accounts. With a client/server transport, list
 * elements are Patients contributing their patient numbers; otherwise they are Accounts
 * contributing their mnemonics. Detail and id queries share one query definition but use different
 * transaction names.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.SetInstanceObject;

import java.util.Iterator;

/**
 * Handler for Allergy information.
 *  
 */
public class MeditechAllergyHandler extends MeditechClinicalDataHandler
{
    // 1: iterate over patients (client/server transport), 2: iterate over accounts
    private int iteratorType;
    
    /**
     * Constructor.
     */
    public MeditechAllergyHandler() throws PelteRoException
    {
        super("Allergy", 16, AllergyList.class, ((MeditechTransport) BERepository.getInstance().getTransport() instanceof ClientServerTransport) ? IteratorType.PATIENTS : IteratorType.ACCOUNTS);
        
        // The same transport test is repeated so getPayloadValue can tell which element type the
        // list holds.
        iteratorType    = ((MeditechTransport) BERepository.getInstance().getTransport() instanceof ClientServerTransport) ? IteratorType.PATIENTS : IteratorType.ACCOUNTS;
    }

    String getDetailQueryDefinitionName()
    {
        return "MeditechAllergy.xml";
    }
    
    String getIdQueryDefinitionName()
    {
        return "MeditechAllergy.xml";
    }
    
    String getDetailTransactionName()
    {
        return TransactionMap.TRANSACTION_ALLERGY;
    }

    String getIdTransactionName()
    {
        return TransactionMap.TRANSACTION_ALLERGY_KEY;
    }

    /**
     * Each element contributes "|" followed by its number or mnemonic, so two patients P1 and P2
     * give "|P1|P2". An empty list gives an empty string. Elements must match the chosen iterator
     * type, or the cast fails.
     */
    String getPayloadValue(BackendSession bsess, BackendArgs bargs, PKList list)
            throws PelteRoException
    {
        StringBuffer ret = new StringBuffer();
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            if ( iteratorType == IteratorType.PATIENTS )
            {
                Patient pat = (Patient) iter.next();
                ret.append( "|" + MeditechUtils.getPatientNumber(bsess.getLog(), pat) );
            }
            else
            {
                Account acct = (Account) iter.next();
                ret.append( "|" + MeditechUtils.getAccountMnemonic(bsess.getLog(), acct) );            
            }
        }
        return ret.toString();
    }
    
    /**
     * The instance is identified by its backend mnemonic; the object must be a SetInstanceObject.
     */
    String getClinicalDataInstanceIdentifier(Object o)
    {
        SetInstanceObject inst = (SetInstanceObject) o;
        return inst.getBackendMnemonic();
    }
}
