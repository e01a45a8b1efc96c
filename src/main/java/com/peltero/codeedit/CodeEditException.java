/*
 * Reports a code edit that a charge broke, holding the edit, the charge and up to two optional
 * detail strings that callers read back through getters. For gender, age, CPT and service-site
 * edits it also exposes the edit's exception values as alternate codes.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.CodeEdit;

public class CodeEditException extends PelteRoException
						implements CodeEditConst
{
	private CodeEdit edit;
	private Charge charge;
	/**
	 * Left null by the constructors that don't take them.
	 */
	String data1;
	String data2;

	public CodeEditException(String msg, CodeEdit edit, Charge charge)
	{
		super(msg);
		this.edit = edit;
		this.charge = charge;
	}
	public CodeEditException(String msg, CodeEdit edit, Charge charge, String data1)
	{
		super(msg);
		this.edit = edit;
		this.data1 = data1;
		this.charge = charge;
	}
	public CodeEditException(String msg, CodeEdit edit, Charge charge, String data1, String data2)
	{
		super(msg);
		this.edit = edit;
		this.data1 = data1;
		this.data2 = data2;
		this.charge = charge;
	}
	public CodeEdit getCodeEdit()
	{
		return edit;
	}
	public String getData1()
	{
		return data1;
	}
	public String getData2()
	{
		return data2;
	}
	public long[] getAlternateCPTs()
	{
		// The edit type is narrowed to int so it can be switched on; any other type yields null.
		switch ((int)edit.getEditType())
		{
			case TYPE_GENDER : return edit.getExceptionValuesArray();
			case TYPE_AGE : return edit.getExceptionValuesArray();
			case TYPE_CPT : return edit.getExceptionValuesArray();
			case TYPE_SERVICE_SITE : return edit.getExceptionValuesArray();
			default:
				return null;
		}
	}
	public Charge getCharge()
	{
		return charge;
	}
}
