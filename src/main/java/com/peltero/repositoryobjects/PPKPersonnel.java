/*
 * Defines the pkpersonnel table. Each entry holds a username, a login failure count, an access
 * level, a public key and its creation time, and a role and approval flag. It also links to an
 * institution, a position, two location sets and a profile. The static block first builds each
 * field definition, then adds the fields to the definition, and only then attaches the foreign
 * keys. A second constructor creates an object already bound to a given sync id.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PPKPersonnel extends PKPersistentObject {
	private static Definition definition = new Definition();
	
	public static final String USERNAME = "USERNAME";
	public static final String LOGINFAILURES = "LOGINFAILURES";
	public static final String INSTITUTIONID = "INSTITUTIONID";
	public static final String POSITIONID = "POSITIONID";
	public static final String COMPLETE = "COMPLETE";
	public static final String PATACCESSLEVEL = "PATACCESSLEVEL";
    public static final String PUBLICKEY = "PUBLICKEY";
    public static final String PUBLICKEYCREATETIME = "PUBLICKEYCREATETIME";
	public static final String HPLLOCATIONSETID = "HPLLOCATIONSETID";
	public static final String ROUNDINGORDERID = "ROUNDINGORDERID";
	public static final String PLPROFILEID = "PLPROFILEID";
	public static final String SYSTEMROLE = "SYSTEMROLE";
	public static final String APPROVINGPERSONNEL = "APPROVINGPERSONNEL";
	
	static {
		definition.setName("pkpersonnel");

		PKFieldDefinition loginfailures = new PKFieldDefinition(LOGINFAILURES);
		loginfailures.setType(Types.SMALLINT);
		
		PKFieldDefinition institutionid = new PKFieldDefinition(INSTITUTIONID);
		institutionid.setType(Types.INTEGER);
		institutionid.setIdField(true);
		
		PKFieldDefinition positionid = new PKFieldDefinition(POSITIONID);
		positionid.setType(Types.INTEGER);
		positionid.setIdField(true);
		
		PKFieldDefinition username = new PKFieldDefinition(USERNAME);
		username.setType(Types.VARCHAR);
		username.setSize(64);
		// The username is added as soon as it is built, ahead of every other field in this block.
		definition.addField(username);
		
		PKFieldDefinition complete = new PKFieldDefinition(COMPLETE);
		complete.setType(Types.BIT);
		complete.setIdField(true);
		
		PKFieldDefinition patAccessLevel = new PKFieldDefinition(PATACCESSLEVEL);
		patAccessLevel.setType(Types.SMALLINT);

        PKFieldDefinition publickey = new PKFieldDefinition(PUBLICKEY);
        publickey.setType(Types.VARCHAR);
        publickey.setSize(255);

        PKFieldDefinition publickeyCreateTime = new PKFieldDefinition(PUBLICKEYCREATETIME);
        publickeyCreateTime.setType(Types.TIMESTAMP);

        PKFieldDefinition roundorderid = new PKFieldDefinition(ROUNDINGORDERID);
        roundorderid.setType(Types.INTEGER);
        roundorderid.setIdField(true);

        PKFieldDefinition hpllocationsetid = new PKFieldDefinition(HPLLOCATIONSETID);
        hpllocationsetid.setType(Types.INTEGER);
        hpllocationsetid.setIdField(true);

        PKFieldDefinition plprofileid = new PKFieldDefinition(PLPROFILEID);
        plprofileid.setType(Types.INTEGER);
        plprofileid.setIdField(true);


        // The remaining fields are added here in this order; the id fields among them get their
        // foreign keys at the end of the block.
        definition.addField(loginfailures);
		definition.addField(institutionid);
		definition.addField(positionid);
		definition.addField(complete);
		definition.addField(patAccessLevel);
        definition.addField(publickey);
        definition.addField(publickeyCreateTime);
		definition.addField(roundorderid);
		definition.addField(hpllocationsetid);
		definition.addField(plprofileid);

		// System role has a default of 1, and approving personnel has a default of false.
		definition.addIntegerField(SYSTEMROLE).setDefault(new Long(1));
		definition.addBooleanField(APPROVINGPERSONNEL).setDefault(new Boolean(false));

		// Each target class is constructed so that its static setup has run and its sync id field
		// can be referenced.
		PInstitution i = new PInstitution();
		institutionid.setForeignKey(i, definition, i.getSyncIdField(), true);
		PPosition p = new PPosition();
		positionid.setForeignKey(p, definition, p.getSyncIdField(), true);
		// One location set object serves as the target for both the ROUNDINGORDERID and
		// HPLLOCATIONSETID keys.
		PLocationSet plocSet = new PLocationSet();
		roundorderid.setForeignKey(plocSet, definition, plocSet.getSyncIdField(), false);
		hpllocationsetid.setForeignKey(plocSet, definition, plocSet.getSyncIdField(), false);

		PPlProfile pprofile = new PPlProfile();
		plprofileid.setForeignKey(pprofile, definition, pprofile.getSyncIdField(), false);
	}
	
	/**
	 * Construct a new PKPersonnel entry.
	 */
	public PPKPersonnel() {
		super (definition);
	}
	
	public PPKPersonnel(long pkpersonnelid) {
		// Delegates to the default constructor first, so the shared definition is set before the
		// sync id is.
		this();
		setSyncId(pkpersonnelid);
	}
}
