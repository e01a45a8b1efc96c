/*
 * Typed sorted list of Position objects on PKSortedArrayList. The element Class is resolved once
 * and cached, and lookups cast superclass results to Position.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class PositionList extends PKSortedArrayList {

	static Class positionClass = null;

	public PositionList () {
		super ((positionClass == null) ? positionClass = classForName("com.peltero.datamodel.Position" ) : positionClass );
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public Position getPositionById(long Id) throws PelteRoInvalidIdException {
        return (Position)super.getObjectById(Id);
    }

    public  Position getPositionByIndex(int index)  {
        return (Position)super.getObjectByIndex(index);
    }


	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so super(...) needs no throws clause.
	 */
	static Class classForName(String className){
	  try{
	    return Class.forName(className);
	  }catch (ClassNotFoundException e){
	    throw new NoClassDefFoundError(e.getMessage());
	  }
	}
}
