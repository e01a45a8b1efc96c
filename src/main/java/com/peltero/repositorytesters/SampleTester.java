package com.peltero.repositorytesters;

import com.peltero.central.PelteRoCriticalException;

/**
 * Support for local tests of Repository.
 */
public class SampleTester {

	public SampleTester() {
	}

	/**
	 * Empty entry point; running it does nothing at all.
	 */
	public static void main( String[] args ) throws PelteRoCriticalException {
	}

}
