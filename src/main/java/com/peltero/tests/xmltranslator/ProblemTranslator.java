/*
 * JUnit 3 test that converts input through XmlToObjectConverter, using the Problem.xml query
 * definition, the shared CernerXmlStatusValidator and an EmptyModifier, and prints the size of the
 * resulting ProblemList. main() initializes the Mobilizer singleton with its arguments before
 * running the suite, and an exception there skips the tests.
 */
package com.peltero.tests.xmltranslator;

import com.peltero.central.Const;
import com.peltero.central.Mobilizer;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.ProblemList;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.XmlToObjectConverter;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

    public class ProblemTranslator extends TestCase 
	{

	public ProblemTranslator(String temp) {
		super(temp);
	}

	public static void main(String[] args)
	{
		try{
				Mobilizer.getInstance().initialize(args);
				TestRunner.run(suite());
			}catch(Exception ex){ex.printStackTrace();}
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("ObjectList generator test cases...");
		suite.addTest(new ProblemTranslator("testProlemList"));
		return suite;
	}

	public void testProlemList()
	{
		
		String inputXML=null;
		try{
			Const.path	= "C:\\mobilizer\\dxkeeper\\pkConfig\\";
			String st=null;
			inputXML=null;
			// Const.path must be set before this line, because the definition path is built from
			// it: C:\mobilizer\dxkeeper\pkConfig\QueryDefinitions\Problem.xml on Windows.
			XmlToObjectConverter xmlConverter = new XmlToObjectConverter(Const.path+"QueryDefinitions"+System.getProperty("file.separator")+"Problem.xml",CernerXmlStatusValidator.getInstance());
			// If the converter returns a list of another type, the cast raises ClassCastException,
			// which the catch block only prints.
			ProblemList  tempProblemList =(ProblemList)xmlConverter.generatePKList("",inputXML,new EmptyModifier());
			System.out.println("no of problems :" + tempProblemList.size());

			}catch(Exception ex){ex.printStackTrace();}
	}
	
	
}
