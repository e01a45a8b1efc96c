/*
 * Gathers the items an administrator may need to act on: institutions and positions not marked
 * complete, users flagged for attention, component statuses left unmapped, and expired or dangling
 * charge drafts. Each gathering method rebuilds its result from another service or accessor,
 * stores it in an instance field and returns it. The matching no-argument getter then returns that
 * stored value until the method is called again or clearAllLists resets everything. Name lists are
 * null rather than empty when nothing is found, while the draft method always returns a list;
 * registered comparators let draft lists be sorted by user, patient, account or date.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ComponentToPanelStatus;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationService extends GenericService
{
  /**
   * Returns the static map filled at the end of the class; GenericService uses it to resolve sort
   * orders.
   */
  public Map getComparators()
  {
    return comparators;
  }


  /**
   * Collects, in input order, the component status names whose panel status id is 5; returns null
   * rather than an empty list when no entry matches.
   */
  private ArrayList getUnmapped(ArrayList compPanelStatusList)
      throws PelteRoException
  {
    ArrayList unmappedList = null;
    Iterator iter = compPanelStatusList.iterator();
    while(iter.hasNext())
    {
      ComponentToPanelStatus status = (ComponentToPanelStatus)iter.next();
      // panel status id 5 marks a component status that is not mapped
      if(status.getPanelStatusId() == 5L)
      {
        if(unmappedList == null)
          unmappedList = new ArrayList();
        unmappedList.add(status.getComponentStatusName());
      }
    }
    return unmappedList;
  }

  public ArrayList getUnmappedNormalcyStatus(Session loginSession, Services webServices, SemanticStack ss)
      throws PelteRoException
  {
    ComponentToPanelNormalcyService normalcyService = webServices.getComponentToPanelNormalcyService();
    // The fetched list is only scanned; just the stored field and the return value are replaced.
    ArrayList normalcyList = normalcyService.getList(loginSession, ss);
    unmappedNormalcyStatusList = getUnmapped(normalcyList);
    return unmappedNormalcyStatusList;
  }

  public ArrayList getUnmappedCompletedStatus(Session loginSession, Services webServices, SemanticStack ss)
      throws PelteRoException
  {
    ComponentToPanelCompletedService completedService = webServices.getComponentToPanelCompletedService();
    ArrayList completedList = completedService.getList(loginSession, ss);
    unmappedCompletedStatusList = getUnmapped(completedList);
    return unmappedCompletedStatusList;
  }

  public ArrayList getIncompleteInstitutions(Session loginSession, Services webServices) throws PelteRoException
  {
    InstitutionService instService = webServices.getInstitutionService();
    InstitutionList instList = instService.getList(loginSession);
    // Reset before the scan so that a run with no incomplete institutions leaves null rather than
    // the previous result.
    incompleteInstitutionsList = null;

    Iterator iter = instList.iterator();
    while(iter.hasNext())
    {
      Institution inst = (Institution)iter.next();
      // Names are added as found, without removing duplicates.
      if(!inst.getComplete())
      {
        if(incompleteInstitutionsList == null)
          incompleteInstitutionsList = new ArrayList();
        incompleteInstitutionsList.add(inst.getName());
      }
    }
    return incompleteInstitutionsList;
  }


  public ArrayList getIncompletePositions(Session loginSession, Services webServices, SemanticStack ss)
      throws PelteRoException
  {
    PositionService posiService = webServices.getPositionService();
    PositionList posiList = posiService.getList(loginSession, ss);
    incompletePositionsList = null;

    Iterator iter = posiList.iterator();
    while(iter.hasNext())
    {
      Position posi = (Position)iter.next();
      if(!posi.getComplete())
      {
        if(incompletePositionsList == null)
          incompletePositionsList = new ArrayList();
        incompletePositionsList.add(posi.getName());
      }
    }
    return incompletePositionsList;
  }

  public ArrayList getIncompleteUsers(Session loginSession, Services webServices, SemanticStack ss)
      throws PelteRoException
  {
    UserService userService = webServices.getUserService();
    // Users are selected by getRequiresAttn rather than by a completeness flag.
    PKPersonnelList userList = userService.getList(loginSession, false);
    incompleteUsersList = null;

    Iterator iter = userList.iterator();
    while(iter.hasNext())
    {
      PKPersonnel user = (PKPersonnel)iter.next();
      if(user.getRequiresAttn())
      {
        if(incompleteUsersList == null)
          incompleteUsersList = new ArrayList();
        incompleteUsersList.add(user.getFullName());
      }
    }
    return incompleteUsersList;
  }

  /**
  * Gets the expired or dangling drafts of the users available to the login user by access level,
  * and records the names of the users owning those drafts.
  * @param loginSession             The current login Session
  * @param getExpired               Whether to get expired or dangling drafts
  * @param webServices              The Web Services needed by service
  * @throws PelteRoException
  */
  public ChargeTransactionList getExpiredOrDanglingDrafts(Session loginSession, Services webServices,
    boolean getExpired, SemanticStack ss)
    throws PelteRoException 
  {
    UserService uService = webServices.getUserService();
    // Only drafts of users visible at the login user's access level are searched.
    PKPersonnelList uList = uService.getListByPATAccessLevel
      (loginSession, loginSession.getUser(), ss);

    ChargeTransactionAccess txAccess = Accessors.getInstance()
                                                   .getChargeTransactionAccess(loginSession);

    ChargeTransactionList draftsList = null;
    ArrayList usersList = null;
    
    // Only the fields for the requested kind are reset; the other kind's stored results stay as
    // they were.
    if (getExpired)
    {
      expiredDraftsList = null;
      expiredUsersList = null;
    }
    else
    {
      danglingDraftsList = null;
      danglingUsersList = null;
    }
    ChargeTransactionList txList = null;
    if (getExpired)
    {
      txList = txAccess.findExpiredDraftsByUserList(uList);
    }
    else
    {
      txList = txAccess.findDanglingDraftsByUserList(uList);
    }
    // Both lists are created together, so usersList is non-null whenever draftsList is, which the
    // loop below relies on.
    if (txList != null && txList.size() > 0)
    {
      if (draftsList == null)
      {
        draftsList = new ChargeTransactionList();
        usersList = new ArrayList();
      }
      draftsList.addAll(txList);
    }

    if (draftsList != null)
    {
      Iterator iter = draftsList.iterator();
      while (iter.hasNext())
      {
        ChargeTransaction tx = (ChargeTransaction) iter.next();
        // Each draft's owner is looked up by sync user id, one service call per draft.
        long id = tx.getSyncUserId();
        PKPersonnel p = uService.getUser(loginSession, id, ss);
        // Names take the form "Last, First"; with only a last name the result is "Last, ", with
        // only a first name "First", and with neither "User Id " plus the id, e.g. "User Id 42".
        String name = null;
        if (p.getLastName() != null)
        {
          name = p.getLastName() + ", ";
        }
        if (p.getFirstName() != null)
        {
          name = (name == null ? "" : name) + p.getFirstName();
        }
        if (name == null)
        {
          name = "User Id " + String.valueOf(p.getId());
        }
        // Two drafts by the same user give one entry, since a name is added only when not already
        // present.
        if (!usersList.contains(name))
        {
          usersList.add(name);
        }
      }
    }

    // With no drafts the stored fields become null, and the getters then return null.
    if (getExpired) 
    {
      expiredDraftsList = draftsList;
      expiredUsersList = usersList;
    }
    else
    {
      danglingDraftsList = draftsList;
      danglingUsersList = usersList;
    }
    // The caller always gets a list, empty when no drafts were found, even though the stored field
    // stays null.
    if (draftsList == null)
    {
      draftsList = new ChargeTransactionList();
    }
    return draftsList;
  }

  public ArrayList getIncompleteUsersList()
  {
    return incompleteUsersList;
  }

  public ArrayList getIncompletePositionsList()
  {
    return incompletePositionsList;
  }

  public ArrayList getIncompleteInstitutionsList()
  {
    return incompleteInstitutionsList;
  }

  public ArrayList getUnmappedNormalcyStatusList()
  {
    return unmappedNormalcyStatusList;
  }

  public ArrayList getUnmappedCompletedStatusList()
  {
    return unmappedCompletedStatusList;
  }

  public ArrayList getExpiredUsersList()
  {
    return expiredUsersList;
  }

  public ArrayList getDanglingUsersList()
  {
    return danglingUsersList;
  }

   public ChargeTransactionList getExpiredDraftsList()
  {
    return expiredDraftsList;
  }

  public ChargeTransactionList getDanglingDraftsList()
  {
    return danglingDraftsList;
  }
  
  
  /**
   * Resets all nine stored results, so every getter returns null until its gathering method runs
   * again.
   */
  public void clearAllLists()
  {
    incompleteUsersList = null;
    incompletePositionsList = null;
    incompleteInstitutionsList = null;
    unmappedNormalcyStatusList = null;
    unmappedCompletedStatusList = null;
    expiredDraftsList = null;
    danglingDraftsList = null;
    expiredUsersList = null;
    danglingUsersList = null;
  }

  public static final String SORT_DRAFT_USER = "U";
  public static final String SORT_DRAFT_PATIENT = "Pa";
  public static final String SORT_DRAFT_ACCOUNT = "Ac";
  public static final String SORT_DRAFT_DATE = "D";

  /**
   * Comes textually before the static block below, so the map exists when that block fills it.
   */
  private static final Map comparators = new HashMap();

  /**
   * Each field holds the last result of its gathering method and is null until that method has
   * run.
   */
  private ArrayList incompleteUsersList = null;
  private ArrayList incompletePositionsList = null;
  private ArrayList incompleteInstitutionsList = null;
  private ArrayList unmappedNormalcyStatusList = null;
  private ArrayList unmappedCompletedStatusList = null;
  private ChargeTransactionList expiredDraftsList = null;
  private ChargeTransactionList danglingDraftsList = null;
  private ArrayList expiredUsersList = null;
  private ArrayList danglingUsersList = null;

  static
  {
    comparators.put(SORT_DRAFT_USER, ChargeTransaction.COMPARATOR_PROVIDERNAME);
    comparators.put(SORT_DRAFT_PATIENT, ChargeTransaction.COMPARATOR_PATIENTNAME);
    comparators.put(SORT_DRAFT_DATE, ChargeTransaction.COMPARATOR_SERVICEDATE);
    comparators.put(SORT_DRAFT_ACCOUNT, ChargeTransaction.COMPARATOR_ACCOUNT);
  }
}
