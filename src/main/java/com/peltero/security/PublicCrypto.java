package com.peltero.security;

import com.peltero.central.PelteRoException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Abstract wrapper for a PublicKey crypto library.  Defines all API for 
 * a library, and the library is accessed only through this class.
 */
abstract class PublicCrypto {
    /**
     * Used when getInstance is passed null, so a null ID resolves to the ECC implementation
     * instead of failing.
     */
    private static final String DEFAULT_ALGORITHM = "ECC";

    /**
     * Get a specific instance of this class for a particular algorithm.
     *
     * @param algorithmId - the ID of the desired algorithm.
     * @return the instance of a class for this algorithm.
     * @throws PelteRoException if the algorithm is not supported.
     */
    static PublicCrypto getInstance(String algorithmId)
	throws PelteRoException
    {
	// A null ID is not an error here. It falls back to the default.
	if (algorithmId == null) {
	    algorithmId = DEFAULT_ALGORITHM;
	}
	// The match ignores case and also accepts one trailing space, so "ecc" and "ECC " both select
	// ECC. Any other spacing or spelling is rejected below.
	if (algorithmId.equalsIgnoreCase("ECC") ||
	    algorithmId.equalsIgnoreCase("ECC ")) {
	    // A new instance is built on every call. Nothing is cached or shared between callers.
	    return new EccTransformCrypto();
	}
	// Any unmatched ID throws, so this method never returns null.
	throw new PelteRoException(
	    "Unknown Public crypto algorithm: " + algorithmId);
    }

    /**
     * Generate a new secure public/private keypair for this library.
     *
     * @return two byte arrays, each containing the byte form of a key; the first 
     * is the public key, and the second is the private.
     */
    abstract byte[][] generateNewKeyPair()
	throws PelteRoException;

    /**
     * Build a Cryptor that will use given keys for encryption/decryption.
     *
     * @param publicKey - a public key.
     *
     * @param privateKey - a private key.
     *
     * @return a Cryptor, initialized to perform the desired
     * operations.
     */
    abstract Cryptor makeCryptorForKeys(PublicKey publicKey, 
					PrivateKey privateKey)
	throws PelteRoException;

    /**
     * Build a Verifier which will use the given keys to sign/verify 
     * blobs.
     *
     * @param privateKey - a private key for signing outbound blobs.
     * May be null for verify only.
     *
     * @param publicKey - a public key for checking inbound signatures.
     * May be null for signing only.
     */
    abstract Verifier makeVerifierForKeys(PrivateKey privateKey, 
					    PublicKey publicKey)
	throws PelteRoException;

    /**
     * Build an appropriate instance of a private key from bytes.
     */
    abstract PrivateKey privateKeyFromBytes(byte[] b)
	throws PelteRoException;

    /**
     * Build an appropriate instance of a public key from bytes.
     */
    abstract PublicKey publicKeyFromBytes(byte[] b)
	throws PelteRoException;

    /**
     * Retrieve the script byte form of a "canned" public key.  
     * canned keys are typically used only for keys needed to get 
     * set up in the first place.
     *
     * @return a byte array containing the public key, in "standard" 
     * encoding.
     */
    abstract byte[] getSPubKeyBytes()
	throws PelteRoException;

    /**
     * Retrieve the script byte form of a "canned" private key.  
     * canned keys are typically used only for keys needed to get 
     * set up in the first place.
     *
     * @return a byte array containing the private key, in "standard" 
     * encoding.
     */
    abstract byte[] getSPriKeyBytes()
	throws PelteRoException;
						 
}
