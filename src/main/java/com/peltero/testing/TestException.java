/*
 * Prints three stack traces separated by asterisk lines. main calls test1, test2 and test3 in
 * turn. test3 throws a PelteRoException, and each caller above it passes the caught exception into
 * a new MyException labelled with its own name.
 */
package com.peltero.testing;

import com.peltero.central.PelteRoException;

public class TestException {
	public static void test1() throws Exception {
		try {
			test2();
		} catch (Exception ex) {
			throw new MyException("test1", ex);
		}
	}

	public static void test2() throws Exception {
		try {
			test3();
		} catch (Exception ex) {
			throw new MyException("test2", ex);
		}
	}

	public static void test3() throws Exception {
		throw new PelteRoException("this is the exception");
	}

	public static void main(String[] args) {
		try {
			test1();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.err.println("*******************");
		try {
			test2();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.err.println("*******************");
		try {
			test3();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
