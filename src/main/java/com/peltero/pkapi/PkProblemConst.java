package com.peltero.pkapi;

/**
 * Constants used by PkProblem objects.
 */
public interface PkProblemConst {

    /**
     * Fetch only the private problems.
     */
    public final static int FILTER_PRIVATE = 1;
    /**
     * Fetch only the public problems.
     */
    public final static int FILTER_PUBLIC = 2;
}
