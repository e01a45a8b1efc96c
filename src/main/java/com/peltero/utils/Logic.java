package com.peltero.utils;

/**
 * A minimal class to provide assert() functionality
 * without using the assert keyword
 *
 */
public class Logic
{
	/** unchecked exception */
	public static class AssertionFailure extends RuntimeException
	{
    AssertionFailure()
		{
		}

		AssertionFailure(String msg)
		{
			super(msg);
		}

	}

	private Logic()
	{
	}

	/**
	 * throw an AssertionFailure if the expr arg is false
	 */
	public static void assertTrue(boolean cond)
	{
		if (!cond) throw new AssertionFailure();
	}

	 /**
	 * throw an AssertionFailure with the given string as the detail message
	 * if the expr arg is false
	 */
	public static void assertTrue(boolean cond, Object msg)
	{
		// msg must not be null when cond is false, because its toString() becomes the detail
		// message.
		if (!cond) throw new AssertionFailure(msg.toString());
	}
}
