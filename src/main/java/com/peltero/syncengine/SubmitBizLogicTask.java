/*
 * Writes changed business-logic objects from a set of PKLists to the store through the task's
 * transaction. As a blackboard task, process wraps the single incoming PKList in a PKLists and
 * hands it on. submitBizLogicChanges looks up each known list type by class and calls its
 * persistence client. The order is patient, component, stock phrase, alert and attention, then
 * note, task result, order and med order. Types missing from the lists are skipped, and the same
 * PKLists is returned as the result.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.persistencemodel.PAttentionClient;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.persistencemodel.PMedOrderClient;
import com.peltero.persistencemodel.PNoteClient;
import com.peltero.persistencemodel.POrderClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.persistencemodel.PResultClient;
import com.peltero.persistencemodel.PStockPhraseClient;
import com.peltero.repository.Transaction;

public class SubmitBizLogicTask extends UpdateTask
{
    /**
     * Filled lazily on first use by classForName and then reused by every later submit, so the
     * lookup by name runs once per class in the normal case.
     */
    static Class patientClass;          // Cached class object
    static Class componentClass;
    static Class stockPhraseClass;
    static Class alertClass;
    static Class attentionClass;
    static Class noteClass;
    static Class taskResultClass;
    static Class orderClass;
    static Class medOrderClass;

    public SubmitBizLogicTask(Transaction trans, Session session)
        throws PelteRoException
    {
        super(trans, session);
    }

    public SubmitBizLogicTask(BlackBoard b)
        throws PelteRoException
    {
        super(b);
    }

    public Task.Result process(Task.Input toProcess, Link link, SemanticStack ss)
        throws PelteRoException
    {
        // The input object must be a PKList. Any other type fails the cast with a
        // ClassCastException.
        PKList list = (PKList)toProcess.getObject();
        PKLists lists = new PKLists();
        lists.insertList(list);
        return submitBizLogicChanges(lists, ss);
    }

    Task.PKListsResult submitBizLogicChanges(PKLists pkLists, SemanticStack ss)
        throws PelteRoException
    {
        // If the cache field is null, the class is loaded and stored in the same expression.
        // Otherwise the cached value is used. The same pattern repeats for each type below.
        PatientList patList = (PatientList)pkLists.getList(
            (patientClass != null) ? patientClass :
            (patientClass=classForName("com.peltero.datamodel.Patient")));

        SemanticStack ssPointer;

        // A missing list means no patients were supplied, so nothing is persisted and no timing
        // entry is started.
        if (patList != null)
        {
            ssPointer = ss.start("Submitting Patient BizLogic Changes");
            PPatientClient pc = new PPatientClient();
            pc.persistChanged(trans, patList);
            ssPointer.end();
        }

        ComponentList compList = (ComponentList)pkLists.getList(
            (componentClass != null) ? componentClass :
            (componentClass=classForName("com.peltero.datamodel.Component")));

        if (compList != null)
        {
            ssPointer = ss.start("Submitting Component BizLogic Changes");
            PComponentClient pc = new PComponentClient();
            pc.persistChanged(trans, compList);
            ssPointer.end();
        }

        StockPhraseList phraseList = (StockPhraseList)pkLists.getList(
            (stockPhraseClass != null) ? stockPhraseClass :
            (stockPhraseClass=classForName("com.peltero.datamodel.StockPhrase")));

        if (phraseList != null)
        {
            ssPointer = ss.start("Submitting StockPhrase BizLogic Changes");
            PStockPhraseClient stockClient = new PStockPhraseClient();
            stockClient.persistChanged(trans, phraseList);
            ssPointer.end();
        }

        AlertList alertList = (AlertList)pkLists.getList(
            (alertClass != null) ? alertClass :
            (alertClass=classForName("com.peltero.datamodel.Alert")));

        if (alertList != null)
        {
            ssPointer = ss.start("Submitting Alert BizLogic Changes");
            PAlertClient alertClient = new PAlertClient();
            alertClient.persistChanged(trans, alertList);
            ssPointer.end();
        }

        AttentionList attentionList = (AttentionList)pkLists.getList(
            (attentionClass != null) ? attentionClass :
            (attentionClass=classForName("com.peltero.datamodel.Attention")));

        if (attentionList != null)
        {
            ssPointer = ss.start("Submitting Attention BizLogic Changes");
            PAttentionClient attentionClient = new PAttentionClient();
            attentionClient.persistChanged(trans, attentionList);
            ssPointer.end();
        }

        // The remaining four types share the generic save helper instead of being written out in
        // full like the five above.
        save(ss, trans, pkLists, (noteClass != null) ? noteClass :
            (noteClass = classForName("com.peltero.datamodel.Note")),
            new PNoteClient());
        save(ss, trans, pkLists, (taskResultClass != null) ? taskResultClass :
            (taskResultClass = classForName("com.peltero.blackboard.Task$Result")),
            new PResultClient());
        save(ss, trans, pkLists, (orderClass != null) ? orderClass :
            (orderClass = classForName("com.peltero.datamodel.Order")),
            new POrderClient());
        save(ss, trans, pkLists, (medOrderClass != null) ? medOrderClass :
            (medOrderClass = classForName("com.peltero.datamodel.MedOrder")),
            new PMedOrderClient());
        
        // The result wraps the same PKLists object that came in, not a copy.
        return new Task.PKListsResult(pkLists);
    }
    
    private void save(SemanticStack ss, Transaction trans, PKLists pkLists,
        Class clazz, PClient client) throws PelteRoException
    {
        // Lists are keyed by their element class, so a class with no list in pkLists is silently
        // skipped.
        PKList list = pkLists.getList(clazz);
        if (list != null)
        {
            // The label shows the class's toString, for example "class
            // com.peltero.datamodel.Note".
            SemanticStack ssPointer = ss.start("Submitting BizLogic Changes: " + clazz);
            client.persistChanged(trans, list);
            ssPointer.end();
        }
    }

    /**
     * A missing class becomes an unchecked Error instead of a PelteRoException.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The ClassNotFoundException is not chained as the cause; only its message is kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
