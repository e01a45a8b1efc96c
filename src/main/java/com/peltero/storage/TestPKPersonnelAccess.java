/*
 * Exercises the PKPersonnel access from Accessors. output prints one person's fields, recomputing
 * the complete flag first. xtestComplete marks a person with a fixed id as HH personnel and saves
 * them, and xtestBackOfficeAdmin adds and removes the user as back-office admin of the first
 * department inside one transaction. testFindAll prints comma-separated rows, sorted by sync id,
 * for each person whose stored complete flag is false. Output goes partly through outputln and
 * partly straight to System.out.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TestPKPersonnelAccess extends MobilizerTestCase {

  public TestPKPersonnelAccess(String s) {
    super(s);
  }

  /**
   * Prints one field per line through outputln and ends with a "---" separator; calculateComplete
   * runs before getComplete, so the Complete line shows the recalculated value.
   */
  void output(PKPersonnel personnel) throws PelteRoException {
    outputln("UserId=" + personnel.getObjectId());
    outputln("UserName=" + personnel.getUserName());
    outputln("FirstName=" + personnel.getFirstName());
    outputln("LastName=" + personnel.getLastName());
    outputln("Position=" + personnel.getPosition());
    outputln("PositionId=" + personnel.getPositionId());
    outputln("PositionName=" + personnel.getPositionName());
    personnel.calculateComplete();
    outputln("Complete=" + personnel.getComplete());
    outputln("RequiresAttn=" + personnel.getRequiresAttn());
    outputln("HHPersonnel=" + personnel.getHHPersonnel());
    outputln("AdminPersonnel=" + personnel.getAdminPersonnel());
    outputln("Relationships="
      + personnel.getDeclarableAccountPrsnlRelationshipList());
    outputln("---");
  }

  public void xtestComplete() throws Exception {
    // log in first in order to get the access
    Session loginSession = defaultLogin();
    PKPersonnelAccess personnelAccess = Accessors.getInstance()
        .getPKPersonnelAccess(loginSession);

    // The session's User is passed to output, which takes a PKPersonnel, so User must be a
    // PKPersonnel.
    output(loginSession.getUser());
    // Loads the person with the fixed id 602278, and that record must exist.
    PKPersonnel personnel = personnelAccess.findPKPersonnelById(602278L,
        loginSession.getLog().getStack());
    personnel.setHHPersonnel(true);
    // Recalculates after the change and before saving, so the saved person carries the recomputed
    // flag.
    personnel.calculateComplete();
    personnelAccess.savePKPersonnel(personnel);

    output(personnel);
  }

  public void xtestBackOfficeAdmin() throws Exception {
    Log.rawDebugln( "XXXXXXXXXXXXX TestBackOfficeAdmin XXXXXXXXXXXXXXXXXX" );
    Session loginSession = defaultLogin();
    Transaction trans = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      PKPersonnelAccess personnelAccess = Accessors.getInstance()
          .getPKPersonnelAccess(loginSession);
      User user = loginSession.getUser();
      PDepartmentClient deptClient = new PDepartmentClient();
      // The first department returned by getAll, cast to DepartmentList, is the one the user is
      // toggled on.
      Department dept = ((DepartmentList) deptClient.getAll(trans)).getDepartmentByIndex(0);

      // Each branch makes both calls in opposite order, so the user's back-office membership of
      // dept ends as it began: a member is removed and then re-added, and a non-member is added
      // and then removed.
      if (user.getBackOfficeDepartmentList( trans ).contains(dept)) {
        personnelAccess.deleteBackOfficeAdminFromDepartment(trans, user,
            dept);
        personnelAccess.saveBackOfficeAdminToDepartment(trans, user,
            dept);
      } else {
        personnelAccess.saveBackOfficeAdminToDepartment(trans, user,
            dept);
        personnelAccess.deleteBackOfficeAdminFromDepartment(trans, user,
            dept);
      }

      trans.end();
      // Nulling trans after end() keeps finally from aborting it; any exception before this point
      // leaves trans set, so abort runs.
      trans = null;
    } finally {
      if (trans != null)
        trans.abort();
    }
  }

  public void testFindAll() throws Exception {
    Session loginSession = defaultLogin();
    Log.rawDebugln( "XXXXXXXXXXXXX TestFindAll XXXXXXXXXXXXXXXXXX" );
    PKPersonnelAccess personnelAccess = Accessors.getInstance()
        .getPKPersonnelAccess(loginSession);
    PKPersonnelList personnelList = personnelAccess.findPKPersonnelAll(
        loginSession.getLog().getStack());
    ArrayList list = personnelList.toArrayList();
    // Sorts the list from toArrayList with PKSyncObject.COMPARATOR_SYNCID, so rows come out in
    // sync id order.
    Collections.sort(list, PKSyncObject.COMPARATOR_SYNCID);

    outputln("userid,username,first,last,positionid,positionname");
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      PKPersonnel personnel = (PKPersonnel) iter.next();
      // Reads the complete flag as loaded; unlike output, nothing here calls calculateComplete.
      if ( personnel.getComplete() == false ) {
        // Each row follows the header order, with user name, first name and last name in double
        // quotes, for example 12,"u1","A","B",5,Admin.
        System.out.println(personnel.getObjectId() + ",\"" + personnel.getUserName()
            + "\",\"" + personnel.getFirstName() + "\",\""
            + personnel.getLastName() + "\"," + personnel.getPositionId()
            + "," + personnel.getPositionName());
      }
    }
  }

  /**
   * Main method
   */
  static Class testClass;

  public static void main(String args[]) {
    // Caches the Class in testClass on the first call and passes it to MobilizerRunner with the
    // arguments.
    MobilizerRunner.run( args, (testClass == null ? (testClass = classForName( "com.peltero.storage.TestPKPersonnelAccess" )) : testClass));
  }

  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so main needs no throws
   * clause.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

}
