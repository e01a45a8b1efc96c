/*
 * Carries an arbitrary exception as a PelteRoException, so it can pass through methods that
 * declare only that type.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;

class FillExceptionWrapper extends PelteRoException  
{
	private Exception e;

	public FillExceptionWrapper(Exception e)
	{
		// The wrapped exception becomes the standard cause and is also kept in a field, which
		// getException returns.
		super("WrappedException during fill", e);
		this.e=e;
	}

	public Exception getException(){
		return e;
	}
	/**
	 * The text comes from the wrapped exception rather than from the fixed message passed to
	 * super.
	 */
	public String toString()
	{
		return "Wrapped exception: " + e.toString();
	}
}
