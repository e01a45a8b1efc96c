package com.peltero.repositoryupkeep;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Institution;

import java.util.ArrayList;

/**
 * UserListConfig sets up the institution, positions and admin user, then
 * processes the given list of user names.
 */
public class
UserListConfig
{
  /*
   *  Populate the base data and then the users named in userNames
   */
  public void process(ArrayList userNames)
    throws PelteRoException
  {
    try {

      PopulateDb dbPop = new PopulateDb();
      dbPop.initialize();
      SemanticStack ss = dbPop.ss;
      Institution inst = dbPop.doInstitution();
      dbPop.doPosition(inst,ss);
      dbPop.doAdminUser(inst);
      // Base data is committed before users are processed, so a failure in doUsers leaves the
      // institution, positions and admin user in place.
      dbPop.commit();

      dbPop.doUsers(userNames);
      dbPop.terminate();
    }
    catch (Exception e) {
      // Every failure, checked or not, is wrapped with the method name.
      throw new PelteRoException("UserListConfig.process ",e);
    }
  } //  end process

} //  end UserListConfig
