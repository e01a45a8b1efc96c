/*
 * Defines the admin-scoped "plprofile" table: name, description and backend list type strings, a
 * discharged-exclusion flag, a relationship type id, and two integer id columns that reference
 * other tables. ROUNDINGORDERID points at a PLocationSet row and HPLFILTERID at a PPlDataFilter
 * row, both through their sync ids.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PPlProfile extends PKPersistentAdminObject
{
	public static final String NAME = "NAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String EXCLUDEDISCHARGED = "EXCLUDEDISCHARGED";
	public static final String HPLFILTERID = "HPLFILTERID";	
	public static final String ROUNDINGORDERID = "ROUNDINGORDERID";
	public static final String RELATIONSHIPTYPEID = "RELATIONSHIPTYPEID";
	public static final String BACKENDLISTTYPE = "BACKENDLISTTYPE";

	private static Definition definition = new Definition();
	
	static
	{
		definition.setName("plprofile");
		definition.addStringField(NAME,256);
		definition.addStringField(DESCRIPTION,256);
		definition.addBooleanField(EXCLUDEDISCHARGED);
		definition.addLongField(RELATIONSHIPTYPEID);
		definition.addStringField(BACKENDLISTTYPE,256);

		// Built by hand as INTEGER id fields and added to the definition before their foreign keys
		// are set; both keys pass false as the last argument, where the SYNCPARENTID links in the
		// child tables pass true.
		PKFieldDefinition roundingOrderId = new PKFieldDefinition(ROUNDINGORDERID);
		roundingOrderId.setType(Types.INTEGER);
		roundingOrderId.setIdField(true);
		PKFieldDefinition dataFilterId = new PKFieldDefinition(HPLFILTERID);
		dataFilterId.setType(Types.INTEGER);
		dataFilterId.setIdField(true);
		definition.addField(roundingOrderId);
		definition.addField(dataFilterId);
		
		PLocationSet plocSet = new PLocationSet();
		roundingOrderId.setForeignKey(plocSet,definition,plocSet.getSyncIdField(),false);
		PPlDataFilter pFilter = new PPlDataFilter();
		dataFilterId.setForeignKey(pFilter,definition,pFilter.getSyncIdField(),false);
	}
	
	public PPlProfile()
	{
		super(definition);
	}



}
