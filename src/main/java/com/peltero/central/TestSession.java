/*
 * Test case whose single test calls the inherited defaultLogin, and whose main passes the
 * command-line arguments and this class to MobilizerRunner.
 */
package com.peltero.central;

import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestSession extends MobilizerTestCase {

 public TestSession(String name) {
    super(name);
  }
  public void testLogin() throws java.lang.Exception {
    
    defaultLogin();

  }
  public static void main(String[] args) {
    MobilizerRunner.run(args, TestSession.class);
  }

}
