/*
 * Describes the "token" table: a patient name, the ids and names of a sender and a receiver, a
 * relationship type id, a SMALLINT status and an account id, all on one static definition shared
 * by every instance. The sender and receiver ids are indexed and marked as id fields. Each of them
 * is made a foreign key to a personnel record's sync id, so a token ties two personnel entries
 * together.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

/**
 * Token Persistent object.
 *
 */
public class PToken extends PKPersistentPersonalObject {

  private static Definition definition = new Definition();

  //define token fields
  public static final String ACCOUNTID = "ACCOUNTID";
  public static final String PATIENTNAME = "PATIENTNAME";
  public static final String SENDERID = "SENDERID";
  public static final String RECEIVERID = "RECEIVERID";
  public static final String RELATIONSHIPTYPEID = "RELATIONSHIPTYPEID";
  public static final String SENDERNAME = "SENDERNAME";
  public static final String RECEIVERNAME = "RECEIVERNAME";
  public static final String STATUS = "STATUS";

  static {
    definition.setName("token");

    PKFieldDefinition patientname = new PKFieldDefinition(PATIENTNAME);
    patientname.setType(Types.VARCHAR);
    patientname.setSize(255);

    PKFieldDefinition receiverid = new PKFieldDefinition(RECEIVERID);
    receiverid.setType(Types.INTEGER);
    receiverid.setIndexed(true);
    receiverid.setIdField(true);

    PKFieldDefinition receivername = new PKFieldDefinition(RECEIVERNAME);
    receivername.setType(Types.VARCHAR);
    receivername.setSize(255);

    // This is a plain integer with no index or foreign key, unlike the sender and receiver ids,
    // and the same holds for ACCOUNTID.
    PKFieldDefinition relationshiptypeid = new PKFieldDefinition(RELATIONSHIPTYPEID);
    relationshiptypeid.setType(Types.INTEGER);

    PKFieldDefinition senderid = new PKFieldDefinition(SENDERID);
    senderid.setType(Types.INTEGER);
    senderid.setIndexed(true);
    senderid.setIdField(true);

    PKFieldDefinition sendername = new PKFieldDefinition(SENDERNAME);
    sendername.setType(Types.VARCHAR);
    sendername.setSize(255);

    PKFieldDefinition status = new PKFieldDefinition(STATUS);
    status.setType(Types.SMALLINT);

    PKFieldDefinition accountid = new PKFieldDefinition(ACCOUNTID);
    accountid.setType(Types.INTEGER);

    definition.addField(patientname);
    definition.addField(receiverid);
    definition.addField(receivername);
    definition.addField(relationshiptypeid);
    definition.addField(senderid);
    definition.addField(sendername);
    definition.addField(status);
    definition.addField(accountid);

    // One personnel instance, together with its sync id field, serves as the target of both
    // foreign keys.
    PPKPersonnel p = new PPKPersonnel();
    receiverid.setForeignKey(p, definition, p.getSyncIdField(), true);
    senderid.setForeignKey(p, definition, p.getSyncIdField(), true);
  }

  public PToken() {
    super(definition);
  }
}
