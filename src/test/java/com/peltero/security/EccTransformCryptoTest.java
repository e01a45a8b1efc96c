/*
 * Generates an ECC key pair with the server's PublicCrypto and checks an encrypt and decrypt round
 * trip. It then checks that a signature made by HandheldClient.sign verifies and that flipping one
 * bit of it makes verification fail.
 */
package com.peltero.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltero.central.Mobilizer;
import com.peltero.central.StartupOptions;
import com.peltero.testsupport.TestStore;

import java.security.PublicKey;

import org.junit.Test;

/** ECAES to a key pair of the server's generator and back, and the handheld's ECDSA signature checked. */
public class EccTransformCryptoTest {
    @Test
    public void ecaesRoundTripAndEcdsaCheck() throws Exception {
        Mobilizer.getInstance().initialize(new String[] {"-configpath", TestStore.configDir("EccTransformCryptoTest")},
            StartupOptions.SO_GENKEYS);
        PublicCrypto ecc = PublicCrypto.getInstance("ECC");
        // keys[0] is the private key and keys[1] the public key, as the conversions below use
        // them.
        byte[][] keys = ecc.generateNewKeyPair();
        PublicKey pub = ecc.publicKeyFromBytes(keys[1]);
        Cryptor c = ecc.makeCryptorForKeys(pub, ecc.privateKeyFromBytes(keys[0]));
        byte[] msg = "backend password".getBytes();
        assertArrayEquals(msg, c.decrypt(c.encrypt(msg)));

        // Verifying needs only the public key.
        Verifier v = ecc.makeVerifierForKeys(null, pub);
        byte[] sig = HandheldClient.sign(keys[0], msg);
        assertTrue(v.verifyMPBlob(msg, sig));
        // XOR with 1 flips the lowest bit of the last byte.
        sig[sig.length - 1] ^= 1;
        assertFalse(v.verifyMPBlob(msg, sig));
    }
}
