package com.peltero.tests.utils;

import junit.framework.Test;

public class TestAll
{
	public TestAll()
	{
	}

	public static void main(String[] args)
	{
	}

	/**
	 * Define the suite for JUnit.
	 * 
	 * @return null; no tests are defined
	 */
	public static Test suite()
	{

		// Any runner that calls this gets null and no tests; main does nothing either.
		return null;
	}

}
