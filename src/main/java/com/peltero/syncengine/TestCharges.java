/*
 * Single test that logs in, gives the session four header files, builds back-end data from it,
 * runs a full controller update and prints the log stack; main runs it through MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestCharges extends MobilizerTestCase {
    
    public TestCharges(String name) {
        super(name);
    }

    public void testAssembler() throws Exception {
        
        Session session = defaultLogin();
        
        /* Assign headers */
        XmlHeaderFiles headers = new XmlHeaderFiles();
        
        headers.addHeaderFile("pkCK_tran");
        headers.addHeaderFile("pkCK_char");
        headers.addHeaderFile("pkCK_txdx");
         headers.addHeaderFile("pkCK_otva");
        
        // All four headers are set before createBEData is given the session.
        session.setXmlHeaderFiles(headers);        
        session.setBEData(BERepository.getInstance().createBEData(session));
                
        HHController ctrl = new ControllerNew(null, session);
                  
        // The test asserts nothing, so it fails only when login, setup or the update throws.
        ctrl.update(true);   
        
        // The semantic stack is printed so the logged steps of the update can be read.
        outputln(session.getLog().getStack().toString());
    }
    static Class classTestCharges;

     

    public static void main(String[] args) {
        // The first run loads this class by name into classTestCharges, and later runs reuse it.
        MobilizerRunner.run(args, (classTestCharges == null) ? classTestCharges = classForName("com.peltero.syncengine.TestCharges") : classTestCharges);
    }

    // Loads a class by name, reporting a missing class as an error
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
