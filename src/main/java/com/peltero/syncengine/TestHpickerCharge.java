/*
 * Runs one full controller update for a logged-in session set up with a single XML header file,
 * then prints the session log stack.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestHpickerCharge extends MobilizerTestCase {
	
	public TestHpickerCharge(String name) {
		super(name);
	}
	
	public void testAssembler() throws Exception {
		Session session = defaultLogin();
		XmlHeaderFiles files = new XmlHeaderFiles();
		files.addHeaderFile("pkCK_chpi");
		session.setXmlHeaderFiles(files);
		// Back-end data from the BERepository singleton is set on the session before the
		// controller is created from that session and updated.
		session.setBEData(BERepository.getInstance().createBEData(session));
		HHController controller = new ControllerNew(null, session);
		controller.update(true);
		outputln(session.getLog().getStack().toString());
		
	}
	
	public static void main( String[] args ) {
		// A class literal is never null, so the class goes straight to the runner.
		MobilizerRunner.run( args, (TestHpickerCharge.class == null) ? classForName( "com.peltero.syncengine.TestHpickerCharge" ) : TestHpickerCharge.class );
	}
	@SuppressWarnings("rawtypes")
	static Class classForName( String className ) {
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	
}
