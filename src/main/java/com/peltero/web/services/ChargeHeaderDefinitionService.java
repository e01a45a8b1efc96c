package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ChargeHeaderDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Personnel;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.StringUtil;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The ChargeHeaderDefinitionService is responsible for manipulating the
 * additional fields for a CodeDescriptionItem list (service, supplies, drugs or diagnosis)
 */
public class ChargeHeaderDefinitionService extends GenericService {
	
	private ChargeHeaderDefinition currentChargeHeaderDefinition;
	
	/**
	 * setAdditionalField looks headers up in this list, so it must be set before that call.
	 */
	private ChargeHeaderDefinitionList currentChargeHeaderDefinitionList;


	public ChargeHeaderDefinition getCurrentChargeHeaderDefinition() {
		return currentChargeHeaderDefinition;
	}

	public void setCurrentChargeHeaderDefinition(
			ChargeHeaderDefinition currentChargeHeaderDefinition) {
		this.currentChargeHeaderDefinition = currentChargeHeaderDefinition;
	}

	public ChargeHeaderDefinitionList getCurrentChargeHeaderDefinitionList() {
		return currentChargeHeaderDefinitionList;
	}

	public void setCurrentChargeHeaderDefinitionList(
			ChargeHeaderDefinitionList currentChargeHeaderDefinitionList) {
		this.currentChargeHeaderDefinitionList = currentChargeHeaderDefinitionList;
	}

	/**
	 * Returns the human readable description for the given header
	 * @param headers the list of headers to pull from
	 * @param id the id of the header
	 * @return the field name of the header, or null if there is no such header
	 * @throws PelteRoInvalidIdException if the id is invalid
	 */
	public String getFieldName(ChargeHeaderDefinitionList headers, long id)
			throws PelteRoInvalidIdException {
		ChargeHeaderDefinition header = headers.getChargeHeaderDefinitionById(id);
		if (null != header) {
			return header.getFieldName();
		}
		else {
			return null;
		}
	}

	/**
	 * Unlike the list-based overload, this one looks up within the session user's institution and
	 * uses the result without a null check.
	 */
	public String getFieldName(Session loginSession, long id)
		throws PelteRoException
	{
		ChargeHeaderDefinition header = getAccessor(loginSession)
				.findChargeHeaderDefinitionById(id, loginSession.getUser().getInstitution());
		return header.getFieldName();
	}

	/**
	 * Filters the given list to have only those headers that have the
	 * specified type field
	 * @param list the full list of headers
	 * @param type the type to filter by
	 * @return a list of just those headers with of the given type.
	 * @throws PelteRoException if an error occurs.
	 */
	public ChargeHeaderDefinitionList filterListByType(ChargeHeaderDefinitionList list, final long type)
		throws PelteRoException
	{
		return (ChargeHeaderDefinitionList)list.getMatchList(new ChargeHeaderDefinitionList(), new PKSyncObjectList.Match() {

			public boolean match(PKSyncObject obj) throws PelteRoException
			{

				return (((ChargeHeaderDefinition)obj).getFieldType() == type);
			}
		});
	}

	/**
	 * This method is used to filter the list of headers to a list with only
	 * those headers that are based on code sets (i.e. type 4, 9 or 10)
	 * @param list  the list of headers to filter
	 * @return a filtered list with only header based on the code sets (i.e. type 4, 9 or 10)
	 * @throws com.peltero.central.PelteRoException
	 */
	public ChargeHeaderDefinitionList filterListByCodeSetHeaders(ChargeHeaderDefinitionList list)
		throws PelteRoException
	{
		// Types 4, 9 and 10 must stay the same set as in isCodeSetType and getCodeSetHeaders.
		return (ChargeHeaderDefinitionList)list.getMatchList(new ChargeHeaderDefinitionList(), new PKSyncObjectList.Match() {

			public boolean match(PKSyncObject obj) throws PelteRoException
			{
				 long type = ((ChargeHeaderDefinition)obj).getFieldType();
				 return ((4L == type) ||
					 	 (10L == type) ||
					     (9L == type));
			}
		});

	}

	public ChargeHeaderDefinition getChargeHeaderDefinitionById(Session loginSession,
			long id, Institution inst)
			throws PelteRoException {
		return getAccessor(loginSession).findChargeHeaderDefinitionById(id, inst);
	}

	public ChargeHeaderDefinition getChargeHeaderDefinitionById(Session loginSession,
			long id, PKPersonnel user)
			throws PelteRoException {
		return getAccessor(loginSession).findChargeHeaderDefinitionById(id, user);
	}

	/**
	 * Returns the list of header definitions based on the user.
	 * @param loginSession the session of the user requesting the headers
	 * @param user the person for which we should get the header definitions
	 * @return all of the header definitions based on the given user
	 * @throws PelteRoException if an error occurs during server access
	 */
	public ChargeHeaderDefinitionList getList(Session loginSession, PKPersonnel user)
			throws PelteRoException {
		return getAccessor(loginSession).findChargeHeaderDefinitionsByUser(user);
	}

	/**
	 * Returns the list of header definitions based on the institution.
	 * @param loginSession the session of the user requesting the headers
	 * @param inst the institution for which we should get the header definitions
	 * @return all of the header definitions based on the given institution
	 * @throws PelteRoException if an error occurs during server access
	 */
	public ChargeHeaderDefinitionList getList(Session loginSession, Institution inst)
			throws PelteRoException {
		return getAccessor(loginSession).findChargeHeaderDefinitionsByInstitution(inst);
	}

	/**
	 * Returns the list of chargeheaderdefinitions with the given type.
	 * @param loginSession the login session
	 * @param type the type of additional field  to find
	 * @return the list of chargeheaderdefinitions
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeHeaderDefinitionList getListByType(Session loginSession, long type)
		throws PelteRoException
	{
		return getAccessor(loginSession).findChargeHeaderDefinitionsByType(type);
	}

	/**
	 * Extracts out the code set "types" from the admin
	 * @param loginSession  the login session of the user
	 * @param inst the institution the headers belong to
	 * @return the headers for just the code sets
	 */
	public ChargeHeaderDefinitionList getCodeSetHeaders(Session loginSession, Institution inst) throws PelteRoException
	{
        // The list returned for type 4 is extended in place with types 10 and 9, in that order.
        ChargeHeaderDefinitionList additionalHeaders = getListByType(loginSession,
        	4L, inst);
        WebUtils.safeAddAll(additionalHeaders, getListByType(loginSession,
            10L, inst));
        WebUtils.safeAddAll(additionalHeaders, getListByType(loginSession,
            9L, inst));
        return additionalHeaders;
    }

	public ChargeHeaderDefinitionList getListByType(Session loginSession, long type, Institution inst)
		throws PelteRoException
	{
		return getAccessor(loginSession).findChargeHeaderDefinitionsByType(type, inst);
	}

    /**
     * Same three code set types as filterListByCodeSetHeaders and getCodeSetHeaders.
     */
    public static boolean isCodeSetType(long fieldType)
    {
        return (fieldType == 4L ||
                fieldType == 10L ||
                fieldType == 9L);
    }

	public ChargeHeaderDefinitionList getListByType(Session loginSession,
			long type, PKPersonnel user) throws PelteRoException {
		return getAccessor(loginSession).findChargeHeaderDefinitionsByType(type, user);
	}

	public ChargeHeaderDefinition createChargeHeaderDefinition(Session loginSession,
			PKPersonnel user) throws PelteRoException {
		return getAccessor(loginSession).createChargeHeaderDefinition(user);
	}

	public ChargeHeaderDefinition createChargeHeaderDefinition(Session loginSession,
			Institution inst) throws PelteRoException {
		return getAccessor(loginSession).createChargeHeaderDefinition(inst);
	}

	public void saveChargeHeaderDefinition(Transaction trans, Session loginSession,
			ChargeHeaderDefinition header) throws PelteRoException {
		getAccessor(loginSession).saveChargeHeaderDefinition(trans, header);
	}

	public void saveChargeHeaderDefinition(Session loginSession, ChargeHeaderDefinition header)
			throws PelteRoException {
	    getAccessor(loginSession).saveChargeHeaderDefinition(header);
	}

	public void saveChargeHeaderDefinitionList(Session loginSession, ChargeHeaderDefinitionList headers)
	    throws PelteRoException {
	    // The transaction is set to null only after end succeeds, so the finally block aborts only
	    // when getting, starting, saving or ending threw.
	    Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            getAccessor(loginSession).saveChargeHeaderDefinitionList(trans, headers);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
	}

    /**
     * Synchronizes the new list to the old list.  Every header in the new list is
     * saved to the db; headers only in the old list that were already stored are
     * deleted from the db.
     * @param trans the non-nullable transaction
     * @param loginSession the login session of the user
     * @param newList the new list of headers
     * @param oldList the old list of headers from the db
     * @throws PelteRoException if an error occurs during synching the new list
     */
    public void saveNewList(Transaction trans, Session loginSession, ChargeHeaderDefinitionList newList, ChargeHeaderDefinitionList oldList)
            throws PelteRoException {
        // oldList is changed in place: every header saved from newList is removed from it.
        // Whatever is left afterwards is treated as dropped. Removal relies on the headers'
        // equals.
        if (null != newList && newList.size() > 0) {
            Iterator i = newList.iterator();
            while (i.hasNext()) {
                ChargeHeaderDefinition h = (ChargeHeaderDefinition) i.next();
                getAccessor(loginSession).saveChargeHeaderDefinition(trans, h);

                // once we've updated the header, remove it from our oldList
                // so that we know that it's still in use and therefore
                // shouldn't be removed later on down.
                if (null != oldList && oldList.contains(h)) {
                    oldList.remove(h);
                }
            }
        }

        if (null != oldList && oldList.size() > 0) {
            Iterator i = oldList.iterator();
            while (i.hasNext()) {
                ChargeHeaderDefinition h = (ChargeHeaderDefinition) i.next();
                // A sync repository id of 0 marks a header that was never stored, so there is
                // nothing to delete.
                if (0 != h.getSyncRepositoryId()) {
                    getAccessor(loginSession).deleteChargeHeaderDefinition(trans, h);
                }
            }
        }

    }

	public void saveNewList(Session loginSession, ChargeHeaderDefinitionList newList,
			ChargeHeaderDefinitionList oldList) throws PelteRoException {
	    // Same commit-or-abort pattern as saveChargeHeaderDefinitionList; all saves and deletes
	    // share one transaction.
	    Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            saveNewList(trans, loginSession, newList, oldList);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
	}

    /**
     * param has the form key_id_field. For "h_42_fieldName", token 1 gives id 42 and token 2 gives
     * the field "fieldName". A non-numeric id throws NumberFormatException, and fewer than three
     * tokens throws IndexOutOfBoundsException.
     */
    public static long getIdFromParam(String param)
    {
        return Long.parseLong((String)parseParam(param).get(1));
    }

    public static String getFieldNameFromParam(String param)
    {
        return (String)parseParam(param).get(2);
    }

    public static List parseParam(String param)
    {
        List result = new ArrayList();
        // Every underscore splits and empty tokens are dropped, so "h__42_x" still gives id 42. A
        // field name containing "_" would be cut short.
        StringTokenizer st = new StringTokenizer(param, "_");
        while (st.hasMoreTokens())
        {
            result.add(st.nextToken());
        }
        return result;
    }

	/**
	 * Sets the field within the header with the given syncrepositoryid (path) with the
	 * specified value.
	 * @param trans  the current transaction for the changes
	 * @param loginSession  the current user login
	 * @param param  this is a unique string of the set "key_id_field"
	 * @param value  the value that will be plugged in
	 * @return the changed header
	 * @throws PelteRoException  if an error occurs
	 */
    public ChargeHeaderDefinition setAdditionalField(Transaction trans, Session
        loginSession, String param, String value) throws PelteRoException
    {
        // The current list must have been set first. syncId must name a header in it, because a
        // null header fails in setFieldValue for every known field.
        ChargeHeaderDefinitionList list = getCurrentChargeHeaderDefinitionList();
        long syncId = getIdFromParam(param);
        String fieldName = getFieldNameFromParam(param);
        ChargeHeaderDefinition header =
            list.getChargeHeaderDefinitionById(syncId);
        return setFieldValue(header, fieldName, value);
    }

    /**
     * An unrecognised field leaves the header unchanged and is not reported. valueSetId and
     * fieldForWhat need numeric text, or NumberFormatException is thrown. suppressed and required
     * use Boolean.valueOf, which accepts "true" in any case.
     */
    public ChargeHeaderDefinition setFieldValue(ChargeHeaderDefinition header, String field,
    		String value) throws PelteRoException {
    	if ("fieldName".equals(field)) {
    		header.setFieldName(value);
    	}
    	else if ("valueSetId".equals(field)) {
    		header.setValueSetId(Long.parseLong(value));
    	}
    	else if ("initialDefault".equals(field)) {
    		header.setInitialDefaultValue(value);
    	}
    	else if ("subSequentDefault".equals(field)) {
    		header.setSubsequentDefaultValue(value);
    	}
    	else if ("suppressed".equals(field)) {
    		header.setSuppressed(Boolean.valueOf(value));
    	}
        else if ("required".equals(field))
        {
            header.setRequired(Boolean.valueOf(value));
        }
        else if ("fieldForWhat".equals(field)) {
    		header.setFieldForWhat(Long.parseLong(value));
    	}
    	else if ("allowFreeText".equals(field)) {
    		// Only the exact lowercase "true" gives 1; "TRUE" gives 0, unlike suppressed and
    		// required.
    		header.setAllowFreeText("true".equals(value) ? 1 : 0);
    	}
    	else if ("shortListBehavior".equals(field)) {
    		header.setShortListBehavior("true".equals(value) ? 1 : 0);
    	}
        else if ("reqUsernumber".equals(field))
        {
            // value must not be null here; "None" clears the required user number.
            if (value.equals("None")) {
                header.setRequiredUserNumber(null);
            } else {
            // value has the form "<part0>.<part1>"; the parts are passed in reverse order
            String[] usernbr = StringUtil.explodeString(value, ".");
            // For "a.b" the first argument gets "b" and the second "a". Text yielding fewer than
            // two parts throws ArrayIndexOutOfBoundsException.
            Personnel.UserNumber userNumber = new Personnel.UserNumber(usernbr[1], usernbr[0],null, null);
            header.setRequiredUserNumber(userNumber);
           }
        }
    		
    	return header;
    }
    
	private ChargeHeaderDefinitionAccess getAccessor(Session loginSession) {
		return Accessors.getInstance().getChargeHeaderDefinitionAccess(loginSession);
	}
}
