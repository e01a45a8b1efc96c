/*
 * Reuses TestBB and overrides addHeaders to add seven XML header file names, in the order listed,
 * to the headers object it is given.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.TestBB;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;

public class TestResultsKeeper extends TestBB {
  public TestResultsKeeper(String name) {
    super(name);
  }

  protected void addHeaders(XmlHeaderFiles headers) throws Exception {
    headers.addHeaderFile("pkPI_HUPL");
    headers.addHeaderFile("pkPI_HEL_");

    headers.addHeaderFile("pkRS_sdef");
    headers.addHeaderFile("pkRS_sins");
    headers.addHeaderFile("pkRS_fdef");
    headers.addHeaderFile("pkRS_fins");
    headers.addHeaderFile("pkRS_conf");
  }

  public static void main (String [] args)  {
    MobilizerRunner.run(args,TestResultsKeeper.class);
  }

}
