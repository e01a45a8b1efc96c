/*
 * Tests elliptic-curve public-key work through CryptoServices, using fixed key, plaintext,
 * ciphertext and signature bytes. testServerKeys checks a hex round trip through PKUtils, then
 * encrypts and decrypts with the server public cryptor. testECC installs fixed server keys and a
 * user public key, round-trips a plaintext, decrypts a stored ciphertext and checks a stored
 * signature with the user verifier. plainJane does one decryption straight through the library's
 * key factory and transform, bypassing CryptoServices. Results are printed, and main hands the
 * class to MobilizerRunner.
 */
package com.peltero.security;

import com.certicom.ecc.interfaces.ECParams;
import com.certicom.ecc.interfaces.ECPrivateKey;
import com.certicom.ecc.interfaces.ECPublicKey;
import com.certicom.ecc.scheme.CryptoTransform;
import com.certicom.ecc.scheme.CurveList;
import com.certicom.ecc.system.CryptoManager;
import com.certicom.ecc.system.SystemConfig;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.PKUtils;

import java.util.Arrays;
import java.util.Random;

public class TestECC
    extends MobilizerTestCase
{
    /**
     * Picks which stored signature makeSignatureAsBytes returns; only case 1 exists, so any other
     * value makes it return null.
     */
    public static final int signatureNumber = 1;

    /**
     * 22 bytes, the same length that testServerKeys passes to byteArrayToHexString.
     */
    private byte[] makePublicKeyBytes() {
	return new byte[] {
	    2, 7, 83, 64, 114, -44, 10, 110, -57,
	    53, 8, 91, -124, -19, 109, -104, -45, -60,
	    36, -108, -57, -39
	};
    }

    private byte[] makePrivateKeyBytes() {
	// placeholder key
	return new byte[] {
	    0, 0, 0, 0, 0, 0, 0, 0,
	    0, 0, 0, 0, 0, 0, 0, 0,
	    0, 0, 0, 0, 1
	};
    }

    /**
     * 64 bytes: text followed by zero fill; testECC compares decrypted output with this whole
     * array, zeros included.
     */
    private byte[] makeTestStringAsBytes() {
	return new byte[] {84, 101, 115, 116, 32, 100,
	    97, 116, 97, 32, 102, 111, 114, 32, 69, 67, 67,
	    32, 45, 45, 32, 101, 110, 99, 114, 121, 112,
	    116, 105, 111, 110, 32, 97, 110, 100, 32, 115,
	    105, 103, 110, 105, 110, 103, 33, 0, 0, 0, 0,
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Decrypted in testECC and plainJane with the key from makePrivateKeyBytes; in testECC the
     * result must equal makeTestStringAsBytes exactly.
     */
    private byte[] makeCipherTextAsBytes() {
	return new byte[] {3, 6, 116, -78, -107, -71, -70,
	    36, 11, -86, -60, 88, -66, -81, 50, -88, -84, 78,
	    -95, -77, 92, 32, -126, 24, 73, 13, 106, 102,
	    99, 18, -28, -116, -52, -27, 107, 96, 117, -7,
	    77, -48, -36, 11, -63, -2, -120, -107, -19, 3,
	    -75, 116, 83, 124, -94, -45, -105, 61, 35, -32,
	    -16, 61, -81, 90, -66, 68, 6, 4, -69, -43, -101,
	    47, -14, -19, 71, -26, -94, -53, -34, -62, -93,
	    32, -112, -21, -59, -126, -41, 42, -21, -72,
	    -95, 54, 117, 90, -76, -69, 87, 101, -89, -36,
	    15, 31, -127, -65, -103, 90, -58, -68};
    }

    private byte[] makeSignatureAsBytes() {
	byte[] ret = null;
	switch (signatureNumber) {
	case 1:
	    ret = new byte[] {0, 21, 2, -18, -8, 20, 124,
		52, -46, -122, 116, 0, 32, 50, -39, 101, 55, -33,
		22, -4, -45, 21, 1, 0, 21, 2, -10, -42, 74, 93,
		21, -35, -15, 122, -128, 60, 107, -118, 127,
		-30, -75, -19, -105, 119, -115, 31};
	    break;
	}
	return ret;
    }

    public TestECC(String name) {
	super(name);
    }

    private void plainJane() {
	// The curve and the conformance setting are fixed before any key is built, and the key factory
	// below takes these params.
	ECParams params = CurveList.byName("sect163k1");
	SystemConfig.getConfig().setConformance(32);
	{
	    CryptoTransform kf =
		(CryptoTransform)CryptoManager.getInstance(
		    CryptoTransform.TYPE, "KEYFAC");
	    // The same factory is set up again with a different key class before each conversion, so
	    // one instance yields the public key and then the private key.
	    kf.init(5,
		    new Object[] {ECPublicKey.class, params}, null);
	    byte[] publicKeyBytes = makePublicKeyBytes();
	    ECPublicKey publicKey = (ECPublicKey)kf.transformToObject(
		publicKeyBytes, 0,
		publicKeyBytes.length, true);
	    kf.init(5,
		    new Object[] {ECPrivateKey.class, params}, null);
	    byte[] privateKeyBytes = makePrivateKeyBytes();
	    ECPrivateKey privateKey = (ECPrivateKey)kf.transformToObject(
		privateKeyBytes, 0,
		privateKeyBytes.length, true);

	    CryptoTransform transform = (CryptoTransform)
		CryptoManager.getInstance(CryptoTransform.TYPE,
		"ECAES");
	    // The random source handed to the transform is seeded from the clock.
	    Random rnd = new com.certicom.ecc.util.Random();
	    rnd.setSeed(System.currentTimeMillis());
	    // decrypt message
	    transform.init(4,
		new Object[] { privateKey, null, Boolean.FALSE }, rnd);
	    // The transform above was set up with the private key and a null in the second slot, then
	    // fed the stored ciphertext; nothing is compared, both arrays are only printed.
	    byte[] cipherText = makeCipherTextAsBytes();
	    byte[] decryptedBytes =
		transform.transform(cipherText, 0,
				    cipherText.length, true);

	    // Print out results.
	    System.out.println("<PLAIN JANE>");
	    System.out.println(
		PKUtils.byteArrayToHexString(cipherText, 16));
	    System.out.println(
		PKUtils.byteArrayToHexString(decryptedBytes, 16));
	    System.out.println("</PLAIN JANE>");
	}
    }

    public void testServerKeys()
	throws Exception
    {
	// 11 groups of four hex digits, so 22 bytes, matching the 22 passed to byteArrayToHexString
	// next.
	String testString =
	    "0202 e822 14bd 7de0 66a7 56f4 894c c5bf dad1 55ac 99f4";
	byte[] testArray = PKUtils.byteArrayFromHexString(testString);
	String newString = PKUtils.byteArrayToHexString(testArray,
							22, false);
	// trim drops only leading and trailing whitespace, so the spacing between groups must match
	// exactly for success.
	if (!testString.trim().equals(newString.trim())) {
	    System.out.println("FAILURE: Byte array unpack incorrectly");
	    System.out.println("Orig string: \"" + testString + "\"");
	    System.out.println(" New string: \"" + newString + "\"");
	} else {
	    System.out.println("success: byte array unpacks correctly.");
	}

	CryptoServices.assertPublicAlgorithm("ECC");
	CryptoServices services =
	    new CryptoServices(null, "ECC", "AES");
	// No keys are set in this test, so the round trip uses whatever server keys the services
	// object holds when it is built.
	Cryptor c = services.getServerPublicCryptor();
	String msg = "Here is my message. Hear it roar! ROARRRRR!";
	// getBytes and the String constructor both use the platform default charset, so they reverse
	// each other.
	byte[] msgBytes = msg.getBytes();
	byte[] cipherText = c.encrypt(msgBytes);
	byte[] decryptText = c.decrypt(cipherText);
	String decryptString = new String(decryptText);
	if (!msg.equals(decryptString)) {
	    System.out.println("FAILURE: Failed to find consistent " +
			       "server keys.");
	} else {
	    System.out.println("success: Server keys check out.");
	}
    }

    public void testECC() throws Exception {
	CryptoServices.assertPublicAlgorithm("ECC");
	CryptoServices.assertSymmetricAlgorithm("AES ");
	CryptoServices services =
	    new CryptoServices(null, "ECC", "AES");
	// These setters are called on the class, not on services, before the cryptor and verifier are
	// fetched below.
	CryptoServices.setServerPrivateKey(
		"ECC",
		makePrivateKeyBytes());
	CryptoServices.setServerPublicKey(
		"ECC",
		makePublicKeyBytes());
	// The user public key is given the same bytes as the server public key.
	services.setUserPublicKey(makePublicKeyBytes());
	Cryptor c = services.getServerPublicCryptor();
	byte[] cipherText = c.encrypt(makeTestStringAsBytes());
	byte[] decryptedText = c.decrypt(cipherText);
	if (!Arrays.equals(makeTestStringAsBytes(), decryptedText)) {
	    System.out.println("FAILURE: Decrypted text not equal:");
	    System.out.println(
		PKUtils.byteArrayToHexString(decryptedText, 16));
	    System.out.println("expected:");
	    System.out.println(
		PKUtils.byteArrayToHexString(makeTestStringAsBytes(), 16));
	} else {
	    System.out.println("Success: Public/private keys consistent");
	}
	// Decrypts the stored ciphertext rather than this run's output, so it checks compatibility
	// with bytes made elsewhere.
	byte[] decryptedText2 = c.decrypt(makeCipherTextAsBytes());
	if (!Arrays.equals(makeTestStringAsBytes(), decryptedText2)) {
	    System.out.println("FAILURE! Decrypted string from HH not correct.");
	    System.out.println(
		PKUtils.byteArrayToHexString(decryptedText2, 16));
	} else {
	    System.out.println("Success: Decrypted text from HH correct.");
	}
	// The verifier is checked against the whole 64-byte plaintext; a signature over other bytes
	// gives false.
	Verifier v = services.getUserVerifier();
	boolean verified = v.verifyMPBlob(makeTestStringAsBytes(),
					  makeSignatureAsBytes());
	if (verified) {
	    System.out.println("Success: Signature verified.");
	} else {
	    System.out.println("FAILURE: Cannot verify signature.");
	}
    }

    public static void main(String[] args) throws Exception {
 	MobilizerRunner.run(args,TestECC.class);
    }
}
