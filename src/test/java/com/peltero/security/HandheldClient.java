package com.peltero.security;

import com.certicom.ecc.interfaces.ECPrivateKey;
import com.certicom.ecc.scheme.CryptoTransform;
import com.certicom.ecc.scheme.CurveList;
import com.certicom.ecc.system.CryptoManager;
import com.peltero.central.Mobilizer;
import com.peltero.central.StartupOptions;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * The handheld's side of the key exchange and the crypto login, posted to TransportServlet and
 * built from the server's own AesTransformCrypto / EccTransformCrypto. Run against a started server:
 * HandheldClient -configpath DIR URL USER PASSWORD (DIR gives the random seed's settings).
 */
public class HandheldClient {
    final HttpClient http = new HttpClient();
    final String url;
    final byte[] priv, pub;
    byte[] serverPub, token;
    int status;

    HandheldClient(String url) throws Exception {
        this.url = url;
        byte[][] keys = CryptoServices.generateNewKeyPair("ECC");
        priv = keys[0];
        pub = keys[1];
    }

    /** The handheld's ECDSA signature of msg: an MP blob of r and s. */
    static byte[] sign(byte[] priv, byte[] msg) {
        CryptoTransform kf = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
        kf.init(5, new Object[] {ECPrivateKey.class, CurveList.byName("sect163k1")}, null);
        CryptoTransform t = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
        t.init(1, new Object[] {kf.transformToObject(priv, 0, priv.length, true)}, null);
        byte[] rs = t.transform(msg, 0, msg.length, true);
        return PKUtils.makeMPBlob(new byte[][] {Arrays.copyOf(rs, rs.length / 2), Arrays.copyOfRange(rs, rs.length / 2, rs.length)});
    }

    byte[] toServer(byte[] msg) throws Exception {
        PublicCrypto ecc = PublicCrypto.getInstance("ECC");
        return ecc.makeCryptorForKeys(ecc.publicKeyFromBytes(serverPub), ecc.privateKeyFromBytes(priv)).encrypt(msg);
    }

    /** Posts step type with parts given as name, value pairs (a byte[] value goes as a file). */
    byte[] post(String type, String auth, Object[] parts) throws Exception {
        PostMethod post = new PostMethod(url);
        if (auth != null)
            post.setRequestHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
        List l = new ArrayList();
        l.add(new StringPart("type", type));
        for (int i = 0; i < parts.length; i += 2)
            l.add(parts[i + 1] instanceof String ? (Part) new StringPart((String) parts[i], (String) parts[i + 1])
                : new FilePart((String) parts[i], new ByteArrayPartSource((String) parts[i], (byte[]) parts[i + 1])));
        post.setRequestEntity(new MultipartRequestEntity((Part[]) l.toArray(new Part[0]), post.getParams()));
        status = http.executeMethod(post);
        byte[] body = post.getResponseBody();
        System.out.println(type + " -> " + status + " " + (body.length < 200 ? new String(body, "ISO-8859-1") : body.length + " bytes"));
        return body;
    }

    byte[] preInit() throws Exception {
        return token = post("PREI", null, new Object[] {"sym_algorithm", "AES".getBytes(), "pub_algorithm", "ECC".getBytes()});
    }

    byte[] keys(String user) throws Exception {
        byte[] rsp = post("KEYS", null, new Object[] {"userid", user, "protocol_version", "1.2.2",
            "u_public_key.bin", PKUtils.makeMPBlob(new byte[][] {pub}),
            "sym_algorithm.bin", "AES".getBytes(), "pub_algorithm.bin", "ECC".getBytes()});
        serverPub = PKUtils.unpackMPBlob(rsp)[0];
        return rsp;
    }

    /** KEYV; a signature made over other bytes than the password's (tamper) must be refused. */
    String keyV(String user, String password, boolean tamper) throws Exception {
        byte[] bep = toServer(password.getBytes());
        byte[] sig = sign(priv, tamper ? toServer(password.getBytes()) : bep);
        return new String(post("KEYV", null, new Object[] {"userid", user, "u_be_key.bin", bep, "u_be_key_sig.bin", sig}));
    }

    String init(String user, String password, byte[] symKey, Object[] more) throws Exception {
        byte[] usym = PKUtils.makeMPBlob(new byte[][] {toServer(symKey)});
        Object[] parts = {"protocol_version", "1.2.2", "ClientType", "PalmOS", "syncid", "1", "deviceid", "client1",
            "u_be_key.bin", toServer(password.getBytes()), "usymkey.bin", usym,
            "signed_token.bin", sign(priv, token), "signed_usymkey.bin", sign(priv, usym)};
        return new String(post("INIT", user + ":", concat(parts, more)));
    }

    static Object[] concat(Object[] a, Object[] b) {
        List l = new ArrayList(Arrays.asList(a));
        l.addAll(Arrays.asList(b));
        return l.toArray();
    }

    public static void main(String[] argv) throws Exception {
        Mobilizer.getInstance().initialize(new String[] {argv[0], argv[1]}, StartupOptions.SO_GENKEYS);
        String user = argv[3], password = argv[4];
        HandheldClient c = new HandheldClient(argv[2]);
        c.preInit();
        c.keys(user);
        c.keyV(user, password, true);
        c.preInit();
        c.keys(user);
        c.keyV(user, password, false);
        c.preInit();
        c.init(user, password, new byte[16], new Object[0]);
    }
}
