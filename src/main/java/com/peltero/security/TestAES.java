/*
 * Checks that the AES cryptor from CryptoServices turns a fixed key and a fixed plaintext into a
 * stored ciphertext, and that decrypting gives the plaintext back. testAES checks the algorithm
 * names, builds a services object, installs the user symmetric key, then encrypts and decrypts
 * with the one Cryptor it gets back. Each result is printed to standard output, and main runs the
 * test without a JUnit runner.
 */
package com.peltero.security;

import com.peltero.utils.PKUtils;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.TestCase;

public class TestAES
    extends TestCase
{
    public TestAES(String name) {
	super(name);
    }

    /**
     * Builds a seeded SecureRandom and an AES/CBC/NoPadding Cipher from the named provider and
     * sets the cipher up for encryption with null parameters; nothing is returned or checked.
     */
    private void tryThisBatman()
	throws Exception
    {
	SecureRandom random =
	    SecureRandom.getInstance("ECCPRESSO", "Certicom");
	random.setSeed(System.currentTimeMillis());
	// placeholder key
	byte[] key = new byte[] {
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	SecretKey sKey = new SecretKeySpec(key, "AES");
	Cipher cipher =
	    Cipher.getInstance("AES/CBC/NoPadding", "Certicom");
	cipher.init(
	    Cipher.ENCRYPT_MODE, sKey,
	    (AlgorithmParameterSpec)null, random);
    }

    private byte[] makeTestKey() {
	// placeholder key
	return new byte[] {
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    }

    private String makeTestString() {
	return "Hi, George.  This is a test string";
    }

    /**
     * 48 bytes, the text followed by zero fill, so the length is a whole multiple of the 16-byte
     * AES block.
     */
    private byte[] makeTestStringAsBytes() {
	return new byte[] {
	    72, 105, 44, 32, 71, 101, 111, 114,  // "Hi, Geor"
	    103, 101, 46, 32, 32, 84, 104, 105,  // "ge.  Thi"
	    115, 32, 105, 115, 32, 97, 32, 116,  // "s is a t"
	    101, 115, 116, 32, 115, 116, 114, 105,  // "est stri"
	    110, 103, 0, 0, 0, 0, 0, 0,  // "ng......"
	    0, 0, 0, 0, 0, 0, 0, 0  // "........"
	};
}

    /**
     * Expected output for makeTestKey and makeTestStringAsBytes, also 48 bytes; any change to
     * either input changes every byte compared here.
     */
    private byte[] makeCipherTextAsBytes() {
	return new byte[] {
	    -123, -125, -14, -32, 119, -27, 44, 92,  // "\205\203\362\340w\345,\\"
	    -8, 68, -37, -58, 113, 42, 115, -93,  // "\370D\333\306q*s\243"
	    -66, -116, 81, 1, -53, -48, -80, 44,  // "\276\214Q\1\313\320\260,"
	    -94, 84, -26, 37, -105, 11, 99, 107,  // "\242T\346%\227\vck"
	    13, 83, -5, 22, 25, -88, -4, 114,  // "\rS\373\26\31\250\374r"
	    1, 88, -21, -21, 103, -5, -84, -104  // "\1X\353\353g\373\254\230"
	};
    }

    private byte[] makeArrayOfLength(int count) {
	byte[] ret = new byte[count];
	Arrays.fill(ret, (byte)0x55);
	return ret;
    }

    public void testAES() throws Exception {
	CryptoServices.assertPublicAlgorithm("ECC");
	// The trailing-space form is one of the two spellings SymmetricCrypto.getInstance accepts for
	// AES.
	CryptoServices.assertSymmetricAlgorithm("AES ");
	CryptoServices services =
	    new CryptoServices(null, "ECC", "AES");
	// The key is installed before the cryptor is requested, so the Cryptor fetched next comes from
	// a services object that already holds it.
	services.setUserSymmetricKey(makeTestKey());
	Cryptor c = services.getUserSymmetricCryptor();
	byte[] cipherText = c.encrypt(makeTestStringAsBytes());
	// Arrays.equals fails on a length difference as well as on any differing byte.
	if (!Arrays.equals(cipherText, makeCipherTextAsBytes())) {
	    System.out.println("FAILURE: Cipher text not equal:");
	    System.out.println(
		PKUtils.byteArrayToHexString(cipherText, 16));
	    System.out.println("expected:");
	    System.out.println(
		PKUtils.byteArrayToHexString(makeCipherTextAsBytes(), 16));
	} else {
	    System.out.println("Success: Cipher text correct!");
	}
	// The real output is decrypted, not the stored table, so the round trip is still checked when
	// the ciphertext comparison above fails.
	byte[] decryptedText = c.decrypt(cipherText);
	if (!Arrays.equals(makeTestStringAsBytes(), decryptedText)) {
	    System.out.println("FAILURE: Decrypted text not equal:");
	    System.out.println(
		PKUtils.byteArrayToHexString(decryptedText, 16));
	    System.out.println("expected:");
	    System.out.println(
		PKUtils.byteArrayToHexString(makeTestStringAsBytes(), 16));
	} else {
	    System.out.println("Success: Decrypted text correct!");
	}
    }

    public static void main(String[] args) throws Exception {
	TestAES t = new TestAES("foobar");
	t.testAES();
    }
}
