/*
 * Adapts a backend Enumeration to an Iterator and converts each element to its Pk form with the
 * stored session and policy as it is returned.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration (backend) to iterator (Pk) 
 */
public class EnumerationAdaptor implements Iterator {
	Enumeration enumeration;
	Session session;
	PkAccessPolicy policy;

	EnumerationAdaptor(Enumeration enumeration,Session session, PkAccessPolicy policy){
		this.enumeration=enumeration;
		this.session=session;
		this.policy=policy;
	}
	/**
	 * Each element is cast to PKSyncObject, so any other element type throws ClassCastException
	 * here.
	 */
	public Object next(){ return UtilBase.toPk((PKSyncObject) enumeration .nextElement(),session,policy);}
	public boolean hasNext(){ return enumeration.hasMoreElements();}
	/**
	 * Removal always fails, since an Enumeration offers no way to remove elements.
	 */
	public void remove(){ throw new UnsupportedOperationException ("remove not supported for this iterator");}
}
