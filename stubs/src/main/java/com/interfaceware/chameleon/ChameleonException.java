/*
 * Stand-in for the Chameleon HL7 engine library (com.interfaceware.chameleon),
 * which no package registry serves: the error its calls throw.
 */
package com.interfaceware.chameleon;

public class ChameleonException extends Exception {
    public ChameleonException(String message) {
        super(message);
    }
}
