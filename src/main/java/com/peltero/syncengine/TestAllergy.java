/*
 * Test case built on TestBB that supplies seven header file names through addHeaders, two starting
 * pkPI and five starting pkal; main runs it through MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.TestBB;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;

public class TestAllergy extends TestBB {
    
    public TestAllergy(String name) {
        super(name);
    }
    
    protected void addHeaders(XmlHeaderFiles headers) throws Exception {
        headers.addHeaderFile("pkPI_Rel_");
        headers.addHeaderFile("pkPI_HPL_");
        
        headers.addHeaderFile("pkal_sdef");
        headers.addHeaderFile("pkal_sins");        
        headers.addHeaderFile("pkal_fdef");      
        headers.addHeaderFile("pkal_fins");
        headers.addHeaderFile("pkal_conf");
    }
    
  static Class classTestAllergy;

  public static void main(String[] args) {   
        // The class is loaded by name on the first call and kept in classTestAllergy.
        MobilizerRunner.run(args, (classTestAllergy == null) ? classTestAllergy = classForName("com.peltero.syncengine.TestAllergy") : classTestAllergy);
    }

    // Loads a class by name, reporting a missing class as an error
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The resulting error carries the message of the original ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
