/*
 * Wraps a ReferenceDataSet for the PkReferenceDataSet interface. Name reads and writes forward to
 * the wrapped set. Value lists and iterators are wrapped for the Pk layer with this object's
 * session and policy, while term lists and filter values pass through as plain ArrayLists. Every
 * mutator calls checkWriteAccess before it touches the wrapped set, and single values are
 * unwrapped with DefPkUtil.fromPkReferenceDataValue on the way in.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkReferenceDataSet;
import com.peltero.pkapi.PkReferenceDataValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DefPkReferenceDataSet extends ObjectBase implements PkReferenceDataSet {

    final ReferenceDataSet referencedataset;


    public DefPkReferenceDataSet(ReferenceDataSet referencedataset, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.referencedataset = referencedataset;
    }

    ReferenceDataSet fromPk() {
	return referencedataset;
    }

    protected PKSyncObject getPKSyncObject() {
	return referencedataset;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }


    public String getAbbrevName()
    throws PelteRoException {
	String result;

	result = referencedataset.getAbbrevName();
	return result;
    }


    public String getName()
    throws PelteRoException {
	String result;

	result = referencedataset.getName();
	return result;
    }


    public void setAbbrevName(String newAbbrevName)
    throws PelteRoException {
	
	checkWriteAccess();
	referencedataset.setAbbrevName(newAbbrevName);
    }


    public void setName(String newName)
    throws PelteRoException {
	
	checkWriteAccess();
	referencedataset.setName(newName);
    }


    public void addReferenceDataValue(PkReferenceDataValue refDataValue)
    throws PelteRoException {
	
	
	checkWriteAccess();
	// The Pk value is unwrapped to its data-model form after the access check, so nothing is
	// converted when the check throws.
	referencedataset.addReferenceDataValue(DefPkUtil.fromPkReferenceDataValue(refDataValue));
    }


    public void setReferenceDataValue(PkReferenceDataValue refDataValue)
    throws PelteRoException {
	
	checkWriteAccess();
	referencedataset.setReferenceDataValue(DefPkUtil.fromPkReferenceDataValue(refDataValue));
    }


    public void setReferenceDataValueList(Collection refDataValueList)
    throws PelteRoException {
	
	// Unlike the other setters, this one converts before checkWriteAccess, so an error from
	// DefPkUtil.toReferenceDataValueList is raised ahead of any access failure.
	ReferenceDataValueList dataRefDataValueList = DefPkUtil.toReferenceDataValueList(refDataValueList);
	checkWriteAccess();
	referencedataset.setReferenceDataValueList(dataRefDataValueList);
    }


    public Collection getReferenceDataValueList()
    throws PelteRoException {
	Collection result;

	// Each stored value comes back wrapped with this object's session and policy, so callers see
	// Pk types rather than data-model values.
	result = UtilBase.toPkCollection(referencedataset.getReferenceDataValueList(), asession, policy);
	return result;
    }


    public boolean isFilteredReferenceDataSet(ArrayList filterValues)
    throws PelteRoException {
	boolean result;

	result = referencedataset.isFilteredReferenceDataSet(filterValues);
	return result;
    }


    public Iterator iterator()
    throws PelteRoException {
	Iterator result;

	// The iterator is wrapped as well, so the elements it yields are Pk objects like those from
	// getReferenceDataValueList.
	result = UtilBase.toPkIterator(referencedataset.iterator(), asession, policy);
	return result;
    }


    public ArrayList getTerms()
    throws PelteRoException {
	ArrayList result;

	// Returned as the wrapped set gives it, with no Pk wrapping, unlike the value list.
	result = referencedataset.getTerms();
	return result;
    }


    public void setTerms(ArrayList terms)
    throws PelteRoException {
	
	checkWriteAccess();
	referencedataset.setTerms(terms);
    }


    public void addTerm(String term)
    throws PelteRoException {
	
	
	checkWriteAccess();
	referencedataset.addTerm(term);
    }


    public void addTerms(ArrayList terms)
    throws PelteRoException {
	
	
	checkWriteAccess();
	referencedataset.addTerms(terms);
    }

}
