/*
 * Provides a main entry point that ignores its arguments and does nothing.
 */
package com.peltero.repositorytesters;

public class ComponentTester
{

	public static void main(String[] args)
	{
	}
}
