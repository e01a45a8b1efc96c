/*
 * Opens an outer step on a SemanticStack, then four named steps on the root stack, each ended at
 * once with no work between, then ends the outer step and prints the stack.
 */
package com.peltero.repositorytesters;

import com.peltero.central.SemanticStack;

public class PPPatientTester {
  
  public static void main(String[] args) throws Exception {
    SemanticStack ss = new SemanticStack (null, "PPatientTester");
    
    SemanticStack ssPointer = ss.start ("PPatientTester");
    
    SemanticStack ss2Pointer = ss.start ("Setting User");
    ss2Pointer.end();

    ss2Pointer = ss.start ("Getting IDs");
    ss2Pointer.end();

    ss2Pointer = ss.start ("Getting Data");
    ss2Pointer.end();
    
    ss2Pointer = ss.start ("Setting Patients");
    ss2Pointer.end();
    
    ssPointer.end();
    System.out.println(ss.toString());
  }
}
