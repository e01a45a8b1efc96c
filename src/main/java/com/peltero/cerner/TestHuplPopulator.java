/*
 * Links users to patient accounts as driven by a configuration file of user records. An account
 * matches a user if its medical service, a personnel relationship or its nurse unit appears in
 * that user's record. The user then gets a relationship unless one exists or the user removed the
 * account by hand. Records run in rounds: a record is deferred while any record in the round is
 * one of its providers. Otherwise a dry run counts matches, and a worker thread declares them if
 * the count is within limit. Rounds repeat on deferred records until none remain.
 */
package com.peltero.cerner;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;
import com.peltero.utils.StringTokenizerEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

public class TestHuplPopulator extends MobilizerTestCase {
  /**
   * Holds the threads started during one processList call. processList joins all of them and
   * clears the list before returning.
   */
  private ArrayList userThreads = new ArrayList();
  /**
   * Set by testHuplPopulator and read by every helper, including debugln, so no helper works
   * before login. Worker threads use this same session.
   */
  Session session = null;
  private PKPersonnelAccess pkpAccess;
  private PAccountClient acctClient;

  /**
   * Parsed form of one configuration record. The three lists hold Long values, so contains checks
   * compare by value.
   */
  private class HuplConfig {
    public HuplConfig() {

    }

    User user = null;
    PKPersonnel pkp = null;
    ArrayList services = new ArrayList();
    ArrayList providers = new ArrayList();
    ArrayList locations = new ArrayList();
  }

  /**
   * Highest dry-run match count that still lets a user's worker start. With a configured 0, only
   * users with no matches get a worker.
   */
  private int limit = 0;

  /**
   * Set while records that only wait on each other are run without deferral.
   */
  private boolean ignoreDeferral = false;

  public TestHuplPopulator(String testName) {
    super(testName);
  }

  /**
   * Fetches the ids first and then the full accounts for them. The result is read once and shared
   * by all users and all rounds.
   */
  private AccountList getAccountList(BEData beData)
      throws PelteRoException {

    debugln(1, "Retrieving Id List");
    AccountList idList = beData.getAccountIdList(session.getUser(),
                                                 session.getLog().getStack());

    debugln(1, "Retrieving Account List");
    AccountList list = beData.getAccountList(session.getUser(),
                                             idList,
                                             session.getLog().getStack());
    return list;
  }

  private void declareRelationship(Account account,
                                  HuplConfig cfg,
                                  Transaction trans,
                                  BEData beData) throws
      PelteRoException {
    // Only the account id is copied into the submitted account, with the new relationship attached
    // to it.
    Account submitAccount = new Account();
    submitAccount.setId(account.getId());
    AccountPrsnlRelationship reltn = new AccountPrsnlRelationship();
    reltn.setId(1);
    // The relationship type comes from the user's default receive relationship. Without one,
    // nothing is declared, even though processAccounts has already counted the account.
    ReferenceDataValue defRel = cfg.pkp.getDefaultReceiveRelationship();
    if (defRel != null) {
      reltn.setTypeId(cfg.pkp.getDefaultReceiveRelationship().getId());
      reltn.setSyncUserId(cfg.pkp.getId());
      submitAccount.addAccountPrsnlRelationship(reltn);
      // Passes cfg.pkp both as the acting User and as the personnel record, and declares inside
      // the caller's transaction.
      beData.addAccountRelationship(trans,
                                    submitAccount,
                                    reltn,
                                    session.getLog().getStack(),
                                    (User)cfg.pkp,
                                    cfg.pkp
                                    );
      debugln(1,
          "Declaring relationship for " + cfg.pkp.getId() +
          " to account " + account.getId());
    } else {
      debugln(1,
          "Error Declaring relationship for " + cfg.pkp.getId() +
          " no default receive relationship");
    }
  }

  /**
   * If the return value is greater than limit a relationship is not added
   * and processing moves to the next user.
   * @param list AccountList
   * @param cfg HuplConfig
   * @param trans Transaction
   * @param declareRels boolean true indicates the relationship should be
   * written. False does not write out the relationship.
   * @return int
   * @throws PelteRoException
   */
  public int processAccounts(AccountList list,
                             HuplConfig cfg,
                             Transaction trans,
                             boolean declareRels) throws PelteRoException {
    // check to see if the relationship is already declared
    if (trans == null) throw new PelteRoException("Trans null");
    // This fresh back-end handle is used only when declareRelationship runs.
    BEData beData = BERepository.getInstance().createBEData(session);

    // Accounts this user removed by hand are skipped even when they match.
    AccountList removedIds =
      acctClient.getManuallyRemovedIds(trans, cfg.user);

    int count = 0;

    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      // haveRelationship marks an existing link to this user. needRelationship is set by a match
      // in any one of the three lists.
      boolean haveRelationship = false;
      boolean needRelationship = false;
      Account account = (Account) iter.next();
      //check to see if this account was previously removed manually for this user.
      if (!removedIds.contains(account.getId())) {
        DynamicProperty medSvc = null;
        // Worker threads share this test's session, so the lookup is serialized.
        synchronized (this) {
          medSvc = account.getMedicalService(session, session.getLog().getStack());
        }

        if (medSvc != null) {
          systemOut("     MedicalService: " + medSvc.getId() + ", " +
                    medSvc.getName() + ", " + medSvc.getValue());
          // The id is boxed so that contains compares it by value against the Long entries parsed
          // from the record.
          if (cfg.services.contains(new Long(medSvc.getId()))) {
            needRelationship = true;
          }
        }

        AccountPrsnlRelationshipList rels = account.
            getAccountPrsnlRelationshipList();
        Iterator rIter = rels.iterator();
        while (rIter.hasNext()) {
          AccountPrsnlRelationship rel = (AccountPrsnlRelationship) rIter.
              next();
          // The same loop also does the provider match: a relationship held by any listed provider
          // makes the account needed.
          if (rel.getPersonnelId() == cfg.user.getId()) {
            haveRelationship = true;
          }
          if (cfg.providers.contains(new Long(rel.getPersonnelId()))) {
            needRelationship = true;
          }
        }

        long nurseUnitId = account.getNurseUnitId();
        if (cfg.locations.contains(new Long(nurseUnitId))) {
          needRelationship = true;
        }
      } else {
        //do not add this relationship because it was manually removed at
        //this hh for this user
        needRelationship = false;
        debugln(3,
                "Account " + account.getId() +
                " previously removed on hh for user " + cfg.pkp.getId());
      }

      // An account counts only when it is needed and not yet linked. For example, an account in a
      // listed nurse unit that already has a relationship to this user adds nothing.
      if (needRelationship && !haveRelationship) {
        count += 1;
        // With declareRels false, this is a dry run whose count processList compares against
        // limit.
        if (declareRels) {
          declareRelationship(account, cfg, trans, beData);
        }
      }
    }
    return count;
  }

  private HuplConfig parseUserConfigRecord(String userConfigRecord) throws
      PelteRoException {
    HuplConfig cfg = new HuplConfig();

    debugln(2, "Processing config record: " + userConfigRecord);
    // The record layout is userId|services|providers|locations with comma-separated ids. For
    // example, 42|3,5|7 gives user 42, services 3 and 5, provider 7, and no locations. Trailing
    // fields that are absent leave their lists empty.
    StringTokenizerEx st = new StringTokenizerEx(userConfigRecord, '|');
    if (st.hasMoreTokens()) {
      long userId = Long.parseLong(st.nextToken());
      cfg.user = new User();
      cfg.user.setId(userId);
      // The personnel record is looked up by the same id and later supplies the relationship type.
      cfg.pkp = pkpAccess.findPKPersonnelById(userId,
                                              session.getLog().getStack());
    }

    if (st.hasMoreTokens()) {
      String svcs = st.nextToken();
      debugln(3, "svcs: " + svcs);
      StringTokenizerEx st2 = new StringTokenizerEx(svcs, ',');
      while (st2.hasMoreTokens()) {
        String s = st2.nextToken();
        // Any id that is not a number makes parseLong throw NumberFormatException.
        cfg.services.add(new Long(Long.parseLong(s)));
      }
    }

    if (st.hasMoreTokens()) {
      String provs = st.nextToken();
      debugln(3, "provs: " + provs);
      StringTokenizerEx st2 = new StringTokenizerEx(provs, ',');
      while (st2.hasMoreTokens()) {
        String s = st2.nextToken();
        cfg.providers.add(new Long(Long.parseLong(s)));
      }
    }

    if (st.hasMoreTokens()) {
      String locs = st.nextToken();
      debugln(3, "locs: " + locs);
      StringTokenizerEx st2 = new StringTokenizerEx(locs, ',');
      while (st2.hasMoreTokens()) {
        String s = st2.nextToken();
        cfg.locations.add(new Long(Long.parseLong(s)));
      }
    }

    debugln(1, "Processed record:" + userConfigRecord);
    debugln(1, "userId=" + cfg.user.getId());
    debugln(1, "MedicalServices:");
    for (int i = 0; i < cfg.services.size(); i++) {
      debugln(1, "   " + cfg.services.get(i));
    }
    debugln(1, "Providers:");
    for (int i = 0; i < cfg.providers.size(); i++) {
      debugln(1, "   " + cfg.providers.get(i));
    }
    debugln(1, "Locations:");
    for (int i = 0; i < cfg.locations.size(); i++) {
      debugln(1, "   " + cfg.locations.get(i));
    }
    return cfg;
  }

  private boolean hasProviderInProcessingList(ArrayList preList,
      ArrayList providers) {
    // Only the first field of each record, its user id, is compared. The list includes the record
    // being checked, so a user listed among its own providers is deferred too.
    Iterator iter = preList.iterator();
    while (iter.hasNext()) {
      String s = (String) iter.next();
      systemOut("From preList: " + s);
      StringTokenizerEx st = new StringTokenizerEx(s, '|');
      long provId = Long.parseLong(st.nextToken());
      systemOut(Long.toString(provId));
      Iterator iter2 = providers.iterator();
      while (iter2.hasNext()) {
        Long provId2 = (Long) iter2.next();
        systemOut("Checking: " + provId2);
        if (provId == provId2.longValue()) {
          return true;
        }
      }
    }
    return false;
  }

  public void processList(ArrayList preList,
                          ArrayList postList,
                          AccountList aList) throws Exception {
    Iterator iter = preList.iterator();
    while (iter.hasNext()) {
      String s = (String) iter.next();
      HuplConfig cfg = parseUserConfigRecord(s);

      // Deferral is tested against the whole list, including records already handled earlier in
      // this round.
      if (!ignoreDeferral && hasProviderInProcessingList(preList, cfg.providers)) {
        debugln(1, "Adding record to post processing list: " + s);
        postList.add(s);
        continue;
      }

      Transaction trans = null;
      try {
        // The dry run gets its own short transaction, separate from the one each worker opens.
        trans = TransactionPool.getInstance().getTransaction();
        trans.start();
        //when the matched count is above the limit skip updating this
        //person's relationships and log a message

        debugln(1, "Processing Accounts for user " + cfg.user.getId());
        int relCnt = processAccounts(aList, cfg, trans, false);

        // For example, with limit 50, a count of 50 starts the worker, while 51 logs a message and
        // skips the user entirely.
        if (relCnt <= limit) {
          debugln(1, "starting thread for user " + cfg.user.getId());
          Thread t = new Thread(new UserWorker(this, aList, cfg));
          t.start();
          userThreads.add(t);
        } else {
          debugln(1,
                  "HuplPopulatorLimit exceeded. " + relCnt +
                  "accounts matched for user " + cfg.user.getId());
        }
        // Clearing trans after end keeps the finally block from aborting a finished transaction.
        // On an exception, trans is still set and gets aborted.
        trans.end();
        trans = null;

      } finally {
        if (trans != null) {
          trans.abort();
        }
      }
    }

    // Joining here means every worker from this round finishes before the driver starts the next
    // round.
    debugln(1, "Waiting for threads to complete");
    for (int i = 0; i < userThreads.size(); i++) {
      ( (Thread) userThreads.get(i)).join();
    }
    userThreads.clear();

  }

  public void testHuplPopulator() throws Exception {
    session = defaultLogin();
    BEData beData = BERepository.getInstance().createBEData(session);
    acctClient = new PAccountClient();

    session.getLog().getStack().start("TestHuplPopulator-HAK");
    session.getLog().getStack().start("TestHuplPopulator-HAK");
    session.getLog().getStack().start("TestHuplPopulator-HAK");
    session.getLog().getStack().start("TestHuplPopulator-HAK");

    // limit must be read before the first processList call, which compares against it.
    limit = Configuration.AppMpiHuplPopulatorLimit.getValue();
    debugln(1, "HuplPopulatorLimit = " + limit);

    AccountList accountList = getAccountList(beData);
    debugln(1, "AccountList size: " + accountList.size());

    // pkpAccess must exist before any record is parsed, since parsing looks up personnel through
    // it.
    pkpAccess = Accessors.getInstance().
        getPKPersonnelAccess(session);

    String filename = Configuration.AppMpiHuplPopulatorConfigFile.getValue();

    BufferedReader br = new BufferedReader(new FileReader(filename));
    String s = null;
    ArrayList preProcessingList = new ArrayList();
    ArrayList postProcessingList = new ArrayList();
    try {
      while ( (s = br.readLine()) != null) {
        // Empty lines and lines starting with # are left out of the first round.
        if (s.length() > 0 && s.charAt(0) != '#') {
          preProcessingList.add(s);
        }
      }
    } finally {
      br.close();
    }
    while (true) {
      processList(preProcessingList, postProcessingList, accountList);
      // Equal sizes mean every record was deferred and no worker ran. For example, two users
      // naming each other as providers would be deferred forever, so both run again with deferral
      // off, which leaves postList empty.
      if (postProcessingList.size() == preProcessingList.size()) {
        // No record could go ahead, so the remaining ones wait on each other; run them all now.
        postProcessingList.clear();
        ignoreDeferral = true;
        try {
          processList(preProcessingList, postProcessingList, accountList);
        } finally {
          // Reset in finally so a failure does not leave deferral switched off.
          ignoreDeferral = false;
        }
      }
      preProcessingList.clear();
      // The deferred records become the next round. The list shrinks each time, since at least one
      // record ran or the list was emptied, so the loop ends.
      preProcessingList = (ArrayList) postProcessingList.clone();
      postProcessingList.clear();
      if (preProcessingList.isEmpty()) break;
    }
  }

  private void debugln(int level, String s) {
    // The thread-name prefix tells each worker's output apart from the main thread's output.
    session.getLog().debugln(Log.BACKEND, level,
                             Thread.currentThread().getName() + ": " + s);
  }

  private void systemOut(String s) {
    System.out.println(s);
  }

  /**
   * Runs the real pass for one user on its own thread, sharing the account list and session with
   * the other workers.
   */
  private class UserWorker implements Runnable {
    private AccountList list;
    private HuplConfig cfg;
    private TestHuplPopulator parent;

    public UserWorker(TestHuplPopulator parent, AccountList list,
                      HuplConfig cfg) {
      this.parent = parent;
      this.list = list;
      this.cfg = cfg;
    }

    public void run() {
      Transaction trans = null;
      int count = 0;
      try {

        // Each worker has its own transaction, so one user's failure aborts only that user's
        // relationships.
        trans = TransactionPool.getInstance().getTransaction();
        trans.start();
        count = parent.processAccounts(list, cfg, trans, true);
        trans.end();
        trans = null;
      } catch (PelteRoException e) {
        parent.debugln(1, e.toString());
      } finally {
        if (trans != null) {
          trans.abort();
        }
      }
      try {
        parent.debugln(1,
                       "Added " + count + " relationships for user " +
                       cfg.user.getId());
      } catch (PelteRoException e1) {
        parent.debugln(1, e1.toString());
      }
    }
  }

  static Class testClass = null;

  public static void main(String[] args) {
    MobilizerRunner.run(args,
                        testClass == null ?
                             (testClass = classForName(
        "com.peltero.cerner.TestHuplPopulator")) : testClass);
  }

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
