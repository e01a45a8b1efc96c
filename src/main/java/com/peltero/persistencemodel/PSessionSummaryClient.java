package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.LogEntry;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.SessionSummary;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PLog;
import com.peltero.repositoryobjects.PSessionSummary;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;
import java.util.Vector;

/** Provide persistence of session summaries.
 */
public class PSessionSummaryClient extends PClientReadOnly
{


  private PLogClient logClient = new PLogClient();

  /** @see PClient#generatePKSyncObject
   */
  public PKSyncObject generatePKSyncObject()  //override
  {
    return new SessionSummary();
  }

  /** @see PClient#generatePersistentObject
   */
  public PKPersistentObject generatePersistentObject() //override
  {
    return new PSessionSummary();
  }

  /** @see com.peltero.persistencemodel.PClient#populateChildObjects(Transaction, PKSyncObject)
   */
  protected void populateChildObjects(Transaction trans,
				    PKSyncObject pkobj) throws PelteRoException
  {
    // Session summaries have no child objects to load.
    return;
  }

  /** @see PClient#generatePKList
   */
  public PKList generatePKList()
  {
    return new SessionSummaryList();
  }


  /** Build the summary of a session from its log entries and persist it.
   *  If a summary for the session is already stored, the stored one is returned.
   *  @param sessionId <code>long</code>
   *  @param summary <code>SessionSummary</code> summary to fill, or null to create a new one
   *  @return <code>SessionSummary</code> session summary
   *  @exception PelteRoException if fail
   */
  private SessionSummary generateSessionSummary(Transaction trans,long sessionId, SessionSummary summary)
    throws PelteRoException
  {
    // Session ids start at 1, so zero or negative ids are rejected before any log lookup.
    if (sessionId <= 0)
      throw new PelteRoIllegalArgumentException(
	"PSessionSummaryClient.generateSessionSummary: sessionId must be >0"
      );

    LogEntryList sessionEntries = logClient.getListForSession(trans,sessionId);

    // An empty or missing log list means there is nothing to summarize, so it is reported as an
    // unknown session rather than stored as a blank summary.
    if (sessionEntries == null || sessionEntries.size() < 1)
      throw new PelteRoIllegalArgumentException(
	"PSessionSummaryClient.generateSessionSummary: session does not exist: "
	+sessionId
      );

    if (summary == null)
      summary = new SessionSummary();

    summary.setSyncId(sessionId);

    // The first entry in iteration order stands in for the login time when no login entry was
    // logged.
    LogEntry loginEntry = sessionEntries.getLoginEntry();

    LogEntry lastEntry = sessionEntries.getLastEntry();

    if (loginEntry == null)
    {
	    loginEntry = (LogEntry)sessionEntries.iterator().next();
    }

    summary.setLoginTime(loginEntry.getLogTime());

    summary.setUserName(lastEntry.getUserName());
    summary.setType(null != sessionEntries.getTypeEntry() ? sessionEntries.getTypeEntry().getValue() : null);
    LogEntry logoutEntry = sessionEntries.getLogoutEntry();
    if (null == logoutEntry)
    {
      // Only a missing logout sets the complete flag; otherwise the flag keeps whatever value the
      // passed-in summary already holds.
      summary.setComplete(false);
      summary.setEndTime(lastEntry.getLogTime());
    }
    else
    {
      summary.setEndTime(logoutEntry.getLogTime());
    }

    // Determine previous session time
    summary.setPrevious(Log.getPreviousSession(summary.getType(), summary.getUserName()));

    // A null type is recorded as a failure, but the summary is still filled in and persisted.
    if (summary.getType() == null)
    {
      summary.setFailure("Session failed. No session type found.");
    }
    else if (summary.getType().equals("HH"))
    {
      LogEntry updateType = sessionEntries.getUpdateTypeEntry();
      // The result joins the two parts, e.g. app updates present and update value "V" give
      // "AppUpdate V"; with neither, the update type is the empty string.
      String update = updateType == null ? "" : " " + updateType.getValue();
      LogEntryList appUpdates = sessionEntries.getAppUpdateEntries();
      summary.setUpdateType(
        (appUpdates.size() > 0 ? "AppUpdate" : "") + update);
    }

    summary.appendFailures(sessionEntries.getFatalEntries());

    LogEntry patientsEntry = sessionEntries.getPatientsEntry();
    if (patientsEntry != null)
    {
      summary.setPatients(patientsEntry.getValue());
    }

    summary.appendErrors(sessionEntries.getErrorEntries());
    summary.appendWarnings(sessionEntries.getWarningEntries());

    // If the list is null, the charge count is left unset.
    LogEntryList chargeEntryList = sessionEntries.getChargeTransCountEntries();

    if (chargeEntryList != null)
    {
      int charges = 0;
      Iterator i = chargeEntryList.iterator();
      while (i.hasNext())
      {
        LogEntry chargeEntry = (LogEntry)i.next();
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
        // caught here and ends the whole summary run.
        charges += Integer.parseInt(chargeEntry.getValue());
      }
      summary.setChargeTransactionsSubmitted(charges);
    }

    LogEntry ipEntry = sessionEntries.findLogEntry("Client IP Address");
    if (ipEntry != null)
    {
      summary.setIPAddress(ipEntry.getValue());
    }


    PSessionSummary psummary = new PSessionSummary();
    PKPersistentObject.copyFields(psummary, summary);
    try
    {
      psummary.persist(trans);
    }
    catch (PelteRoException e)
    {
      // A unique-constraint failure means a summary for this session is already stored. The
      // freshly built one is dropped and the stored one is read back by sync id and returned.
      if (!e.containsString("unique"))
      {
	throw e;
      }
      else
      {
	PSessionSummary match = new PSessionSummary();
	match.setSyncId(sessionId);
	SessionSummaryList l = (SessionSummaryList)getListByMatch(trans, match);

	summary = l.getSessionSummaryById(sessionId);
      }
    }

    return summary;
  }

  public SessionSummaryList retrieveModifiedSessions(Transaction trans,String type,PKTimestamp start,PKTimestamp end)
      throws PelteRoException
  {
    Vector matches = new Vector();
    PSessionSummary startMatch = new PSessionSummary();
    PSessionSummary endMatch = new PSessionSummary();

    startMatch.setSyncModifiedTime(start);
    // Start and end bound the summaries' modified time, not the login time as in
    // getSessionsForUser.
    startMatch.setMatchType("SYNCMODIFIEDTIME",Const.GREATER_THAN_OR_EQUAL);
    endMatch.setSyncModifiedTime(end);
    endMatch.setMatchType("SYNCMODIFIEDTIME",Const.LESS_THAN_OR_EQUAL);
    matches.add(startMatch);
    matches.add(endMatch);

    // The type comparison here is case-sensitive, unlike setTypeMatch.
    if (type != null  && ! "ALLSESSIONTYPES".equals(type))
    {
      PSessionSummary typeMatch = new PSessionSummary();
      typeMatch.setValue("TYPE",type);
      matches.add(typeMatch);
    }

    return (SessionSummaryList) getListByMatch(trans, matches);
  }

  /** Retrieve the list of all Sessions that started within the given time range,
   *  updating session summaries that are not up-to-date.
   *  Called 'Generate' because this method can create as well as retrieve objects.
   *
   *  @param start <code>PKTimestamp</code> the beginning of the requested time range to match.
   *  @param end   <code>PKTimestamp</code> the end of the requested time range to match.
   *  @return <code>SessionSummaryList</code> list of session summaries
   *  @exception PelteRoException if fail
   */
  public SessionSummaryList generateAllSessions(Transaction trans,String type,PKTimestamp start,PKTimestamp end)
    throws PelteRoException
  {
    return generateSessionsForUser(trans,null,type,start,end);
  }

  /** Retrieve the list of the given user's Sessions that started during a certain time period,
   *   updating session summaries that are not up-to-date.
   * Called 'Generate' because this method can create as well as retrieve objects.
   * @param user <code>PKPersonnel</code> the user whose sessions should be retrieved.
   * @param start <code>PKTimestamp</code> the beginning of the requested time range.
   * @param end <code>PKTimestamp</code> the end of the requested time range.
   * @return <code>SessionSummaryList</code> list of session summaries
   * @exception PelteRoException if fail
   */
  public SessionSummaryList generateSessionsForUser(Transaction trans,PKPersonnel user,
    String type, PKTimestamp start, PKTimestamp end)  throws PelteRoException
  {
    updateSessions(trans);
    return getSessionsForUser(trans,user,type,start,end);
  }

  /** Retrieve the list of the given users' Sessions that started during a certain time period,
   *   updating session summaries that are not up-to-date.
   * Called 'Generate' because this method can create as well as retrieve objects.
   * @param userList <code>PKPersonnelList</code> the users whose sessions should be retrieved.
   * @param start <code>PKTimestamp</code> the beginning of the requested time range.
   * @param end <code>PKTimestamp</code> the end of the requested time range.
   * @return <code>SessionSummaryList</code> list of session summaries
   * @exception PelteRoException if fail
   */
  public SessionSummaryList generateSessionsForUserList(Transaction trans,PKPersonnelList userList,
                                                        String type, PKTimestamp start,
                                                        PKTimestamp end)  throws PelteRoException
  {
    // An empty user list returns before updateSessions, so no summaries are regenerated.
    if ((null == userList) || userList.isEmpty())
    {
      return new SessionSummaryList();
    }
    updateSessions(trans);

    Vector matches = new Vector();
    Iterator i  = userList.iterator();
    while (i.hasNext())
    {
      PKPersonnel user = (PKPersonnel)i.next();
      PSessionSummary match = new PSessionSummary();
      // Each user becomes one batched match on USERNAME. fieldDef names that column, and the time
      // and type limits go in the shared wheres.
      match.setValue("USERNAME", user.getUserName());
      match.setMatchType("USERNAME", Const.EQUALIGNORECASE);
      matches.add(match);
    }

    Vector wheres = new Vector();
    PSessionSummary startMatch = new PSessionSummary();
    PSessionSummary endMatch = new PSessionSummary();

    // This path filters on LOGINTIME, as getSessionsForUser does.
    startMatch.setValue("LOGINTIME", start);
    startMatch.setMatchType("LOGINTIME",Const.GREATER_THAN_OR_EQUAL);
    setTypeMatch(type, startMatch);
    endMatch.setValue("LOGINTIME", end);
    endMatch.setMatchType("LOGINTIME",Const.LESS_THAN_OR_EQUAL);
    setTypeMatch(type, endMatch);
    wheres.add(startMatch);
    wheres.add(endMatch);

    PSessionSummary fieldDef = new PSessionSummary();
    fieldDef.setValue("USERNAME", "USERNAME");

    return (SessionSummaryList)getListByBatchMatchIncludeAll(trans, fieldDef, matches, wheres);
  }

  private void setTypeMatch(String type, PSessionSummary startMatch) throws PKRepositoryException
  {
    // Null or "ALLSESSIONTYPES" in any letter case means no type filter.
    if (null != type && ! "ALLSESSIONTYPES".equalsIgnoreCase(type))
    {
      startMatch.setValue("TYPE",type);
      startMatch.setMatchType("TYPE",Const.EQUALIGNORECASE);
    }
  }

  /** Retrieve the list of all Sessions that started within the given time range,
   *  reusing session summaries in the repository.
   *  This method does not modify the repository.
   *
   * @param start <code>PKTimestamp</code> the beginning of the requested time range.
   * @param end <code>PKTimestamp</code> the end of the requested time range.
   * @return <code>SessionSummaryList</code> list of session summaries
   * @exception PelteRoException if fail
   */
  public SessionSummaryList getAllSessions(Transaction trans,String type,PKTimestamp start,PKTimestamp end)
    throws PelteRoException
  {
    return getSessionsForUser(trans,null,type,start,end);
  }

  /** Retrieve the list of the given user's Sessions that started during a certain time period,
   *  reusing session summaries in the repository.
   * This method does not modify the repository.
   * @param user <code>PKPersonnel</code> the user whose sessions should be retrieved.
   * @param start <code>PKTimestamp</code> the beginning of the requested time range.
   * @param end <code>PKTimestamp</code> the end of the requested time range.
   * @return <code>SessionSummaryList</code> list of session summaries
   * @exception PelteRoException if fail
   */
  public SessionSummaryList getSessionsForUser(Transaction trans,PKPersonnel user,
    String type, PKTimestamp start, PKTimestamp end) throws PelteRoException
  {
    Vector matches = createMatches(user, type, start, end);

    return (SessionSummaryList)getListByMatch(trans,matches);
  }

  /** Count all Sessions that started within the given time range,
   *  updating session summaries that are not up-to-date.
   *
   * @param start <code>PKTimestamp</code> the beginning of the requested time range.
   * @param end <code>PKTimestamp</code> the end of the requested time range.
   * @return long a count of session summaries
   * @exception PelteRoException if fail
   */
  public long countAllSessions(Transaction trans,String type,PKTimestamp start,PKTimestamp end)
    throws PelteRoException
  {
    return countSessionsForUser(trans,null,type,start,end);
  }

  /** Count all of the given user's Sessions that started during a certain time period,
   *  updating session summaries that are not up-to-date.
   * @param user <code>PKPersonnel</code> the user whose sessions should be counted.
   * @param start <code>PKTimestamp</code> the beginning of the requested time range.
   * @param end <code>PKTimestamp</code> the end of the requested time range.
   * @return long a count of session summaries
   * @exception PelteRoException if fail
   */
  public long countSessionsForUser(Transaction trans,PKPersonnel user,
    String type, PKTimestamp start, PKTimestamp end) throws PelteRoException
  {
    updateSessions(trans);
    Vector matches = createMatches(user, type, start, end);
    return getCountByMatch(trans,matches);
  }

  public void updateSessions(Transaction trans) throws PelteRoException
  {
    PKTimestamp now = new PKTimestamp();

    // maxTime is read before anything is regenerated, because regenerating changes the summaries'
    // own modified times.
    PKTimestamp maxTime = findMostRecentEntry(trans);

    LogEntryList updatedLogs = getChangedLogIds(trans, maxTime);

    SessionSummaryList ssl = new SessionSummaryList();

    for (Iterator i = updatedLogs.iterator(); i.hasNext();)
    {
      LogEntry l = (LogEntry)i.next();
      SessionSummary s = new SessionSummary();
      s.setSyncId(l.getLogId());
      ssl.add(s);	
    }
    
    SessionSummaryList missing = new SessionSummaryList();

    // missing receives ids with no stored summary. It is not used further; those sessions are
    // expected to come back from getNewLogIds.
    SessionSummaryList retrievedSsl =
      (SessionSummaryList)getListBySyncIdList(trans, ssl, missing);

    for (Iterator i = retrievedSsl.iterator(); i.hasNext();)
    {
      SessionSummary s = (SessionSummary)i.next();
      SessionSummary blank = new SessionSummary();
      // Repository id and version are carried over so the regenerated summary refers to the stored
      // record rather than being a new one.
      blank.setSyncRepositoryId(s.getSyncRepositoryId());
      blank.setSyncVersion(s.getSyncVersion());
      blank.setSyncId(s.getSyncId());
	    generateSessionSummary(trans, blank.getSyncId(), blank);
    }
    
    PLogClient lc = new PLogClient();

    // A log already handled above can show up again because its modified time exceeds maxTime.
    // Building it with a null summary then takes the unique-failure path and keeps the stored
    // summary.
    LogEntryList newLogs = getNewLogIds(trans, maxTime);

    for (Iterator i = newLogs.iterator(); i.hasNext();)
    {
      LogEntry l = (LogEntry)i.next();
      generateSessionSummary(trans, l.getLogId(), null);
    }
  }

  public PKTimestamp findMostRecentEntry(Transaction trans)
    throws PelteRoException
  {
    try
    {
      PSessionSummary max = new PSessionSummary();
      PKTimestamp maxTime = new PKTimestamp();
      max.setSyncModifiedTime(maxTime);
      max.setMatchType("SYNCMODIFIEDTIME", Const.MAX);

      //no "where"s
      Vector v = new Vector();

      // With no stored summaries the result is null. Defaulting to time 0 then makes every log
      // count as new.
      maxTime = (PKTimestamp)PKPersistentObjectBase.getUnaryField(trans, max, v);

      if (maxTime == null)
      {
        maxTime = new PKTimestamp((long) 0);
      }

      return maxTime;
    }
    catch (PKRepositoryException e)
    {
      throw new PelteRoException("Trouble finding most recent entry.", e);
    }
  }

  public LogEntryList getChangedLogIds(Transaction trans, PKTimestamp maxTime)
    throws PelteRoException
  {
    LogEntryList list = new LogEntryList();

    String sql = null;
    try
    {
      PLog logFields = new PLog();
      PSessionSummary summaryFields = new PSessionSummary();

      logFields.setValue("LOGID", 1L);
      logFields.setSyncId(1L);
      logFields.setSyncCreatedTime(PKTimestamp.now());

      // The joined rows pair each log (LOGID) with its summary (SYNCID). A log is picked when it
      // was modified at or after maxTime and after its summary, and the summary was modified no
      // more than 30 days before maxTime. Grouping by LOGID with max() yields one row per log.
      sql = "select " + logFields.getDefinition().getName() + "." + "LOGID"
	+ ", max(" + logFields.getDefinition().getName() + "." + "SYNCID" + ")"
	+ " as " + "SYNCID"
	+ ", max(" + logFields.getDefinition().getName() + "." + "SYNCCREATEDTIME" + ")"
	+ " as " + "SYNCCREATEDTIME"
	+ ", max(" + summaryFields.getDefinition().getName() + "." + "SYNCVERSION" + ")"
	+ " as " + "SYNCVERSION"
	+ ", max(" + summaryFields.getDefinition().getName() + "." + "SYNCREPOSITORYID" + ")"
	+ " as " + "SYNCREPOSITORYID"
	+ " from "
	+ logFields.getDefinition().getName() + ", " + summaryFields.getDefinition().getName()
	+ " " + logFields.getDatabase().getSelectLockHint() + " "
	+ "where "
	+ logFields.getDefinition().getName() + "." + "SYNCMODIFIEDTIME"
	+ ">="
	+ maxTime.toSqlLocalString()
	+ " and "
	+ summaryFields.getDefinition().getName() + "." + "SYNCMODIFIEDTIME"
	+ ">=" + (new PKTimestamp(maxTime.getTime() - (30L*24*60*60*1000))).toSqlLocalString()
	+ " and "
	  + logFields.getDefinition().getName() + "." + "LOGID"   + " = " +
	  summaryFields.getDefinition().getName() + "." + "SYNCID"
	  + " and "
	+ logFields.getDefinition().getName() + "." + "SYNCMODIFIEDTIME"
	+ ">" 
	  + summaryFields.getDefinition().getName() + "." + "SYNCMODIFIEDTIME";

      sql=sql+" group by LOGID";


      Vector v = PKPersistentObjectBase.getViaRawSql(trans,sql,logFields);

      for(int i=0; i<v.size(); i++)
      {
        PLog pLog = (PLog)v.get(i);
        LogEntry log = new LogEntry();
        copyFields(log,pLog);
        list.add(log);
      }

      return list;
    }
    catch (PKRepositoryException e)
    {
      throw new PelteRoException("Trouble in raw sql "+sql, e);
    }
  }

  public LogEntryList getNewLogIds(Transaction trans, PKTimestamp maxTime)
    throws PelteRoException
  {
    LogEntryList list = new LogEntryList();

    String sql = null;
    try
    {
      PLog logFields = new PLog();
      PSessionSummary summaryFields = new PSessionSummary();

      logFields.setValue("LOGID", 1L);
      logFields.setSyncId(1L);


      // This uses strict ">" against maxTime, whereas getChangedLogIds uses ">=". The lock hint
      // follows the table name as the database defines it.
      sql = "select " + logFields.getDefinition().getName() + "." + "LOGID"
	+ ", max(" + logFields.getDefinition().getName() + "." + "SYNCID" + ")"
	+ " as " + "SYNCID"
	+ " from "
	  + logFields.getDefinition().getName()
	  + " " + logFields.getDatabase().getSelectLockHint() + " "
	+ "where "
	+ logFields.getDefinition().getName() + "." + "SYNCMODIFIEDTIME"
	+ ">"
	+ maxTime.toSqlLocalString();
      sql=sql+" group by LOGID";

      Vector v = PKPersistentObjectBase.getViaRawSql(trans,sql,logFields);

      for(int i=0; i<v.size(); i++)
      {
        PLog pLog = (PLog)v.get(i);
        LogEntry log = new LogEntry();
        copyFields(log,pLog);
        list.add(log);
      }

      return list;
    }
    catch (PKRepositoryException e)
    {
      throw new PelteRoException("Trouble in raw sql: "+sql,e);
    }
  }

  private static Vector createMatches(PKPersonnel user,
    String type, PKTimestamp start, PKTimestamp end) throws PelteRoException
  {
    Vector matches = new Vector();
    PSessionSummary startMatch = new PSessionSummary();
    PSessionSummary endMatch = new PSessionSummary();

    startMatch.setValue("LOGINTIME", start);
    startMatch.setMatchType("LOGINTIME",Const.GREATER_THAN_OR_EQUAL);
    endMatch.setValue("LOGINTIME", end);
    endMatch.setMatchType("LOGINTIME",Const.LESS_THAN_OR_EQUAL);

    matches.add(startMatch);
    matches.add(endMatch);

    if (user != null)
    {
      PSessionSummary userMatch = new PSessionSummary();
      userMatch.setValue("USERNAME",user.getUserName());
      userMatch.setMatchType("USERNAME", Const.EQUALIGNORECASE);
      matches.add(userMatch);
    }

    // The type match gets no match type, unlike the USERNAME match above. The "ALLSESSIONTYPES"
    // check is case-sensitive.
    if (type != null  && ! "ALLSESSIONTYPES".equals(type))
    {
      PSessionSummary typeMatch = new PSessionSummary();
      typeMatch.setValue("TYPE",type);
      matches.add(typeMatch);
    }

    return matches;

  }

  public SessionSummaryList getSessionSummaryListByMatch(Transaction trans, Vector match) 
    throws PelteRoCriticalException
  {
    // The cast holds because generatePKList returns a SessionSummaryList.
    return (SessionSummaryList)super.getListByMatch(trans, match);
  }

  // static method for testing purposes
  public static void main(String[] args)
  {
    Transaction trans = null;
    PSessionSummaryClient sessionClient = new PSessionSummaryClient();
    SessionSummaryList summaries = null;
    PKTimestamp start = new PKTimestamp(2003,4,4);
    PKTimestamp end   = new PKTimestamp();

    try
    {
      Mobilizer.getInstance().initialize(args,33L);
      trans = new Transaction();
      trans.start();
      System.out.println(start.toString()+"  -  "+end.toString());
      System.out.println(start.toSqlString()+"  -  "+end.toSqlString());
      sessionClient.updateSessions(trans);
      summaries = sessionClient.retrieveModifiedSessions(trans,
	  "ALLSESSIONTYPES", start, end);
      System.out.println("summaries retrieved: "+summaries.size());
      trans.end();
      // Clearing trans after end keeps the catch block from aborting a finished transaction.
      trans = null;
    } 
    catch(PelteRoException e)
    {
      if (trans != null)
      {
        trans.abort();
      }
      e.printStackTrace();
    }
  }
}
