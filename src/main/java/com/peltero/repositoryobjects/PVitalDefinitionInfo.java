/*
 * Describes the "vitaldefinfo" table: a NAME and an ABBREVNAME, each a string of up to 255
 * characters, plus an integer TYPE, all added through the definition's typed helper methods.
 */
package com.peltero.repositoryobjects;

/**
 * Vital Definition Info Persistent object.
 *
 */
public class PVitalDefinitionInfo extends PKPersistentObject {

  private static Definition definition = new Definition();

  //define vital definition info fields
  public static final String NAME = "NAME";
  public static final String ABBREVNAME = "ABBREVNAME";
  public static final String TYPE = "TYPE";

  static {
    definition.setName("vitaldefinfo");
    definition.addStringField(NAME, 255);
    definition.addStringField(ABBREVNAME, 255);
    definition.addIntegerField(TYPE);
  }

  public PVitalDefinitionInfo() {
    super(definition);
  }
}
