package com.peltero.utils;

/** An exception class for a failed dump.
 * 
 */
class DumpException extends Exception {
	/**
	 * Thrown by ArgParser when -configpath has no value.
	 */
	public DumpException(String s) {
		super(s);
	}
}
