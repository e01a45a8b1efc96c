/*
 * Single test that logs in, sets two header files on the session, builds back-end data from it,
 * runs a full controller update and prints the log stack; main runs it through MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestBEDiagnosisNomenclature extends MobilizerTestCase {
    
    public TestBEDiagnosisNomenclature(String name) {
        super(name);
    }

     public void testAssembler() throws Exception {
        Session session = defaultLogin();

         XmlHeaderFiles headers = new XmlHeaderFiles();
        
         /* Assign headers */
        headers.addHeaderFile("pkdx_nome");
        headers.addHeaderFile("pkdx_ncat");  
         
        // The session gets its header set before createBEData is handed that session.
        session.setXmlHeaderFiles(headers);
        
        session.setBEData(BERepository.getInstance().createBEData(session));
                
        HHController ctrl = new ControllerNew(null, session);
                  
        // Nothing is asserted, so only an exception from login, setup or the update fails the
        // test.
        ctrl.update(true);   
        
        // Printing the semantic stack shows the steps the update logged.
        outputln(session.getLog().getStack().toString());

    }
      
    static Class classTestBEDiagnosisNomenclature;
     
    public static void main(String[] args) {
        // The first call loads this class by name and stores it; later calls reuse the stored
        // Class.
        MobilizerRunner.run(args, (classTestBEDiagnosisNomenclature == null) ? classTestBEDiagnosisNomenclature = classForName("com.peltero.syncengine.TestBEDiagnosisNomenclature") : classTestBEDiagnosisNomenclature);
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
