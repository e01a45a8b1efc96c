/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.interfaces;

import org.bouncycastle.crypto.params.ECDomainParameters;

/** The domain parameters of a named curve. */
public class ECParams {
    private final ECDomainParameters domain;

    public ECParams(ECDomainParameters domain) {
        this.domain = domain;
    }

    public ECDomainParameters getDomain() {
        return domain;
    }
}
