/*
 * JUnit 3 test that reads the CEManifest.xml query definition with HHXmlToObjectConverter and
 * prints the number of entries generateList returns, labelled as modules. main() first initializes
 * the Mobilizer singleton with the command-line arguments and runs the suite only if that
 * succeeds.
 */
package com.peltero.tests.xmltranslator;

import com.peltero.central.Const;
import com.peltero.central.Mobilizer;
import com.peltero.xmltranslator.HHXmlToObjectConverter;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

    public class ManifestTranslator extends TestCase 
    {

	    public ManifestTranslator(String temp) {
		    super(temp);
	    }

	    public static void main(String[] args)
	    {
		    try{
			// If initialize throws, the suite never runs and the exception is printed.
			Mobilizer.getInstance().initialize(args);
			TestRunner.run(suite());
		    }catch(Exception ex){ex.printStackTrace();}
	    }

	    public static Test suite()
	    {
		    TestSuite suite = new TestSuite("ObjectList generator test cases...");
		    suite.addTest(new ManifestTranslator("testManifest"));
		    return suite;
	    }

	    public void testManifest()
	    {
		   
		    String inputXML=null;
		    try{
			Const.path	= "C:\\mobilizer\\labkeeper\\pkConfig\\";
			inputXML=null;
			// On Windows this is C:\mobilizer\labkeeper\pkConfig\QueryDefinitions\CEManifest.xml.
			HHXmlToObjectConverter xmlConverters = new HHXmlToObjectConverter(Const.path+"QueryDefinitions"+System.getProperty("file.separator")+"CEManifest.xml");
			ArrayList  tempmodList = xmlConverters.generateList(inputXML);
			System.out.println("no of modules :" + tempmodList.size());

			}catch(Exception ex){ex.printStackTrace();}
		}
	}
