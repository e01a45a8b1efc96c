package com.peltero.submit;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.SequencingTask;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A blackboard sequencing task which wraps the SubmitEngine preSubmitTask() method.
*/
public class PreSubmitTask extends SequencingTask  {

    /**
     * The engine is built for the blackboard's parent session and is kept until purge() drops it.
     */
    public PreSubmitTask(BlackBoard b) throws PelteRoException {
        super(b);
        engine = new SubmitEngine(b.getParentSession());
    }

    /** Invoke the wrapped method. The in data structure is passed along and
     *  a HashMap of SubmitHandler ojbects returned.
    */
    public Object process(Object in, SemanticStack ss)
    throws PelteRoException {
        SemanticStack ssPointer = ss.start("PreSubmit Processing");

        // The input must be a Hashtable. Any other type fails here with a ClassCastException
        // before the engine is called.
        Hashtable files = (Hashtable)in;

        // load the Class objects on first use
        if ( submitTaskClass == null )
           submitTaskClass = loadClass("com.peltero.submit.SubmitTask");
        // These Class objects are static, so every instance shares them once they are loaded.
        if ( tokenListClass == null )
           tokenListClass = loadClass("com.peltero.datamodel.TokenList");

        // With no SubmitTask-to-TokenList link on the blackboard, the engine is told not to search
        // for tokens.
        if ( parentBlackBoard.getLinkNoException(submitTaskClass,tokenListClass) == null )
        {
           engine.setSearchForTokens(false);
        }

        // Make SubmitHandlers
        handlers = engine.preSubmitTask(files);
        ssPointer.end();

        // With no PtObject handler, nothing will complete the patient submit and update links, so
        // they are marked completed here.
        if ( handlers.get("com.peltero.datamodel.PtObject") == null )
        {
           // no link has been set, but there is nothing to do...
           if (parentBlackBoard.getPtSubmitLink() != null)
              parentBlackBoard.getPtSubmitLink().setCompleted();

           if (parentBlackBoard.getPtUpdateLink() != null)
              parentBlackBoard.getPtUpdateLink().setCompleted();
        }

        // Every handler class except PtObject must have a "<className>List" class and a SubmitTask
        // link to it. Either one missing aborts with a critical exception, even though the
        // handlers field is already set.
        for ( Iterator i = handlers.keySet().iterator() ; i.hasNext() ; )
        {
           String className = (String)i.next();

           parentBlackBoard.getParentSession().getLog().debugln(Log.SUBMIT, 5,
                 "Created a submit handler for " + className);

           // PtObject needs no List class check
           if ( className.equals("com.peltero.datamodel.PtObject") )
              continue;

           // if there are any data, then be sure we've got a link to the matching
           // SubmitTask
           Class listClass = null;

           try {
              // The list class is named by appending "List", e.g. "a.b.Foo" becomes "a.b.FooList".
              listClass = Class.forName(className + "List");
           } catch (ClassNotFoundException e) {
              throw new PelteRoCriticalException("No List class found for "
                    + className);
           }

           Link link = parentBlackBoard.getLinkNoException(submitTaskClass,listClass);
           if ( link == null )
              throw new PelteRoCriticalException("No SubmitTask link found for "
                    + className + "List");
        }

        // The returned map is the same one cached in handlers and returned by getHandlers().
        return handlers;
    }


    /**
     * Accessor for the map of SubmitHandler objects which have been created.
     * @return map of SubmitHandler objects.
    */
    public HashMap getHandlers() {
        return handlers;
    }

    /**
     * Allow other tasks to have access to the engine.
     * @return the instance's SubmitEngine
    */
    public SubmitEngine getEngine() {
        return engine;
    }


    /*
     * Drop the engine and the handlers when no lists are retained.
     */
    public synchronized void purge(HashMap retainLists)
    throws PelteRoException
    {
    	// Only an empty retain map clears the fields. After that, getEngine() and getHandlers()
    	// return null, and process() cannot run on this instance.
    	if (retainLists.size() == 0) {

    		engine = null;

    		handlers = null;
    	}
    }

    // cached copy of created handlers
    SubmitEngine    engine;
    HashMap         handlers;

    // static vars for class loading.
    static Class submitTaskClass;
    static Class tokenListClass;

    // Load a Class object by name
    static Class loadClass(String classPath) {
        try
           {
           return Class.forName(classPath);
           }
        catch (ClassNotFoundException e)
           {
           // A missing class becomes an Error rather than a PelteRoException, so handlers
           // for that exception do not catch it.
           throw new NoClassDefFoundError(e.getMessage());
           }       
    }
}
