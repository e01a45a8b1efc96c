/*
 * Acts as a handheld against a running server, posting multipart steps (PREI, KEYS, KEYV, INIT,
 * REAL) and printing each status and body. An instance holds its own ECC key pair from
 * construction, the server's public key from the last KEYS reply and the token from the last PREI
 * reply. toServer needs serverPub and init and real sign token, so preInit and keys must run
 * first. record builds submitted table files with the server's own HHTable and HHRecord. main runs
 * the whole sequence: tampered and wrong-password attempts before a valid login, then two REAL
 * requests.
 */
package com.peltero.security;

import com.certicom.ecc.interfaces.ECPrivateKey;
import com.certicom.ecc.scheme.CryptoTransform;
import com.certicom.ecc.scheme.CurveList;
import com.certicom.ecc.system.CryptoManager;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.central.StartupOptions;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheld.HHRecord;
import com.peltero.handheld.HHTable;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

import java.security.SecureRandom;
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
import org.apache.commons.httpclient.methods.multipart.PartBase;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * The handheld's side of the key exchange, the crypto login and a real-time request, posted to
 * TransportServlet: keys, ECAES and the AES key through the server's own EccTransformCrypto, signatures
 * through the ECDSA of the crypto library (the server's classes only verify). Run against a started
 * server: HandheldClient -configpath DIR URL USER PASSWORD (DIR: the settings, for the random seed
 * and the table headers).
 */
public class HandheldClient {
    /**
     * One HttpClient serves every step, so its state, such as cookies the server sets, carries
     * over between steps.
     */
    final HttpClient http = new HttpClient();
    final String url;
    /**
     * The raw key bytes from CryptoServices, index 0 private and index 1 public.
     */
    final byte[] priv, pub;
    /**
     * serverPub is set by keys and token by preInit; both stay null until then.
     */
    byte[] serverPub, token;

    HandheldClient(String url) throws Exception {
        this.url = url;
        byte[][] keys = CryptoServices.generateNewKeyPair("ECC");
        priv = keys[0];
        pub = keys[1];
    }

    /** The handheld's ECDSA signature of msg: an MP blob of r and s. */
    static byte[] sign(byte[] priv, byte[] msg) {
        // A key factory on the named curve turns the raw private bytes into the key object the
        // ECDSA transform is initialized with.
        CryptoTransform kf = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
        kf.init(5, new Object[] {ECPrivateKey.class, CurveList.byName("sect163k1")}, null);
        CryptoTransform t = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECDSA");
        t.init(1, new Object[] {kf.transformToObject(priv, 0, priv.length, true)}, null);
        byte[] rs = t.transform(msg, 0, msg.length, true);
        // The transform returns r and s back to back, and each half becomes one blob entry: for a
        // 42-byte result, bytes 0 to 20 are r and 21 to 41 are s.
        return PKUtils.makeMPBlob(new byte[][] {Arrays.copyOf(rs, rs.length / 2), Arrays.copyOfRange(rs, rs.length / 2, rs.length)});
    }

    byte[] toServer(byte[] msg) throws Exception {
        PublicCrypto ecc = PublicCrypto.getInstance("ECC");
        // Encrypts with the server's public key and this client's private key; keys must have set
        // serverPub first.
        return ecc.makeCryptorForKeys(ecc.publicKeyFromBytes(serverPub), ecc.privateKeyFromBytes(priv)).encrypt(msg);
    }

    /** Posts step type with parts given as name, value pairs (a byte[] value goes as a file). */
    byte[] post(String type, String auth, Object[] parts) throws Exception {
        PostMethod post = new PostMethod(url);
        if (auth != null)
            post.setRequestHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
        List l = new ArrayList();
        l.add(new StringPart("type", type));
        // parts alternate name and value, so the loop steps by two; an array of odd length throws
        // on its last name.
        for (int i = 0; i < parts.length; i += 2)
            l.add(parts[i + 1] instanceof String ? (Part) new StringPart((String) parts[i], (String) parts[i + 1])
                : new FilePart((String) parts[i], new ByteArrayPartSource((String) parts[i], (byte[]) parts[i + 1])));
        for (int i = 0; i < l.size(); i++) { // parts as MultiPartFormData reads them: a content type on files only
            ((PartBase) l.get(i)).setTransferEncoding(null);
            if (l.get(i) instanceof StringPart) ((PartBase) l.get(i)).setContentType(null);
        }
        post.setRequestEntity(new MultipartRequestEntity((Part[]) l.toArray(new Part[0]), post.getParams()));
        // The status is only printed, never checked, and the body is returned whatever it is.
        int status = http.executeMethod(post);
        byte[] body = post.getResponseBody();
        // A missing header turns into "null" through String.valueOf, which holds no "text", so
        // that body prints as hex.
        boolean text = String.valueOf(post.getResponseHeader("Content-Type")).contains("text");
        System.out.println(type + " -> " + status + " " + (text ? new String(body) : PKUtils.byteArrayToHexString(body, 64, false)));
        return body;
    }

    byte[] preInit() throws Exception {
        // The whole reply body is kept as the token that init and real later sign.
        return token = post("PREI", null, new Object[] {"sym_algorithm", "AES".getBytes(), "pub_algorithm", "ECC".getBytes()});
    }

    byte[] keys(String user) throws Exception {
        // The client's public key is sent wrapped in a one-entry MP blob.
        byte[] rsp = post("KEYS", null, new Object[] {"userid", user, "protocol_version", "1.2.2",
            "u_public_key.bin", PKUtils.makeMPBlob(new byte[][] {pub}),
            "sym_algorithm.bin", "AES".getBytes(), "pub_algorithm.bin", "ECC".getBytes()});
        // The reply must be an MP blob whose first entry is the server's public key; it replaces
        // any earlier one.
        serverPub = PKUtils.unpackMPBlob(rsp)[0];
        return rsp;
    }

    /** KEYV; a signature made over other bytes than the password's (tamper) must be refused. */
    String keyV(String user, String password, boolean tamper) throws Exception {
        byte[] bep = toServer(password.getBytes());
        // With tamper, the signature covers a separate encryption of the password rather than bep
        // itself.
        byte[] sig = sign(priv, tamper ? toServer(password.getBytes()) : bep);
        return new String(post("KEYV", null, new Object[] {"userid", user, "u_be_key.bin", bep, "u_be_key_sig.bin", sig}));
    }

    String init(String user, String password, byte[] symKey, Object[] more) throws Exception {
        // The symmetric key is encrypted to the server and wrapped in a one-entry MP blob, and
        // that blob, not the raw key, is what gets signed.
        byte[] usym = PKUtils.makeMPBlob(new byte[][] {toServer(symKey)});
        Object[] parts = {"protocol_version", "1.2.2", "ClientType", "PalmOS", "syncid", "1", "deviceid", "client1",
            "u_be_key.bin", toServer(password.getBytes()), "usymkey.bin", usym,
            "signed_token.bin", sign(priv, token), "signed_usymkey.bin", sign(priv, usym), "registry.bin", new byte[0]};
        // The user goes as Basic authorization with an empty password part, while the real
        // password travels encrypted in u_be_key.bin.
        return new String(post("INIT", user + ":", concat(parts, more)));
    }

    /** The passthrough tables of PtRequestHandler, as the handheld defines them (sent with INIT). */
    static String table(String store, String fields) {
        StringBuffer b = new StringBuffer("<Store moduleID=\"fwSM\" storeID=\"" + store
            + "\" submitType=\"submit\"><Source type=\"d\"/><PtSpec target=\"PtRequest\"/><Field fname=\"ID\" ftype=\"U\" key=\"true\"/>");
        // fields is split on single spaces, so no name can contain one.
        String[] f = fields.split(" ");
        for (int i = 0; i < f.length; i++)
            b.append("<Field fname=\"" + f[i].substring(2) + "\" ftype=\"" + f[i].charAt(0) + "\"/>");
        return b.append("</Store>").toString();
    }

    static final String REQ = table("Req_", "U:GroupId U:GroupSequence U:MsgId C:Provider C:ServletName A:Message C:SessionCookie B:UseLastCookie");
    public static final String REQS = table("Reqs", "C:Fragment");
    /**
     * Name and value pairs in the form post expects, added to INIT's own parts by concat.
     */
    static final Object[] XML = {"Req_.xml", REQ.getBytes(), "Reqs.xml", REQS.getBytes(),
        "Rsp_.xml", table("Rsp_", "U:MsgId A:Response U:Length C:Error C:ErrorMsg C:SessionCookie").getBytes(),
        "Rsps.xml", table("Rsps", "C:Fragment").getBytes()};

    /** The server's own HHTable of the given definition, on a session without update transactions. */
    public static HHTable hhTable(String xml, Log log) throws Exception {
        // This Session hands out no update transaction and ignores clear and kill, so a table can
        // be built with no store transaction.
        HHTable t = new HHTable(new Session(log, null, null) {
            public Transaction getUpdateTransaction() { return null; }
            public void clearUpdateTransaction() { }
            public void killUpdateTransaction() { }
        });
        t.setDefinition(xml);
        return t;
    }

    /** A submitted table file of one record, written by the server's own HHRecord. */
    static byte[] record(String xml, long ref, Object[] values) throws Exception {
        Log log = new Log(false, "client");
        HHTable t = hhTable(xml, log);
        HHRecord r = new HHRecord(t, null);
        // Index 0 is the ID field that table always puts first, so ref becomes the record id.
        r.setValue(0, ref);
        for (int i = 0; i < values.length; i += 2)
            r.setValue(t.getDefinition().getFieldDefinitionIndex((String) values[i]), values[i + 1]);
        ByteBuffer rec = r.toDataStore(log), file = new ByteBuffer();
        // The file is a 32-bit zero, a 16-bit zero and the record's byte length, followed by the
        // record itself.
        file.append32Bits(0);
        file.append16Bits(0);
        file.append32Bits(rec.getLength());
        file.append(rec);
        return file.getBytes();
    }

    /** REAL: the PREI token signed, and one passthrough request whose message is one fragment. */
    byte[] real(String provider, String servlet, String message, boolean tamper) throws Exception {
        // Message lists 1, the record id given below to the one Reqs fragment.
        byte[] req = record(REQ, 2, new Object[] {"GroupId", new Long(1), "GroupSequence", new Long(1), "MsgId", new Long(7),
            "Provider", provider, "ServletName", servlet, "Message", new long[] {1}, "SessionCookie", "", "UseLastCookie", Boolean.FALSE});
        // Each file part is named from the module id and store id, fwSM plus Req_ or Reqs. With
        // tamper, four zero bytes are signed instead of the token.
        return post("REAL", null, new Object[] {"protocol_version", "1.2.2", "ClientType", "PalmOS", "syncid", "1",
            "signed_token.bin", sign(priv, tamper ? new byte[4] : token),
            "fwSMReq_", req, "fwSMReqs", record(REQS, 1, new Object[] {"Fragment", message})});
    }

    static Object[] concat(Object[] a, Object[] b) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size.
        List l = new ArrayList(Arrays.asList(a));
        l.addAll(Arrays.asList(b));
        return l.toArray();
    }

    public static void main(String[] argv) throws Exception {
        // Only -configpath and DIR go to the Mobilizer; the URL, user and password stay here.
        Mobilizer.getInstance().initialize(new String[] {argv[0], argv[1]}, StartupOptions.SO_GENKEYS);
        String user = argv[3], password = argv[4];
        HandheldClient c = new HandheldClient(argv[2]);
        c.preInit();
        c.keys(user);
        // Each KEYV follows its own KEYS: first a tampered signature, then a wrong password, then
        // the valid login.
        c.keyV(user, password, true);
        c.keys(user);
        c.keyV(user, password + "x", false);
        c.keys(user);
        c.keyV(user, password, false);
        // A fresh token before INIT, since init signs the token from the latest PREI.
        c.preInit();
        // A random 16-byte symmetric key from SecureRandom.
        c.init(user, password, new SecureRandom().generateSeed(16), XML);
        // base keeps the URL up to and including its last slash, and that becomes the provider of
        // the passthrough request.
        String base = argv[2].substring(0, argv[2].lastIndexOf('/') + 1);
        c.real(base, "AliveServlet", "<ping/>", false);
        // The same request again, with its token signature tampered.
        c.real(base, "AliveServlet", "<ping/>", true);
    }
}
