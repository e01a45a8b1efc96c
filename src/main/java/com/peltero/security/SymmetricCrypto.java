package com.peltero.security;

import com.peltero.central.PelteRoException;

import javax.crypto.SecretKey;

/**
 * Abstract wrapper for a symmetric crypto library.  Defines all API for 
 * a library, and the library is accessed only through this class.
 */
abstract class SymmetricCrypto {
    /**
     * Used when getInstance is passed null.
     */
    private static final String DEFAULT_ALGORITHM = "AES";

    /**
     * Get a specific instance of this class for a particular algorithm.
     *
     * @param algorithmId - the ID of the desired algorithm.
     * @return the instance of a class for this algorithm.
     * @throws PelteRoException if the algorithm is not supported.
     */
    static SymmetricCrypto getInstance(String algorithmId)
	throws PelteRoException
    {
	if (algorithmId == null) {
	    algorithmId = DEFAULT_ALGORITHM;
	}
	// The match is case-insensitive, and one trailing space is also accepted, so both "AES" and
	// "AES " select AES.
	if (algorithmId.equalsIgnoreCase("AES") ||
	    algorithmId.equalsIgnoreCase("AES ")) {
	    return new AesTransformCrypto();
	}
	// Every other ID throws, so no Cryptor is returned for an unrecognised algorithm.
	throw new PelteRoException(
	    "Unknown Public crypto algorithm: " + algorithmId);
    }

    /**
     * Build an appropriate instance of a secret key from bytes.
     *
     * @param b - a byte array containing the secret key.
     */
    abstract SecretKey secretKeyFromBytes(byte[] b)
	throws PelteRoException;

    /**
     * Build a Cryptor that will use the given symmetric key to work
     * symmetric encryption.
     *
     * @param key - an active symmetric crypto key.
     */
    abstract Cryptor makeCryptorForKey(SecretKey key)
	throws PelteRoException;
						 
}
