/*
 * Typed sorted list of PlaceHolderPatient objects built on PKSortedArrayList. The constructor
 * hands the superclass the element Class, and the lookup methods cast the superclass results.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class PlaceHolderPatientList extends PKSortedArrayList {

	/**
	 * Cached Class object, which the constructor loads on first use and reuses afterwards.
	 */
	static Class placeHolderPatientClass = null;

	public PlaceHolderPatientList() {
		super((placeHolderPatientClass == null) ? placeHolderPatientClass = classForName("com.peltero.datamodel.PlaceHolderPatient") : placeHolderPatientClass);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public PlaceHolderPatient getPlaceHolderPatientById(long PlaceHolderPatientId) throws PelteRoInvalidIdException {
        return (PlaceHolderPatient)super.getObjectById(PlaceHolderPatientId);
    }

    public  PlaceHolderPatient getPlaceHolderPatientByIndex(int index)  {
        return (PlaceHolderPatient)super.getObjectByIndex(index);
    }


	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
	 * constructor can call it inside super(...) without declaring any exception.
	 */
	static Class classForName(String className){
	  try{
	    return Class.forName(className);
	  }catch (ClassNotFoundException e){
	    throw new NoClassDefFoundError(e.getMessage());
	  }
	}
}
