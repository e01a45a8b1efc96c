/*
 * Entry point that passes its arguments straight to UploadPalmBinary.main.
 */
package com.peltero.repositoryupkeep;

public class PalmUpdate
{
	public static void main(String[] args)
	{
		UploadPalmBinary.main(args);
	}
}
