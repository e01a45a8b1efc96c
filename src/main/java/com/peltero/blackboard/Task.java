package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.PKResponse;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.syncengine.BELists;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** A Task is a unit of computation.  */
public abstract class Task {
    /** backreference to the BlackBoard */
    protected BlackBoard parentBlackBoard;
    
    /** the downstream tasks that depend on this task */
    private HashMap dependents = new HashMap();
    
    
    /** the importance of the task, impacts the scheduling order. Larger
     *  numbers indicate more importance */
    private int importance = 1;
    
    /** whether or not the Task has exception handling for the results of its tasks */
    private boolean handlesExceptions = false;
    
    /** mutex available to subclasses for thread safe access to shared
     *  data such as the SyncSession's PKLists.
     */
    protected Object mutex = new Object();


    public Task(BlackBoard bb) {
        this.parentBlackBoard = bb;
    } // constructor
    

    /** Sets the importance of the Task. Larger numbers indicate more importance
     */
    public void setImportance(int importance) {
        this.importance = importance;
    } // setImportance


    /** Gets the importance of the Task. */
    public int getImportance() {
        return importance;
    } // getImportance
    

    /** Sets the flag that the Task handles task exceptions.  If true, the
     *  task code must explicitly handle any tasks that threw an error.
     *  This is a public routine for the use of extensions to the
     *  BlackBoard Framework.
     */
    public void setHandlesExceptions(boolean b) {
        handlesExceptions = b;
    } // setHandlesExceptions


    /** Gets the handles exceptions flag */
    public boolean getHandlesExceptions() {
        return handlesExceptions;
    } // getHandlesExceptions
    

    /** Add a dependent link onto this task.  This should only be called from
     *  within Chain.
     *  @param source The dependent link that is awaiting the output of
     *                this task.
     *  @param precond The link that this particular task Link awaits.
     */
    void addDependent(Link source, Link precond) {
        // Non-list-specific links are never recorded as dependents, so removeDependent skips them
        // the same way and never finds them missing.
        if (precond instanceof NonListSpecificLink) return;

        // The dependents map goes from a precondition's list type to a map of dependent source
        // link to precondition link. Adding the same source twice under one list type keeps only
        // the last precondition.
        HashMap list = (HashMap) dependents.get(precond.getListType());
        if (list == null && !(precond instanceof NonListSpecificLink)) {
            list = new HashMap();
            dependents.put(precond.getListType(), list);
        }
        list.put(source, precond);
    } // addDependent


    /** Remove a dependent link from this task.  This is used internally by
     *  unravel to advance the dependent tree.
     *  @param source The dependent link that is stopping its dependence on
     *                this task.
     *  @param precond The link that is no longer a dependent of this link.
     */
    void removeDependent(Link source, Link precond) 
        throws PelteRoException
    {
        if (precond instanceof NonListSpecificLink) return;

        //  Adds a blocked thread due to the sync on the blackboard
        Exception blockedException = new Exception();
        // The marker goes in before waiting for the blackboard lock and comes out once the lock is
        // held. So blockedExceptions holds one entry per caller still waiting. Each marker is a
        // new Exception, so it carries the waiting caller's stack trace.
        blockedExceptions.add(blockedException);
        synchronized(parentBlackBoard) {
            //  removes the old blocked exception
            blockedExceptions.remove(blockedException);

            HashMap list = (HashMap) dependents.get(precond.getListType());
            // Only a list type with no entry is an error. Removing a source that is not in an
            // existing map does nothing.
            if (list == null) {
                throw new PelteRoException(
                    "Trying to remove link from task dependency " +
                    "when link doesn't exist there: " +
                    precond.toShortString());
            } 
            list.remove(source);
            // Dropping the empty inner map keeps the rule that every key in dependents has at
            // least one dependent link. getIncompleteDependents and toDeepString rely on this.
            if (list.size() == 0) {
                // get rid of the key too!
                dependents.remove(precond.getListType());
            }
        }
    } // removeDependent


    /** Gets the downstream links from this task.  Used primarily by Chain
     *  for scheduling and by unravel for cleaning up the task tree.
     */
    HashMap getDependents() {
        Iterator it = dependents.keySet().iterator();
        while (it.hasNext()) {
            Class cls = (Class) it.next();
        }
        //  Adds a blocked thread due to the sync on the blackboard
        Exception blockedException = new Exception();
        blockedExceptions.add(blockedException);
        synchronized(parentBlackBoard) {
            //  gets rid of the old blocked exception
            blockedExceptions.remove(blockedException);

            // This is the task's own map, not a copy, so changes a caller makes to it change this
            // task's dependents.
            return dependents;
        }
    } // getDependents


    /** Gets the downstream links that are NOT complete from this task.  
     *  This routine should only be called from within Chain to take 
     *  advantage of any synchronization that is done from within the chain.
     */
    HashMap getIncompleteDependents() {
        // This prunes in place and takes no lock, so the caller must provide synchronization.
        // Completed links are removed, then any list type left empty is removed, and the same
        // internal map is returned. Removal goes through the iterators so the loops can keep going
        // while the maps shrink.
        Iterator lists = dependents.values().iterator();
        while (lists.hasNext()) {
            HashMap list = (HashMap) lists.next();
            Iterator links = list.values().iterator();
            while (links.hasNext()) {
                Link link = (Link) links.next();
                if (link.isComplete()) {
                    links.remove();
                }
            }
            if (list.size() == 0) {
                // get rid of the entry for this list type
                lists.remove();
            }
        }
        return dependents;
    } // getIncompleteDependents


    /** Method defined by task writers.  Every task must override this method
     *  with appropriate functionality.
     */
    public abstract Result process(Input input, Link outputLink,
            SemanticStack ss) throws PelteRoException;


    /** Is the task serialized.  This can be overridden by serialized tasks. */
    public boolean isSerialized() { return false; }


    /** Retrieves the Output object from an upstream task.
     *  @param dependentLink The link for which the output object will be made
     *                       available by the requested upstream task.  If it
     *                       is not dependent on the upstream link, an
     *                       exception is thrown.
     *  @param taskClass The Task class from which to get the result.
     *  @param listClass The PKList subclass of the list from which to get the
     *                   link.  This is required to unambiguously identify
     *                   the link.
     */
    public Object getOutput(Link dependentLink, Class taskClass, Class listClass)
       throws PelteRoException
    {
        // The class is checked before the lookup so that a bad task class fails before any chain
        // is consulted. getLink checks it again.
        BlackBoard.checkTask(taskClass);
        
        Link targetLink = getLink(dependentLink, taskClass, listClass);
        return targetLink.getOutput();
    } // getOutput


    /** Retrieves the Task object from an upstream task.  This also ensures
     *  that the dependent link depends on that task.
     *  @param dependentLink The link that depends on the requested upstream
     *                       task.
     *  @param taskClass The Task subclass from which to get the Task.
     *  @param listClass The PKList subclass of the list from which to get the
     *                   link.  This is required to unambiguously identify
     *                   the link.
     */
    public Task getTask(Link dependentLink, Class taskClass, Class listClass)
        throws PelteRoException
    {
        BlackBoard.checkTask(taskClass);

        Link targetLink = getLink(dependentLink, taskClass, listClass);
        return targetLink.getTask();
    } // getTask


    /** Get the Link of an upstream task.  This ensures that the dependent
     *  link is registered as a dependent of the upstream link.
     *  @param dependentLink The link that depends on the requested upstream
     *                       task.
     *  @param taskClass The Task subclass from which to get the link.
     *  @param listClass The PKList subclass of the list from which to get the
     *                   link.  This is required to unambiguously identify
     *                   the link.
     */
    Link getLink(Link dependentLink, Class taskClass, Class listClass)
        throws PelteRoException
    {
        BlackBoard.checkTask(taskClass);

        // A task class can occur in several chains, so listClass picks the chain and, with it, the
        // one upstream link.
        Chain c = parentBlackBoard.getChain(listClass);
        Link targetLink = c.getLink(taskClass);
        HashMap dependents = c.getDependents(targetLink);
        // The chain keys its dependents by toHashString(). If dependentLink is not registered as
        // depending on the target, reading that target's output or task is refused.
        if ((dependents.get(dependentLink.toHashString())) == null) {
            throw new PelteRoException(dependentLink.toShortString() +
                " is not dependent on " + targetLink.toShortString());
        }
        return targetLink;
    } // getlink


    /** Package private entry point to the task's purge of its PKLists,
     *  keeping the retained lists.
     */
    void privatePurge(HashMap retainLists) throws PelteRoException {
        // Package code purges through this entry point, so that callers outside the package reach
        // purge only through the public method subclasses provide.
        purge(retainLists);
    } // privatePurge


    /** Markers for threads waiting on the blackboard's synchronization */
    public Vector blockedExceptions = new Vector();


    /** Purges the task's PKLists except the retained lists. */
    public abstract void purge(HashMap retainLists) throws PelteRoException;


    /** Convert a task to a string with its dependents.  This is largely for
     *  debugging.
     */
    public String toDeepString() {
        // Output is the task's own string, then each list class on its own line, then one
        // tab-indented "Target:... Precond:..." line per dependent link.
        StringBuffer sb = new StringBuffer(toString() + "\n");
        Iterator classit = dependents.keySet().iterator();
        while (classit.hasNext()) {
            Class classKey = (Class) classit.next();
            sb.append(classKey.toString() + "\n");
            HashMap classDepends = (HashMap) dependents.get(classKey);
            Iterator linkit = classDepends.keySet().iterator();
            while (linkit.hasNext()) {
                Link targetDepLink = (Link) linkit.next();
                Link preCondLink = (Link) classDepends.get(targetDepLink);
                sb.append("\t Target:" + targetDepLink.toShortString() +
                    " Precond:" + preCondLink.toShortString() + "\n");
            }
        }
        return sb.toString();
    } // toDeepString



/*******************************************************************
*                                                                  *
* Subclasses                                                       *
*                                                                  *
*******************************************************************/

    /** Common interface for the results of tasks. */
    public interface Result {
        /** the timestamp for when the task was started */
        public long getStartTime();
        public void setStartTime(long time);
    } // interface Result



    /** Simple sequencing result class for when committing tasks
     *  have sequenced results to return back. */
    public static class SequencingResult implements Result {
        private Object result;
        /**
         * Zero means the start time has not been set yet.
         */
        long startTime = 0;

        public SequencingResult(Object result) {
            this.result = result;
        } // SequencingResult


        public long getStartTime() {
            return startTime;
        } // getStartTime


        public void setStartTime(long startTime) {
            this.startTime = startTime;
        } // setStartTime


        public Object getResult() {
            return result;
        } // getResult

        public String getDescription() {
            // A null result is described as "EMPTY" instead of failing.
            if (result == null) {
                return "EMPTY";
            } else if (result instanceof PKResponse) {
                return ((PKResponse) result).toShortString();
            } else {
                return result.toString();
            }
        } // getDescription
    } // static class SequencingResult


    /** Base class for results keyed by PKList class. */
    public static abstract class ListsResult implements Result {
        /**
         * Keys are PKList classes. Each class holds one value, and adding again for the same class
         * replaces the earlier value.
         */
        protected HashMap results;
        long startTime;

        public ListsResult() {
            results = new HashMap();
            startTime = 0;
        } // constructor


        public long getStartTime() {
            return startTime;
        } // getStartTime


        public void setStartTime(long startTime) {
            this.startTime = startTime;
        } // setStartTime


        /** Convenience method for clients to add a single list */
        void addList(Class pkList, Object toMap) {
            // Both the key and the value are validated before storing, so results only ever holds
            // pairs that pass both checks. A bad pair throws IllegalArgumentException and leaves
            // results unchanged.
            isValidKey(pkList);
            isValidObject(toMap);
            results.put(pkList, toMap);
        } // addList


        Object getList(Class pkList) {
            isValidKey(pkList);
            Object toReturn = results.get(pkList);
            // A missing key yields null, and null fails every subclass's instanceof check. So an
            // absent list throws IllegalArgumentException instead of returning null.
            isValidObject(toReturn);
            return toReturn;
        } // getList


        void isValidKey(Class pkList) {
            // The key must be PKList itself or a subclass of it. A null key fails inside
            // isAssignableFrom rather than reaching this message.
            if (!(PKList.class.isAssignableFrom(pkList))) {
                throw new IllegalArgumentException(
                    "Class must be assignable from PKList: " + pkList);
            }
        } // isValidKey

      
        /**
         * Each subclass decides which value type its entries may hold, and throws
         * IllegalArgumentException for anything else, null included.
         */
        abstract void isValidObject(Object o);


        Iterator iterator() {
            return results.values().iterator();
        } // iterator


        Iterator keyIterator() {
            return results.keySet().iterator();
        } // keyIterator


        public String toString() {
            String ret = this.getClass().getName() + ":\n";
            for (Iterator i = keyIterator(); i.hasNext(); ) {
                Class list = (Class) i.next();
                ret = ret + list.getName() + ": ";
                // Values are fetched through getList, so each one is validated again while
                // printing.
                ret = ret + getList(list).toString() + "\n";
            }
            return ret;
        } // toString


        abstract String getPrivateDescription(Object o);


        /**
         * A key with no entry throws from isValidObject before a description is built.
         */
        public String getDescription(Class key) {
            isValidKey(key);
            Object o = results.get(key);
            isValidObject(o);
            return getPrivateDescription(o);
        } // getDescription
    } // class ListsResult


    /** Result holding BELists per PKList class. */
    public static class BEListsResult extends ListsResult {

        /**
         * There is one entry per PKList held by lists, keyed by that list's runtime class. Two
         * lists of the same class leave only the later one's BELists.
         */
        public BEListsResult(BELists lists) {
            PKLists copy = lists.getPKLists();
            for (Iterator i = copy.iterator(); i.hasNext(); ) {
                PKList list = (PKList) i.next();
                addBELists(list.getClass(), lists.getBELists(list));
            }
        } // BEListsResult


        public void addBELists(Class pkList, BELists lists) {
            super.addList(pkList, lists);
        } // addBELists

        public BELists getBELists(Class pkList) {
            return (BELists) super.getList(pkList);
        } // getBELists


        void isValidObject(Object o) {
            if (!(o instanceof BELists)) {
                throw new IllegalArgumentException(
                    "Class must be assignable from BELists: " + o);
            }
        } // isValidObject


        String getPrivateDescription(Object o) {
            BELists valueList = (BELists) o;
            String ret = "";
            for (Iterator i = valueList.iterator(); i.hasNext(); ) {
                PKLists p = (PKLists) i.next();
                String text = "";
                for (Iterator j = p.iterator(); j.hasNext(); ) {
                    PKList list = (PKList) j.next();
                    text += list.toString() + " ";
                }
                // A PKLists with no lists is left out. One holding lists A and B from source S
                // adds "[ S: A B ] ".
                if (text.length() > 0) {
                    ret += "[ " + p.getSource() + ": " + text + "] ";
                }
            }
            return ret;
        } // getPrivateDescription


        public BELists convertToBELists() {
            // With no entries this returns null, not an empty BELists.
            BELists ret = null;
            for (Iterator i = results.values().iterator(); i.hasNext();) {
                BELists b = (BELists) i.next();
                if (ret == null) ret = new BELists(b);
                ret.insertBELists(b);
            }
            return ret;
        } // convertToBELists
    } // static class BEListsResult


    /** Result holding PKLists per PKList class. */
    public static class PKListsResult extends ListsResult {
        public PKListsResult(PKLists lists) {
            super();
            for (Iterator i = lists.iterator(); i.hasNext(); ) {
                PKList list = (PKList) i.next();
                addPKList(list.getClass(), list);
            }
        } // PKListsResult


        public PKListsResult(PKList list) {
            super();
            addPKList(list.getClass(), list);
        } // PKListsResult


        public void addPKList(Class pkList, PKList value) {
            super.addList(pkList, value);
        } // addPKList


        public PKLists getPKList(Class pkList) {
            PKLists ret = new PKLists();
            ret.insertList((PKList) super.getList(pkList));
            return ret;
        } // getPKList


        void isValidObject(Object o) {
            if (!(o instanceof PKList)) {
                throw new IllegalArgumentException(
                    "Class must be assignable from PKList: " + o);
            }
        } // isValidObject


        public PKLists convertToPKLists() {
            // With no entries this returns an empty PKLists, unlike convertToBELists, which
            // returns null.
            PKLists ret = new PKLists();
            for (Iterator i = results.values().iterator(); i.hasNext();) {
                ret.insertList((PKList) i.next());
            }
            return ret;
        } // convertToPKLists


        String getPrivateDescription(Object o) {
            PKList p = (PKList) o;
            return p.toString();
        } // getPrivateDescription
    } // class PKListsResult


    /** Result holding PKResponses per PKList class. */
    public static class PKResponsesResult extends ListsResult {

        public PKResponsesResult(Class pkList, PKResponse resp) {
            addPKResponse(pkList, resp);
        } // PKResponsesResult


        public void addPKResponse(Class pkList, PKResponse resp) {
            super.addList(pkList, resp);
        } // addPKResponse


        public PKResponse getPKResponse(Class pkList) {
            return (PKResponse) super.getList(pkList);
        } // getPKResponse


        void isValidObject(Object o) {
            if (!(o instanceof PKResponse)) {
                throw new IllegalArgumentException(
                    "Class must be assignable from PKResponse: " + o);
            }
        } // isValidObject


        String getPrivateDescription(Object o) {
            PKResponse p = (PKResponse) o;
            return p.toShortString();
        } // getPrivateDescription
    } // class PKResponsesResult



    /** Input class for unknown type of output from the dependent task. */
    public static class Input {
        /** the place where the data came from */
        private Class key;

        /** the unknown data object */
        private Object o;

        /** private default constructor so inputs are always created with
         *  a key and an object. */
        private Input() {};


        /** Constructor creating an Input Object. */
        public Input(Class key, Object o) {
            this.key = key;
            this.o = o;
        } // constructor


        /** Gets the List class key that created this Input. */
        public Class getList() { return key; }


        /** Gets the generic Object instance of this Input. */
        public Object getObject() { return o; }


        /** Override default string for debug purposes */
        public String toString() {
            // Both key and o must be non-null here, even though the public constructor accepts
            // nulls.
            return key.toString() + ": " + o.toString();
        } // toString
    } // class Input

} // public abstract class Task
