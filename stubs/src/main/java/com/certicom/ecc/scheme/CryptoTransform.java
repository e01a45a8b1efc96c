/*
 * Stand-in for the Certicom ECC crypto library (com.certicom.ecc), which no
 * package registry serves; the real work is handed on to the JDK (AES) and
 * BouncyCastle (curve sect163k1).
 */
package com.certicom.ecc.scheme;

import com.certicom.ecc.interfaces.ECKey;
import com.certicom.ecc.interfaces.ECParams;
import com.certicom.ecc.interfaces.ECPrivateKey;
import com.certicom.ecc.interfaces.ECPublicKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * One transform, by algorithm name:
 * <ul>
 * <li>"AES": init(3 encrypt | 4 decrypt, {cipher mode e.g. "ECB", key bits, key bytes}, null),
 *     no padding;</li>
 * <li>"ECAES" (SEC 1 ECIES: ephemeral compressed point, X9.63 KDF with SHA-1, XOR, HMAC-SHA1):
 *     init(3 encrypt, {ECPublicKey, ...}, random) or init(4 decrypt, {ECPrivateKey, ...}, random);</li>
 * <li>"ECDSA" (SHA-1; signature is r || s): init(1 sign, {ECPrivateKey}, random) and transform,
 *     or init(2 verify, {ECPublicKey}, null), transform the message, then verify;</li>
 * <li>"KEYFAC": init(5, {ECPublicKey.class or ECPrivateKey.class, ECParams}, null), then
 *     transformToObject(key bytes) gives the key;</li>
 * <li>"KEYGEN": init(5, {ECParams}, random), then transformToObject gives {private, public}.</li>
 * </ul>
 * Failures throw IllegalArgumentException.
 */
public class CryptoTransform {
    public static final String TYPE = "CryptoTransform";

    private static final int MAC_LENGTH = 20;

    private final String algorithm;
    private int mode;
    private Object[] params;
    private SecureRandom random;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public CryptoTransform(String algorithm) {
        this.algorithm = algorithm;
        if (!java.util.Arrays.asList(new String[] { "AES", "ECAES", "ECDSA", "KEYFAC", "KEYGEN" })
            .contains(algorithm))
            throw new IllegalArgumentException("Unknown algorithm: " + algorithm);
    }

    public void init(int mode, Object[] params, java.util.Random random) {
        this.mode = mode;
        this.params = params;
        this.random = random instanceof SecureRandom ? (SecureRandom) random : new SecureRandom();
        data.reset();
    }

    /** Takes input; on the last piece returns the result of the whole input. */
    public byte[] transform(byte[] in, int off, int len, boolean last) {
        data.write(in, off, len);
        if (!last || algorithm.equals("ECDSA") && mode == 2)
            return new byte[0];
        byte[] input = data.toByteArray();
        data.reset();
        if (algorithm.equals("AES"))
            return aes(input);
        if (algorithm.equals("ECAES"))
            return mode == 3 ? eciesEncrypt(input) : eciesDecrypt(input);
        if (algorithm.equals("ECDSA"))
            return sign(input);
        throw new IllegalStateException(algorithm + " makes objects, not bytes");
    }

    /** Checks an r || s signature on the message given to transform since init. */
    public boolean verify(byte[] sig, int off, int len) {
        byte[] message = data.toByteArray();
        data.reset();
        if (len == 0 || len % 2 != 0)
            return false;
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, ((PublicECKey) params[0]).key);
        return signer.verifySignature(sha1(message),
            new BigInteger(1, Arrays.copyOfRange(sig, off, off + len / 2)),
            new BigInteger(1, Arrays.copyOfRange(sig, off + len / 2, off + len)));
    }

    public Object transformToObject(byte[] in, int off, int len, boolean last) {
        if (algorithm.equals("KEYGEN")) {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(((ECParams) params[0]).getDomain(), random));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            return new ECKey[] { new PrivateECKey((ECPrivateKeyParameters) pair.getPrivate()),
                new PublicECKey((ECPublicKeyParameters) pair.getPublic()) };
        }
        if (algorithm.equals("KEYFAC")) {
            ECDomainParameters domain = ((ECParams) params[1]).getDomain();
            byte[] bytes = Arrays.copyOfRange(in, off, off + len);
            if (params[0] == ECPublicKey.class)
                return new PublicECKey(new ECPublicKeyParameters(domain.getCurve().decodePoint(bytes), domain));
            return new PrivateECKey(new ECPrivateKeyParameters(new BigInteger(1, bytes), domain));
        }
        throw new IllegalStateException(algorithm + " makes bytes, not objects");
    }

    private byte[] aes(byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance("AES/" + params[0] + "/NoPadding");
            cipher.init(mode == 3 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec((byte[]) params[2], "AES"));
            return cipher.doFinal(in);
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException(ex.toString());
        }
    }

    private byte[] eciesEncrypt(byte[] m) {
        ECPublicKeyParameters key = ((PublicECKey) params[0]).key;
        ECDomainParameters domain = key.getParameters();
        BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE,
            domain.getN().subtract(BigInteger.ONE), random);
        byte[][] keys = kdf(key.getQ().multiply(k), m.length);
        byte[] c = xor(m, keys[0]);
        return Arrays.concatenate(domain.getG().multiply(k).getEncoded(true), c, mac(keys[1], c));
    }

    private byte[] eciesDecrypt(byte[] in) {
        ECPrivateKeyParameters key = ((PrivateECKey) params[0]).key;
        ECDomainParameters domain = key.getParameters();
        int fieldBytes = (domain.getCurve().getFieldSize() + 7) / 8;
        int pointLength = in.length > 0 && in[0] == 4 ? 1 + 2 * fieldBytes : 1 + fieldBytes;
        if (in.length < pointLength + MAC_LENGTH)
            throw new IllegalArgumentException("ECAES cipher text too short");
        ECPoint r = domain.getCurve().decodePoint(Arrays.copyOfRange(in, 0, pointLength));
        byte[] c = Arrays.copyOfRange(in, pointLength, in.length - MAC_LENGTH);
        byte[][] keys = kdf(r.multiply(key.getD()), c.length);
        if (!Arrays.constantTimeAreEqual(mac(keys[1], c), Arrays.copyOfRange(in, in.length - MAC_LENGTH, in.length)))
            throw new IllegalArgumentException("ECAES cipher text fails its MAC check");
        return xor(c, keys[0]);
    }

    /** From the shared point's x: an encryption key of length bytes, then the MAC key. */
    private static byte[][] kdf(ECPoint shared, int length) {
        shared = shared.normalize();
        if (shared.isInfinity())
            throw new IllegalArgumentException("ECAES shared point is infinity");
        byte[] k = new byte[length + MAC_LENGTH];
        KDF2BytesGenerator generator = new KDF2BytesGenerator(new SHA1Digest());
        generator.init(new KDFParameters(shared.getAffineXCoord().getEncoded(), null));
        generator.generateBytes(k, 0, k.length);
        return new byte[][] { Arrays.copyOfRange(k, 0, length), Arrays.copyOfRange(k, length, k.length) };
    }

    private static byte[] mac(byte[] key, byte[] c) {
        HMac hmac = new HMac(new SHA1Digest());
        hmac.init(new KeyParameter(key));
        hmac.update(c, 0, c.length);
        byte[] out = new byte[MAC_LENGTH];
        hmac.doFinal(out, 0);
        return out;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            out[i] = (byte) (a[i] ^ b[i]);
        return out;
    }

    private byte[] sign(byte[] message) {
        ECPrivateKeyParameters key = ((PrivateECKey) params[0]).key;
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ParametersWithRandom(key, random));
        BigInteger[] rs = signer.generateSignature(sha1(message));
        int n = BigIntegers.getUnsignedByteLength(key.getParameters().getN());
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(n, rs[0]), BigIntegers.asUnsignedByteArray(n, rs[1]));
    }

    private static byte[] sha1(byte[] message) {
        SHA1Digest digest = new SHA1Digest();
        digest.update(message, 0, message.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static class PublicECKey implements ECPublicKey {
        final ECPublicKeyParameters key;

        PublicECKey(ECPublicKeyParameters key) {
            this.key = key;
        }

        public byte[] getEncoded() {
            return key.getQ().getEncoded(true);
        }
    }

    private static class PrivateECKey implements ECPrivateKey {
        final ECPrivateKeyParameters key;

        PrivateECKey(ECPrivateKeyParameters key) {
            this.key = key;
        }

        public byte[] getEncoded() {
            return BigIntegers.asUnsignedByteArray(
                BigIntegers.getUnsignedByteLength(key.getParameters().getN()), key.getD());
        }
    }
}
