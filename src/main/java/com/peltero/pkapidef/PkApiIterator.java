/*
 * Wraps a backend Iterator and converts each element to its Pk form with the stored session and
 * policy as it is returned.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

import java.util.Iterator;

public class PkApiIterator implements Iterator
{
	Iterator iter;
	Session session;
	PkAccessPolicy policy;
	PkApiIterator(Iterator iter,Session session, PkAccessPolicy policy)
	{
		this.iter=iter;
		this.session=session;
		this.policy=policy;
	}
	public Object next()
	{
		// Each element is cast to PKSyncObject, so any other element type throws
		// ClassCastException here.
		return UtilBase.toPk((PKSyncObject)iter.next(),session,policy);
	}
	public boolean hasNext()
	{
		return iter.hasNext();
	}
	public void remove()
	{
		// Unlike EnumerationAdaptor, removal is passed to the underlying iterator, so it works
		// whenever that iterator supports it.
		iter.remove();
	}
}
