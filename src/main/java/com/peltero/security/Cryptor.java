/*
 * Encrypt and decrypt contract for the AES and ECC cryptors. decryptMPBlob unpacks the blob, then
 * decrypts it.
 */
package com.peltero.security;

import com.peltero.central.PelteRoException;

public interface Cryptor {
	public byte[] encrypt(byte[] messageText)
		throws PelteRoException;

	public byte[] decrypt(byte[] cipherText)
		throws PelteRoException;
	
	public byte[] decryptMPBlob(byte[] mpBlob)
		throws PelteRoException;
}
