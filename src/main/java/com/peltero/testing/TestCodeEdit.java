/*
 * Runs the code edit assemblers as a test: after defaultLogin it registers five header files for
 * modifiers, main codes and related lists on the session, builds the session's backend data
 * through BERepository, runs a ControllerNew update with cache cleaning on and prints the session
 * log stack. The header files are set before the backend data is created and before the update
 * runs; any exception is printed and rethrown so the test fails.
 */
package com.peltero.testing;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.syncengine.ControllerNew;
import com.peltero.syncengine.HHController;

/**
 *Test to call Code Edit modifiers and main codes assembler to create modifiers and main codes list
 */
public class TestCodeEdit extends MobilizerTestCase
{

	public TestCodeEdit(String s)
	{
		super(s);
	}

	public void testAssembler() throws Exception 
	{
		try
		{
			Session session = defaultLogin();

			XmlHeaderFiles xhf = new XmlHeaderFiles();
			xhf.addHeaderFile("pkCK_mods");
			xhf.addHeaderFile("pkCK_cnom");
			xhf.addHeaderFile("pkCK_errm");
			xhf.addHeaderFile("pkCK_cdeA");
			xhf.addHeaderFile("pkCK_cded");

			session.setXmlHeaderFiles(xhf);
			
			session.setBEData(BERepository.getInstance().createBEData(session));
				
			HHController hhc = new ControllerNew(null, session);
			
			boolean cleanCache = true;

			hhc.update(cleanCache);
			
			outputln( session.getLog().getStack().toString() );
		}
		catch (Exception e)
		{
			System.err.println("TestCodeEdit exception: " + e);
			e.printStackTrace();
			throw e;
		}

	}



	public static void main(String[] args)
	{
		MobilizerRunner.run(args, TestCodeEdit.class);
	}

    
}
