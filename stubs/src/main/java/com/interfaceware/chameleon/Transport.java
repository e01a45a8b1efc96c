/*
 * Stand-in for the Chameleon HL7 engine library (com.interfaceware.chameleon):
 * the transport a message came by; the callers only pass it on (as null).
 */
package com.interfaceware.chameleon;

public interface Transport {
}
