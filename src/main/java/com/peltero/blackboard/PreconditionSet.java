package com.peltero.blackboard;

import com.peltero.central.PelteRoException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds three kinds of precondition: live links, raw task and list pairs, and whole tasks. Only
 * the live links affect blocking, size, iteration and hasPrecondition; the other two take effect
 * after activateLinks resolves them.
 */
public class PreconditionSet implements Cloneable {
	private ArrayList links = new ArrayList();
	private ArrayList rawPreconds = new ArrayList();
	private ArrayList tasks = new ArrayList();
	private Link parentLink = null;
	
	PreconditionSet(Link l) {
		parentLink = l;
	}
	/**
	 * The lists are new but their elements are shared, and the copy keeps the original parentLink.
	 */
	public Object clone() throws CloneNotSupportedException {
		PreconditionSet ps = new PreconditionSet(parentLink);
		ps.parentLink = parentLink;
		// Links
		for (Iterator i = links.iterator(); i.hasNext();) {
			Link l = (Link)i.next();
			ps.addLink(l);
		}
		// Tasks
		for (Iterator i = tasks.iterator(); i.hasNext();) {
			Class t = (Class)i.next();
			ps.tasks.add(t);
		}
		// Raw Preconditions
		for (Iterator i = rawPreconds.iterator(); i.hasNext();) {
			RawPrecondition r = (RawPrecondition)i.next();
			ps.rawPreconds.add(r);
		}
		return ps;
	}
	// Adds a link without any checks.
	void addLink(Link l) {
		links.add(l);
	}
	/** Adds a task to this link with no list, which means wait until this blackboard has processed
     all instances of the task before activating 'this' task. */
	void addTask(Class task) throws PelteRoException {
		BlackBoard.checkTask(task);
		tasks.add(task);
	}
	
	public void addRawLink(Class task, Class list) throws PelteRoException {
		BlackBoard.checkPKList(list);
		BlackBoard.checkTask(task);
		rawPreconds.add(new RawPrecondition(task, list));
	}
	public void addWeakRawLink(Class task, Class list) throws PelteRoException {
		BlackBoard.checkPKList(list);
		BlackBoard.checkTask(task);
		rawPreconds.add(new RawPrecondition(task, list, true));
	}
	public int size() {
		return links.size();
	}
	public Iterator iterator() {
		return links.iterator();
	}

	/**
	  @return an array list with a new instance of each precondition PKList.
	*/
	ArrayList getPreconditionPKLists(boolean includeWeak) throws PelteRoException {
		ArrayList ar = new ArrayList();
		for (Iterator i = rawPreconds.iterator(); i.hasNext();) {
			RawPrecondition r = (RawPrecondition)i.next();
			try {
				if (!includeWeak && r.weak)
					continue;
				ar.add(r.list.newInstance());
			} catch (Exception e) {
				throw new PelteRoException("Trouble finding precondition lists.  " + e.toString());
			}
		}
		return ar;
	}
	/**
	   Resolves the previous link of the chain, the raw preconditions and the task preconditions
	   into live links and adds them to this precondition set.
   
	   @param bb The blackboard that is used to retrieve new links
	   @param waiting The link that waits on these preconditions
	*/
	void activateLinks(BlackBoard bb, Link waiting) throws PelteRoException {
		// Add the previous link, so chains sequence properly
		Link previous = waiting.getParentChain().getPreviousLink(waiting);
		// Added first, so it is the first blocker checked. The first link of a chain has none.
		if (previous != null)
			addLink(previous);
		// Add the Raw links
		for (int i = 0; i < rawPreconds.size(); i++) {
			RawPrecondition r = (RawPrecondition)rawPreconds.get(i);
			Link l = r.getLiveLink(bb);
			// Null only for a weak precondition whose lookup failed; failures of strong
			// preconditions propagate.
			if (l != null) {
				waiting.checkBeforeAdding(l);
				addLink(l);
			}
		}
		// Add links for all of the tasks (skipping the waiting link's own chain unless it is non-list-specific)
		for (int j = 0; j < tasks.size(); j++) {
			Class task = (Class)tasks.get(j);
			for (Iterator i = bb.chainIterator(); i.hasNext();) {
				Chain c = (Chain)i.next();
				// The instanceof test must come first, because getListType throws on a
				// NonListSpecificLink.
				if ((waiting instanceof NonListSpecificLink) 
					|| c.getListType() != waiting.getListType()) {
					// Chains that lack this task are skipped.
					Link l = c.getLinkNoException(task);
					if (l != null) {
						waiting.checkBeforeAdding(l);
						addLink(l);
					}
				}
			}
		}
	}
	/**
	 * Registers the parent on each precondition link and on its task, so completing the
	 * precondition flags the parent's chain for checking.
	 */
	void markDependents(Link parent) {	// Mark all precondition links as having a dependent (parent)
		for (int i = 0; i < links.size(); i++) {
			Link l = (Link)links.get(i);
			l.addDependent(parent);
			l.getTask().addDependent(parent, l);
		}
	}
	// Returns the first precondition link that is not complete, or null if none.
	Link blockingLink() throws PelteRoException {
		Iterator i = iterator();
		while (i.hasNext()) {
			Link l = (Link)i.next();
			if (!l.isComplete())
				return l;
		}
		return null;
	}
	boolean hasPrecondition(Link precond) {
		for (Iterator i = links.iterator(); i.hasNext();) {
			Link l = (Link)i.next();
			// Link.equals compares chain, task and output by identity.
			if (precond.equals(l))
				return true;
		}
		return false;
	}
	boolean hasPrecondition(Class task, Class listType) {
		for (Iterator i = links.iterator(); i.hasNext();) {
			Link l = (Link)i.next();
			if (l.getTaskClass() == task && l.getParentChain().getListType() == listType)
				return true;
		}
		return false;
	}
	void removeTask(Task task) throws PelteRoException {
		removeTask(task.getClass());
	}
	/**
	 * Removes raw and live entries for the task class. Entries added through addTask stay.
	 */
	void removeTask(Class task) throws PelteRoException {
		BlackBoard.checkTask(task);
		for (Iterator i = rawPreconds.iterator(); i.hasNext();) {
			RawPrecondition r = (RawPrecondition)i.next();
			if (r.getTask() == task)
				i.remove();
		}
		for (Iterator i = links.iterator(); i.hasNext();) {
			Link prelink = (Link)i.next();
			if (prelink.getTaskClass().equals(task))
				i.remove();
		}
	}
	private static class RawPrecondition {
		private Class task;
		private Class list;
		private boolean weak;
		
		private RawPrecondition() {}
		RawPrecondition(Class task, Class list) {
			this(task, list, false);
		}
		RawPrecondition(Class task, Class list, boolean w) {
			this.task = task;
			this.list = list;
			this.weak = w;
		}
		Class getTask() {
			return task;
		}
		Class getList() {
			return list;
		}
		/**
		 * For weak preconditions, a failed lookup yields null instead of an exception.
		 */
		Link getLiveLink(BlackBoard bb) throws PelteRoException {
			Link l = null;
			try {
				l = bb.getLink(task, list);
			} catch (PelteRoException e) {
				if (!weak)
					throw e;
			}
			return l;
		}
	}

	public String toString() {
		return toString("");
	}
	public String toString(String prefix) {
		String pre = prefix + "Precondition: ";
		StringBuffer ret = new StringBuffer("");
		// An empty result lets Link.toString append nothing.
		if (links.size() == 0)
			return "";
		for (Iterator i = iterator(); i.hasNext();) {
			Link l = (Link)i.next();
			ret.append(l.toShortString(pre) + "\n");
		}
		return ret.toString();
	}
}
