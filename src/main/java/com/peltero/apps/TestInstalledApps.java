/*
 * Runs the self-test of each installed module that has lists to update, using a live sync login
 * for each one, and writes the progress to a dump file and the log. For each module, setUp
 * supplies a logged-in session with its backend data attached, and Application.testApp runs
 * against it. Chain errors that the session's blackboard records are merged into the module's
 * error list. The pending update transaction is then ended and the session logged out and nulled,
 * so the next module gets a fresh login. Failures are collected and checked by a single assertion
 * at the end.
 */
package com.peltero.apps;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.control.ClientType;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class TestInstalledApps extends MobilizerTestCase {

  /**
   * Replaced for each tested module: it is set to null after logout and rebuilt by setUp at the
   * top of the next iteration.
   */
  SyncSession session;
  Log log;
  User user;
  BEData beData;
  Transaction trans;

  public TestInstalledApps(String s) {
    super(s);
  }

  /**
   * The protocol version and client type are set before the backend data is created, because
   * createBEData receives this session.
   */
  public void setUp() throws Exception {
    // login to the backend
    session = defaultSyncLogin();
    log = session.getLog();
    user = session.getUser();
    log.setUser(user);
    session.setProtocolVersion("1.1.0");
    session.setClientType(ClientType.parseClientType("PalmOS"));

    // create the backenddata instance
    beData = BERepository.getInstance().createBEData(session);
    session.setBEData(beData);
  }

  public void testAllApps() throws Exception {
    // The dump goes to the working directory and is closed in the finally block, even when the
    // assertion fails.
    BufferedWriter bw = new BufferedWriter(new FileWriter("testInstalledApps.dump"));
    try {

    ModuleList neededMods = Mobilizer.getInstance().getInstalledModuleIdList();

    boolean result = true;
    String resString = "";

    for (Iterator iter = neededMods.iterator(); iter.hasNext();) {
      Module nextModule = (Module) iter.next();
      String appName = nextModule.getName();
      long moduleId = nextModule.getSyncId();
      ArrayList errorList = new ArrayList();
      ArrayList failedChainList = new ArrayList();

      Application curApp = Mobilizer.getInstance().getApplication(moduleId);
      // Modules without an application, or whose application has no lists to update, are skipped
      // and leave no entry in the dump.
      if (curApp == null) {
        continue;
      }
      if (curApp.listsToUpdate().size() == 0)
        continue;

      // The previous iteration logged out and cleared the session, so a new login is needed for
      // this module.
      if (session == null)
        setUp();
      boolean curAppResult;

      log.debugln(Log.SYSTEM, 1, "Testing Application: " + appName);
      bw.write("\nTesting Application: " + appName);
      bw.flush();

      curAppResult = curApp.testApp(session, errorList);

      // Chain errors count as a failure even when testApp returned true, and they are appended to
      // that module's error list.
      boolean failedChainListFound = session.getBlackBoard().hasChainErrors(failedChainList);
      if (failedChainListFound) {
        errorList.addAll(failedChainList);
        curAppResult = false;
      }

      String resultText = "\n" + appName + ((curAppResult) ? " succeeded" : " failed");
      log.debugln(Log.SYSTEM, 1, appName + ((curAppResult) ? " succeeded" : " failed"));
      bw.write(resultText);

      if (!curAppResult) {
        // Every error element is cast to Exception, so errorList and failedChainList may only hold
        // exceptions.
        for (Iterator iter2 = errorList.iterator(); iter2.hasNext();) {
          Exception exception = (Exception) iter2.next();
          log.debugln(Log.SYSTEM, 1, "\n Error in " + appName + "\n" + exception);
          bw.write("\nError in " + appName + "\n" + exception);
        }
        result = false;
        resString = resString + "\nError in application " + appName;
      }
      // The open update transaction is ended before logout, and the field is cleared so no later
      // code reuses it.
      trans = session.getUpdateTransaction();
      if (trans != null) {
        trans.end();
      }
      trans = null;

      session.logout();
      session = null;
      bw.flush();
    }
    // resString has one line per failed application, so the dump and the assertion message name
    // every failure.
    if (!result)
      bw.write(resString);
    assertTrue(resString, result);
    } finally {
      bw.close();
    }
  }

  public static void main(String[] args) {
    // The Class object is looked up once and cached in testInstalledAppsClass.
    MobilizerRunner.run(args, testInstalledAppsClass == null ? (testInstalledAppsClass = classForName("com.peltero.apps.TestInstalledApps"))
        : testInstalledAppsClass);
  }

  static Class testInstalledAppsClass;

  /**
   * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
   * try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
