/*
 * Describes the "vitaldef" table, whose only added field is an integer SORTORDER, held in one
 * static definition shared by all instances.
 */
package com.peltero.repositoryobjects;

/**
 * Vital Definition Persistent object.
 *
 */
public class PVitalDefinition extends PKPersistentObject {

  private static Definition definition = new Definition();

  //define vital definition fields
  public static final String SORTORDER = "SORTORDER";

  static {
    definition.setName("vitaldef");
    definition.addIntegerField(SORTORDER);
  }

  public PVitalDefinition() {
    super(definition);
  }
}
