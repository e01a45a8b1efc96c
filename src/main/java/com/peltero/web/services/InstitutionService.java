/*
 * Holds the editing state of an institution screen and forwards institution reads and saves to the
 * InstitutionAccess obtained from Accessors on each call. The HHMap field list is stored as given
 * and sorted in place each time it is read, using the current sort-order value and the sort
 * sublist. Both should therefore be set before getCurrentHHMapFieldList is called.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.PKList;

import java.util.ArrayList;
import java.util.Collections;

/**
 * GUI Service for PKAdmin, Institutions
 */

public class InstitutionService extends GenericService
{
    private ArrayList currentHHMapFieldList = null;
    private ArrayList currentMPICol3FieldList = null;
    /**
     * These values go into sortOrderHHMapField, which is handed to HHMappableFieldComparator
     * together with the sort sublist.
     */
    public final static int SORT_HHMAP_NAME = 1;
    public final static int SORT_HHMAP_NAME_REV = -1;
    public final static int SORT_HHMAP_SELECTED = 2;
    public final static int SORT_HHMAP_SELECTED_REV = -2;
    
    private Institution currentInstitution;
    private PKList sortSublist;
    private int sortOrderHHMapField;

    public int getSortOrderHHMapField ()
    { 
        return sortOrderHHMapField;
    }

    public void setSortOrderHHMapField (int sortOrder)
    {
        sortOrderHHMapField = sortOrder;
    }

/**
 * Return the current HHMap field list, sorted by the current HHMap sort order.
 *
 * @return ArrayList - a List of HHMappableField
 */
    public ArrayList getCurrentHHMapFieldList 
        ()
    {
        // Sorts the stored list itself, not a copy, so any other holder of the same list sees the
        // new order too. The list must have been set, since sorting a null list fails.
        return sortHHMapFieldList (currentHHMapFieldList);

    }
 
    private ArrayList sortHHMapFieldList(ArrayList list)
    {
        // A new comparator is built for every sort, so changes to the sort order or the sublist
        // take effect on the next read.
        HHMappableFieldComparator comp = new HHMappableFieldComparator(sortSublist,getSortOrderHHMapField ());
        Collections.sort( list,comp);
        return list;
    }
    public void setSortSublist (PKList sublist)
    {
        sortSublist = sublist;
    }

    public void setCurrentHHMapFieldList 
        ( ArrayList newList )
    {
        currentHHMapFieldList = newList;
    }

    /**
	 * Get the current list of MPI column 3 fields.
	 * 
	 * @return ArrayList - the current MPI column 3 field list
	 */
    public ArrayList getCurrentMPICol3FieldList ()
    {
        return this.currentMPICol3FieldList;
    }

    public void setCurrentMPICol3FieldList (ArrayList newList)
    {
        this.currentMPICol3FieldList = newList;
    }

	public void setCurrentInstitution(Institution institution)
	{
		currentInstitution = institution;
	}

	/**
	 * Return the current institution being edited.
	 * 
	 * @return Institution - the current institution
	 */
	public Institution getCurrentInstitution()
	{
		return currentInstitution;
	}
	
    public Institution getInstitution (Session loginSession)
    	throws PelteRoException
    {
		InstitutionAccess institutionAccess = Accessors.getInstance().getInstitutionAccess(loginSession);
    	// Fetches the institution through the access layer by the sync id of the institution
    	// attached to the session's user.
    	return institutionAccess.findInstitutionById(loginSession.getUser().getInstitution().getSyncId());
    }

	public InstitutionList getList(Session loginSession)
		throws PelteRoException
	{
		InstitutionAccess institutionAccess = Accessors.getInstance().getInstitutionAccess(loginSession);
		return institutionAccess.findInstitutionsAll();
	}

	public void saveList(Session loginSession, InstitutionList institutionList)
		throws PelteRoException
	{
		InstitutionAccess institutionAccess = Accessors.getInstance().getInstitutionAccess(loginSession);
		institutionAccess.saveInstitutionList(institutionList);
	}
	/**
	 * Wraps the plain list in an InstitutionList so that both overloads save through
	 * saveInstitutionList.
	 */
	public void saveList(Session loginSession, ArrayList institutionArrayList)
		throws PelteRoException
	{
		InstitutionList institutionList = new InstitutionList();
		institutionList.addAll( institutionArrayList );
		InstitutionAccess institutionAccess = Accessors.getInstance().getInstitutionAccess(loginSession);
		institutionAccess.saveInstitutionList(institutionList);
	}

	public void saveInstitution(Session loginSession, Institution institution)
		throws PelteRoException
	{
		InstitutionAccess institutionAccess = Accessors.getInstance().getInstitutionAccess(loginSession);
		institutionAccess.saveInstitution(institution);
	}
}
