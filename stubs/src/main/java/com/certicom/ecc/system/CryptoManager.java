/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.system;

import com.certicom.ecc.scheme.CryptoTransform;

public class CryptoManager {
    /** A new transform of the given type for "AES", "ECAES", "ECDSA", "KEYFAC" or "KEYGEN". */
    public static Object getInstance(String type, String algorithm) {
        if (!CryptoTransform.TYPE.equals(type))
            throw new IllegalArgumentException("Unknown type: " + type);
        return new CryptoTransform(algorithm);
    }
}
