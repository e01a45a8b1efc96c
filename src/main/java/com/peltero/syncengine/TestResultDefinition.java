/*
 * Runs one full update through ControllerNew for a default login session whose XML header files
 * contain only "pktk_tytk", then prints the session log stack. The session gets its BE data before
 * the controller is created, and the test passes unless a step throws.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestResultDefinition extends MobilizerTestCase {
  public TestResultDefinition(String name) {
    super(name);
  }

  public void testAssembler() throws Exception {

    Session session = defaultLogin();
    XmlHeaderFiles headers = new XmlHeaderFiles();
    headers.addHeaderFile("pktk_tytk");
    session.setXmlHeaderFiles(headers);

    session.setBEData(BERepository.getInstance().createBEData(session));


    ControllerNew controller = new ControllerNew(null, session);
    controller.update(true);
    outputln(session.getLog().getStack().toString());
  }


  public static void main (String [] args)  {
    MobilizerRunner.run(args,TestResultDefinition.class);
  }
}
