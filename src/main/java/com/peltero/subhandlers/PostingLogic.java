package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.codeedit.CodeEditEngine;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;

/*
  * This is the class containing the logic that we do for posting a transaction.
  * It is essentially a wrapper for a CodeEditEngine.Applier. The applier knows about the
  * rules for posting.
  *
  */
class PostingLogic
{
    Session             session;
    CodeEditEngine.Applier   applier;

    /**
     * The applier is created once here and shared by every determineStatus call on this object, so
     * all postings use the rules built for this span.
     */
    PostingLogic (Session session, ChargeTransactionList span)
    throws PelteRoException
    {
        this.session = session;
        applier = CodeEditEngine.getDefaultInstance().createApplier(session,span);
    }

    void determineStatus (ChargeTransaction chargeTransaction)
    throws PelteRoException
    {
        // The transaction posts itself through the shared applier.
        chargeTransaction.postTransaction(session, applier);
    }
}
