/*
 * JUnit 3 test that builds an HHXmlToObjectConverter from the Filter.xml query definition under
 * the shared static Const.path, calls generateList and prints the size of the returned list.
 * Exceptions are printed and not rethrown, so this test has no failing path of its own.
 */
package com.peltero.tests.xmltranslator;

import com.peltero.central.Const;
import com.peltero.xmltranslator.HHXmlToObjectConverter;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

    public class FilterTranslator extends TestCase 
    {

	    public FilterTranslator(String temp) {
		    super(temp);
	    }

	    public static void main(String[] args)
	    {
		    TestRunner.run(suite());
	    }

	    public static Test suite()
	    {
		    TestSuite suite = new TestSuite("ObjectList generator test cases...");
		    suite.addTest(new FilterTranslator("testFilterList"));
		    return suite;
	    }

	    public void testFilterList()
	    {
		   
		    String inputXML=null;
		    try{
				   
				Const.path	= "C:\\development\\pkv2r3\\mobilizer\\etc\\pkConfig\\";
				String st=null;
				inputXML=null;
				// On Windows the path becomes
				// C:\development\pkv2r3\mobilizer\etc\pkConfig\QueryDefinitions\Filter.xml.
				HHXmlToObjectConverter xmlConverter = new HHXmlToObjectConverter(Const.path+"QueryDefinitions"+System.getProperty("file.separator")+"Filter.xml");
				ArrayList  tempAList = xmlConverter.generateList(inputXML);
				System.out.println("header :" + tempAList.size());
			}catch(Exception ex){ex.printStackTrace();}
	    }
    }
