/*
 * JUnit 3 test that loads the Header.xml query definition into an HHXmlToObjectConverter, runs
 * generateList on the input string and prints how many entries come back. Const.path is a static
 * shared field, so it is set first, because the definition path is built from it.
 */
package com.peltero.tests.xmltranslator;

import com.peltero.central.Const;
import com.peltero.xmltranslator.HHXmlToObjectConverter;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

    public class HeaderTranslator extends TestCase 
    {

	    public HeaderTranslator(String temp) {
		    super(temp);
	    }

	    public static void main(String[] args)
	    {
		    TestRunner.run(suite());
	    }

	    public static Test suite()
	    {
		    TestSuite suite = new TestSuite("ObjectList generator test cases...");
		    suite.addTest(new HeaderTranslator("testHeaderList"));
		    return suite;
	    }

	    public void testHeaderList()
	    {
		   
		    String inputXML=null;
		    try{
				Const.path	= "C:\\mobilizer\\dxkeeper\\pkConfig\\";
				String st=null;
				inputXML=null;
				// On Windows this resolves to
				// C:\mobilizer\dxkeeper\pkConfig\QueryDefinitions\Header.xml.
				HHXmlToObjectConverter xmlConverter = new HHXmlToObjectConverter(Const.path+"QueryDefinitions"+System.getProperty("file.separator")+"Header.xml");
				ArrayList  tempAList = xmlConverter.generateList(inputXML);
				// An exception thrown here is only printed, so JUnit still counts the test as
				// passed.
				System.out.println("header :" + tempAList.size());
			}catch(Exception ex){ex.printStackTrace();}
	    }
    }
