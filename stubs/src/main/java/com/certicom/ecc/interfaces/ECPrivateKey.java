/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.interfaces;

public interface ECPrivateKey extends ECKey {
}
