/*
 * Describes the "vitaldefpref" table with an integer DAYSDATA and boolean PRINTPREF and PUBLISH
 * flags, and makes its sync id a foreign key to a vital definition info record's sync id.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
 * Vital Definition Preference Persistent object.
 *
 */

public class PVitalDefinitionPref extends PKPersistentAdminObject {

  private static Definition definition = new Definition();

  //define vital definition preference fields
  public static final String DAYSDATA = "DAYSDATA";
  public static final String PRINTPREF = "PRINTPREF";
  public static final String PUBLISH = "PUBLISH";

  static {
    definition.setName("vitaldefpref");
    definition.addIntegerField(DAYSDATA);
    definition.addBooleanField(PRINTPREF);
    definition.addBooleanField(PUBLISH);

    // This instance is built only to supply the target definition and its sync id field, and it is
    // not kept afterwards.
    PVitalDefinitionInfo pinfo = new PVitalDefinitionInfo();
    PKFieldDefinition syncid = definition.getField(PVitalDefinitionPref.SYNCID);
    syncid.setForeignKey(pinfo, definition, pinfo.getSyncIdField(), true);
  }

  public PVitalDefinitionPref() {
    super(definition);
  }
}
