/*
 * An Exception that keeps an ordered list of nested throwables and treats them as a tree.
 * containsException and containsString check this exception first, then each nested entry, and
 * descend into nested composites. getMessage, toString and printStackTrace all render that tree
 * through getDeepMessage. With an empty list, every rendering method falls back to the inherited
 * Throwable behaviour. The array and list constructors copy every element in order and use
 * "Composite Exception" as the message when none is given.
 */
package com.peltero.central;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class PelteRoCompositeNestingException extends Exception
{
    /**
     * Nested throwables in insertion order; position i becomes child label i+1 in getDeepMessage,
     * and an empty list switches every rendering method back to the inherited form.
     */
    private ArrayList exceptions = new ArrayList();

    public PelteRoCompositeNestingException(String msg)
    {  super(msg);  }
    /**
     * Uses the no-argument super constructor, so this node's own message is null and its line in
     * the deep rendering reads ": null".
     */
    public PelteRoCompositeNestingException(Throwable nestedException)
    {  exceptions.add(nestedException);  }
    public PelteRoCompositeNestingException (String msg, Throwable nestedException)
    {
        this(msg);
        exceptions.add(nestedException);
    }

	public PelteRoCompositeNestingException(Throwable[] exs)
    {
        super("Composite Exception");
        for (int i = 0; i < exs.length; i++)
        {  exceptions.add(exs[i]);  }
    }
	
    public PelteRoCompositeNestingException(String s, Throwable[] exs)
    {
        super(s);
        for (int i = 0; i < exs.length; i++)
        {  exceptions.add(exs[i]);  }
    }
    
	public PelteRoCompositeNestingException(ArrayList exs)
    {
        super("Composite Exception");
        exceptions.addAll(exs);
    }
    public PelteRoCompositeNestingException(String s, ArrayList exs)
    {
        super(s);
        exceptions.addAll(exs);
    }
    /**
     * Returns the live list, not a copy, so changes made through it affect every later search and
     * rendering.
     */
    public ArrayList getExceptions() { return exceptions; }
    /**
     * True if this exception or any nested entry at any depth is an instance of clazz, subclasses
     * included; asking for PelteRoLoginException finds a nested PelteRoPasswordException.
     */
    public boolean containsException( Class clazz )
    {
        if( clazz.isInstance( this ) )
            return true;

        Iterator i = exceptions.iterator();
        while( i.hasNext() )
        {
            Throwable t = (Throwable)i.next();
            if ( clazz.isInstance( t ) )
                return true;
            else if ( t instanceof PelteRoCompositeNestingException && 
            		((PelteRoCompositeNestingException)t).containsException( clazz ))
                return true;
        }
        return false;
    }

    /**
     * Case-insensitive substring search. getMessage here is the overridden form, so with nested
     * entries the first test already scans the whole numbered tree text, class names included; the
     * recursive call receives the already upper-cased text.
     */
    public boolean containsString( String matchIn )
    {
        String match = matchIn.toUpperCase(); 
        if (getMessage() != null && getMessage().toUpperCase().indexOf(match) >= 0)
            return true;

        Iterator i = exceptions.iterator();
        while( i.hasNext() )
        {
            Throwable t = (Throwable)i.next();
            if( t.getMessage() != null && t.getMessage().toUpperCase().indexOf(match) >= 0)
                return true;
            else if ( t instanceof PelteRoCompositeNestingException && 
            		((PelteRoCompositeNestingException)t).containsString( match ))
                return true;
        }
        return false;
    }

    /**
     * First nested throwable, or null when the list is empty.
     */
    public Throwable getNestedException()
    {
        if (exceptions.size() > 0)
            return (Throwable)exceptions.get(0);
        else
            return null;

    }

    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    /**
     * With nested entries, prints a blank line and then the numbered tree with each leaf's stack
     * trace; the frames of the composites in the tree are not printed. With no entries, prints the
     * inherited trace.
     */
    public void printStackTrace(PrintStream ps)
    {
        if (exceptions.size() > 0)
        {
            StringBuffer theMsg = new StringBuffer();
            getDeepMessage("1", theMsg, true);
            ps.println("\n");
            ps.println(theMsg.toString());
        }
        else
        {
            super.printStackTrace(ps);
        }
    }

    /**
     * Same output as the PrintStream form, written to a PrintWriter.
     */
    public void printStackTrace(PrintWriter pw)
    {
        if (exceptions.size() > 0)
        {
            StringBuffer theMsg = new StringBuffer();
            getDeepMessage("1", theMsg, true);
            pw.println("\n");
            pw.println(theMsg.toString());
        }
        else
        {
            super.printStackTrace(pw);
        }
    }

    /**
     * With nested entries, returns the multi-line tree without stack traces instead of the
     * constructor message; getShortMessage returns the latter.
     */
    public String getMessage()
    {
        StringBuffer theMsg = new StringBuffer();

        if (exceptions.size() == 0)
            theMsg.append( super.getMessage() );
        else
            getDeepMessage("1", theMsg, false);

        return theMsg.toString();
    }
    
    public String getShortMessage()
    {
    	return super.getMessage();
    }

    /**
     * Appends "prepend ClassName: own message" for this node, then one line per nested entry with
     * ".n" added to prepend, recursing into composites; children A (holding C) and B are labelled
     * 1, 1.1, 1.1.1, 1.2. A null entry is skipped but still uses up its number.
     */
    private void getDeepMessage(String prepend, StringBuffer soFar, boolean stackAtLeaves)
    {
        soFar.append(prepend).append
            (new StringBuffer().append(" ").append (getClass().getName()).append(": ").append 
             (super.getMessage()).append("\n").toString());

        // A composite with no children is a leaf here: when traces are wanted, its own trace is
        // added and the child loop is skipped.
        if (exceptions.size() == 0 && stackAtLeaves)
        {
            StringWriter writer = new StringWriter();
            super.printStackTrace(new PrintWriter(writer));
            soFar.append(writer.getBuffer().toString());
            return;
        }
        for (int i = 0; i < exceptions.size(); i++)
        {
            String betterPrepend = new StringBuffer().append(prepend).append(".").append(i+1).toString();
            Throwable e = (Throwable)exceptions.get(i);
            if (e instanceof PelteRoCompositeNestingException)
            {
                ((PelteRoCompositeNestingException)e).getDeepMessage(betterPrepend, soFar, stackAtLeaves);
            }
            else if (e != null) // it better be != null anyway
            {

                // Non-composite leaf: its getMessage() text is used as is, and its own causes show
                // only in its printed trace.
                soFar.append( betterPrepend).append(new StringBuffer ().append(" ").append(e.getClass ().getName()).append
                                                      (": ").append(e.getMessage()).append("\n").toString());

                if (stackAtLeaves)
                {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    soFar.append(writer.getBuffer().toString());
                }
            }
        }
    }

    /**
     * Like getMessage, but with no nested entries it returns Throwable.toString, i.e. the class
     * name and the message.
     */
    public String toString()
    {
        StringBuffer theMsg = new StringBuffer();

        if (exceptions.size() == 0)
            theMsg.append( super.toString() );
        else
            getDeepMessage("1", theMsg, false);

        return theMsg.toString();
    }

	public static void main(String [] args) throws Throwable {
		PelteRoException comp0 = new PelteRoException("deepest");
		PelteRoException comp1 = new PelteRoException("comp1", comp0);
		PelteRoException comp2 = new PelteRoException("comp2",comp0);
		PelteRoException [] arr = {comp1, comp2};
		
		// Test combining exceptions into one level
	
		PelteRoCompositeNestingException exc = new PelteRoCompositeNestingException(arr);
		
		// arr is a PelteRoException[], so this resolves to the (String, Throwable[]) constructor
		// and both elements become children.
		PelteRoException exin = new PelteRoException("Inner wrapper",arr);
		PelteRoException exout = new PelteRoException("Outer wrapper",exin);	
		StringWriter writer = new StringWriter();		
		exout.printStackTrace(new PrintWriter(writer));
		System.out.println(exout.toString() + writer.getBuffer().toString());
	}
	
}
