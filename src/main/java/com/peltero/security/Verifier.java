package com.peltero.security;

import com.peltero.central.PelteRoException;

/**
 * Signature verifier.
 */
public interface Verifier {

    /**
     * Verify a PK-style MP Blob signature.
     */
    public boolean verifyMPBlob(byte[] inString, byte[] realSig)
	throws PelteRoException;
    
    /**
     * Verify a plain signature.
     */
    public boolean verify(byte[] inString, byte[] realSig)
	throws PelteRoException;

}
