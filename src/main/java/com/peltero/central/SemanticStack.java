/*
 * Records a tree of timed, labelled steps that can be opened and closed from several threads. Each
 * thread gets its own head node, registered in a table that the whole tree shares. start() locks
 * that table, looks up the calling thread's head and nests the new entry under that head's
 * innermost open entry, whatever node start was called on. end() stamps the finish and moves the
 * insertion point back to the parent, and ending a head unregisters its thread. toString walks the
 * tree, indenting each level and marking entries COMPLETED with their duration, or INCOMPLETE.
 */
package com.peltero.central;

import com.peltero.blackboard.Chain;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class SemanticStack
{
    /**
     * Child entries in the order they were started; toStringBuffer prints them in this order.
     */
    private ArrayList entries=new ArrayList();
    private String message;
    /**
     * Extra text passed to end(mess); null when end() is called without it.
     */
    private String additionalMessage;
    private PKTimestamp start=new PKTimestamp();
    /**
     * Null until end() runs; isCompleted and getDuration depend on it.
     */
    private PKTimestamp end;
    private static String DEFAULT_INDENT="  ";
    /**
     * Head of the thread subtree this node belongs to; a head points to itself.
     */
    private SemanticStack head;
    /**
     * Enclosing entry; null only for heads.
     */
    private SemanticStack parent;
    /**
     * Used on heads only: the entry that new children go under. start sets it to the new entry and
     * end moves it back.
     */
    private SemanticStack last;
    /**
     * Maps a thread's toString() text to its head; one instance is shared by all heads of a tree,
     * it serves as the lock in startPrivate, and it is null on non-head entries.
     */
    private Hashtable threads;
    /**
     * Key under which this node's head is registered; nested entries copy it from their head.
     */
    private String myThreadName;
    private Log log;
    /**
     * Held weakly, so this stack does not keep the chain reachable; getChain returns null once the
     * chain is collected or if none was set.
     */
    private WeakReference chain;

    public Chain getChain() {
        if (chain!=null)
            return (Chain)chain.get();

        return null;
    }

    /**
     * Creates the root: it is its own head and insertion point, and it registers the calling
     * thread so that later start calls from this thread nest under it.
     */
    public SemanticStack(Log log,String mess)
    {
        this(log, null, mess, null,null);  
        head=this;
        last=this;

        threads=new Hashtable();
        myThreadName=Thread.currentThread().toString();
        threads.put(myThreadName,this);
    }

    /**
     * The title is stored on the head, so on a nested entry this renames that entry's thread head,
     * not the entry itself.
     */
    public void setTitle(String mess)
    {
        head.message=mess;
    }

    public String getTitle()
    {
        return head.message;
    }

    private SemanticStack(Log log, Chain chain, String mess, SemanticStack h, SemanticStack p) 
    {
        this.chain = chain==null?null: new WeakReference(chain);
        this.message=mess;
        this.head=h;
        this.parent=p;
        this.log=log;
    }

    /**
     * Time from this entry's start to now; unlike getDuration, it works while the entry is still
     * open.
     */
    public long getCurrentDuration() 
	{
		return System.currentTimeMillis() - start.getTime();
	}
    public String end()
    {
        return end(null);
    }
    /**
     * Marks this entry done and returns "message [additional] COMPLETED [duration]" after passing
     * it through PKUtils.stripComPelteRo.
     */
    public String end(String mess)
    {
        this.end=new PKTimestamp();
        this.additionalMessage=mess;

        // If the parent is still open it becomes the insertion point, so the next start nests
        // beside this entry; if the parent has already ended, the insertion point is left
        // unchanged.
        if (parent != null)
        {
            if (parent.end == null)
                head.last=parent; 
        }
        else 
        {
            // A head has no parent, so it becomes its own insertion point and its thread is
            // unregistered; that thread's next start creates a fresh head.
            head.last=this;
            threads.remove( myThreadName );
        }
        long time=getDuration();
        if (additionalMessage==null)
            return PKUtils.stripComPelteRo(message+ " COMPLETED ["+time+"]");
        else        
            return PKUtils.stripComPelteRo(message+ " " + additionalMessage + " COMPLETED ["+time+"]");
    }
    /**
     * Nests under the calling thread's open entry and passes this node's chain on to the new
     * entry.
     */
    public SemanticStack start(String mess)
    {  return startPrivate(getChain(), mess, false); }

    /**
     * Always creates a new head and re-registers the calling thread to it, so that thread's later
     * start calls nest under this head.
     */
    public SemanticStack startParallelEntry(Chain chain, String mess)
    {  return startPrivate(chain, mess, true); }

    private SemanticStack startPrivate(Chain chain, String mess, boolean parallelEntry)
    {
      // The thread table is shared by every head of the tree, so it serves as the tree-wide lock.
      synchronized (head.threads)
      {
        SemanticStack threadHead=currentThreadHead();
        SemanticStack newSS=null;

        // Same-thread case: the new entry goes under the head's insertion point, which must still
        // be open.
        if (threadHead!=null && !parallelEntry) 
        { // non-empty stack and commit in the same thread
            if (threadHead.last != null && !threadHead.last.isCompleted()) 
            {
                newSS=new SemanticStack(log, chain, mess, threadHead.head,threadHead.last);
                threadHead.head.last.entries.add(newSS);
                newSS.myThreadName=threadHead.myThreadName;
                threadHead.head.last=newSS;
            }
            else
                throw new IllegalArgumentException("Cannot add a new entry to a completed SemanticStack: \n" + threadHead.toString());

            return newSS;
        }

        //create a new head
        SemanticStack newHead=new SemanticStack(log, chain,mess,null,null);
        // Reached when the thread has no head yet or a parallel entry was asked for; the new head
        // shares the tree's thread table and takes over the calling thread's key.
        newHead.head=newHead;
        newHead.last=newHead;
        newHead.threads=this.head.threads;
        newHead.myThreadName=Thread.currentThread().toString();
        newHead.threads.put(newHead.myThreadName,newHead);

        // The new head hangs under the receiver's head's insertion point, so another thread's
        // subtree appears inside whatever the receiver's thread has open at that moment.
        this.head.last.entries.add(newHead);

        return newHead;
      }
    }

    /**
     * Head registered for the calling thread, or null if there is none.
     */
    private SemanticStack currentThreadHead()
    {
        String cur=Thread.currentThread().toString();
        return (SemanticStack) head.threads.get(cur);
    }

    /**
     * Records an instant event: a child entry that starts and ends at once.
     */
    public synchronized void message(String mess)
    {
        SemanticStack ss=start(mess);
        ss.end();
    }

    public PKTimestamp getStart() {return start;}
    public PKTimestamp getEnd() {return end;}
    /**
     * Valid only after end() has run; before that, end is null.
     */
    public long getDuration() {return end.getTime() - start.getTime();}

    /**
     * Measured from the start of this node's head, so on a nested entry it reports the age of its
     * thread subtree.
     */
    public long getTotalDuration() 
    {
        new PKTimestamp();
        return PKTimestamp.now().getTime() - head.start.getTime();
    }
    public Log getLog() { return log; }
    public boolean isCompleted() {return end != null;}

    /**
     * The header carries the receiver's start time; the body begins with the receiver at two
     * spaces of indent, and each deeper level adds two more.
     */
    public String toString() 
    {
        StringBuffer details=new StringBuffer();
        toStringBuffer(details,DEFAULT_INDENT);
        String head="[" + start.toString()+"] " + "Semantic Stack Trace: \n";

        return PKUtils.stripComPelteRo(head+details);
    }

    public String toXML()
    {
        return toString();
    }

    /**
     * Each line reads "[time]indent message, additional COMPLETED [duration]" or ends in
     * INCOMPLETE, followed by the children; a root with one child prints at indents of two and
     * four spaces.
     */
    public StringBuffer toStringBuffer(StringBuffer soFar, String indent) 
    {
        soFar.append("[" + start.toTimeString() + "]" +indent);

        soFar.append(message);

        if (additionalMessage != null) {
            soFar.append(", ");
            soFar.append(additionalMessage);
        }

        if (end!=null) {            
            soFar.append(" COMPLETED [" + getDuration()+"]");
        } else
            soFar.append(" INCOMPLETE"); 

        soFar.append("\n");

        for (int i=0; i<entries.size(); i++) {
            SemanticStack e=(SemanticStack)entries.get(i);
            if (null != e)
                soFar=e.toStringBuffer(soFar, indent+DEFAULT_INDENT);
            else
                soFar.append("Trouble generating deeper stack; null element found at element " + i + " of entry " + message);
        }
        return soFar;
    }



    /**
     * ss2 nests under the root and ss21 under entry 2, while ss.start("level 1") lands under entry
     * 2, 2a, because start uses the thread's insertion point, not its receiver.
     */
    public static void main(String[] args) 
    {
        SemanticStack ss=new SemanticStack(null, "Top level");
        SemanticStack ss2=ss.start("entry 2");
        SemanticStack ss21=ss2.start("entry 2, 2a");

        // The thread's first ss.start finds no head of its own and creates one under whatever the
        // main thread has open at that moment.
        TestSSThread th=new TestSSThread("First thread", ss);

    	th.start();
        
        SemanticStack ss1=ss.start("level 1");
        SemanticStack ss11=ss.start("level 2a");

        ss11.end("All done");

        ss.start("level 2b");

        ss1.end("All done");
        ss11.end("All done");
        ss21.end("I'm done too");
        ss2.end("Other thread done");

        th=new TestSSThread("Second thread", ss);
        th.start();

        // Ending the root unregisters the main thread before the tree is printed.
        ss.end("Outer loop is all done");
        System.out.println(ss);
    }

    private static class TestSSThread extends Thread 
    {
        SemanticStack ss;
        String str;
        public TestSSThread(String name,SemanticStack s) 
        {
            super(name);
            str="["+name+"] ";
            ss=s;
        }
        public void run() 
        {
            SemanticStack ss2=ss.start(str+"other thread");
            SemanticStack ss21=ss2.start(str+"other level 2a");
            SemanticStack ss1=ss.start(str+"level 1");
            SemanticStack ss11=ss.start(str+"level 2a");

            ss11.end("All done");

            ss.start(str+"level 2b");

            ss1.end("All done");
            ss11.end("All done");
            ss21.end("I'm done too");
            ss2.end("Ohter thread done");
        }
    }
}
