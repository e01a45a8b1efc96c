/*
 * Describes the "uniqueid" table, adding no fields beyond what the base object's definition
 * brings.
 */
package com.peltero.repositoryobjects;

/**
 * Uniqueid Persistent object.
 *
 */
public class PUniqueId extends PKPersistentObject {

  private static Definition definition = new Definition();

  static {
    definition.setName("uniqueid");
  }

  public PUniqueId() {
    super(definition);
  }
}
