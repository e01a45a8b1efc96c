/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.system;

/** Library-wide settings; recorded only, the transforms use fixed choices. */
public class SystemConfig {
    private static final SystemConfig config = new SystemConfig();

    private int conformance;
    private int hashType;

    public static SystemConfig getConfig() {
        return config;
    }

    public void setConformance(int conformance) {
        this.conformance = conformance;
    }

    public void setHashType(int hashType) {
        this.hashType = hashType;
    }
}
