/*
 * Holds a JUnit test whose testHeader assembles, by string concatenation, an XML header for a
 * Patient table. The header has a Db element with table, module, version and object attributes,
 * then twelve Field elements with read access and a type code, the first marked as the key, then a
 * Source element.
 */
package com.peltero.tests.utils;

import junit.framework.TestCase;

public class TestDataSet extends TestCase
{

	public TestDataSet(String testName)
	{
		super(testName);
	}

	public static void main(String[] args)
	{
	}

	/** Build a patient data set header.
	 */
	public void testHeader()
	{		
		final String prefix = "<Db";
		final String suffix = " </Db> ";

		// This opening tag ends with '>', so the Field and Source elements appended below sit
		// inside it until suffix closes it.
		String header = prefix + " tableID=\"HPL_\" moduleID=\"VMDP\" version=\"1.0a1\" obj=\"Patient\" > ";

		// Define Fields
		// First field must be Key.
		header += "<Field fname=\"PatientID\" faccess=\"read\" ftype=\"U\" key=\"true\" sname=\"Id\" />";

		// Second
		header += "<Field fname=\"FirstName\" faccess=\"read\" ftype=\"C\" />";

		// Third
		header += "<Field fname=\"MiddleName\" faccess=\"read\" ftype=\"C\" />";

		// Fourth
		header += "<Field fname=\"LastName\" faccess=\"read\" ftype=\"C\" />";

		// Fifth
		header += "<Field fname=\"Prefix\" faccess=\"read\" ftype=\"C\" />";

		// sixth
		header += "<Field fname=\"Suffix\" faccess=\"read\" ftype=\"C\" />";

		// seventh
		header += "<Field fname=\"BirthDate\" faccess=\"read\" ftype=\"D\" />";

		// eighth
		header += "<Field fname=\"Gender\" faccess=\"read\" ftype=\"c\" />";

		// nineth
		header += "<Field fname=\"MedicalRecordNumber\" faccess=\"read\" ftype=\"C\" />";

		// 10
		header += "<Field fname=\"Race\" faccess=\"read\" ftype=\"C\" />";

		// 11
		header += "<Field fname=\"MothersMaidenName\" faccess=\"read\" ftype=\"C\" />";

		// 12
		header += "<Field fname=\"SocialSecurityNumber\" faccess=\"read\" ftype=\"C\"/>";

		// Define where data comes from
		header += "<Source source=\"d\" />";

		// Appended last, after Source, to close the Db element that prefix opened.
		header += suffix;
	}
}
