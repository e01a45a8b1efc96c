/*
 * Initializes the Mobilizer singleton from the command-line arguments, then logs a session in with
 * the configured setup admin user, password and backend domain.
 */
package com.peltero.pcs;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.utils.Configuration;

public class TestPcs {
  public static void main(String args[]) throws Exception {
  	Mobilizer.getInstance().initialize(args, 0x8005L);
    TestPcs testpcs = new TestPcs();
    testpcs.testLogin();
  }

  public void testLogin() throws PelteRoException {
  	String user = Configuration.SetupAdminUser.getValue();
  	String passwd = Configuration.SetupAdminPassword.getValue();
  	String domain = Configuration.BackendDomain.getValue();
  	Session session = Mobilizer.getInstance().createSession(user);
  	session.login(user, passwd, domain, session.getLog().getStack());
  	// The log user is set from session.getUser() only after login returns.
  	session.getLog().setUser(session.getUser());
  }
}
