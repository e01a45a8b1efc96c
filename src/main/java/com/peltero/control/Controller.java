package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

import javax.servlet.http.HttpServletRequest;

/**
 * Subclasses must implement generateResponse; the other hooks do nothing unless overridden.
 */
abstract class Controller { 
    Log log;
    SyncSession session;
    String action;
    PKResponse response;
    HttpServletRequest request;
    SemanticStack ssTop;
    // total duration of time spent in the controller processing
    // request
    long duration=0;

    /**
     * Must be set before abort can interrupt anything.
     */
    Thread processThread;

    /**
     * Constructor for controller, sets up connection to the logging
     * system and stores session and run context.
     * @param session The SyncSession for the current user
     * @param ss The current stack of semantic input, as received from handheld
     * @param r The current HTTP request
     * @param act The value which decided why the controller was
     * created
     */
    Controller(SyncSession session, SemanticStack ss, 
            HttpServletRequest r, String act) {
        log = session.getLog();
        this.session = session;
        this.request = r;
        ssTop = ss;
        this.action = act;
    }

    void init() throws PelteRoException {
        // default does nothing
    }

    abstract void generateResponse() throws PelteRoException;

    void postProcess() throws PelteRoException {
        // default does nothing
    }
    
    void cleanup() throws PelteRoException {
        // default does nothing
    }

    /**
     * Only marks the thread in its name and interrupts it; processing stops only if it responds to
     * interruption. Does nothing if no thread is set or it has finished.
     */
    void abort() throws PelteRoException {
        if (processThread != null && processThread.isAlive()) {
            processThread.setName
                ("Aborting controller:\n" + processThread.getName());
            processThread.interrupt();
        }
    }

    PKResponse getResponse() {
        return response;
    }
    
    SemanticStack getStack() {
        return ssTop;
    }

    String getAction() {
        return action;
    }

    public void setProcessThread(Thread thread) {
        processThread = thread;
    }

    public Thread getProcessThread() {
        return processThread;
    }
    
    public void setDuration(long d) {
        duration = d;
    }

    /**
     * Accumulates across calls, unlike setDuration, which overwrites.
     */
    public void addDuration(long d) {        
        duration += d;
    }

    public long getDuration() {
        return duration;
    }

    public String toString() {
        return getClass().getName();
    }
}
