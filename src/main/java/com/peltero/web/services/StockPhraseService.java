package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.StockPhraseAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdminObjectStock;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Sortable;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.User;
import com.peltero.web.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Service for stock phrases. Its finders are never cached and return lists sorted by the service's
 * current sort order. Writes reset cache key 0L.
 */
public class StockPhraseService extends GenericService {

	// sorting
	public static final String SORT_SORT_ORDER = "S";
	public static final String SORT_OWNER = "O";
	public static final String SORT_PHRASE = "P";
	public static final String SORT_HIDDEN = "H";
	
    /**
     * Shared by every instance and keyed by the SORT_ codes above. GenericService looks them up
     * through getComparators.
     */
    private static final Map comparators = new HashMap();
    static {
        comparators.put(SORT_SORT_ORDER, Sortable.COMPARATOR_SORTORDER);
        comparators.put(SORT_OWNER, StockPhrase.COMPARATOR_OWNER);
        comparators.put(SORT_PHRASE, StockPhrase.COMPARATOR_PHRASE);
        comparators.put(SORT_HIDDEN, PKAdminObjectStock.COMPARATOR_HIDDEN);
    }
	
    protected Map getComparators() {
        return comparators;
    }
	
	private StockPhrase currentPhrase = null;
	public StockPhrase getCurrentStockPhrase() { return currentPhrase; }
	public void setCurrentStockPhrase(StockPhrase newPhrase) { currentPhrase = newPhrase; }
    
	// sort order
	public void normalizeSortOrder(Session loginSession) throws PelteRoException {
		// The caller's sort order is remembered so it can be put back after the renumbering pass.
		String currentSortOrder = getSortOrder();
		// The list read next must be in stored sort order, or the renumbering would reshuffle
		// phrases.
		setSortOrder(SORT_SORT_ORDER);
		StockPhraseList list = getListByUser(loginSession, loginSession.getUser());
		// Numbers are reassigned from 1 with no gaps, so stored orders 5, 9 and 12 become 1, 2 and
		// 3. The renumbered list is then saved for the logged-in user.
		int count = 1;
		for (Iterator it = list.iterator();it.hasNext();) {
			StockPhrase currPhrase = (StockPhrase) it.next();
			currPhrase.setSortOrder(count);
			count ++;
		}
		saveListByUser(loginSession, list, loginSession.getUser());
		setSortOrder(currentSortOrder);
	}
	
	public void reOrderPhrases(Session loginSession, long phraseId, PKPersonnel user) throws PelteRoException {
		StockPhraseList list = getListByPKPersonnel(loginSession, user);
		StockPhrase phrase = list.getStockPhraseById(phraseId); 
		reOrderPhrases(loginSession, phrase, user);
	}
	
	
	/**
	 * Moves the given phrase to the front and renumbers the visible phrases from 1. Hidden phrases
	 * keep their number but are still saved with the list.
	 */
	public void reOrderPhrases(Session loginSession, StockPhrase phrase, PKPersonnel user) throws PelteRoException {
		try {

			// This sort key is not restored afterwards, so later finders on this instance keep
			// sorting by it.
			setSortOrder("-" + SORT_HIDDEN);
			StockPhraseList list = getListByPKPersonnel(loginSession, user);
			StockPhrase phraseRef = null;
			StockPhraseList sList = new StockPhraseList();
			int count = 1;
			// An unsaved phrase (id 0) is not placed first. The loop below then also skips any
			// listed phrase whose id is 0.
			if (phrase.getId() != 0) {
				if (!phrase.getHidden()) {
					// A hidden phrase moved to the front keeps its old number and does not use up
					// 1.
					phrase.setSortOrder(count);
					count ++;
				}
				sList.add(phrase);
			}

			for (Iterator it = list.iterator();it.hasNext();) {
				phraseRef = (StockPhrase) it.next();
				// Skips the moved phrase so it is not added twice. Example: moving one phrase
				// ahead of three visible ones gives it 1, and the others get 2, 3 and 4 in list
				// order.
				if (phraseRef.getId() != phrase.getId()) {
					if (!phraseRef.getHidden()) {
						phraseRef.setSortOrder(count);
						count++;
					}
					sList.add(phraseRef);
				}
			}
			// The whole list is saved, hidden phrases included, so their positions in sList are
			// stored too.
			saveListByPKPersonnel(loginSession, sList, user);
		} catch (PelteRoIllegalArgumentException ex) {
			// Rewrapped so callers only need to handle PelteRoException.
			throw new PelteRoException(ex);
		}
	}

	
	/**
	 * Creates a new stock phrase under the given owner.
	 * @param loginSession session user is logged into
	 * @param pkpersonnel user to put the stock phrase under
	 * @param moduleId module
	 * @return StockPhrase newly created stock phrase
	 */
	public StockPhrase createStockPhrase(Session loginSession, PKPersonnel pkpersonnel, long moduleId) throws PelteRoException {
		return getAccessor(loginSession).createStockPhrase(pkpersonnel, moduleId);
	}

	/**
	 * Creates a new stock phrase under the given owner.
	 * @param loginSession session user is logged into
	 * @param position position to put the stock phrase under
	 * @param moduleId module
	 * @return StockPhrase newly created stock phrase
	 */
	public StockPhrase createStockPhrase(Session loginSession, Position position, long moduleId) throws PelteRoException {
		return getAccessor(loginSession).createStockPhrase(position, moduleId);
	}

	/**
	 * Creates a new stock phrase under the given owner.
	 * @param loginSession session user is logged into
	 * @param dept department to put the stock phrase under
	 * @param moduleId module
	 * @return StockPhrase newly created stock phrase
	 */
	public StockPhrase createStockPhrase(Session loginSession, Department dept, long moduleId) throws PelteRoException {
		return getAccessor(loginSession).createStockPhrase(dept, moduleId);
	}
	
	/*
	** Finder methods
	 */

	/**
	 * Find list of stock phrases by all
	 * @param loginSession session user is logged into
	 * @return StockPhraseList list of stock phrases
	 * @throws PelteRoException 
	 */
	public StockPhraseList getListAll(Session loginSession) throws PelteRoException {
		StockPhraseList results = getAccessor(loginSession).findStockPhraseListAll();
        // Sorted in place by the current sort order before returning.
        sortList(results);
		return results;
	}
	
	/**
	 * Find list of stock phrases by position
	 * @param loginSession session user is logged into
	 * @return StockPhraseList list of stock phrases
	 * @throws PelteRoException 
	 */
	public StockPhraseList getListByPosition(Session loginSession, Position position) throws PelteRoException {
		StockPhraseList list = getAccessor(loginSession).findStockPhraseListByPosition(position);
        sortList(list);
		return list;
	}
	
	/**
	 * Find list of stock phrases by department
	 * @param loginSession session user is logged into
	 * @return StockPhraseList list of stock phrases
	 * @throws PelteRoException 
	 */
	public StockPhraseList getListByDepartment(Session loginSession, Department department) throws PelteRoException {
		StockPhraseList list = getAccessor(loginSession).findStockPhraseListByDepartment(department);
        sortList(list);
		return list;
	}
	
	/**
	 * Find list of stock phrases by personnel
	 * @param loginSession session user is logged into
	 * @return StockPhraseList list of stock phrases
	 * @throws PelteRoException 
	 */
	public StockPhraseList getListByPKPersonnel(Session loginSession, PKPersonnel pkPersonnel) throws PelteRoException {
		StockPhraseList list = getAccessor(loginSession).findStockPhraseListByUser(pkPersonnel);
        sortList(list);
		return list;
	}
	
	/**
	 * Find list of stock phrases by User
	 * @param loginSession session user is logged into
	 * @return StockPhraseList list of stock phrases
	 * @throws PelteRoException 
	 */
	public StockPhraseList getListByUser(Session loginSession, User user) throws PelteRoException {
		StockPhraseList list = getAccessor(loginSession).findStockPhraseListByUser(user);
        sortList(list);
		return list;
	}
	
	/*
	** Save methods 
	 */
	
	/**
	 * Save list of stock phrases by all 
	 * @param loginSession session user is logged into
	 * @param phraseList the list to save
	 * @throws PelteRoException 
	 */
	public void saveListAll(Session loginSession, StockPhraseList phraseList) throws PelteRoException {
		getAccessor(loginSession).saveStockPhraseListAll(phraseList);
		// Finders here do not read the cache; clearing key 0L affects only code that reads it
		// through GenericService.
		setCachedList(LIST_ALL, null);
	}

	/**
	 * Save list of stock phrases by position
	 * @param loginSession session user is logged into
	 * @param phraseList the list to save
	 * @param position the position to save by
	 * @throws PelteRoException 
	 */
	public void saveListByPosition(
            Session loginSession, StockPhraseList phraseList,
            Position position) throws PelteRoException {
		getAccessor(loginSession).saveStockPhraseListByPosition(phraseList, position);
		setCachedList(LIST_ALL, null);
	}

	/**
	 * Save list of stock phrases by personnel
	 * @param loginSession session user is logged into
	 * @param phraseList the list to save
	 * @param pkpersonnel personnel to save it under
	 * @throws PelteRoException 
	 */
	public void saveListByPKPersonnel(
            Session loginSession, StockPhraseList phraseList,
            PKPersonnel pkpersonnel) throws PelteRoException {
		getAccessor(loginSession).saveStockPhraseListByPKPersonnel(phraseList, pkpersonnel);
		setCachedList(LIST_ALL, null);
	}
	
	/**
	 * Save list of stock phrases by user
	 * @param loginSession session user is logged into
	 * @param phraseList the list to save
	 * @param user user to save it under
	 * @throws PelteRoException 
	 */
	public void saveListByUser(
            Session loginSession, StockPhraseList phraseList,
            User user) throws PelteRoException {
		getAccessor(loginSession).saveStockPhraseListByUser(phraseList, user);
		setCachedList(LIST_ALL, null);
	}
	
	/*
	** Save specific methods 
	 */

	/**
	 * Save specific stock phrase
	 * @param loginSession session user is logged into
	 * @param phrase stock phrase to save
	 * @throws PelteRoException 
	 */
	public void savePhrase(Session loginSession, StockPhrase phrase) throws PelteRoException {
		getAccessor(loginSession).saveStockPhrase(phrase);
		setCachedList(LIST_ALL, null);
	}

	/**
	 * Delete specific stock phrase
	 * @param loginSession session user is logged into
	 * @param phrase stock phrase to delete
	 * @throws PelteRoException 
	 */
	public void deletePhrase(
            Session loginSession, StockPhrase phrase) throws PelteRoException {
		getAccessor(loginSession).deleteStockPhrase(phrase);
		setCachedList(LIST_ALL, null);
	}

	// Utils
    /**
     * Returns the given phrase without its initial underscore if the phrase's
     * owner type is 3 (personnel), otherwise the phrase unchanged.
     */
    public static String getTrimName(StockPhrase s)
    {
        // Only owner type 3 has its underscore stripped. "_Note" shows as "Note" for type 3 and
        // unchanged for other types.
        if (s.getOwnerType() != Owner.TYPE_PERSONNEL)
            return s.getPhrase();
        return WebUtils.trimInitialUnderscore(s.getPhrase());
    }     	

	/**
	 * Get accessor for Stock Phrases
	 * @param loginSession in which to retrieve accessor
	 * @return stock phrase accessor
	 */
	private StockPhraseAccess getAccessor(Session loginSession) throws PelteRoException {
		// A fresh lookup on every call, tied to the given session.
		return Accessors.getInstance().getStockPhraseAccess(loginSession);
	}
}
