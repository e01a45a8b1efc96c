package com.peltero.blackboard;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Threadable;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Chain of BlackBoard links.
 */
public class Chain implements Comparable, Runnable, Threadable {

  Class listType;
  SemanticStack ssTop;
  ArrayList links = new ArrayList();
  HashMap linkHash = null;
  private PelteRoException exception = null;
  int currentLink = 0;
  //cached weighted count of dependents from the current link on; -1 means recalculate
  private int currentDependents = -1;
  BlackBoard parentBlackBoard;

  // a flag used to speed things up.
  protected boolean needsChecking = true;

  private Chain() {
    //private...
  }

  Chain(Class pkList, BlackBoard bb) {
    try {
      // The checked validation failure is rethrown unchecked, so construction needs no throws
      // clause.
      BlackBoard.checkPKList(pkList);
    } catch (PelteRoException e) {
      throw new IllegalArgumentException(e.toString());
    }
    this.listType = pkList;
    this.parentBlackBoard = bb;
  }

  /**
   * Convenience constructor copies the links into this object.
   */
  Chain(Class pkList, Chain c, BlackBoard bb) {
    this(pkList, bb);
    try {
      for (Iterator i = c.iterator(); i.hasNext(); ) {
        Link l = (Link) i.next();
        // Each link is cloned and re-parented so that the two chains share no Link objects.
        Link newLink = (Link) l.clone();
        newLink.setParentChain(this);
        addLink(newLink);
      }
    } catch (CloneNotSupportedException e) {
      throw new IllegalArgumentException(e.toString());
    }
    // The semantic stack entry is opened at construction here. Other paths open it lazily on first
    // run.
    if (ssTop == null) {
      String t = listType.getName() + " chain";
      ssTop = parentBlackBoard.ssTop.startParallelEntry(this, PKUtils.stripDataModel(t));
    }
  }

  /**
   * The main sorting criterion is currentDependents, descending.  Unless the
   * current dependents of the two chains differ by 100 or more, a difference in the number
   * of unfinished links decides instead.  If there was an exception, we'll
   * throw an IllegalArgumentException.
   */
  public int compareTo(Object o) {
    Chain c = (Chain) o;
    try {
      // Negated, so the chain with more current dependents sorts first.
      int ret = -(getCurrentDependents() - c.getCurrentDependents());
      // A difference under 100 either way lets unfinished counts decide. Example: 150 vs 40 gives
      // -110, which is kept; 50 vs 40 gives -10, so unfinished counts decide and fewer unfinished
      // links sort first.
      if (ret > -100 && ret < 100) {
        int ret2 = getUnfinishedLinks().size() - (c.getUnfinishedLinks().size());
        if (ret2 != 0) {
          ret = ret2;
        }
      }
      return ret;
    } catch (PelteRoException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Two chains are equal when the parent BB and ListType are the same.
   */
  public boolean equals(Object o) {
    // Links are ignored; only identity of blackboard and list type count.
    Chain c = (Chain) o;
    if (parentBlackBoard != c.parentBlackBoard) {
      return false;
    }
    if (listType != c.listType) {
      return false;
    }
    return true;
  }

  public BlackBoard getParentBlackBoard() {
    return parentBlackBoard;
  }
  /**
   * By default a first or purged-input link starts from an empty list.
   */
  private boolean canStartWithNullPreviousOutput = true;

  public void setCanStartWithNullPreviousOutput(boolean n) {
    canStartWithNullPreviousOutput = n;
  }

  /**
   * Sums numDependents * importance for every link from currentLink on, plus one for each link
   * that has a successor. Example: links A(2 deps, importance 3), B(0), C(1, importance 1) gives
   * 6+1 + 0+1 + 1 = 9. The cached value is recomputed only after setNeedsChecking(true).
   */
  int getCurrentDependents() {
    if (currentDependents == -1) {
      currentDependents = 0;
      for (int i = currentLink; i < links.size(); i++) {
        Link l = (Link) links.get(i);
        currentDependents += l.getNumDependents() * l.getTask().getImportance();
        if (i + 1 < links.size()) {
          currentDependents++;
        }
      }
    }
    return currentDependents;
  }

  /**
   * Purge all links output objects as long as all of it's dependents have finished.
   * @param force
   */
  void purgeOutput(boolean force) {
    for (int i = 0; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      // Without force, the final link's output is kept, because it is the chain's result.
      if (!l.isPurged() && (force || (l.allDependentsComplete() && !isFinalLink(l)))) {
        l.purgeOutput(force);
      }
    }
  }

  /**
   * Calculates the links dependent on the given Link.  Note that it will grab
   * the dependents of all links after the given link, but it will not grab the
   * dependents of the links before it.
   */
  HashMap getDependents(Link link) throws PelteRoException {
    return getDependents(getIndex(link));
  }

  /**
   * Start from start and go through all links ... get DependentLinks for
   * those links (including Dep. links of this chain)
   */
  private HashMap getDependents(int start) throws PelteRoException {
    // A later link consumes the output of the link before it, so each successor counts as a
    // dependent together with its own deep dependents.
    HashMap allDependents = new HashMap();
    for (int i = start; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      l.getDeepDependents(allDependents);
      if (i + 1 < links.size()) {
        Link next = (Link) links.get(i + 1);
        allDependents.put(next.toHashString(), next);
        next.getDeepDependents(allDependents);
      }
    }
    return allDependents;
  }

  /**
   * Starting from the first link, check for the presence of
   * one link getting into danger of depending on itself.  
   */
  void checkForCircularDependencies() throws PelteRoException {
    // A link is circular when it shows up among the dependents gathered from its own position.
    for (int i = 0; i < links.size(); i++) {
      Link link = (Link) links.get(i);
      HashMap deps = getDependents(i);
      if (deps.get(link.toHashString()) != null) {
        throw new PelteRoException("Circular link found: " + link +
                "\n ultimately refers back to itself.\n" + this);
      }
    }
  }

  /**
   * The index of the link in its chain.
   */
  private int getIndex(Link link) {
    // Built on the first index lookup and then reused, so the link list must be final before the
    // first lookup.
    if (linkHash == null) {
      linkHash = new HashMap();
      for (int i = 0; i < links.size(); i++) {
        Link l = (Link) links.get(i);
        linkHash.put(l, new Integer(i));
      }
    }
    Integer i = (Integer) linkHash.get(link);
    if (i == null) {
      throw new IllegalArgumentException("Could not find " +
              link.toShortString() + " in chain " + toString());
    }
    return i.intValue();
  }

  boolean isBlocked() throws PelteRoException {
    return blockingLink() != null;
  }

  /**
   * Returns the link blocking the current link, or null.
   */
  Link blockingLink() throws PelteRoException {
    return getCurrentLink().blockingLink();
  }

  Class getListType() {
    return listType;
  }

  /**
   * Wraps the task in a new Link of this chain and appends it.
   * @param s   Task to add
   */
  public Link addLink(Task s) throws IllegalArgumentException {
    Link link = new Link(s, this);
    return addLink(link);
  }

  /**
   * Used internally
   */
  Link addLink(Link l) throws IllegalArgumentException {
    links.add(l);
    return l;
  }

  public NonListSpecificLink addNonListSpecificLink(NonListSpecificLink l) throws IllegalArgumentException {
    links.add(l);
    return l;
  }

  /**
   * Remove any instances of Links that contain the given task from Chain and also have
   * the removal task removed from all the Chains precondition links.
   */
  public void removeTask(Class task) throws PelteRoException {
    try {
      BlackBoard.checkTask(task);
    } catch (PelteRoException e) {
      throw new IllegalArgumentException(e.toString());
    }
    // removeLink throws when nothing matches, hence the lookup first.
    Link link = getLinkNoException(task);
    if (link != null) {
      removeLink(task);
    }
    for (Iterator iter = iterator(); iter.hasNext(); ) {
      link = (Link) iter.next();
      link.getPreconditionSet().removeTask(task);
    }
  }

  public void removeLink(Class task) throws IllegalArgumentException {
    try {
      BlackBoard.checkTask(task);
    } catch (PelteRoException e) {
      throw new IllegalArgumentException(e.toString());
    }
    for (Iterator i = iterator(); i.hasNext(); ) {
      Link l = (Link) i.next();
      if (task == l.getTaskClass()) {
        // Only the first link with this task class is removed.
        i.remove();
        return;
      }
    }
    throw new IllegalArgumentException("Could not find entry in links to remove: " +
            task + "\n from \n" + toString());
  }

  /**
   * Returns null if link doesn't exist
   */
  public Link getLinkNoException(Class task) throws IllegalArgumentException {
    try {
      BlackBoard.checkTask(task);
    } catch (PelteRoException e) {
      throw new IllegalArgumentException(e.toString());
    }
    for (Iterator i = iterator(); i.hasNext(); ) {
      Link l = (Link) i.next();
      if (task == l.getTaskClass()) {
        return l;
      }
    }
    return null;
  }

  /**
   * @param task Task class to get from this chain
   */
  public Task getTask(Class task) {
    Link l = getLink(task);
    return l.getTask();
  }

  /**
   * Whether the link of the given task is the final link in this chain.
   */
  public boolean isLastTask(Task task) {
    Link l = getLink(task.getClass());
    return isFinalLink(l);
  }

  public Link getLink(Class task) {
    Link l = getLinkNoException(task);
    if (l == null) {
      throw new IllegalArgumentException("Could not find entry in links: " +
              task + "\n from \n" + toString());
    }
    return l;
  }

  Link getPreviousLink() {
    if (currentLink > 0) {
      return (Link) links.get(currentLink - 1);
    }
    return null;
  }

  Link getPreviousLink(Link l) {
    int i = getIndex(l);
    if (i > 0) {
      return (Link) links.get(i - 1);
    }
    return null;
  }

  public Link getCurrentLink() {
    return (Link) links.get(currentLink);
  }

  public ArrayList getUnfinishedLinks() throws PelteRoException {
    ArrayList ar = new ArrayList();
    int start = currentLink;
    // The current link counts as unfinished only while it is incomplete.
    if (getCurrentLink().isComplete()) {
      start++;
    }
    ar.addAll(links.subList(start, links.size()));
    return ar;
  }

  int length() {
    return links.size();
  }

  /**
   * At the last link this returns null without moving.
   */
  Link getNextLink() {
    if (hasMoreLinks()) {
      currentLink++;
      return getCurrentLink();
    }
    return null;
  }

  public boolean getNeedsChecking() {
    return needsChecking;
  }

  public void setNeedsChecking(boolean n) {
    needsChecking = n;
    // Only true also flags the blackboard and drops the cached dependent count.
    if (n) {
      parentBlackBoard.setNeedsChecking(true);
      currentDependents = -1;
    }
  }

  boolean isComplete() {
    // True only when the current link is the last one and has completed.
    if (isFinalLink(getCurrentLink())) {
      return getCurrentLink().isComplete();
    }
    return false;
  }

  /**
   * A failure in a mandatory chain is reported to the BlackBoard as a failed link.
   */
  protected boolean mandatory = false;

  public boolean isMandatory() {
    return mandatory;
  }

  public void setMandatory(boolean t) {
    mandatory = t;
  }

  boolean isFinalLink(Link f) {
    int i = getIndex(f);
    return (i == links.size() - 1);
  }

  public PKList getEmptyList() throws PelteRoException {
    if (listType == null) {
      throw new PelteRoException("ListType cannot be null.");
    }
    try {
      // The list type needs an accessible no-argument constructor.
      return (PKList) listType.newInstance();
    } catch (InstantiationException e) {
      throw new PelteRoException("Trouble creating empty list.", e);
    } catch (IllegalAccessException ex) {
      throw new PelteRoException("Trouble creating empty list.", ex);
    }
  }

  boolean hasMoreLinks() {
    return currentLink + 1 < links.size();
  }

  /**
   * Gets all the PKLists contained in the precondition sets of all the links
   * in this class.
   *
   */
  ArrayList getPreconditionPKLists(boolean includeWeak) throws PelteRoException {
    ArrayList ar = new ArrayList();

    for (Iterator i = iterator(); i.hasNext(); ) {
      Link l = (Link) i.next();
      ar.addAll(l.getPreconditionPKLists(includeWeak));
    }
    return ar;
  }

  public Iterator iterator() {
    return links.iterator();
  }

  public Vector blockedExceptions = new Vector();

  public void run() {
    Link link = null;
    SemanticStack ss = null;
    Object previousOutput = null;
    // Each monitor entry in this class follows one pattern: an Exception records the caller's
    // stack and sits in blockedExceptions only while the thread waits for the lock. getThreadDump
    // then prints only the threads still waiting. Vector's methods are synchronized, so the add
    // runs without holding the chain's lock.
    Exception blockedEx = new Exception();
    blockedExceptions.add(blockedEx);
    synchronized (this) {
      blockedExceptions.remove(blockedEx);
      link = getCurrentLink();
      try {
        if (link.blockingLink() == null) {
          //check to make sure this link isn't already completed.
          if (link.isComplete() || link.getOutput() == null) {
            if (link.isComplete()) {
              //just move up.
              incrementCurrentLink(false);
              return;
            } else {
              try {
                // A first link or a purged predecessor yields null. This becomes an empty list or
                // an exception, depending on canStartWithNullPreviousOutput.
                if (currentLink == 0 || ((Link) links.get(currentLink - 1)).isPurged()) {
                  previousOutput = null;
                } else {
                  previousOutput = ((Link) links.get(currentLink - 1)).getOutput();
                }
              } catch (PelteRoException e) {
                // A failure reading the previous output is passed on as the input itself. The task
                // sees it unless the check below rethrows it.
                previousOutput = e;
              }
              if (previousOutput == null) {
                if (canStartWithNullPreviousOutput) {
                  previousOutput = getEmptyList();
                } else {
                  previousOutput = new PelteRoException(
                          "Link not allowed to run without being populated by external chain. " +
                          link);
                }
              }
              run(link, previousOutput);
            }
          } else {
            link.setCompleted();
          }
        } else {
          // Not runnable yet, so the chain moves to the blackboard's blocked set under the
          // blackboard's lock.
          Exception blockedEx2 = new Exception();
          blockedExceptions.add(blockedEx2);
          synchronized (parentBlackBoard) {
            blockedExceptions.remove(blockedEx2);
            parentBlackBoard.getLog().debugln(Log.MULTITHREADING, 5, "Not ready to run " + toShortString());
            parentBlackBoard.moveFromRunningToBlocked(this);
          }
        }
      } catch (Throwable e) {
        // Any Throwable, errors included, is recorded as the current link's failure.
        setFailedLinkError(e);
      }
    }
  }

  /**
   * Run takes the next Link in the chain and runs the Task (using
   * Task.process).  It uses the provided input object to read in the previous
   * output.
   *
   * @param link             The link to run.
   * @param previousOutput   The previous output.
   */
  void run(Link link, Object previousOutput) throws PelteRoException {
    SemanticStack ss = null;
    Exception blockedEx = new Exception();
    blockedExceptions.add(blockedEx);
    synchronized (this) {
      blockedExceptions.remove(blockedEx);
      if (ssTop == null) {
        String t = listType.getName() + " chain";
        ssTop = parentBlackBoard.ssTop.startParallelEntry(this, PKUtils.stripDataModel(t));
      }
      if (Thread.currentThread().isInterrupted()) {
        throw new PelteRoException(toShortString() + " was interrupted\n" +
                Thread.currentThread().getName());
      }
      ss = ssTop.start(link.toShortString());
      link.markStartTime();
      //start the task
      Task.Input input = null;
      try {
        Exception blockedEx2 = new Exception();
        blockedExceptions.add(blockedEx2);
        // The previous output is locked while its input is built. A PKList is passed as its
        // shallowClone(), not as the previous link's own object.
        synchronized (previousOutput) {
          blockedExceptions.remove(blockedEx2);
          if (previousOutput instanceof PKList) {
            input = new Task.Input(listType, ((PKList) previousOutput).shallowClone());
          } else {
            input = new Task.Input(listType, previousOutput);
          }
        }
      } catch (CloneNotSupportedException e) {
        throw new PelteRoException("Trouble cloning previous output.", e);
      }
      parentBlackBoard.getLog().debugln(Log.MULTITHREADING, 6, "Started link: " + link.toShortString());
      Task.Result result = null;
      // An exception from the previous link is rethrown here unless the task declares that it
      // handles exceptions.
      if (previousOutput instanceof PelteRoException && !link.getTask().getHandlesExceptions()) {
        throw (PelteRoException) previousOutput;
      } else {
        result = link.getTask().process(input, link, ss);
      }
      // A positive start time reported by the task replaces the one marked before process.
      if (result.getStartTime() > 0) {
        link.markStartTime(result.getStartTime());
      }
      parentBlackBoard.getLog().debugln(Log.MULTITHREADING, 6, "Finished link: " + link.toShortString());
      link.markEndTime(link.getStartTime());

      Exception blockedEx2 = new Exception();
      blockedExceptions.add(blockedEx2);
      synchronized (parentBlackBoard) {
        blockedExceptions.remove(blockedEx2);
        String res = processResults(result, link);
        ss.end(res);
      }
      parentBlackBoard.moveChainsFromBlockedToWaiting();
    }
  }

  /**
   * @param taskResult   The results to process.
   * @param link         The link to go with the results.
   */
  public String processResults(Task.Result taskResult, Link link) throws PelteRoException {
    Task task = link.getTask();
    Link other = null;
    StringBuffer out = new StringBuffer(" ");
    Exception blockedEx = new Exception();
    blockedExceptions.add(blockedEx);
    synchronized (this) {
      blockedExceptions.remove(blockedEx);
      // One output per list type is routed to this task's link in the chain of that list. A link
      // that is already complete must not be overwritten, so that case throws.
      if (taskResult instanceof Task.ListsResult) {
        //we have each fit appropriately in the chains.
        Task.ListsResult results = (Task.ListsResult) taskResult;
        for (Iterator i = results.keyIterator(); i.hasNext(); ) {
          Class list = (Class) i.next();
          Object output = results.getList(list);
          String desc = results.getDescription(list) + " ";
          other = parentBlackBoard.getLink(task.getClass(), list);
          if (other.isComplete()) {
            throw new PelteRoException("Attempting to overwrite links " +
                    "that were already processed.\noverwriting: " + other.toShortString() +
                    "\nwith: " + output +
                    "\ndesc: " + desc);
          }
          other.setOutput(output);
          other.setDescription(results.getDescription(list));
          out.append(desc);
          Exception blockedEx2 = new Exception();
          blockedExceptions.add(blockedEx2);
          synchronized (parentBlackBoard) {
            blockedExceptions.remove(blockedEx2);
            parentBlackBoard.moveChainsFromBlockedToWaiting();
          }
        }
      } else if (taskResult instanceof Task.SequencingResult) {
        //sets the one link that corresponds to this chain's list type.
        link.setOutput(((Task.SequencingResult) taskResult).getResult());
        link.setDescription(((Task.SequencingResult) taskResult).getDescription());
        Exception blockedEx2 = new Exception();
        blockedExceptions.add(blockedEx2);
        synchronized (parentBlackBoard) {
          blockedExceptions.remove(blockedEx2);
          parentBlackBoard.moveChainsFromBlockedToWaiting();
        }
      } else {
        throw new PelteRoException("Found unhandled Task.Result: " +
                taskResult);
      }
      parentBlackBoard.getLog().debugln(Log.MULTITHREADING, 6, "Finished " + link.toShortString() +
              " " + out + " " + link.shortDurationString());

      return out.toString();
    }
  }

  /**
   * Goes to the next link in the chain and finishes up any additional tasks:
   * Notifies BlackBoard that this Chain is done, makes sure output is purged
   * from any links appropriately, and, if requested, has the BlackBoard purge
   * the tasks of the finished link.
   */
  void incrementCurrentLink(boolean purge) throws PelteRoException {
    //We have a synchronized move up one in the chain and if we have no more, we
    //tell the BlackBoard to stop handling us.
    Exception blockedEx = new Exception();
    blockedExceptions.add(blockedEx);
    synchronized (this) {
      blockedExceptions.remove(blockedEx);
      if (ssTop == null) {
        String t = listType.getName() + " chain";
        ssTop = parentBlackBoard.ssTop.startParallelEntry(this, PKUtils.stripDataModel(t));
      }

      Exception blockedEx2 = new Exception();
      blockedExceptions.add(blockedEx2);
      synchronized (parentBlackBoard) {
        blockedExceptions.remove(blockedEx2);
        // The finished link is captured before currentLink moves, so purgeTasks receives the link
        // that just completed.
        Link l = getCurrentLink();
        // After advancing, the chain goes to blocked so its new current link is rechecked before
        // running. At the end it is removed from running or, failing that, from blocked, and its
        // stack entry is closed.
        if (hasMoreLinks()) {
          currentLink++;
          parentBlackBoard.moveFromRunningToBlocked(this);
        } else {
          if (!parentBlackBoard.removeFromRunning(this)) {
            parentBlackBoard.removeFromBlocked(this);
          }
          ssTop.end();
        }
        purgeOutput(false);
        if (purge) {
          parentBlackBoard.purgeTasks(l);
        }
      }
    }
  }

  PelteRoException getFailedLinkError() {
    return exception;
  }

  void setFailedLinkError(Throwable t) {
    synchronized (this) {
      // Only the first failure is kept; later ones are dropped.
      if (exception == null) {
        exception = new PelteRoException("EXCEPTION IN: " + toShortString(), t);
      }
    }
    // Mandatory chains, or all chains when the configuration flag is set, stop through failedLink.
    // Otherwise the exception becomes the link's output and reaches the next link as its input.
    if (Configuration.FrameworkMmtChainStopsBB.getValue() || isMandatory()) {
      parentBlackBoard.failedLink(this, getCurrentLink());
    } else {
      //treat the exception as though it's output from the link.
      Exception blockedEx = new Exception();
      blockedExceptions.add(blockedEx);
      synchronized (this) {
        blockedExceptions.remove(blockedEx);
        try {
          getCurrentLink().setOutput(exception);
          getCurrentLink().setDescription(exception.getClass().getName());
          Exception blockedEx2 = new Exception();
          blockedExceptions.add(blockedEx2);
          synchronized (parentBlackBoard) {
            blockedExceptions.remove(blockedEx2);
            parentBlackBoard.moveChainsFromBlockedToWaiting();
          }
          parentBlackBoard.getLog().error(exception, toShortString(), toString());
        } catch (PelteRoException e) {
          //if the exception can't be stored as output, report the link as failed.
          parentBlackBoard.failedLink(this, getCurrentLink());
        }
      }
    }
  }

  void activateLinks() throws PelteRoException {
    for (int i = 0; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      l.activateLinks(parentBlackBoard);
    }
  }

  void markDependents() {
    for (int i = 0; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      l.markDependents();
    }
  }

  String getThreadDump() {
    // Null means no thread is currently waiting on this chain.
    if (blockedExceptions.size() == 0) {
      return null;
    }
    String ret = toShortString() + "\n";
    for (int i = 0; i < blockedExceptions.size(); i++) {
      ret += Log.getCallStack((Exception) blockedExceptions.get(i)) + "\n";
    }
    return ret;
  }
  
  

  public String durationString() {
    StringBuffer ret = new StringBuffer("");

    String prefix = "\tChain " + PKUtils.stripToClassName(listType.toString()) + "\t";
    for (int i = 0; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      ret.append(prefix + l.durationString() + "\n");
    }
    return PKUtils.stripDataModel(ret.toString());
  }

  public String toString() {
    return toString("");
  }

  public String toShortString() {
    return toShortString("");
  }

  public String toShortString(String prefix) {
    String ret = prefix + (prefix.length() > 0 ? "." : "") +
            PKUtils.stripToClassName(listType.toString()) +
            "." + PKUtils.stripToClassName(getCurrentLink().getTaskClass().toString()) + "[" + getCurrentDependents() + "]" +
            (getCurrentLink().isComplete() ? " COMPLETED " : " ");
    return ret;
  }

  public String toString(String prefix) {
    StringBuffer ret = new StringBuffer(toShortString(prefix));
    ret.append(" CurrentDependents: " + getCurrentDependents());
    ret.append("\n");
    String pre = null;
    for (int i = 0; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      if (i < currentLink) {
        pre = "  DONE ";
      } else if (i == currentLink) {
        pre = "ACTIVE ";
      } else {
        pre = "  ";
      }
      ret.append(l.toString(prefix + pre));
    }
    return ret.toString();
  }
}
