package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.TokenList;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PToken;

public class PTokenClient extends PClientPersonal {
        
    /*
     *  (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
     */
    public PKPersistentObject generatePersistentObject() {
        // The three factories must stay paired: Token sync objects, TokenList lists and PToken
        // records.
        return new PToken();
    }

    /*
     *  (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKList()
     */
    public PKList generatePKList() {
        return new TokenList();
    }

    /*
     *  (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
     */
    public PKSyncObject generatePKSyncObject() {
        return new Token();
    }
    
    /**
     * Use this method to get list of tokens sent to a particular user(in "RECEIVERID").
     * @param trans
     * @param receiverId sync id of user to whom tokens are sent.
     * @param status token status to match
     * @throws PelteRoCriticalException
     */
    public TokenList getTokenList(Transaction trans, long receiverId, int status)throws PelteRoCriticalException{
        // Matches only tokens whose receiver and status both equal the given values.
        PToken pt = new PToken();
        try{
            pt.setValue("RECEIVERID",receiverId);
            pt.setValue("STATUS",status);
        }catch(PKRepositoryException pkre){
            // Repository errors from setValue are rethrown as critical with the original as cause.
            throw new PelteRoCriticalException("PTokenClient.getTokenList : ", pkre);
        }
        
        return(TokenList)getListByMatch(trans, pt);
    }
    /**
     * To get tokens sent by a user to another user for a particular patient.
     * @param trans
     * @param senderId
     * @param receiverId
     * @param acctId
     * @throws PelteRoCriticalException
     */
    public TokenList getTokenListBySenderReceiverAccount(Transaction trans, long senderId, long receiverId, long acctId)throws PelteRoCriticalException{
        PToken pt = new PToken();
        try{
            // Receiver, sender and account are all set, so a token is returned only when every one
            // of them matches.
            pt.setValue("RECEIVERID",receiverId);
            pt.setValue("SENDERID",senderId);
            pt.setValue("ACCOUNTID",acctId);
        }catch(PKRepositoryException pkre){
            // Repository errors from setValue are rethrown as critical with the original as cause.
            throw new PelteRoCriticalException("PTokenClient.getTokenList : ", pkre);
        }
        
        return(TokenList)getListByMatch(trans, pt);
    }
    
    
    /*
     *  (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#persistChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {

    }

    /*
     *  (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#populateChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {

    }

    /*
     *  (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#removeChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {

    }

}
