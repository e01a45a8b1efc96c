/*
 * Single test that logs in, gives the session one header file, attaches back-end data, runs a full
 * controller update and prints the resulting log stack; main runs it through MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestBEChargeHeaderDefinition extends MobilizerTestCase {
    
    public TestBEChargeHeaderDefinition(String name) {
        super(name);
    }

    public void testAssembler() throws Exception {        
        Session session = defaultLogin();
        
        /* Assign headers */
        XmlHeaderFiles headers = new XmlHeaderFiles();

        headers.addHeaderFile("pkCK_othf");
        // Headers go on the session before createBEData, which receives the whole session.
        session.setXmlHeaderFiles(headers);
        
        session.setBEData(BERepository.getInstance().createBEData(session));
                
        HHController ctrl = new ControllerNew(null, session);
                  
        // There are no assertions, so the test fails only if the login, setup or update throws.
        ctrl.update(true);   
        
        // Prints the semantic stack so the update's logged steps can be read after the run.
        outputln(session.getLog().getStack().toString());
    }
    
    static Class classTestBEChargeHeaderDefinition;

     
    public static void main(String[] args) {
        // Loads this class by name on the first call and caches it in the static field.
        MobilizerRunner.run(args, (classTestBEChargeHeaderDefinition == null) ? classTestBEChargeHeaderDefinition = classForName("com.peltero.syncengine.TestBEChargeHeaderDefinition") : classTestBEChargeHeaderDefinition);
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
