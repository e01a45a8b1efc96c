package com.peltero.datamodel;

/**
 * Provides abstraction for an order set definition.
 */
public class OrderDefinition extends SetDefinition {

}
