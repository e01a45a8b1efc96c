/*
 * Single test that logs in, sets one header file on the session, builds back-end data from it,
 * runs a full controller update and prints the log stack; main runs it through MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestBEModifierNomenclature extends MobilizerTestCase {
    
    public TestBEModifierNomenclature(String name) {
        super(name);
    }

     public void testChageNomenclature() throws Exception {
        
        Session session = defaultLogin();
        
        /* Assign headers */
        XmlHeaderFiles headers = new XmlHeaderFiles();
  
        headers.addHeaderFile("pkck_mods");

        // The header is attached before createBEData is given the session.
        session.setXmlHeaderFiles(headers);
        
        session.setBEData(BERepository.getInstance().createBEData(session));
                
        HHController ctrl = new ControllerNew(null, session);
                  
        // No assertions follow, so the test fails only if login, setup or the update throws.
        ctrl.update(true);   
        
        // The printed semantic stack lets the update's logged steps be checked by eye.
        outputln(session.getLog().getStack().toString());        
    }
      
    static Class classTestBEModifierNomenclature;
     
    public static void main(String[] args) {
        // The class is looked up by name once and then kept in the static field for reuse.
        MobilizerRunner.run(args, (classTestBEModifierNomenclature == null) ? classTestBEModifierNomenclature = classForName("com.peltero.syncengine.TestBEModifierNomenclature") : classTestBEModifierNomenclature);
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
