/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.util;

import java.security.SecureRandom;

/** A secure random source; setSeed adds to its seed rather than replacing it. */
public class Random extends SecureRandom {
}
