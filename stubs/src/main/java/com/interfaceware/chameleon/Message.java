/*
 * Stand-in for the Chameleon HL7 engine library (com.interfaceware.chameleon):
 * a message table of the message type with the given index.
 */
package com.interfaceware.chameleon;

public class Message extends Table {
    public Message(Engine engine, int messageIndex) throws ChameleonException {
        super();
    }

    /** Wraps an already parsed message table. */
    public Message(Engine engine, int messageIndex, int tableHandle) throws ChameleonException {
        super(tableHandle);
    }
}
