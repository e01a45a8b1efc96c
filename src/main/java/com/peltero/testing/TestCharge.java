/*
 * Runs the charge assemblers as a test: after defaultLogin it registers the three pkCK_char,
 * pkCK_tran and pkCK_txdx header files on the session, builds the session's backend data through
 * BERepository, runs a ControllerNew update with cache cleaning on and prints the session log
 * stack. Header files are set before the backend data is created and the update runs; any
 * exception is printed and rethrown so the test fails.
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
 * Test to call the charge assemblers (pkCK_char, pkCK_tran, pkCK_txdx)
 */
public class TestCharge extends MobilizerTestCase
{

	public TestCharge(String s)
	{
		super(s);
	}

	public void testAssembler() throws Exception 
	{
		try
		{
			Session session = defaultLogin();

			XmlHeaderFiles xhf = new XmlHeaderFiles();
			xhf.addHeaderFile("pkCK_char");
			xhf.addHeaderFile("pkCK_tran");
			xhf.addHeaderFile("pkCK_txdx");
			session.setXmlHeaderFiles(xhf);
			
			session.setBEData(BERepository.getInstance().createBEData(session));
				
			HHController hhc = new ControllerNew(null, session);
			
			boolean cleanCache = true;

			hhc.update(cleanCache);
			
			outputln( session.getLog().getStack().toString() );
		}
		catch (Exception e)
		{
			System.err.println("TestCharge exception: " + e);
			e.printStackTrace();
			throw e;
		}

	}



	public static void main(String[] args)
	{
		MobilizerRunner.run(args, TestCharge.class);
	}
    
}
