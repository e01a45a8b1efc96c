/*
 * Holds a ChargeHeaderDefinition field; running its main method does nothing.
 */
package com.peltero.repositorytesters;

import com.peltero.datamodel.ChargeHeaderDefinition;

public class ChargeHeaderDefinitionTester {
    ChargeHeaderDefinition chd = new ChargeHeaderDefinition();
    public static void main(String[] args) {
    }
}
