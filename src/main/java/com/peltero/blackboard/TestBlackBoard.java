/*
 * Builds processing chains for each kind of key list and supplies nine task types whose work is
 * simulated. createChain picks a chain builder from the section class it is given. Each builder
 * starts from a copy of the inherited generic chain and then adds precondition links or removes
 * links, keyed by task and list classes. At run time every task passes its input PKList through
 * makeLists, which wraps the list unchanged and sleeps for a per-task, per-list number of seconds
 * taken from getDurationMidday. The Class objects used in all these comparisons live in static
 * fields that are filled lazily through loadClass.
 */
package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repositoryobjects.PLog;

import java.util.HashMap;

/**
 * Dispatches chain construction by section class. All nested task classes are static and reach the
 * blackboard only through the parentBlackBoard reference they get from Task.
 */
public class TestBlackBoard extends BlackBoard {
    /**
     * Constructor for TestBlackBoard.
     * @param control
     */
    public TestBlackBoard(SyncSession control) {
        super(control);
    }
    /**
     * @see com.peltero.blackboard.BlackBoard#createSequencingChain()
     */
    protected Chain createSequencingChain() throws PelteRoException {
        return null;
    }
    /**
     * @see com.peltero.blackboard.BlackBoard#createChain(Class)
     */
    protected Chain createChain(Class sectionClass)
        throws PelteRoException {
            // Matches by reference equality on Class objects, so only the exact listed classes
            // match; a subclass goes to the final else. Because of short-circuit evaluation, the
            // cache fields after the first match are not loaded by this call. Other methods check
            // each field for null before use, so none depends on this one having run.
            if (sectionClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)
                || sectionClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                // Root chains for PatientList and AccountList are the generic copy with no link
                // changes.
                return createRootChain(sectionClass);
            } else if (
                sectionClass == (patientCategoryListClass == null ?
                    (patientCategoryListClass = loadClass("com.peltero.datamodel.PatientCategoryList")) : patientCategoryListClass)
                    || sectionClass == (placeHolderPatientListClass == null ?
                        (placeHolderPatientListClass = loadClass("com.peltero.datamodel.PlaceHolderPatientList")) : placeHolderPatientListClass)
                    || sectionClass == (alertListClass == null ?
                        (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)
                    || sectionClass == (attentionListClass == null ?
                        (attentionListClass = loadClass("com.peltero.datamodel.AttentionList")) : attentionListClass)
                    || sectionClass == (snapshotListClass == null ?
                        (snapshotListClass = loadClass("com.peltero.datamodel.SnapshotList")) : snapshotListClass)
                    || sectionClass == (componentListClass == null ?
                        (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)
                    || sectionClass == (problemListClass == null ?
                        (problemListClass = loadClass("com.peltero.datamodel.ProblemList")) : problemListClass)) {
                // The seven patient-related list classes share one chain shape. For example,
                // AlertList arrives here after failing the PatientList and AccountList tests.
                return createPatientChain(sectionClass);
            } else if (sectionClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                // PanelList gets the patient chain plus extra ComponentList preconditions added by
                // createLabsChain.
                return createLabsChain(sectionClass);
            } else {
                // Any class not named above, including classes that are never listed here, gets
                // the reference-data chain, which lacks both submit stages.
                return createReferenceDataChain(sectionClass);
            }
        }

    /**
     * Lazily filled Class caches, null until the first lookup through loadClass. Being static,
     * they are shared by every instance and by the static duration tables.
     */
    static Class patientListClass;
    static Class accountListClass;
    static Class patientCategoryListClass;
    static Class placeHolderPatientListClass;
    static Class alertListClass;
    static Class attentionListClass;
    static Class snapshotListClass;
    static Class componentListClass;
    static Class problemListClass;
    static Class panelListClass;
    /**
     * Every chain builder in this class starts here. It calls copy on the inherited genericChain,
     * passing the section class, and the builders then edit the returned chain.
     */
    protected Chain createGenericChain(Class sectionClass)
        throws PelteRoException {
        return genericChain.copy(sectionClass);
    }
    protected Chain createRootChain(Class sectionClass)
        throws PelteRoException {
            return createGenericChain(sectionClass);
        }

    /**
     * Task Class caches are loaded by binary name with '$', for example
     * "com.peltero.blackboard.TestBlackBoard$getIDsTask", because the tasks are nested classes.
     */
    static Class submitTaskClass;
    static Class preSubmitTaskClass;
    static Class getIDsTaskClass;
    static Class getDataTaskClass;
    static Class convertToBEListsTaskClass;
    static Class assembleTaskClass;
    static Class bizLogicTaskClass;
    static Class convertToHHTaskClass;
    static Class sendToHHTaskClass;
    /**
     * Produces the generic chain with these edits: a preSubmit precondition on submit, then
     * removal of the preSubmit link, submit preconditions for PatientList and AccountList, and a
     * getIDs precondition for PatientList. createLabsChain builds on this result.
     */
    protected Chain createPatientChain(Class sectionClass)
        throws PelteRoException {
        Link cLink = null;
        Chain cChain = createGenericChain(sectionClass);

        // The precondition naming preSubmitTask is attached to the submit link before the
        // preSubmit link is removed on the next statement. Reversing the two would change which
        // links exist when the precondition is added.
        cLink = cChain.getLink(submitTaskClass == null ? 
            (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass);
        cLink.addPreconditionLink(preSubmitTaskClass == null ? 
            (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass, 
        patientListClass == null ? 
            (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
        // After this removal the chain has no preSubmit link, but the submit link still holds the
        // precondition added just above.
        cChain.removeLink(preSubmitTaskClass == null ? 
            (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass);

        // The submit link is fetched again before each edit rather than reused. Each call adds one
        // precondition on submitTask, first for PatientList and then for AccountList.
        cLink = cChain.getLink(submitTaskClass == null ? 
            (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass);
        cLink.addPreconditionLink(submitTaskClass == null ? 
            (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass, 
        patientListClass == null ? 
            (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
        cLink = cChain.getLink(submitTaskClass == null ? 
            (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass);
        cLink.addPreconditionLink(submitTaskClass == null ? 
            (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass, 
        accountListClass == null ? 
            (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass);
        // The getIDs link gets a precondition on getIDsTask itself for PatientList.
        // createLabsChain adds a ComponentList counterpart to this.
        cLink = cChain.getLink(getIDsTaskClass == null ? 
            (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass);
        cLink.addPreconditionLink(getIDsTaskClass == null ? 
            (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass, 
        patientListClass == null ? 
            (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
        return cChain;
    }
    /**
     * Builds on createPatientChain, so a labs chain carries every patient-chain edit, including
     * the removed preSubmit link, and then adds ComponentList preconditions.
     */
    protected Chain createLabsChain(Class sectionClass)
        throws PelteRoException {
        Link cLink = null;
        // Starting from the patient chain rather than the generic one is what makes PanelList
        // chains a superset of patient chains.
        Chain cChain = createPatientChain(sectionClass);
        // Adds a ComponentList precondition on getIDsTask next to the PatientList one that
        // createPatientChain already added.
        cLink = cChain.getLink(getIDsTaskClass == null ? 
            (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass);
        cLink.addPreconditionLink(getIDsTaskClass == null ? 
            (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass, componentListClass == null ? 
            (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass);
        // getData gets a ComponentList precondition too. In the midday table, getData on
        // ComponentList takes 10 seconds, the longest getData entry.
        cLink = cChain.getLink(getDataTaskClass == null ? 
            (getDataTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getDataTask")) : getDataTaskClass);
        cLink.addPreconditionLink(getDataTaskClass == null ? 
            (getDataTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getDataTask")) : getDataTaskClass, componentListClass == null ? 
            (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass);
        return cChain;
    }

    /**
     * Drops both submit stages from the generic copy, so reference data goes through neither
     * preSubmitTask nor submitTask.
     */
    protected Chain createReferenceDataChain(Class sectionClass)
        throws PelteRoException {
        Chain cChain = createGenericChain(sectionClass);
        // preSubmitTask is removed before submitTask; both removals act only on this chain's own
        // links.
        cChain.removeLink(preSubmitTaskClass == null ? 
            (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass);
        cChain.removeLink(submitTaskClass == null ? 
            (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass);
        return cChain;
    }
    /**
     * @see com.peltero.blackboard.BlackBoard#convertToSubmit(Chain)
     */
    protected void convertToSubmit(Chain cChain)
        throws PelteRoException {
        }
    /**
     * @see com.peltero.blackboard.BlackBoard#convertToUpdate(Chain)
     */
    protected void convertToUpdate(Chain cChain)
        throws PelteRoException {
        }
    /**
     *  @see com.peltero.blackboard.BlackBoard#convertToSyncLists(Chain)
     */
    protected void convertToSyncLists(Chain cChain)
        throws PelteRoException {
        }



    /**
     * Shared body of every task's process method. It wraps the incoming list in a new PKLists,
     * sleeps for the midday duration and records start and done entries around the sleep. Callers
     * must pass a TestBlackBoard; the cast in updateEntry's argument throws ClassCastException for
     * any other BlackBoard.
     */
    private static PKLists makeLists(PKList keyList, Class taskClass, BlackBoard blackboard)
        throws PelteRoException {
        // The collection is named after the task's binary class name, for example
        // "com.peltero.blackboard.TestBlackBoard$submitTask". The input list is inserted as is, so
        // the output holds exactly the one list it was given.
        PKLists returnedLists = new PKLists(taskClass.getName());
        returnedLists.insertList(keyList);
        int sleeping = 0;
        PLog logEntry = new PLog();
        // The lookup uses the list's runtime class and exact Class identity. For example, an
        // AccountList processed by submitTask gives 15, so the sleep below lasts 15000 ms. An
        // AttentionList processed by submitTask falls to that branch's else and gives 0, so there
        // is no wait.
        sleeping = getDurationMidday(keyList.getClass(), taskClass);
        try {
            // The same PLog object is passed for both the start entry and the done entry. A
            // PelteRoException from updateEntry is not caught here and ends makeLists before any
            // sleep.
            updateEntry(
                (TestBlackBoard) blackboard,
                "PKList: "
                    + keyList.getClass()
                    + " Task:"
                    + taskClass.getName()
                    + " started.",
                logEntry);
            // Durations are whole seconds, converted to milliseconds. The largest midday value is
            // 15, so the product stays far inside int range.
            Thread.sleep(sleeping * 1000);
            updateEntry(
                (TestBlackBoard) blackboard,
                "PKList: "
                    + keyList.getClass()
                    + " Task:"
                    + taskClass.getName()
                    + " done.",
                    logEntry);
        } catch (InterruptedException e) {
            // On interruption, the thread name is printed and the interrupt flag is set again, so
            // code further up the call stack can still see the interruption. The catch swallows
            // only InterruptedException.
            System.out.println(Thread.currentThread().getName());
            Thread.currentThread().interrupt();
        }
        // Returned whether or not the sleep finished, so an interrupted task still yields its
        // single-list result.
        return returnedLists;
    }



    /**
     * Alternative duration table with the same signature and shape as getDurationMidday. Its
     * values differ: getIDs takes 3 seconds for PatientList and 4 for ComponentList, and assemble
     * takes 7 for ComponentList. makeLists reads only the midday table.
     */
    private static int getDurationNull(
        Class listClass,
        Class taskClass) {
        if (taskClass == (preSubmitTaskClass == null ?
                (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass)) {
            return 1;
        } else if (taskClass == (submitTaskClass == null ?
                (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass)) {
            return 0;
        } else if (taskClass == (convertToBEListsTaskClass == null ?
                (convertToBEListsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToBEListsTask")) : convertToBEListsTaskClass)) {
            return 1;
        } else if (taskClass == (getIDsTaskClass == null ?
                (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass)) {
            if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 3;
            } else if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 4;
            } else
                return 1;
        } else if (taskClass == (getDataTaskClass == null ?
                (getDataTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getDataTask")) : getDataTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 10;
            } else
                return 1;
        } else if (taskClass == (assembleTaskClass == null ?
                (assembleTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$assembleTask")) : assembleTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 7;
            } else
                return 1;
        } else if (taskClass == (bizLogicTaskClass == null ?
                (bizLogicTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$bizLogicTask")) : bizLogicTaskClass)) {
            return 0;
        } else if (taskClass == (convertToHHTaskClass == null ?
                (convertToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToHHTask")) : convertToHHTaskClass)) {
            return 2;
        } else if (taskClass == (sendToHHTaskClass == null ?
                (sendToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$sendToHHTask")) : sendToHHTaskClass)) {
            return 0;
        } else {
            // An unmatched task class raises an unchecked IllegalArgumentException, not
            // PelteRoException. The message names both classes, so listClass must be non-null for
            // the message to build.
            throw new IllegalArgumentException(
                "Can't find duration for: "
                    + taskClass.getName()
                    + ", "
                    + listClass.getName());
        }
    }

    /**
     * Returns the seconds makeLists sleeps for a given list class and task class. The task class
     * is tested first and the list class second, and most branches end in a default of 1 or 0. All
     * nine nested task classes have a branch, so only a foreign or subclassed task reaches the
     * exception.
     */
    private static int getDurationMidday(
        Class listClass,
        Class taskClass) {
        if (taskClass == (preSubmitTaskClass == null ?
                (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass)) {
            return 1;
        } else if (taskClass == (submitTaskClass == null ?
                (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass)) {
            // For submitTask, AccountList is the slow case at 15 seconds. ComponentList,
            // PatientList and AlertList take 1 second, and any other list takes 0.
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 1;
            } else if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 1;
            } else if (listClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                return 15;
            } else if (listClass == (alertListClass == null ?
                    (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
                return 1;
            } else
                return 0;
        } else if (taskClass == (convertToBEListsTaskClass == null ?
                (convertToBEListsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToBEListsTask")) : convertToBEListsTaskClass)) {
            return 1;
        } else if (taskClass == (getIDsTaskClass == null ?
                (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass)) {
            return 1;
        } else if (taskClass == (getDataTaskClass == null ?
                (getDataTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getDataTask")) : getDataTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 10;
            } else
                return 1;
        } else if (taskClass == (assembleTaskClass == null ?
                (assembleTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$assembleTask")) : assembleTaskClass)) {
            // For assembleTask, ComponentList takes 5 seconds and PanelList 4. Every other list
            // takes 1.
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 5;
            } else if (listClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                return 4;
            } else
                return 1;
        } else if (taskClass == (bizLogicTaskClass == null ?
                (bizLogicTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$bizLogicTask")) : bizLogicTaskClass)) {
            return 1;
        } else if (taskClass == (convertToHHTaskClass == null ?
                (convertToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToHHTask")) : convertToHHTaskClass)) {
            return 2;
        } else if (taskClass == (sendToHHTaskClass == null ?
                (sendToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$sendToHHTask")) : sendToHHTaskClass)) {
            // For sendToHHTask, ComponentList and PanelList take 10 seconds, AccountList,
            // AlertList and PatientList take 2, and other lists take 0.
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 10;
            } else if (listClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                return 10;
            } else if (listClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                return 2;
            } else if (listClass == (alertListClass == null ?
                    (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
                return 2;
            } else if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 2;
            } else
                return 0;
        } else {
            throw new IllegalArgumentException(
                "Can't find duration for: "
                    + taskClass.getName()
                    + ", "
                    + listClass.getName());
        }
    }

    /**
     * Daily variant of the duration table, with longer sends. sendToHH takes 20 seconds for
     * ComponentList and PanelList, getData takes 12 for ComponentList, and submit takes 8 for
     * AccountList.
     */
    private static int getDurationDaily(
        Class listClass,
        Class taskClass) {
        if (taskClass == (preSubmitTaskClass == null ?
                (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass)) {
            return 1;
        } else if (taskClass == (submitTaskClass == null ?
                (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 1;
            } else if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 1;
            } else if (listClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                return 8;
            } else if (listClass == (alertListClass == null ?
                    (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
                return 1;
            } else
                return 0;
        } else if (taskClass == (convertToBEListsTaskClass == null ?
                (convertToBEListsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToBEListsTask")) : convertToBEListsTaskClass)) {
            return 1;
        } else if (taskClass == (getIDsTaskClass == null ?
                (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass)) {
            if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 3;
            } else
                return 1;
        } else if (taskClass == (getDataTaskClass == null ?
                (getDataTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getDataTask")) : getDataTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 12;
            } else
                return 1;
        } else if (taskClass == (assembleTaskClass == null ?
                (assembleTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$assembleTask")) : assembleTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 5;
            } else if (listClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                return 5;
            } else
                return 1;
        } else if (taskClass == (bizLogicTaskClass == null ?
                (bizLogicTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$bizLogicTask")) : bizLogicTaskClass)) {
            return 0;
        } else if (taskClass == (convertToHHTaskClass == null ?
                (convertToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToHHTask")) : convertToHHTaskClass)) {
            return 2;
        } else if (taskClass == (sendToHHTaskClass == null ?
                (sendToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$sendToHHTask")) : sendToHHTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 20;
            } else if (listClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                return 20;
            } else if (listClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                return 2;
            } else if (listClass == (alertListClass == null ?
                    (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
                return 2;
            } else if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 2;
            } else
                return 0;
        } else {
            throw new IllegalArgumentException(
                "Can't find duration for: "
                    + taskClass.getName()
                    + ", "
                    + listClass.getName());
        }
    }

    /**
     * Variant with the largest values. Submit takes 125 seconds for AccountList, getData takes 60
     * for ComponentList, and sendToHH takes 100 for PanelList and 90 for ComponentList. Used in
     * makeLists, 125 would give a 125000 ms sleep, still well inside int range.
     */
    private static int getDurationNewService(
        Class listClass,
        Class taskClass) {
        if (taskClass == (preSubmitTaskClass == null ?
                (preSubmitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$preSubmitTask")) : preSubmitTaskClass)) {
            return 1;
        } else if (taskClass == (submitTaskClass == null ?
                (submitTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$submitTask")) : submitTaskClass)) {
            if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 10;
            } else if (listClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                return 125;
            } else if (listClass == (alertListClass == null ?
                    (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
                return 10;
            } else
                return 0;
        } else if (taskClass == (convertToBEListsTaskClass == null ?
                (convertToBEListsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToBEListsTask")) : convertToBEListsTaskClass)) {
            return 1;
        } else if (taskClass == (getIDsTaskClass == null ?
                (getIDsTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getIDsTask")) : getIDsTaskClass)) {
            if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 3;
            } else
                return 1;
        } else if (taskClass == (getDataTaskClass == null ?
                (getDataTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$getDataTask")) : getDataTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 60;
            } else if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 2;
            } else
                return 1;
        } else if (taskClass == (assembleTaskClass == null ?
                (assembleTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$assembleTask")) : assembleTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 5;
            } else if (listClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                return 32;
            } else
                return 1;
        } else if (taskClass == (bizLogicTaskClass == null ?
                (bizLogicTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$bizLogicTask")) : bizLogicTaskClass)) {
            return 0;
        } else if (taskClass == (convertToHHTaskClass == null ?
                (convertToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$convertToHHTask")) : convertToHHTaskClass)) {
            return 2;
        } else if (taskClass == (sendToHHTaskClass == null ?
                (sendToHHTaskClass = loadClass("com.peltero.blackboard.TestBlackBoard$sendToHHTask")) : sendToHHTaskClass)) {
            if (listClass == (componentListClass == null ?
                    (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass)) {
                return 90;
            } else if (listClass == (panelListClass == null ?
                    (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass)) {
                return 100;
            } else if (listClass == (accountListClass == null ?
                    (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass)) {
                return 10;
            } else if (listClass == (alertListClass == null ?
                    (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
                return 10;
            } else if (listClass == (patientListClass == null ?
                    (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
                return 10;
            } else
                return 0;
        } else {
            throw new IllegalArgumentException(
                "Can't find duration for: "
                    + taskClass.getName()
                    + ", "
                    + listClass.getName());
        }
    }

    /**
     * Called twice by makeLists, before and after the sleep. Its declared PelteRoException
     * propagates out of makeLists and process.
     */
    private static void updateEntry(TestBlackBoard blackboard,
        String entryString,
        PLog logEntry)
        throws PelteRoException {
    }

    /**
     * Each nested task has the same process body: cast the input to PKList, run makeLists with its
     * own class, and wrap the result in PKListsResult. Only the duration differs. In the midday
     * table getIDsTask takes 1 second for any list.
     */
    public static class getIDsTask extends Task {
        /**
         * Constructor for getIDsTask.
         * @param parentBlackBoard
         */
        public getIDsTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link, SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                // The input object must be a PKList or the cast throws ClassCastException. Its
                // runtime class also picks the duration.
                PKList keyList = (PKList) input.getObject();
                // this.getClass() is the runtime class, so a subclass of this task would match no
                // branch in getDurationMidday and would throw IllegalArgumentException.
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }
    /**
     * getDataTask takes 10 seconds for ComponentList and 1 for other lists in the midday table.
     */
    public static class getDataTask extends Task {
        /**
         * Constructor for getDataTask.
         * @param parentBlackBoard
         */
        public getDataTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link, SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }
    /**
     * assembleTask takes 5 seconds for ComponentList, 4 for PanelList and 1 otherwise.
     */
    public static class assembleTask extends Task {
        /**
         * Constructor for assembleTask.
         * @param parentBlackBoard
         */
        public assembleTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link, SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }
    /**
     * bizLogicTask takes 1 second for any list in the midday table.
     */
    public static class bizLogicTask extends Task {
        /**
         * Constructor for bizLogicTask.
         * @param parentBlackBoard
         */
        public bizLogicTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link, SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }
    /**
     * convertToHHTask takes 2 seconds for any list in the midday table.
     */
    public static class convertToHHTask extends Task {
        /**
         * Constructor for convertToHHTask.
         * @param parentBlackBoard
         */
        public convertToHHTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link,
         * SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }
    /**
     * sendToHHTask is the slowest stage for ComponentList and PanelList, at 10 seconds each, and
     * the only task here that overrides isSerialized.
     */
    public static class sendToHHTask extends Task {
        /**
         * Constructor for sendToHHTask.
         */
        public sendToHHTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link, SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {

                // Same cast and makeLists path as the other tasks, with the local named pklist
                // instead of keyList.
                PKList pklist = (PKList) input.getObject();
                PKLists returnedLists = makeLists(pklist, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /**
         * @see com.peltero.blackboard.Task#isSerialized()
         */
        public boolean isSerialized() {
            // No other nested task in this class overrides isSerialized; they keep what Task
            // returns.
            return true;
        }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError. That keeps the lazy
     * lookups usable inside expressions and in methods that declare no checked exceptions. Because
     * it is an Error, a misspelled name passes through callers that only catch
     * PelteRoException. Nested classes must be given in binary form with '$', as
     * Class.forName expects, for example "TestBlackBoard$submitTask". Writing '.' there fails.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * convertToBEListsTask takes 1 second for any list in the midday table.
     */
    public static class convertToBEListsTask extends Task {
        /**
         * Constructor for convertToBEListsTask.
         * @param parentBlackBoard
         */
        public convertToBEListsTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link,
         * SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                // The list passes through unchanged; only the PKLists name and the wait depend on
                // this task.
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }

    }
    /**
     * submitTask timing depends on the list: 15 seconds for AccountList, 1 for ComponentList,
     * PatientList and AlertList, and 0 otherwise. Reference-data chains remove this stage.
     */
    public static class submitTask extends Task {
        /**
         * Constructor for submitTask.
         * @param parentBlackBoard
         */
        public submitTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link,
         * SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                // For a list with a 0-second duration, this returns without waiting but still
                // wraps the list.
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }
    }
    /**
     * preSubmitTask takes 1 second for any list. Both patient and reference-data chains remove its
     * link, so in chains it appears only as the precondition createPatientChain attaches to the
     * submit link.
     */
    public static class preSubmitTask extends Task {

        /**
         * Constructor for preSubmitTask.
         * @param parentBlackBoard
         */
        public preSubmitTask(BlackBoard parentBlackBoard) {
            super(parentBlackBoard);
        }

        /**
         * @see com.peltero.blackboard.Task#process(Task.Input, Link,
         * SemanticStack)
         */
        public Task.Result process(
            Input input,
            Link link,
            SemanticStack semanticStack)
            throws PelteRoException {
                // Same pass-through as the other tasks; the result's PKLists name is this task's
                // binary name.
                PKList keyList = (PKList) input.getObject();
                PKLists returnedLists = makeLists(keyList, this.getClass(), parentBlackBoard);

                return new PKListsResult(returnedLists);
            }

        /*
         * @see com.peltero.blackboard.Task#purge(HashMap)
         */
        public void purge(HashMap retainLists)
            throws PelteRoException {
            }
    }

}
