/*
 * Static front for one shared SemanticStack: start returns null and does nothing until
 * setSemanticStack has supplied a stack.
 */
package com.peltero.utils;

import com.peltero.central.SemanticStack;

public class Profiler
{
	private static SemanticStack ss = null;

	private Profiler()
	{

	}

	/**
	 * @param msg
	 */
	public static SemanticStack start(String msg) {
        if (ss != null) {
                return ss.start(msg);
        }
        else {
                return null;
        }
	}

	/**
	 * end accepts the null that start may return, so callers can pair the two calls
	 * unconditionally.
	 */
	public static void end(SemanticStack ssPointer) {
        if (ssPointer != null) {
                ssPointer.end();
        }
	}


	/**
	 * @param newSS
	 */
	public static void setSemanticStack(SemanticStack newSS) {
        ss = newSS;
	}


	/**
	 * @return com.peltero.central.SemanticStack
	 */
	public static SemanticStack getSemanticStack()
	{
		return ss;
	}

}
