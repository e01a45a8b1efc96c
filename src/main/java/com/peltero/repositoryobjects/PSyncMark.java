/*
 * Describes the "syncmark" table: a 255-character NAME, a TIMESTAMP TIME and an integer
 * TIMEWINDOWDAYS on one static definition shared by all instances. Its sync id and sync user id
 * together refer to a patient record.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;

/**
 * Sync mark Persistent object.
 *
 */
public class PSyncMark extends PKPersistentPersonalObject {

  private static Definition definition = new Definition();

  //define sync mark fields
  public static final String TIME = "TIME";
  public static final String NAME = "NAME";
  public static final String TIMEWINDOWDAYS = "TIMEWINDOWDAYS";

  static {
    definition.setName("syncmark");

    PKFieldDefinition name = new PKFieldDefinition(NAME);
    name.setType(Types.VARCHAR);
    name.setSize(255);

    PKFieldDefinition date = new PKFieldDefinition(TIME);
    date.setType(Types.TIMESTAMP);

    definition.addField(name);
    definition.addField(date);
    definition.addIntegerField(TIMEWINDOWDAYS);

    PPatient p = new PPatient();
    PKFieldDefinition syncid = definition.getField(PSyncMark.SYNCID);
    PKFieldDefinition syncuserid = definition.getField(PSyncMark.SYNCUSERID);
    PKDefinition.ForeignKey fk = syncid.setForeignKey(p, definition, p.getSyncIdField(), true);
    // Makes the foreign key match on the sync user id as well as the sync id, looking up the
    // patient's field by the same column name.
    fk.addAdditionalField(p.getDefinition().getField(PSyncMark.SYNCUSERID), syncuserid);
    // reset the constraints after having described the relationship
    // NOTE: we also use the NAME attribute.
    definition.clearUniqueConstraints();
    // Two marks clash only when all six values match, so one user can keep several marks for the
    // same sync ids under different NAME values.
    definition.addUniqueConstraint(new PKFieldDefinition[] {
      definition.getField(PSyncMark.SYNCUSERID),
      name,
      definition.getField(PSyncMark.SYNCID),
      definition.getField(PSyncMark.SYNCROOTID),
      definition.getField(PSyncMark.SYNCPARENTID),
      definition.getField(PSyncMark.SYNCDELETED)});
  }

  public PSyncMark() {
    super(definition);
  }
}
