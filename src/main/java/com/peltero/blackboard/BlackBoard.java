/*
 * Schedules and runs a dependency graph of tasks, with one chain of links per list class plus a
 * sequencing chain for submit, pass-through and index-table work. Initialization builds chains
 * until every precondition list has its own chain, then activates links, marks dependents and
 * rejects cycles. During run(), each chain moves between three shared collections: blocked, a
 * priority queue of waiting chains, and a map of running chains keyed by list type. Chains taken
 * from the queue run on a thread pool or in the caller's thread. A FINISHED marker in the queue, a
 * recorded failure, a session error or an interrupt ends scheduling, after which the board waits
 * for completion and reports errors.
 */
package com.peltero.blackboard;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.ThreadPool;
import com.peltero.central.ThreadWaiter;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.PKHashMapList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.passthrough.PtSubmitTask;
import com.peltero.passthrough.PtUpdateTask;
import com.peltero.submit.PreSubmitTask;
import com.peltero.syncengine.ConvertToHHTask;
import com.peltero.syncengine.CreateIndexTablesTask;
import com.peltero.syncengine.SubmitBizLogicTask;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKQueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The master class that controls the creation, execution and monitoring
 * of the tasks, chains and links. The BlackBoard class is abstract;
 * subclasses decide which chains are created for each list.
 * <p>
 * The <code>run()</code> method of the BlackBoard class controls tasks
 * in such a way that tasks are run 
 * in the correct dependency order but that tasks can still be executed
 * in parallel where possible. There is the option
 * to run all tasks in a single thread instead.
 * 
 *  
 * <p>The BlackBoard class manages the following:
 * <ul>
 * <li> Initialize this BlackBoard and all the objects in it.
 * <li> Launch threadpool to run the objects on the blackboard.
 * <li> Manage what is running and what is waiting.   
 * </ul>
 */
public abstract class BlackBoard
{
    
    /**
     * Passed to Chain.purgeOutput by purgeAllChains so that each chain's tasks are purged along
     * with its output.
     */
    static final boolean PURGE_TASK = true;
    static final boolean DONT_PURGE_TASK = false;
    
    /**
     * Holds one link per task class. purgeAllTasks, purgeTasks and getThreadDump walk it to reach
     * every Task once, and getTask returns null while it is unset.
     */
    protected GenericChain genericChain;
    protected Chain sequencingChain;
    Log log;
    SyncSession parentSession;
    SemanticStack ssTop;
	/**
	 * Only the first failure is kept (see setFailedLinkError). Once set, it stops scheduling in
	 * keepRunning and is rethrown by processSequencingLink and run().
	 */
	PelteRoException failedLinkError = null;
    Type type = null;
    /**
     * Serves both as the running flag and as the monitor that run() and isRunning lock. The Token
     * object itself never changes, so locking on it stays valid while its value flips.
     */
    private Token running = new Token(false);
    /**
     * Starts true so the first moveChainsFromBlockedToWaiting call scans the blocked list. Each
     * scan clears it, and later scans happen only after something sets it again.
     */
    Token needsChecking = new Token(true);
    boolean isInitialized = false;
    /**
     * Maps a list Class to its Chain. addChain keeps at most one chain per list type, so a list
     * class names exactly one chain.
     */
    HashMap chains = new HashMap();
    PKLists allLists = null;
    private boolean runSingleThreaded = false;
    private boolean dumpStats = true;
    /**
     * Orders the waiting chains by Chain.compareTo, so get() hands out the highest-ranked chain
     * first. The queue can also hold the PKQueue.FINISHED marker, which ends the scheduling loop.
     */
    private PKQueue waitingChains = new PKQueue(
        new Comparator()
        {
            public int compare(Object o1,Object o2)
            {
                return ((Chain)o1).compareTo((Chain)o2);
            }
        });
    /**
     * Chains that cannot start yet. moveChainsFromBlockedToWaiting moves out each one that reports
     * no blocking link.
     */
    private ArrayList blockedChains = new ArrayList();
    /**
     * Keyed by list type; moveToRunning refuses a second chain with the same key.
     */
    private HashMap runningChains = new HashMap();
    ThreadPool pool;
    ThreadWaiter poolwaiter;
    /**
     * Each synchronized entry first adds a freshly created Exception here, which captures the
     * caller's stack, and removes it once the lock is held. Entries still present therefore belong
     * to threads waiting for the monitor, and getThreadDump prints their stacks.
     */
    public Vector blockedExceptions = new Vector();

    /**
     * Private, so every subclass must go through the constructor that takes a session.
     */
    private BlackBoard()
    {
    }

    /**
     * Takes the log and its semantic stack from the session, and reads the stats-dump and
     * single-thread defaults from configuration. setDumpStats and setRunSingleThreaded can
     * override both defaults later.
     */
    protected BlackBoard(SyncSession syncSession)
    {
        this.parentSession = syncSession;
        log = syncSession.getLog();
        ssTop = log.getStack();
        dumpStats = Configuration.FrameworkMmtDumpStats.getValue();
        runSingleThreaded = Configuration.FrameworkMmtSingleThreaded.getValue();
    }

  /**
   * Initializes this BlackBoard as a COMPLETE BlackBoard.
   * @param lists
   * @throws com.peltero.central.PelteRoException
   */
  private void initialize (PKLists lists) throws com.peltero.central.PelteRoException
  {
      Exception blockedEx = new Exception();
      blockedExceptions.add(blockedEx);
      synchronized(this)
      {
          blockedExceptions.remove(blockedEx);
          // Java monitors are reentrant, so entering the same monitor again inside the public
          // initialize does not deadlock.
          initialize(lists,Type.COMPLETE,null);
      }
  }

  public void initialize (PKLists all, Type t, HashSet submitLists) throws PelteRoException
  {
      Exception blockedEx = new Exception();
      blockedExceptions.add(blockedEx);
      synchronized(this)
      {
          blockedExceptions.remove(blockedEx);
          // A second call on an initialized board does nothing, even when a different type or set
          // of lists is passed.
          if (isInitialized()) return;
          type = t;
          pool = com.peltero.central.Mobilizer.getInstance().getHighThreadPool();
          poolwaiter = new ThreadWaiter("Framework.MassiveMultithreading" + log.getId());
          // The sequencing chain goes in first and under the same conversion rules as the list
          // chains, so it is created, converted and stored like any other chain.
          sequencingChain = createSequencingChain();
          addChain(sequencingChain,type);
    
          String errs = "";
          // Creates one chain per list supplied by the caller. A failure for any list aborts
          // initialization, and the cause is kept in the new exception.
          Iterator i = all.iterator();
          while (i.hasNext())
          {
              PKList l = (PKList)i.next();
              Chain c = null;
              try {
                  c = createChain(l.getClass());
                  addChain(c,type);
              }
              catch (PelteRoException e) {
                  throw new PelteRoException("Trouble creating chain:", e);
              }
          }
          if (errs.length() > 0) throw new PelteRoException("Trouble creating chains: \n" + errs);
          // prev starts with the empty list of every chain already present. Precondition lists
          // found below are added to it, and any list class without a chain then gets one.
          PKLists prev = new PKLists();
          i = chainIterator();
          while (i.hasNext())
          {
              Chain c = (Chain)i.next();
              prev.insertList(c.getEmptyList());
    
          }
    
    
          boolean morePreconditionLists = false;
          // Repeats until a full pass adds no chain. A newly created chain can declare
          // preconditions on lists that have no chain yet. For example, if A needs B and B needs
          // C, the first pass creates B and the second pass creates C.
          do
          {
              morePreconditionLists = false;
              Iterator i2 = chainIterator();
              while (i2.hasNext())
              {
                  Chain c = (Chain)i2.next();
                  ArrayList more = c.getPreconditionPKLists(false);
                  for (int j=0;j<more.size();j++)
                  {
                      prev.insertList((PKList)more.get(j));
                  }
              }
              i2 = prev.iterator();
    
              while (i2.hasNext())
              {
                  PKList l = (PKList)i2.next();
                  if (!chains.containsKey(l.getClass()))
                  {
                      Chain c = createChain(l.getClass());
                      addChain(c,type);
                      morePreconditionLists = true;
                  }
              }
          } while (morePreconditionLists);
    
          // Three separate passes, each over every chain, so each step starts only after every
          // chain has finished the step before it: activate links, then mark dependents, then look
          // for cycles.
          i = chainIterator();
          while (i.hasNext())
          {
              Chain c = (Chain)i.next();
              c.activateLinks();
          }
          i = chainIterator();
          while (i.hasNext())
          {
              Chain c = (Chain)i.next();
              c.markDependents();
          }
          try
          {
              i = chainIterator();
              while (i.hasNext())
              {
                  Chain c = (Chain)i.next();
                  c.checkForCircularDependencies();
              }
          }
          catch (PelteRoException e)
          {
              // Rethrows with this board's full toString() as the message, so the log shows every
              // chain involved in the cycle.
              throw new PelteRoException(toString(),e);
          }
          // Rebuilt from the final set of chains, including chains added only as preconditions.
          // getAllLists returns this set.
          allLists = new PKLists();
          Iterator i2 = chainIterator();
          while (i2.hasNext())
          {
              Chain c = (Chain)i2.next();
              allLists.insertList(c.getEmptyList());
          }
          isInitialized = true;
      }
  }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public SyncSession getParentSession()
    {
        return parentSession;
    }

    public Log getLog()
    {
        return log;
    }

    /**
     * Locks on the running token rather than on the board, so callers are not held up while
     * another thread holds the board's monitor.
     */
    public boolean isRunning()
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(running)
        {
            blockedExceptions.remove(blockedEx);
            return running.getValue(); 
        }
    }

    public boolean getNeedsChecking()
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            return needsChecking.getValue(); 
        }
    }

    public void setNeedsChecking(boolean b)
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            needsChecking.setValue(b); 
        }
    }

    /**
     * Reports true only when allChainsCompleted does, which means no chain has links left, nothing
     * is blocked or waiting, and every chain reports complete.
     */
    public boolean isComplete() throws PelteRoException
    {
        boolean b = false;
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            b = allChainsCompleted();
        }
        return b;
    }

    public Type getType()
    {
        return type;
    }

    public Throwable getError()
    {
        return failedLinkError;
    }

	/**
	 * Purges all chain output and then all tasks. Exceptions from either purge are swallowed, and
	 * the nested finally blocks ensure the task purge still runs and the error is still recorded
	 * when the chain purge fails. Only the first error is stored and logged, and later calls still
	 * purge but leave the stored error unchanged.
	 */
	public void setFailedLinkError(com.peltero.central.PelteRoException e)
    {
        try {
            purgeAllChains();
        }
        catch (PelteRoException ex) {}
        finally {
            try {
                purgeAllTasks();
            }
            catch (PelteRoException ex) {}
            finally {
                if (failedLinkError == null)
                {
                    failedLinkError = e;
                    log.debugln(Log.MULTITHREADING,2,"Failure: " + e + "\n" + Log.getCallStack(e));
                }
            }
        }
    }

    /**
     * Purge the entire blackboard of all tasks.
     * @throws com.peltero.central.PelteRoException
     */
    public void purgeAllTasks() throws PelteRoException
    {
        // The empty map means no dependents are passed to each task's purge.
        HashMap empty = new HashMap();
        Iterator i = genericChain.iterator();
        while (i.hasNext())
        {
            Link l = (Link)i.next();
            Task t = l.getTask();
            t.purge(empty);
        }
    }

    /**
     * Purge all chains, i.e. throw away all their output.
     * @throws com.peltero.central.PelteRoException
     */
    public void purgeAllChains() throws PelteRoException
    {
        Iterator i = chainIterator();
        while (i.hasNext())
        {
            Chain c = (Chain)i.next();
            c.purgeOutput(PURGE_TASK);
        }
    }

    public PKLists getAllLists()
    {
        return allLists;
    }

    public Chain getSequencingChain()
    {
        return sequencingChain;
    }

    protected Chain createSequencingChain() throws com.peltero.central.PelteRoException
    {
        // The chain is keyed by SequencingList. Its pre-submit step goes in through
        // addNonListSpecificLink as a SequencingLink, while the pass-through submit, pass-through
        // update and index-table links are added as ordinary links.
        Chain c = generateChain(SequencingList.class);
        
        SequencingLink pre = generateSequencingLink(new PreSubmitTask(this),c);
        c.addNonListSpecificLink(pre);
        
        NonListSpecificLink ptSubmit = generateNonListSpecificLink(new PtSubmitTask(this),c);
        c.addLink(ptSubmit);
        
        NonListSpecificLink ptUpdate = generateNonListSpecificLink(new PtUpdateTask(this),c);
        c.addLink(ptUpdate);
        
        NonListSpecificLink create = generateNonListSpecificLink(new CreateIndexTablesTask(this),c);
        // Index tables are created only after the business-logic submit and the handheld
        // conversion tasks; these are declared as preconditions by task class.
        create.addPreconditionTask(SubmitBizLogicTask.class);
        create.addPreconditionTask(ConvertToHHTask.class);
        c.addLink(create);
        
        c.setMandatory(true);
        return c;
    }

    /**
     * Returns null when the sequencing chain has no pre-submit link, for example after a type
     * conversion removed it. Otherwise the cast holds, because createSequencingChain builds that
     * link as a SequencingLink.
     */
    public NonListSpecificLink getPreSubmitLink()
    {
        return (NonListSpecificLink) sequencingChain.getLinkNoException(PreSubmitTask.class);
    }
    
    public Link getCreateIndexTablesLink()
    {
        return sequencingChain.getLinkNoException(CreateIndexTablesTask.class);
    }
    
    public Link getPtSubmitLink()
    {
        return sequencingChain.getLinkNoException(com.peltero.passthrough.PtSubmitTask.class);
    }
    
    public Link getPtUpdateLink()
    {
        return sequencingChain.getLinkNoException(com.peltero.passthrough.PtUpdateTask.class);
    }
    
    /**
     * Runs one sequencing link in the calling thread while the board is running. The sequencing
     * chain is taken out of blocked and recorded as running first, so the scheduler does not start
     * it a second time. Any Throwable is stored on the chain and reported through failedLink.
     * Afterwards, the board-level error (possibly raised by another chain) is rethrown, and
     * otherwise the link's output is returned.
     */
    public Object processSequencingLink(Link l,Object in) throws PelteRoException
    {
        // The marker is added before isRunning, so it also covers the wait for the running token,
        // and it is removed on both branches.
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        if (isRunning())
        {
            blockedExceptions.remove(blockedEx);
            removeFromBlocked(sequencingChain);
            moveToRunning(sequencingChain);
            try {
                sequencingChain.run(l,in);
            }
            catch (Throwable e) {
                sequencingChain.setFailedLinkError(e);
                failedLink(sequencingChain,l);
            }
        }
        else blockedExceptions.remove(blockedEx);
        blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            if (failedLinkError!=null) throw failedLinkError;
            return l.getOutput();
        }
    }

    /**
     * Converts the chain for non-COMPLETE boards through the subclass hooks, then stores it only
     * if it still has at least one link. A chain left empty by conversion is dropped and null is
     * returned. A second chain for the same list type throws, with the whole board described in
     * the message.
     */
    Chain addChain(Chain c,Type type) throws PelteRoException
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            if (type!=Type.COMPLETE)
            {
                if (type == Type.UPDATE) convertToUpdate(c);
                else if (type== Type.SYNCLISTS) convertToSyncLists(c);
                else if (type== Type.SUBMIT) convertToSubmit(c);
            }
            if (c.length()>0)
            {
                if (!chains.containsKey(c.getListType()))
                {
                    chains.put(c.getListType(),c);
                    return c;
                }
                else
                {
                    throw new PelteRoException("Chain already in BlackBoard. " + c + "\n" + toString());
                }
            }
            else
            {
                return null;
            }
        }
    }

    protected Chain copyChain(Class list,Chain chain) throws PelteRoException
    {
        return new Chain(list,chain,this);
    }

    Iterator chainIterator()
    {
        return chains.values().iterator();
    }

    /**
     * Throws instead of returning null, and the message includes the current chain map. A class
     * that is not a PKList fails earlier, in checkPKList.
     */
    Chain getChain(Class list) throws PelteRoException
    {
    	Chain c = getChainNoException(list);
        if (c==null) throw new PelteRoException("Class not found in chain: " + list + "\n" + chains);
        return c;
    }

    public Chain getChainNoException(Class list) throws PelteRoException
    {
        checkPKList(list);
        return (Chain)chains.get(list);
    }

    public Link getLink(Class task,Class list) throws PelteRoException
    {
        checkTask(task);
        Chain c = getChain(list);
        return c.getLink(task);
    }

    /**
     * Returns null when either the chain or the link is missing. Only a task or list class of the
     * wrong kind throws.
     */
    public Link getLinkNoException(Class task,Class list) throws PelteRoException
    {
        checkTask(task);
        Chain c = getChainNoException(list);
        if (c==null) return null;
        return c.getLinkNoException(task);
    }

    public Object getOutput(Class task, Class list) throws PelteRoException
    {
        checkTask(task);
        return getLink(task,list).getOutput();
    }
    
    /**
     * Returns null when the chain or link is missing or the link's output is a Throwable, which is
     * how a failed link's result is stored here.
     */
    public Object getOutputNoException(Class task, Class list) throws PelteRoException
    {
        checkTask(task);
        Link l = getLinkNoException(task,list);
        Object obj = l==null ? null : l.getOutput();
        return obj instanceof Throwable ? null : obj;
    }

    public Task getTask(Class task,Class list) throws PelteRoException
    {
        checkTask(task);
        return getLink(task,list).getTask();
    }

    /**
     * Looks the task up through the generic chain, so it is found by task class alone, without
     * naming a list.
     */
    public Task getTask(Class task) throws PelteRoException
    {
        if (genericChain==null) return null;
        return genericChain.getTask(task);
    }

    /**
     * Also false when the class is not a PKList, since that check throws PelteRoException
     * too.
     */
    public boolean containsChain(Class list) throws PelteRoException
    {
        try {
            getChain(list);
            return true;
        }
        catch (PelteRoException e) {
            return false;
        }
    }

    /**
     * True when no chain has a link for the task, since only links that exist are checked. The
     * first incomplete link found gives false.
     */
    public boolean isTaskComplete(Class task) throws PelteRoException
    {
        checkTask(task);
        Iterator i = chainIterator();
        while (i.hasNext())
        {
            Chain c = (Chain)i.next();
            Link l = c.getLinkNoException(task);
            if (l!=null)
            {
                log.debugln(Log.MULTITHREADING,4,"Checking for task completion " + l.toShortString());
                if (!l.isComplete()) return false;                
            }
        }
        return true;
    }

    /**
     * Forces setCompleted on all incomplete links which match the passed-in task.
     * @param task
     * @throws com.peltero.central.PelteRoException
     */
    public void markTaskComplete(Class task) throws PelteRoException
    {
        checkTask(task);
        Iterator i = chainIterator();
        while (i.hasNext())
        {
            Chain c = (Chain)i.next();
            Link l = c.getLinkNoException(task);
            if (l!=null && !l.isComplete())
            {
                l.setCompleted();
                log.debugln(Log.MULTITHREADING,4,"Marked " + l.toShortString() + " as completed.");
            }
        }
        moveChainsFromBlockedToWaiting();
    }

    /**
     * For each task in the generic chain, purges it while keeping the data still needed by its
     * dependents that have not completed.
     */
    void purgeTasks() throws PelteRoException
    {
        Chain c = genericChain;
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            Iterator i = c.iterator();
            while(i.hasNext())
            {
                Link l = (Link)i.next();
                Task t = l.getTask();
                HashMap h = remainingTaskDependents(t);
                t.privatePurge(h);
            }
        }
    }

    /**
     * Called for a completed link. It removes this link from the dependents of each precondition
     * task, skipping non-list-specific preconditions, and then lets each task it touched purge
     * against its remaining dependents. An incomplete link, or a board with no generic chain,
     * leaves everything unchanged.
     */
    void purgeTasks(Link l) throws PelteRoException
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            if (!l.isComplete()) return;
            Chain c = (Chain) genericChain;
            if (c==null) return;
            HashMap changed = new HashMap();
            Iterator i = l.getPreconditionIterator();
            while (i.hasNext())
            {
                Link pre = (Link)i.next();
                if (!(pre instanceof NonListSpecificLink))
                {
                    Task t = c.getTask(pre.getTaskClass());
                    t.removeDependent(l,pre);
                    // Using the task as both key and value collects each task once, even when
                    // several preconditions point at it.
                    changed.put(t,t);
                }
            }

            i = changed.values().iterator();
            while (i.hasNext())
            {
                Task t = (Task)i.next();
                // The last task in the generic chain is never purged here.
                if (!(genericChain.isLastTask(t)))
                {
                    t.privatePurge(t.getDependents());

                }
            }
        }
    }

    public HashMap remainingTaskDependents(Task task) throws PelteRoException
    {
        return task.getIncompleteDependents();
    }

    public ArrayList getUnfinishedLinks() throws PelteRoException
    {
        ArrayList ar = new ArrayList();
        Iterator i = chainIterator();
        while (i.hasNext())
        {
            Chain c = (Chain) i.next();
            ar.addAll(c.getUnfinishedLinks());
        }
        return ar;
    }

    /**
     * Gathers the output of every completed link for the task across all chains. A failed output,
     * stored as an Exception, is replaced by that chain's empty list, so the result still has one
     * list per completed chain. Chains without the link, or whose link is incomplete, add nothing.
     */
    public PKLists getPKListsFromTask(Class task) throws PelteRoException
    {
        checkTask(task);
        PKLists all = new PKLists();
        Iterator i = chainIterator();
        while(i.hasNext())
        {
            Chain c = (Chain)i.next();
            Link l = c.getLinkNoException(task);
            if ((l!=null) && l.isComplete())
            {
                Object out = l.getOutput();
                if (out instanceof Exception)
                {
                    all.insertList(c.getEmptyList());
                }
                else
                {
                    all.insertList((PKList)out);
                }
            }
        }
        return all;
    }

    /**
     * Returns null when the link is missing or has not completed. A failed link yields the chain's
     * empty list instead of its exception.
     */
    public PKList getPKListFromTask(Class task,Class list) throws PelteRoException
    {
        checkTask(task);
        checkPKList(list);
        Chain c = getChain(list);
        Link l = c.getLinkNoException(task);
        if ((l!=null) && l.isComplete())
        {
            Object out = l.getOutput();
            return out instanceof Exception ? c.getEmptyList() : (PKList)out;
        }
        return null;
    }

    protected void removeTask(Class task) throws PelteRoException
    {
        Iterator i = chainIterator();
        while (i.hasNext())
        {
            Chain c = (Chain)i.next();
            c.removeTask(task);
        }
    }

    public void setRunSingleThreaded(boolean b)
    {
        runSingleThreaded = b;
    }
    /**
     * If true then the tasks are run in a single thread.
     */
    public boolean getRunSingleThreaded()
    {
        return runSingleThreaded;
    }

    public void setDumpStats(boolean b)
    {
        dumpStats = b;
    }
    /**
     * If true then the stats are dumped to the log at the end of the run() method.
     */
    public boolean getDumpStats()
    {
        return dumpStats;
    }

    protected Link generateLink(Task task,Chain c) 
    {
        return new Link(task,c);
    }

    private NonListSpecificLink generateNonListSpecificLink(Task task,Chain c) 
    {
        return new NonListSpecificLink(task,c);
    }
    
    private SequencingLink generateSequencingLink(Task task,Chain c) 
    {
        return new SequencingLink(task,c);
    }
    
    protected Chain generateChain(Class pkList)
    {
        return new Chain(pkList,this);
    }

    protected Chain generateChain(Class pkList,Chain ch)
    {
        return new Chain(pkList,ch,this);
    }

    /**
     * Both checks accept the named base type and any subclass. Any other class throws with the
     * class in the message.
     */
    public static void checkPKList(Class list) throws PelteRoException
    {
        if (!com.peltero.datamodel.PKList.class.isAssignableFrom(list))
        {
            throw new PelteRoException("Class must be assignable from PKList: " + list);
        }
    }

    public static void checkTask(Class task) throws PelteRoException
    {
        Class c = Task.class;
        if (!c.isAssignableFrom(task))
        {
            throw new PelteRoException("Class must be assignable from Task: " + task);
        }
    }

    /**
     * Subclass hook that builds the chain for one list class. It is called for each listed class
     * and again for each precondition list that has no chain yet.
     */
    protected abstract Chain createChain(Class listClass) throws PelteRoException;

    /**
     * The three convert hooks are called by addChain for SUBMIT, UPDATE and SYNCLISTS boards
     * respectively, and COMPLETE boards skip them. A chain left with no links afterwards is not
     * stored.
     */
    protected abstract void convertToSubmit(Chain c) throws PelteRoException;

    protected abstract void convertToUpdate(Chain c) throws PelteRoException;
    
    protected abstract void convertToSyncLists(Chain c) throws PelteRoException;

    /**
     * Drives one full execution. It loads every chain into blocked, releases chains that are
     * ready, and repeatedly takes the next waiting chain and starts it, until keepRunning fails.
     * It then waits for all chains to complete and either throws the recorded error or shuts the
     * pool down cleanly and optionally logs per-chain timings.
     */
    public final void run() throws PelteRoException
    {
        com.peltero.utils.PKTimestamp time = null;
        Chain chain = null;
        boolean finishedMessage = false;
        {
            Exception blockedEx = new Exception();
            blockedExceptions.add(blockedEx);
            // Holding the running token while every chain is loaded makes isRunning callers wait
            // until the board is fully set up. Forcing needsChecking to true makes the first scan
            // look at every chain.
            synchronized(running)
            {
                blockedExceptions.remove(blockedEx);
                running.setValue(true);
                log.debugln(Log.CONTROL,5,"Starting Blackboard: " + toString());
                {
                    Exception blockedEx2 = new Exception();
                    blockedExceptions.add(blockedEx2);
                    synchronized(this)
                    {
                        blockedExceptions.remove(blockedEx2);
                        Iterator i = chainIterator();
                        while (i.hasNext())
                        {
                            Chain c = (Chain)i.next();
                            blockedChains.add(c);
                        }
                        setNeedsChecking(true);
                        moveChainsFromBlockedToWaiting();
                    }
                }
                time = new com.peltero.utils.PKTimestamp();
            }
        }
        while (keepRunning(finishedMessage))
        {
            try {
                chain = null;
                // Keeps trying until a chain is taken or scheduling should stop. Blocked chains
                // are released on each try, and the FINISHED marker ends the loop instead of being
                // run.
                while (chain==null&&keepRunning(finishedMessage))
                {
                    moveChainsFromBlockedToWaiting();
                    log.debugln(Log.MULTITHREADING,6,"Getting a chain to run.");
                    Object o = waitingChains.get();
                    if (o != PKQueue.FINISHED)
                    {
                        chain = (Chain)o;
                    }
                    else
                    {
                        finishedMessage = true;
                        log.debugln(Log.MULTITHREADING, 2, "FINISHED message found in waiting queue");
                    }
                }
                if (chain != null) log.debugln(Log.MULTITHREADING,6,"Got " + chain.toShortString());
                else log.debugln(Log.MULTITHREADING,6,"Got NULL");
                // A chain taken after a board or session error is not started.
                if ((chain != null) && (failedLinkError==null) && (parentSession.getError()==null))
                {
                    log.debugln(Log.MULTITHREADING,5,"Running " + chain.toShortString());
                    // The chain is recorded as running before it starts, so a second attempt to
                    // start the same list type fails in moveToRunning.
                    moveToRunning(chain);
                    if (getRunSingleThreaded())
                    {
                        chain.run();
                    }
                    else
                    {
                        // Renames the shared waiter after the chain's current link plus the
                        // session's log id before handing the chain to the pool.
                        poolwaiter.setName(chain.getCurrentLink().toShortString() + parentSession.getLogId());
                        pool.execute(poolwaiter,chain,parentSession);
                    }
                }
            }
            catch (InterruptedException e) {
            	setFailedLinkError(new PelteRoException("BlackBoard was interrupted: \n"+Thread.currentThread().getName(),e));
            }
        }

        // Copies the board error to the session before the completion wait, so that wait ends at
        // once.
        if ( failedLinkError != null){
			parentSession.setError(failedLinkError);
        } 
        if (Thread.currentThread().isInterrupted())
        {
        	setFailedLinkError(new PelteRoException("BlackBoard was interrupted."));
        }

        StringBuffer waiting = new StringBuffer();
        try
        {
            int count = 0;
            // Polls once a second while something is still listed as running, blocked or waiting,
            // and logs the list on every tenth poll, so on the 10th, 20th and later passes.
            while ((failedLinkError==null) && (parentSession.getError()==null)&&!allChainsCompleted())
            {
                if (waitingToFinishMessage(waiting))
                {
                    if (++count%10 == 0)
                    {
                        log.debugln(Log.MULTITHREADING,4,waiting.toString());
                    }
                    Thread.sleep(1000);
                }
            }    
        }
        catch (InterruptedException e)
        {
            // On interrupt, the session gets the error and the pool is interrupted and shut down
            // before the exception is rethrown, so no pool work keeps running for this board.
            PelteRoException ex = new PelteRoException(Thread.currentThread().getName() + waiting.toString(),e);
			parentSession.setError(ex);
            running.setValue(false);
            poolwaiter.interrupt(Log.getCallStack(ex));
            poolwaiter.shutdown(0);
            throw ex;
        }
        
        // Total and free heap from the JVM, both converted to megabytes, go in front of the
        // completion timestamp.
        String usage = Log.toMegabytes(Runtime.getRuntime().totalMemory()) + " " + Log.toMegabytes(Runtime.getRuntime().freeMemory()) + " ";
        
        log.timeStamp(time,Log.MULTITHREADING,4,usage + "BlackBoard final threads completed");
        running.setValue(false);

        // On failure, the pool is interrupted with the error's call stack and shut down. A summary
        // of task exceptions and of the work left unprocessed by the shutdown is then assembled.
        if ((failedLinkError!=null) || (parentSession.getError()!=null))
        {
            String err = null;
            if (failedLinkError != null) err = Log.getCallStack(failedLinkError);
            else if (parentSession.getError() != null) err = Log.getCallStack(parentSession.getError());
            poolwaiter.interrupt(err);
            List unprocessed = poolwaiter.shutdown(0);
            String s = "BlackBoard caught error; Unprocessed Tasks: ";
            com.peltero.central.PelteRoException taske = poolwaiter.getCompositeException(false);
            if (taske != null && taske instanceof PelteRoException )
            {
                com.peltero.central.PelteRoException taskce = taske;
                for (int i=0;i<taskce.getExceptions().size();i++)
                {
                    s += "Task threw composite exception: " + (Exception) taskce.getExceptions().get(i) + "\n"; 
                }
            }
            else
            {
                s += "Task threw exception: " + taske + "\n";
            }
            Iterator i = unprocessed.iterator(); 
            while (i.hasNext())
            {
                Object o = i.next();
                if (o instanceof Link)
                {
                    Link link = (Link) o;
                    s += link.toString() + "\n";
                }
                else
                {
                    s += o.toString() + "\n";
                }
            }
			// failedLinkError is declared as PelteRoException, so when set it is rethrown
			// unchanged. The summary in s is only wrapped when the failure came from the session
			// alone, and then with a null cause.
			PelteRoException e = null;
			if(failedLinkError instanceof PelteRoException)
			    e = failedLinkError;
			else
				e = new PelteRoException(s, failedLinkError);
			
			parentSession.setError(e);
			throw e;
        }
        else
        {
            // On success, the pool is still shut down and checked. An exception collected from the
            // tasks becomes the session error and is thrown, so a task failure is not lost when no
            // link failure was recorded.
            poolwaiter.shutdown(0);
            com.peltero.central.PelteRoException taske = poolwaiter.getCompositeException(false);
            if (taske != null){
				parentSession.setError(taske);
				throw taske;
            }
            if (dumpStats)
            {
                // Builds a tab-separated table with one line per chain from durationString.
                // Package prefixes and " class" are then stripped so the log stays short.
                StringBuffer duration = new StringBuffer("-------------------------\n");
                duration.append("\tChain\tLink\tStart\tBE Time\tRest\tBE Lock\tBE Startup\tEnd\n");
                Iterator i = chainIterator();
                while (i.hasNext())
                {
                    Chain c = (Chain)i.next();
                    duration.append(c.durationString()).append("\n");
                }
                String d = com.peltero.utils.PKUtils.stripComPelteRo(duration.toString());
                d = com.peltero.utils.PKUtils.stripStringFromString(d, " class");
                log.debugln(Log.MULTITHREADING, 2, d);
            }
        }
    }

    /**
     * Scheduling continues only with no FINISHED marker seen, no board or session error, no
     * interrupt on this thread, and at least one chain with links left or a chain still blocked or
     * waiting.
     */
    private boolean keepRunning(boolean finishedMessage) throws PelteRoException
    {
        return !finishedMessage && (failedLinkError==null) && (parentSession.getError()==null) && !Thread.currentThread().isInterrupted() && !allChainsExhausted();
    }

    /**
     * Returns true, and appends the listing, when any chain is still running, blocked or waiting.
     * Otherwise it appends a note and returns false, and the caller then polls again without
     * sleeping.
     */
    private boolean waitingToFinishMessage(StringBuffer finish) throws PelteRoException
    {
        StringBuffer dumpString = new StringBuffer();
        boolean dump = dumpChains(dumpString,null);
        if (dump)
        {
            finish.append("Waiting to Finish: \n").append(dumpString);
            return true;
        }
        finish.append("No chains left to wait on.");
        return false;
    }

    /**
     * Appends a line for each running, blocked and waiting chain, limited to c's list type when c
     * is given, and returns whether anything was listed. Blocked lines name the link holding the
     * chain back. Full thread dumps are added only when the session's stack duration exceeds
     * 1200000 and the debug level is at least 5. Pool state is always appended.
     */
    public boolean dumpChains(StringBuffer st,Chain c) throws PelteRoException
    {
        boolean ret = false;
        boolean dumpAll = ((ssTop.getTotalDuration()>1200000) && (Log.getDebugLevel()>=5));
        if (dumpAll) st.append(getThreadDump());
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            if (c==null)
            {
                Iterator i = runningChains.values().iterator();
                while (i.hasNext())
                {
                    Chain c2 = (Chain)i.next();
                    st.append(" RUNNING " + runningChains.size() + " " + c2.toShortString()).append("\n");
                    if (dumpAll)
                    {
                        String s = c2.getThreadDump();
                        if (s!=null) st.append(s);
                    }
                    ret = true;
                }
            }
            else
            {
                if (runningChains.get(c.getListType())!=null)
                {
                    st.append(" RUNNING " + runningChains.size() + " " + c.toShortString()).append("\n");
                    ret = true;
                }
            }
            Iterator j = blockedChains.iterator();
            while(j.hasNext())
            {
                Chain c2 = (Chain)j.next();
                if ((c==null)||(c.getListType()==c2.getListType()))
                {
                    Link block = c2.blockingLink();
                    String bl = "\n";
                    if (block!=null) bl = block.toShortString() + bl;
                    st.append(" BLOCKED ").append(c2.toShortString()).append(bl);
                    ret = true;
                }
            }
            j = waitingChains.iterator();
            while(j.hasNext())
            {
                Object o = j.next();
                if (o != PKQueue.FINISHED)
                {
                    Chain c2 = (Chain)o;
                    if ((c==null)||(c.getListType()==c2.getListType()))
                    {
                        st.append(" WAITING ").append(c2.toShortString()).append("\n");
                        ret = true;
                    }
                }
                else
                {
                    // A FINISHED marker still in the queue also counts as something to wait on.
                    st.append(" WAITING PKQueue.FINISHED ").append(o).append("\n");
                    ret = true;
                }
            }
            if (!ret) st.append("All pools are empty.\n");
            st.append(pool.toString()).append("\n").append(poolwaiter.toString()).append("\n");
            return ret;                                                                                                                                                                         
        }
    }

    public String dumpThreads()
    {
        return pool.toString() + "\n" + poolwaiter.toString();
    }

    /**
     * True when no chain has links left and nothing is blocked or waiting. Running chains are not
     * counted, which is why run() waits for completion after the loop ends.
     */
    private boolean allChainsExhausted() throws PelteRoException
    {
        boolean ret = true;
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            Iterator i = chainIterator();
            while (i.hasNext() && ret)
            {
                Chain c = (Chain)i.next();
                if (c.hasMoreLinks()) ret = false;
            }
            if (ret)
            {
                ret = ((blockedChains.size() + waitingChains.size()) == 0);
            }
            if (Log.getDebugLevel()>=6)
            {
                StringBuffer dump = new StringBuffer();
                dumpChains(dump,null);
                log.debugln(Log.MULTITHREADING,6,"bl " + blockedChains.size() + " wt " + waitingChains.size() + "\n" + dump);
            }
            return ret;                                                                                                                                                                         
        }
    }

    public boolean allChainsCompleted() throws PelteRoException
    {
        boolean ret = true;
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            if (!allChainsExhausted()) ret = false;
            Iterator i = chainIterator();
            while (i.hasNext() && ret)
            {
                Chain c = (Chain)i.next();
                if (!c.isComplete()) ret = false;
            }
            return ret;                                                                                                                                                                         
        }
    }

    /**
     * Records the chain's failure as a critical board error, which also purges the board, and puts
     * the chain's own error on the session even if that recording throws. The FINISHED marker then
     * wakes the scheduling loop so it stops.
     */
    void failedLink(Chain chain,Link link)
    {
    	Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            try {
            	setFailedLinkError(new PelteRoCriticalException("Failed in " + chain.toShortString(),chain.getFailedLinkError()));
            }
            finally {
            	parentSession.setError(chain.getFailedLinkError());
            }
            log.debugln(Log.MULTITHREADING, 2, "FINISHED message inserted into waiting queue due to a failed link");
            waitingChains.put(PKQueue.FINISHED);
        }
    }

    /**
     * Does nothing unless the board's needsChecking flag is set, and clears the flag before
     * scanning. Only blocked chains that report needsChecking are looked at. A chain with no
     * blocking link moves to waiting. A complete chain whose current link is a SequencingLink is
     * dropped. Any other chain stays blocked. If anything moved and every chain is now exhausted,
     * FINISHED is queued so the loop can end. Returns the log text.
     */
    String moveChainsFromBlockedToWaiting() throws PelteRoException
    {
        StringBuffer logString = new StringBuffer();
        logString.append("moveChainsFromBlockedToWaiting()");
        boolean changed = false;
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            if (!getNeedsChecking())
            {
                return "\n" + "  Nothing has changed.";
            }
            setNeedsChecking(false);
            if (blockedChains.size()!=0)
            {
                Iterator i = blockedChains.iterator();
                while(i.hasNext())
                {
                    Chain c = (Chain)i.next();
                    if (c.getNeedsChecking())
                    {
                        Link block = c.blockingLink();
                        if (block==null)
                        {
                            if (Log.getDebugLevel()>=6)
                            {
                                logString.append("\n" + "  -checking UnBlocked " + c.toShortString());
                            }
                            // Removing through the iterator is what allows deleting from
                            // blockedChains during the scan.
                            i.remove();
                            waitingChains.put(c);
                            changed = true;
                        }
                    
                        else if (c.isComplete() && c.getCurrentLink() instanceof SequencingLink)
                        {
                            if (Log.getDebugLevel()>=6)
                            {
                                logString.append("\n" + "  -checking Removed " + c.toShortString());
                            }
                            i.remove();
                            changed = true;
                        }
                        else
                        {
                            if (Log.getDebugLevel()>=6)
                            {

                                logString.append("\n" + "  -checking Blocked " + c.toShortString() + " " + block.toShortString());
                            }
                        }
                    }
                }
                
            }
            else
            {
                logString.append("\n" + "  No entries in blocked");
            }
            log.debugln(Log.MULTITHREADING,6,logString.toString());
            if (changed && allChainsExhausted())
            {
                log.debugln(Log.MULTITHREADING, 2, "FINISHED message inserted into waiting queue as all chains are exhausted");
                waitingChains.put(PKQueue.FINISHED);
            }
            return logString.toString();
        }
    }    

    /**
     * Removes only the first matching entry and reports whether one was found.
     */
    boolean removeFromBlocked(Chain c) throws PelteRoException
    {
        boolean found = false;
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            Iterator i = blockedChains.iterator();
            while (i.hasNext() && !found)
            {
                if (i.next().equals(c))
                {
                    found = true;
                    i.remove();
                }
            }
            return found;
        }
    }

    void moveToRunning(Chain c) throws PelteRoException
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            // At most one chain per list type may run at a time; a second one throws.
            if (runningChains.get(c.getListType())!=null) throw new IllegalArgumentException("Duplicate Chain put in queue. " + c.toShortString());
            runningChains.put(c.getListType(),c);
        }
    }

    /**
     * Only a chain recorded as running is moved to blocked, and blocked chains are then scanned
     * again so ready ones can move to waiting.
     */
    void moveFromRunningToBlocked(Chain c) throws PelteRoException
    {
        Exception blockedEx = new Exception();
        blockedExceptions.add(blockedEx);
        synchronized(this)
        {
            blockedExceptions.remove(blockedEx);
            Object o = runningChains.get(c.getListType());
            if (o!=null)
            {
                runningChains.remove(c.getListType());
                blockedChains.add(c);
            }
            moveChainsFromBlockedToWaiting();
        }
    }

    /**
     * Returns whether the chain was running. Blocked chains are then scanned again, since the
     * chain that finished may have been the reason they were held back.
     */
    boolean removeFromRunning(Chain c) throws PelteRoException
    {
       Object o = null;
       Exception blockedEx = new Exception();
       blockedExceptions.add(blockedEx);
       synchronized(this)
       {
           blockedExceptions.remove(blockedEx);
           o = runningChains.get(c.getListType());
           runningChains.remove(c.getListType());
           getLog().debugln(Log.MULTITHREADING,6,"Removed from running " + c.toShortString());
           moveChainsFromBlockedToWaiting();
           return (o!=null);
       }
    }

    /**
     * Lists the board header, then the call stack of every thread waiting for the board's monitor,
     * then the waiting stacks recorded by each task and each link, with tasks and links that have
     * no waiters skipped.
     */
    String getThreadDump()
    {
        String ret = bbString() + "\n";
        for(int i = 0;i<blockedExceptions.size();i++)
        {
            ret += Log.getCallStack((Exception)blockedExceptions.get(i)) + "\n";
        }
        Iterator i = genericChain.iterator();
        while(i.hasNext())
        {
            Link l = (Link) i.next();
            Task t = l.getTask();
            if (t.blockedExceptions.size()>0)
            {
                ret += t.toString() + "\n";
                for(int j = 0;j<t.blockedExceptions.size();j++)
                {
                    ret += Log.getCallStack((Exception)t.blockedExceptions.get(j)) + "\n";
                }
            }
        }
        i = chains.values().iterator();
        while(i.hasNext())
        {
            Chain c = (Chain)i.next();
            Iterator j = c.iterator();
            while(j.hasNext())
            {
                Link l = (Link)j.next();
                if (l.blockedExceptions.size()>0)
                {
                    ret += l.toShortString() + "\n";
                    for(int k = 0;k<l.blockedExceptions.size();k++)
                    {
                        ret += Log.getCallStack((Exception)l.blockedExceptions.get(k)) + "\n";
                    }
                }
            }
        }
        return ret;
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer(bbString());
        Iterator i = chainIterator();
        while(i.hasNext())
        {
            Chain c = (Chain)i.next();
            ret.append(c.toString("  "));
        }
        return ret.toString();
    }

    public String toShortString()
    {
        StringBuffer ret = new StringBuffer(bbString());
        Iterator i = chainIterator();
        while(i.hasNext())
        {
            Chain c = (Chain)i.next();
            ret.append(c.toShortString("  ")).append("\n");
        }
        return ret.toString();
    }

    /**
     * Gives the header line used by toString, toShortString and getThreadDump: the board type and
     * the class name with package prefixes stripped, plus a flag when it runs single-threaded.
     */
    public String bbString()
    {
        String ret = "BlackBoard." + com.peltero.utils.PKUtils.stripToClassName(type.toString()) +
               ": " + com.peltero.utils.PKUtils.stripToClassName(this.getClass().getName());
        if (getRunSingleThreaded()) ret += " SINGLE THREADED";
        ret += "\n";
        return ret;
    }
    
    /**
     * Appends each chain's stored failure to the given list and returns whether there was at least
     * one; chains without a failure add nothing.
     */
    public boolean hasChainErrors(ArrayList pkExceptions)
    {
        Iterator iter = chainIterator();
        Chain chain;
        PelteRoException e;
        boolean failed = false;
        while(iter.hasNext())
        {
        	chain = (Chain) iter.next();
        	e = chain.getFailedLinkError();
        	if(e != null)
        	{
        		pkExceptions.add(e);
        		failed = true;
        	}
        }
        
        return failed;
    }

    /**
     * List type that keys the sequencing chain in the chain map.
     */
    public static class SequencingList extends PKHashMapList
    {
        SequencingList()
        {
            super(PKList.class);
        }

    }

    /**
     * Fixed set of board kinds, compared by identity in addChain; the private constructors stop
     * any further instances being made.
     */
    public static class Type
    {
        public static Type COMPLETE   = new Type("Complete");
        public static Type UPDATE     = new Type("Update");
        public static Type SUBMIT     = new Type("Submit");
        public static Type SYNCLISTS  = new Type("SyncLists");
        private String type;
        private Type(){}
        private Type(String s)
        {
            type = s;
        }
        public String toString()
        {
            return type;
        }
    }

    /**
     * Mutable boolean holder, so a single object can serve as a lock while its value changes.
     */
    public static class Token
    {
        boolean val;

        Token(boolean b)
        {
            val = b;
        }

        boolean getValue()
        {
            return val;
        }

        void setValue(boolean b)
        {
            val = b;
        }

    }

    /**
     * Adds up, over links that have both start and end times set, the backend wait and the
     * remaining time. For a link with start 1000, end 1600 and backend wait 200, that gives PKTime
     * 400 and BackendTime 200. The bracket holds the integer backend share, here 100*200/600 = 33,
     * and 0 when the total is zero, which avoids dividing by zero.
     */
    public String getUnravelledTimes()
    {
        long pkTime = 0;
        long backendTime = 0;

        Iterator i = chains.values().iterator();
        while (i.hasNext())
        {
            Chain c = (Chain)i.next();
            Iterator j = c.iterator();
            while (j.hasNext())
            {
                Link l = (Link)j.next();
                if (l.endTime>0 && l.startTime > 0)
                {
                    long bt = l.getBackendWait();
                    backendTime += bt;
                    pkTime += l.endTime - l.startTime - bt;
                }
            }
        }

        long total = pkTime + backendTime;
        return "PKTime: " + pkTime + " BackendTime: " + backendTime + " [" + (total == 0 ? 0 : 100 * backendTime / total) +"]";
    }
}
