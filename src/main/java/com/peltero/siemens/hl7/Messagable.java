package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;

/**
 * Represents an object that can be represented as a message 
 * it should implement the toMessage method
 */
public interface Messagable {
	
	

	/**
     * Text representation of the message
     * @return message text
     * @throws PelteRoException
     */
    public StringBuffer toMessage() throws PelteRoException;

	
	
};
