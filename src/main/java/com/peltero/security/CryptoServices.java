package com.peltero.security;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public class CryptoServices {
	// This is the PublicKey for the server.  Do not modify!!!
	private static PublicKey sPub;

	// This is the PrivateKey for the server.  Do not modify!!!
	private static PrivateKey sPri;

	// This is the session of the user for whom we're actually doing work
	private Session session;

	// This is the public crypto system currently in use
	private PublicCrypto pubCrypto;

	// This is the symmetric crypto system currently in use
	private SymmetricCrypto symCrypto;  

	// User public key
	private PublicKey uPub;

	// User symmetric key
	private SecretKey uSym;

	static public void assertPublicAlgorithm(String algString) throws PelteRoCriticalException {
		if (algString == null) {
			return;
		} else if (algString.equalsIgnoreCase("ECC ") || algString.equalsIgnoreCase("ECC")) {
			return;
		} else {
			throw new PelteRoCriticalException("Unknown public algorithm");
		}
	}

	static public void assertSymmetricAlgorithm(String algString) throws PelteRoCriticalException {
		if (algString == null) {
			return;
		} else if (algString.equalsIgnoreCase("AES ") || algString.equalsIgnoreCase("AES")) {
			return;
		} else {
			throw new PelteRoCriticalException("Unknown symmetric algorithm");
		}
	}

	public static void testForKeys() throws PelteRoException {
		try {
			getSPriKeyBytes("ECC");
			getSPubKeyBytes("ECC");
		} catch (Exception e) {
			throw new PelteRoCriticalException("Problem loading server's keys. They are probably missing.", e);
		}
	}

	private static byte[] getSPriKeyBytes(String publicAlgorithmId) throws PelteRoException {
		return PublicCrypto.getInstance(publicAlgorithmId).getSPriKeyBytes();
	}

	public static byte[] getSPubKeyBytes(String publicAlgorithmId) throws PelteRoException {
		return PublicCrypto.getInstance(publicAlgorithmId).getSPubKeyBytes();
	}
	
	static byte[][] generateNewKeyPair(String publicAlgorithmId) throws PelteRoException {
		return PublicCrypto.getInstance(publicAlgorithmId).generateNewKeyPair();
	}
	
	static void setServerPublicKey(String publicAlgorithmId, byte[] keyBytes) throws PelteRoException {
		PublicCrypto crypto = PublicCrypto.getInstance(publicAlgorithmId);
		if (keyBytes == null) {
			sPub = null;
		} else {
			sPub = crypto.publicKeyFromBytes(keyBytes);
		}
	}

	static void setServerPrivateKey(String publicAlgorithmId, byte[] keyBytes) throws PelteRoException {
		PublicCrypto crypto = PublicCrypto.getInstance(publicAlgorithmId);
		if (keyBytes == null) {
			sPri = null;
		} else {
			sPri = crypto.privateKeyFromBytes(keyBytes);
		}
	}
	
	public CryptoServices() throws PelteRoException {
		this(null, null, null, null, null);
	}

	public CryptoServices(Session session, String publicAlgorithmId, String symmetricAlgorithmId)
		throws PelteRoException {
		this(session, publicAlgorithmId, null, symmetricAlgorithmId, null);
	}
	
	public CryptoServices(
		Session session,
		String publicAlgorithmId,
		byte[] uPubKeyBytes,
		String symmetricAlgorithmId,
		byte[] uSymKeyBytes)
		throws PelteRoException {
		pubCrypto = PublicCrypto.getInstance(publicAlgorithmId);
		symCrypto = SymmetricCrypto.getInstance(symmetricAlgorithmId);
		if (uPubKeyBytes != null)
			uPub = pubCrypto.publicKeyFromBytes(uPubKeyBytes);
		if (uSymKeyBytes != null)
			uSym = symCrypto.secretKeyFromBytes(uSymKeyBytes);
		this.session = session;
	}

	public void setUserPublicKey(byte[] keyBytes) throws PelteRoException {
		if (keyBytes == null) {
			uPub = null;
		} else {
			uPub = pubCrypto.publicKeyFromBytes(keyBytes);
		}
	}
	
	public void setUserSymmetricKey(byte[] keyBytes) throws PelteRoException {
		if (keyBytes == null) {
			uSym = null;
		} else {
			uSym = symCrypto.secretKeyFromBytes(keyBytes);
		}
	}
	
	public Verifier getUserVerifier() throws PelteRoException {
		return pubCrypto.makeVerifierForKeys(null, uPub);
	}

	public Cryptor getUserSymmetricCryptor() throws PelteRoException {
		return symCrypto.makeCryptorForKey(uSym);
	}

	/*
	 * This is for use by the server to communicate sensitive data to the client.
	 * Do not provide access to the Signer.
	 */
	public Cryptor getServerPublicCryptor() throws PelteRoException {
		// Lazy instantiation of the server's keys
		if (sPub == null) {
			sPub = pubCrypto.publicKeyFromBytes(pubCrypto.getSPubKeyBytes());
		}
		if (sPri == null) {
			sPri = pubCrypto.privateKeyFromBytes(pubCrypto.getSPriKeyBytes());
		}

		// This is the Encryptor/Decryptor we're providing to the user
		return pubCrypto.makeCryptorForKeys(sPub, sPri);
	}

}
