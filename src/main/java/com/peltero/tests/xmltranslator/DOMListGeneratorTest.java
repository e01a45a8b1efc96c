/*
 * JUnit 3 test case that is registered through suite() and run from main() with the text runner.
 * Its single test method builds a two-record Persons document as a string.
 */
package com.peltero.tests.xmltranslator;

import com.peltero.xmltranslator.DOMObjectListGenerator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DOMListGeneratorTest extends TestCase 
{
	public	DOMObjectListGenerator	oList;

	public DOMListGeneratorTest(String name) {
		super(name);
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("ObjectList generator test cases...");
		suite.addTest(new DOMListGeneratorTest("testObjectList"));
		return suite;
	}

	public void testObjectList()
	{
			// The first Person has an empty MiddleName element, a SocialSecurityNumber and three
			// DynamicProperty children with ids 1 to 3. The second Person has no DynamicProperty
			// and no SocialSecurityNumber, so the document mixes present, empty and absent fields.
			String xmlToParse	 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Persons>" +
								   "<Person><Id>10340</Id><BirthDate>1953-02-12T12:00:00.000-06:00</BirthDate><Gender>Male</Gender><Race>Caucasian</Race><FirstName>John</FirstName><MiddleName/><LastName>Doe</LastName><SocialSecurityNumber>123456789</SocialSecurityNumber><MedicalRecordNumber>1003345</MedicalRecordNumber><DynamicProperty><DyPropName>Species1</DyPropName><DyPropValue>Human</DyPropValue><DyPropId>1</DyPropId></DynamicProperty><DynamicProperty><DyPropName>Species2</DyPropName><DyPropValue>Human</DyPropValue><DyPropId>2</DyPropId></DynamicProperty><DynamicProperty><DyPropName>Species3</DyPropName><DyPropValue>Human</DyPropValue><DyPropId>3</DyPropId></DynamicProperty></Person>"+
								   "<Person><Id>3522</Id><BirthDate>1996-01-19T00:00:00.000-06:00</BirthDate><Gender>Female</Gender><Race>Hispanic</Race><FirstName>Jane L</FirstName><MiddleName>L</MiddleName><LastName>Roe</LastName><MedicalRecordNumber>1003300</MedicalRecordNumber></Person>"+ 
								   "</Persons>";
	}

}
