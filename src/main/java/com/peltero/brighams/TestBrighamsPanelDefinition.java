/*
 * Declares an empty class with no fields or methods.
 */
package com.peltero.brighams;

public class TestBrighamsPanelDefinition {
}
