package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Ordering, equality and hashing keys all use the parent chain's list type together with the task
 * class; output and completion state never affect ordering.
 */
public class Link implements Cloneable, Comparable {
// A link in a chain, which consists of:
//		a task and a reference to its output.
//		A set of preconditions (PreconditionSet) that must be completed before this Task can be processed
//      a state ("completed" or "not-completed"), indicating that we are or aren't finished processing this task yet
//		the parent chain, which determines the kind of list it iterates over

	protected Task task;
	protected PreconditionSet preconditionSet = new PreconditionSet(this);
	protected Object output;
	protected Chain parentChain;
	protected boolean complete = false;
	protected boolean purged = false;
	protected ArrayList dependents = new ArrayList(); // Direct dependents only; see getDeepDependents below
	protected HashMap deepDependents;
	/**
	 * zeroTime is the creation time of this object, and durationString reports start and end as
	 * offsets from it.
	 */
	protected long startTime, endTime, zeroTime = System.currentTimeMillis();
	private StopWatch backendWait = new StopWatch("Backend Wait");
	private StopWatch backendSynchronousLock = new StopWatch("Backend Synchronous Lock");
	private StopWatch backendStartupLock = new StopWatch("Backend Startup Lock");
	private String description;

	// KLUDGE-O to find deadlocks.  Entry points that lock the blackboard record an exception here
	// while waiting, to see who is messing around with stuff
	public Vector blockedExceptions = new Vector();
	// Cached PKList class
	static Class pkListClass;
	
	private Link() {}
	Link(Task task, Chain chain) {
		this.task = task;
		parentChain = chain;
	}
	/**
	 * Built through the private constructor, so the copy starts incomplete and unpurged, with no
	 * output, no dependents, zeroed timings and a new zeroTime.
	 */
	public Object clone() throws CloneNotSupportedException {
		Link l = new Link();
		l.task = task;
		l.preconditionSet = (PreconditionSet)preconditionSet.clone();
		l.parentChain = parentChain; // points to the old chain, not a new chain
		return l;
	}
	/**
	 * Casts without a type check, so a non-Link argument throws ClassCastException and null throws
	 * NullPointerException.
	 */
	public boolean equals(Object o) {	// Identity comparison of chain, task and output
		Link in = (Link)o;
		if (in.parentChain != this.parentChain)
			return false;
		if (in.task != this.task)
			return false;
		if (in.output != this.output)
			return false;
		return true;
	}
	public int compareTo(Object o) {
		Link l = (Link)o;
		String us = getParentChain().getListType() + task.getClass().getName();
		String them = l.getParentChain().getListType() + l.task.getClass().getName();
		return us.compareTo(them);
	}
	public Task getTask() { return task;}
	public Class getTaskClass() {
		return task.getClass();
	}
	
	void setParentChain(Chain c) {
		parentChain = c;
	}
	public Chain getParentChain() {
		return parentChain;
	}

	/**
	 * After a purge this throws even if the output was already null; before completion it returns
	 * whatever was last set.
	 */
	public Object getOutput() throws PelteRoException {
		if (purged)
			throw new PelteRoException("Cannot retrieve output from a purged link.  " + this);
		return output;
	}
	public Class getListType() {
		return parentChain.listType;
	}

	public PreconditionSet getPreconditionSet() {
		return preconditionSet;
	}
	public void setPreconditionSet(PreconditionSet ps) {
		preconditionSet = ps;
	}

	/**
		Sets the output of a link and marks it as completed if nothing blocks it, or if it only blocks itself
	*/
	
	public void setOutput(Object o) throws PelteRoException {
		// The exception records the waiting thread's stack while it waits for the blackboard
		// monitor, and is removed once the lock is held. An entry that stays means a thread is
		// still waiting.
		Exception blockedEx = new Exception(); 
		blockedExceptions.add(blockedEx);
		synchronized(parentChain.getParentBlackBoard()) {
			blockedExceptions.remove(blockedEx);
			output = o;
			// The output is stored even while another link blocks; the link then stays incomplete.
			// It completes when nothing blocks, or when the blocker is this link itself, as with
			// MultiListLink and SequencingLink. Setting output on a link that is already complete
			// throws from setCompleted.
			if (blockingLink() == null || this == blockingLink()) {
				setCompleted();
			}
		}
	}

	/**
		Marks this link as completed, advances the parent chain and flags the dependents for checking.
		Throws if the link was already completed.
	*/
	public void setCompleted() throws PelteRoException{
		Exception blockedEx = new Exception();
		blockedExceptions.add(blockedEx);
		// The monitor is reentrant, so calling this from setOutput while it holds the lock does
		// not deadlock.
		synchronized(parentChain.getParentBlackBoard()) {
			blockedExceptions.remove(blockedEx);
			// The check and the set happen under the same lock, so the chain advances and the
			// dependents are flagged exactly once per link.
			if (complete)
				throw new PelteRoException("Link was already marked as completed.");
			complete = true;
			parentChain.incrementCurrentLink(true);
			for (int i = 0; i < dependents.size(); i++) {
				Link l = (Link)dependents.get(i);
				l.setNeedsChecking(true);
			}
			// Passing 0 keeps startTime at 0 for a link that never started, so the duration
			// strings still report "Not started".
			markEndTime(0);
		}
	}
    /**
     * Flags the whole parent chain, not only this link.
     */
    public void setNeedsChecking(boolean n) {
    	parentChain.setNeedsChecking(n);
    }
	public boolean isComplete() {
		Exception blockedEx = new Exception();
		blockedExceptions.add(blockedEx);
		synchronized(parentChain.getParentBlackBoard()) {
			blockedExceptions.remove(blockedEx);
			return complete;
		}
	}
	void addPrecondition(Link l) throws PelteRoException {
		checkBeforeAdding(l);
		preconditionSet.addLink(l);
	}
	/**
	 * The cast throws ClassCastException unless l is a NonListSpecificLink or a subclass of it.
	 */
	public void addPreconditionNonListSpecificLink(Link l) throws PelteRoException {
		checkBeforeAdding((NonListSpecificLink)l);
		preconditionSet.addLink((NonListSpecificLink) l);
	}
	/**
	 * Preconditions from a chain with the same list type are allowed only when that type is PKList
	 * itself. Links from other list types always pass.
	 */
	void checkBeforeAdding(Link l) throws PelteRoException {
		// We only make a basic check for cycles that involve a list which is the same as the parent
   	// chain's list and only allow that if the list type is PKList
		if (l.getParentChain().getListType() == this.parentChain.getListType()) {
			// The PKList class is loaded on first use and cached. A race at worst stores the same
			// class twice.
			if (parentChain.getListType() != (pkListClass == null ? (pkListClass = classForName("com.peltero.datamodel.PKList")) : pkListClass)) {
				throw new PelteRoException("Cannot impose a precondition for another link in the same chain.  " + l.toShortString() + "\n" + parentChain.toString());
			}
		}
	}
	public void addPreconditionLink(Class task, Class link) throws PelteRoException {
		preconditionSet.addRawLink(task, link);
	}
	public void addWeakPreconditionLink(Class task, Class link) throws PelteRoException {
		preconditionSet.addWeakRawLink(task, link);
	}
	public void addPreconditionTask(Class task) throws PelteRoException {
		preconditionSet.addTask(task);
	}
	void activateLinks(BlackBoard bb) throws PelteRoException {
		preconditionSet.activateLinks(bb, this);
	}

	ArrayList getPreconditionPKLists(boolean includeWeak) throws PelteRoException {
		return preconditionSet.getPreconditionPKLists(includeWeak);
	}
	Iterator getPreconditionIterator() throws PelteRoException {
		return preconditionSet.iterator();
	}
	// A dependent is a link that needs this link's output to compute its own output.
	void addDependent(Link l) {
		dependents.add(l);
	}
	ArrayList getDependents() {
		return dependents;
	}
	public boolean hasPrecondition(Link l) {
		return preconditionSet.hasPrecondition(l);
	}
	public boolean hasPrecondition(Class task, Class listType) {
		return preconditionSet.hasPrecondition(task, listType);
	}
	
	/**
	 * The cache is filled once, before recursing, so a cycle reaches a non-null map and stops.
	 * Entries are keyed by toHashString, so links with the same list type and task collapse into
	 * one. Dependents added after the first call are never reflected. A null soFar gets a fresh
	 * map.
	 */
	HashMap getDeepDependents(HashMap soFar) {
		if (deepDependents == null) {
			deepDependents = new HashMap();
			for (int i = 0; i < dependents.size(); i++) {
				Link l = (Link)dependents.get(i);
				deepDependents.put(l.toHashString(), l);
				l.getDeepDependents(deepDependents);
			}
		}
		if (soFar == null) {
			soFar = new HashMap();
		}
		soFar.putAll(deepDependents);
		return soFar;
	}
	/**
	 * Before the cache exists, a shared dependent is counted once per path. For A→B, A→C, B→D, C→D
	 * this returns 4, while the cached map holds 3.
	 */
	int getNumDependents() {
		if (deepDependents == null) {
			int n = 0;
			for (int i = 0; i < dependents.size(); i++) {
				Link l = (Link)dependents.get(i);
				n++;
				n += l.getNumDependents();
			}
			return n;
		} else
			return deepDependents.size();
	}
	void markDependents() {
		preconditionSet.markDependents(this);
	}

	/**
	 * An unforced purge happens only after completion. Either kind of purge makes getOutput throw
	 * from then on.
	 */
	public void purgeOutput(boolean force) {
		if (force || isComplete()) {
			output = null;
			purged = true;
		}
	}
	public boolean isPurged() {
		return purged;
	}
	
	/**
	 * Checks direct dependents only, not deep ones.
	 */
	boolean allDependentsComplete() {
		if (!complete)
			return false;
		for (int i = 0; i < dependents.size(); i++) {
			Link l = (Link)dependents.get(i);
			if (!l.isComplete())
				return false;
		}
		return true;
	}
	public Link blockingLink() throws PelteRoException {
		return preconditionSet.blockingLink();
	}

	public Link getPreviousLink() { 
		return parentChain.getPreviousLink(this);
	}
	void markStartTime() {
		startTime = System.currentTimeMillis();
	}
	void markStartTime(long s) {
		startTime = s;
	}
	long getStartTime() {
		return startTime;
	}
	/**
	 * Only the first end time is kept. startTime takes st only if it was never set.
	 */
	void markEndTime(long st) {
		if (startTime == 0)
			startTime = st;
		if (endTime == 0) {
			endTime = System.currentTimeMillis();
		}
	}
	long getEndTime() {
		return endTime;
	}
	public long getBackendWait() {
		return backendWait.elapsed();
	}
	public StopWatch getBackendWaitStopWatch() {
		return backendWait;
	}
	public long getBackendSynchronousLock() {
		return backendSynchronousLock.elapsed();
	}
	public StopWatch getBackendSynchronousLockStopWatch() {
		return backendSynchronousLock;
	}
	public long getBackendStartupLock() {
		return backendStartupLock.elapsed();
	}
	public StopWatch getBackendStartupLockStopWatch() {
		return backendStartupLock;
	}
	public void setDescription(String d) {
		description = d;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Tab-separated columns: task, start offset, backend wait, run time minus backend wait,
	 * synchronous lock, startup lock, end offset, description. Example: zeroTime 1000, start 1200,
	 * end 1700, wait 100 gives 200, 100, 400, then the lock times, then 700. A link that has not
	 * ended shows negative run time and end offset.
	 */
	public String durationString() {
		if (startTime == 0)
			return "Not started";
		long bt = backendWait.elapsed();
		return PKUtils.stripToClassName(task.getClass().getName()) + "\t" + (startTime - zeroTime) + "\t" + (bt) + "\t"
				+ ((endTime - startTime) - (bt)) + "\t" + (getBackendSynchronousLock()) + "\t" + (getBackendStartupLock()) + "\t" + (endTime - zeroTime) + "\t" + (getDescription());
	}
	public String shortDurationString() {
		if (startTime == 0)
			return "Not started";
		else if (endTime == 0)
			return "Not finished";
		else
			return "[" + (endTime - startTime) + "]";
	}
	
	public String toString() {
		return toString("");
	}
	public String toShortString() {
		return toShortString("");
	}
	/**
	 * Key used by getDeepDependents to collapse duplicate dependents.
	 */
	public String toHashString() {
		return getParentChain().getListType().toString() + "." + task.getClass().getName();
	}
	public String toShortString(String prefix) {
		String listName = PKUtils.stripToClassName(getParentChain().getListType().toString());
		String ret = prefix + listName + "." + PKUtils.stripToClassName(task.getClass().getName());
		if (isComplete())
			ret += " COMPLETED ";
		return ret;
	}
	public String toString(String prefix) {
		StringBuffer ret = new StringBuffer(toShortString(prefix));
		if (output != null)
			ret.append(":" + PKUtils.stripToClassName(output.toString()));
		ret.append(" Dependents: " + dependents.size());
		if (deepDependents != null) {
			ret.append("/" + getNumDependents());
		}
		ret.append("\n");
		String pre = preconditionSet.toString(prefix + "  ");
		if (pre.length() > 0)
			ret.append(pre);
		return ret.toString();
	}
   /**
    * Converts the checked ClassNotFoundException into an Error, so callers need no catch.
    */
   static Class classForName(String className) {
    try {
        return Class.forName( className );
    } catch( java.lang.ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
