/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.scheme;

import com.certicom.ecc.interfaces.ECParams;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;

public class CurveList {
    /** The parameters of a SEC 2 curve such as "sect163k1". */
    public static ECParams byName(String name) {
        X9ECParameters x9 = CustomNamedCurves.getByName(name);
        if (x9 == null)
            throw new IllegalArgumentException("Unknown curve: " + name);
        return new ECParams(new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()));
    }
}
