/*
 * Single test that logs in, gives the session two header files, builds back-end data from that
 * session, runs a full controller update and prints the log stack; main runs it through
 * MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestBEChargeNomenclature extends MobilizerTestCase {
    
    public TestBEChargeNomenclature(String name) {
        super(name);
    }

     public void testChageNomenclature() throws Exception {
        
        Session session = defaultLogin();
        
        /* Assign headers */
        XmlHeaderFiles headers = new XmlHeaderFiles();
  
        headers.addHeaderFile("pkck_cnom");
        headers.addHeaderFile("pkck_cnca");
        
        // Both header names are attached before createBEData receives the session.
        session.setXmlHeaderFiles(headers);
                
        session.setBEData(BERepository.getInstance().createBEData(session));
                
        HHController ctrl = new ControllerNew(null, session);
                  
        // With no assertions, the test fails only when login, setup or the update throws.
        ctrl.update(true);   
        
        // The printed semantic stack is the only record of what the update did.
        outputln(session.getLog().getStack().toString());        
    }
      
    static Class classTestBEChargeNomenclature;
     
    public static void main(String[] args) {
        // The static field holds the class after its first load by name, so later calls skip the
        // lookup.
        MobilizerRunner.run(args, (classTestBEChargeNomenclature == null) ? classTestBEChargeNomenclature = classForName("com.peltero.syncengine.TestBEChargeNomenclature") : classTestBEChargeNomenclature);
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
