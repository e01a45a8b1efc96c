/*
 * Symmetric crypto for AES that builds one Cryptor per SecretKey around a CryptoTransform from
 * CryptoManager, with the mode fixed to ECB and the key length to 128. Each encrypt or decrypt
 * call re-initializes the same transform with the stored key bytes. So between calls a cryptor
 * keeps only its key and its transform.
 */
package com.peltero.security;

import com.certicom.ecc.scheme.CryptoTransform;
import com.certicom.ecc.system.CryptoManager;
import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * Implements AES on top of the Transform API.
 */
class AesTransformCrypto extends SymmetricCrypto {
	private static class AesTransformCryptor implements Cryptor {
		private static final String cipherMode = "ECB";
		private static final Integer keyLength = new Integer(128);
		
		private final byte[] keyBytes;
		private final CryptoTransform transform;
		
		/**
		 * The key must be a SecretKeySpec, as secretKeyFromBytes produces, and any other SecretKey
		 * type fails this cast.
		 */
		AesTransformCryptor(SecretKey key) throws PelteRoException {
			SecretKeySpec keySpec = (SecretKeySpec)key;
			keyBytes = keySpec.getEncoded();
			transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES");
		}
	
		// zero-pads the message up to a multiple of the 16-byte block size
		private byte[] padMessage(byte[] msg) {
			// For example, a 20-byte message becomes (20/16+1)*16 = 32 bytes with bytes 20 to 31
			// set to zero. A 32-byte or empty message is returned unchanged.
			if (msg.length % 16 == 0) {
				return msg;
			}
			byte[] ret = new byte[(msg.length / 16 + 1) * 16];
			System.arraycopy(msg, 0, ret, 0, msg.length);
			Arrays.fill(ret, msg.length, ret.length, (byte)0);
			return ret;
		}
	
		public byte[] encrypt(byte[] messageText) throws PelteRoException {
			transform.init(
				3,
				new Object[] { cipherMode, keyLength, keyBytes },
				null
			);
			byte[] padded = padMessage(messageText);
			return transform.transform(padded, 0, padded.length, true);
		}
		
		public byte[] decryptMPBlob(byte[] mpBlob) throws PelteRoException {
			// Only the first piece of the unpacked blob is decrypted, and any further pieces are
			// ignored.
			byte[][] pieces = PKUtils.unpackMPBlob(mpBlob);
			return decrypt(pieces[0]);
		}
		
		public byte[] decrypt(byte[] cipherText) throws PelteRoException {
			transform.init(
				4,
				new Object[] { cipherMode, keyLength, keyBytes },
				null
			);
			// No padding is removed, so a message whose length was not a multiple of 16 comes back
			// with its trailing zero bytes.
			return transform.transform(cipherText, 0, cipherText.length, true);
		}
	}

	Cryptor makeCryptorForKey(SecretKey key) throws PelteRoException {
		return new AesTransformCryptor(key);
	}
	
	SecretKey secretKeyFromBytes(byte[] keyBytes) {
		return new SecretKeySpec(keyBytes, "AES");
	}
}
