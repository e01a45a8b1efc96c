/*
 * Elliptic-curve public-key crypto on one fixed named curve. Raw key bytes are wrapped in small
 * Key objects and turned into curve keys only when a verifier or cryptor is built. Each instance
 * reads the server key pair once from the first institution row, hex-decodes it and caches it, and
 * Admin writes to that same row. The static block sets two values on the process-wide
 * SystemConfig, which affects every other user of that config. Verifiers check signatures with
 * ECDSA, and cryptors encrypt with ECAES using a generator seeded from Mobilizer.
 */
package com.peltero.security;

import com.certicom.ecc.interfaces.ECKey;
import com.certicom.ecc.interfaces.ECParams;
import com.certicom.ecc.interfaces.ECPrivateKey;
import com.certicom.ecc.interfaces.ECPublicKey;
import com.certicom.ecc.scheme.CryptoTransform;
import com.certicom.ecc.scheme.CurveList;
import com.certicom.ecc.system.CryptoManager;
import com.certicom.ecc.system.SystemConfig;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Random;

/*
 * Public-key crypto implementation based on the transform API.
 */
class EccTransformCrypto extends PublicCrypto {
	// The EC curve on which the algorithm is based
	private static final String CURVE_NAME = "sect163k1";

	/**
	 * Both arrays are filled together by cacheServerKeyBytes. The public array is assigned last
	 * and acts as the loaded flag.
	 */
	private byte[] cachedServerPrivateKeyBytes = null;
	private byte[] cachedServerPublicKeyBytes = null;

	// WARNING: this uses SystemConfig, which is a static, whose value may be changed by any other user of it.
	static {
		SystemConfig.getConfig().setConformance(32);
		SystemConfig.getConfig().setHashType(17);
	}

	private static class EccTransformVerifier implements Verifier {
		private ECPublicKey verifyKey;
		private ECPrivateKey signKey;
		private final CryptoTransform transform;

		/**
		 * The transform is initialized once here with the verification key, so each verify call
		 * only feeds in the message and checks the signature.
		 */
		EccTransformVerifier(Key signKey, Key verifyKey) {
			ECParams params = CurveList.byName(CURVE_NAME);
			this.verifyKey = ((PublicByteKey) verifyKey).makeECPublicKey(params);

			transform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
			transform.init(2, new Object[] { this.verifyKey }, null);
		}

		/**
		 * Expects r and s each to be prefixed by a two-byte length. r's length sits at offset 0
		 * with its bytes from offset 2, and s's length sits at 2+rLength with its bytes from
		 * 4+rLength. For example, rLength 21 and sLength 21 give a 42-byte result of r followed by
		 * s with no prefixes.
		 */
		private byte[] munge_signature(byte[] signature) {
			// extract r and s
			int rLength = PKUtils.getHHIntFromBytes(signature, 0);
			int sLength = PKUtils.getHHIntFromBytes(signature, rLength + 2);

			byte[] r = new byte[rLength];
			byte[] s = new byte[sLength];
			System.arraycopy(signature, 2, r, 0, rLength);
			System.arraycopy(signature, rLength + 4, s, 0, sLength);

			// squish
			byte[] ret = new byte[sLength + rLength];
			System.arraycopy(r, 0, ret, 0, rLength);
			System.arraycopy(s, 0, ret, rLength, sLength);

			return ret;
		}

		/**
		 * The whole message goes through in one transform call before verify checks the signature
		 * against it.
		 */
		public boolean verify(byte[] message, byte[] signature) throws PelteRoException {
			transform.transform(message, 0, message.length, true);
			return transform.verify(signature, 0, signature.length);
		}

		public boolean verifyMPBlob(byte[] message, byte[] signatureMPBlob) throws PelteRoException {
			byte[] realSig = munge_signature(signatureMPBlob);
			return verify(message, realSig);
		}
	}

	/**
	 * makeECPublicKey converts the stored bytes into a public key for the given curve through a
	 * fresh KEYFAC transform on every call, and caches nothing.
	 */
	private static class PublicByteKey extends ByteKey implements PublicKey {
		PublicByteKey(byte[] bytes) {
			super(bytes);
		}

		ECPublicKey makeECPublicKey(ECParams params) {
			CryptoTransform kf = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
			kf.init(5, new Object[] { ECPublicKey.class, params }, null);

			return (ECPublicKey) kf.transformToObject(bytes, 0, bytes.length, true);
		}
	}

	private static class PrivateByteKey extends ByteKey implements PrivateKey {
		PrivateByteKey(byte[] bytes) {
			super(bytes);
		}

		ECPrivateKey makeECPrivateKey(ECParams params) {
			CryptoTransform kf = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
			kf.init(5, new Object[] { ECPrivateKey.class, params }, null);

			return (ECPrivateKey) kf.transformToObject(bytes, 0, bytes.length, true);
		}
	}
	/**
	 * Holds the raw key bytes exactly as given. getEncoded and getFormat return null, so code
	 * needs getBytes or the subclass converters to reach the bytes.
	 */
	private static class ByteKey implements Key {
		protected final byte[] bytes;

		ByteKey(byte[] bytes) {
			this.bytes = bytes;
		}

		byte[] getBytes() {
			return bytes;
		}

		// The following methods are required by Key

		public byte[] getEncoded() {
			return null;
		}

		public String getAlgorithm() {
			return "ECAES";
		}

		public String getFormat() {
			return null;
		}
	}

	/**
	 * The constructor casts to PublicByteKey and PrivateByteKey, so both keys must come from
	 * publicKeyFromBytes and privateKeyFromBytes.
	 */
	private static class EccTransformCryptor implements Cryptor {
		private ECPublicKey encryptKey;
		private ECPrivateKey decryptKey;
		private final CryptoTransform transform;
		private Random rnd = new com.certicom.ecc.util.Random();

		EccTransformCryptor(Key encryptKey, Key decryptKey) throws PelteRoException {
			ECParams params = CurveList.byName(CURVE_NAME);
			this.encryptKey = ((PublicByteKey) encryptKey).makeECPublicKey(params);
			this.decryptKey = ((PrivateByteKey) decryptKey).makeECPrivateKey(params);

			transform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECAES");

			// Seeding from Mobilizer requires Mobilizer to be initialized before any cryptor is
			// built.
			rnd.setSeed(Mobilizer.getInstance().getRandomSeed());
		}

		public byte[] encrypt(byte[] messageText) throws PelteRoException {
			// The transform is re-initialized on every call, so one cryptor can alternate between
			// encrypt and decrypt.
			transform.init(3, new Object[] { encryptKey, null, Boolean.FALSE }, rnd);
			return transform.transform(messageText, 0, messageText.length, true);
		}

		public byte[] decryptMPBlob(byte[] mpBlob) throws PelteRoException {
			byte[][] pieces = PKUtils.unpackMPBlob(mpBlob);
			return decrypt(pieces[0]);
		}

		public byte[] decrypt(byte[] cipherText) throws PelteRoException {
			transform.init(4, new Object[] { decryptKey, null, Boolean.FALSE }, rnd);
			return transform.transform(cipherText, 0, cipherText.length, true);
		}
	}

	/**
	 * Returns at once if the keys are already cached. Otherwise it reads both hex strings from the
	 * first institution and throws if either is null. The cache is assigned only after both have
	 * decoded, so a failure leaves it empty and the next call tries again.
	 */
	private void cacheServerKeyBytes() throws PelteRoException {
		if (cachedServerPublicKeyBytes != null) {
			return;
		}

		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();

			PInstitutionClient client = new PInstitutionClient();

			// ASSUME- the first row is the entry for the server
			InstitutionList all = (InstitutionList) client.getAll(trans);
			Institution institution = all.getInstitutionByIndex(0);

			String tmp = institution.getPublicKey();
			if (tmp == null) {
				throw new PelteRoException("Public key missing from repository");
			}

			byte[] publicKeyBytes = PKUtils.byteArrayFromHexString(tmp);

			tmp = institution.getPrivateKey();
			if (tmp == null) {
				throw new PelteRoException("Private key missing from repository");
			}
			cachedServerPrivateKeyBytes = PKUtils.byteArrayFromHexString(tmp);
			cachedServerPublicKeyBytes = publicKeyBytes;

			// Clearing trans after end() keeps the finally block from aborting a finished
			// transaction, while a throw anywhere above aborts it.
			trans.end();
			trans = null;
		} finally {
			if (trans != null) {
				trans.abort();
			}
		}
	}

	byte[] getSPriKeyBytes() throws PelteRoException {
		cacheServerKeyBytes();
		return cachedServerPrivateKeyBytes;
	}

	byte[] getSPubKeyBytes() throws PelteRoException {
		cacheServerKeyBytes();
		return cachedServerPublicKeyBytes;
	}
	
	/**
	 * Builds a freshly seeded generator on the fixed curve for each pair. Element 0 of the result
	 * is returned first, and Admin writes it as the private key.
	 */
	byte[][] generateNewKeyPair() throws PelteRoException {
		// Initialize an ECC key generator
		ECParams params = CurveList.byName(CURVE_NAME);
		Random rnd = new com.certicom.ecc.util.Random();
		rnd.setSeed(Mobilizer.getInstance().getRandomSeed());
		CryptoTransform kpg = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYGEN");
		kpg.init(5, new Object[] { params }, rnd);

		// Generate a key pair
		ECKey[] kp = (ECKey[]) kpg.transformToObject(null, 0, 0, true);

		// Save its byte encoding
		byte[] privateKeyBytes = kp[0].getEncoded();
		byte[] publicKeyBytes = kp[1].getEncoded();
		return new byte[][] {privateKeyBytes, publicKeyBytes};
	}
	
	Verifier makeVerifierForKeys(PrivateKey signKey, PublicKey verifyKey) throws PelteRoException {
		return new EccTransformVerifier(signKey, verifyKey);
	}
	
	Cryptor makeCryptorForKeys(PublicKey encryptKey, PrivateKey decryptKey) throws PelteRoException {
		return new EccTransformCryptor(encryptKey, decryptKey);
	}
	
	/**
	 * Wraps the bytes without checking them, so bad bytes only fail later, when a verifier or
	 * cryptor converts them.
	 */
	PublicKey publicKeyFromBytes(byte[] keyBytes) throws PelteRoException {
		return new PublicByteKey(keyBytes);
	}
	
	PrivateKey privateKeyFromBytes(byte[] keyBytes) throws PelteRoException {
		return new PrivateByteKey(keyBytes);
	}
}
