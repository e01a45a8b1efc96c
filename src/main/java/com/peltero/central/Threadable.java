package com.peltero.central;

/**
 * An interface that reflects the <code>run()</code> method of a
 * <code>Thread</code> object.
 */
public interface Threadable {

    /**
     * Runs a single thread as defined entirely by the programmer.
     *
     * @exception Exception if the work fails
     */
    public void run() throws Exception;

}
