package com.peltero.control;

import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientCategory;
import com.peltero.persistencemodel.PPatientCategoryClient;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.AssignApps;
import com.peltero.repositoryupkeep.LoadActiveModules;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UploadPalmBinary;
import com.peltero.repositoryupkeep.UserListConfig;
import com.peltero.testsupport.TestStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import junit.framework.TestCase;

/**
 * The handheld sync steps posted to TransportServlet.doPost, on a store seeded by the program's
 * own tools with Palm modules built from the shipped XMLheaders.
 */
public class TransportServletTest extends TestCase {
    static final String[] MODULES = {"pkPI", "pkns"};
    static TransportServlet servlet;
    static String conf;

    /** A Palm resource file: name and creator id, a version and the module's tables as tSTR 1..n. */
    static byte[] prc(String id, File[] tables) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(Arrays.copyOf(id.getBytes(), 60));
        d.writeBytes("appl" + id);
        d.write(new byte[8]);
        d.writeShort(tables.length + 1);
        byte[][] res = new byte[tables.length + 1][];
        res[0] = "1.0".getBytes();
        for (int i = 0, off = 78 + 10 * res.length; i < res.length; off += res[i++].length) {
            if (i > 0) res[i] = Files.readAllBytes(tables[i - 1].toPath());
            d.writeBytes(i == 0 ? "tver" : "tSTR");
            d.writeShort(i);
            d.writeInt(off);
        }
        for (int i = 0; i < res.length; i++) d.write(res[i]);
        return b.toByteArray();
    }

    protected void setUp() throws Exception {
        if (servlet != null) return;
        conf = TestStore.configDir("TransportServletTest");
        File apps = new File(conf, "palmapps");
        apps.mkdirs();
        StringBuffer map = new StringBuffer("<Apps>");
        for (int i = 0; i < MODULES.length; i++) {
            final String m = MODULES[i];
            File[] tables = new File(conf, "XMLheaders").listFiles((dir, n) -> n.startsWith(m + "_"));
            Arrays.sort(tables);
            Files.write(new File(apps, m + ".prc").toPath(), prc(m, tables));
            map.append("<App><Id>" + m + "</Id><Name>" + m + "</Name><Description>" + m + "</Description>"
                + "<Type>ModuleWithTab</Type><Filename>" + m + ".prc</Filename></App>");
        }
        Files.write(new File(apps, "PkApplicationMapping.xml").toPath(), map.append("</Apps>").toString().getBytes());
        // each tool starts the Mobilizer with its own mask, so each runs in a JVM of its own
        Class[] tools = {Create.class, LoadConfig.class, LoadActiveModules.class, PopulateDb.class, UploadPalmBinary.class, AssignApps.class};
        for (int i = 0; i < tools.length; i++) SeedingToolsTest.run(tools[i], conf, "AllTables");
        servlet = new TransportServlet();
        servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServletConfig.class},
            (p, m, a) -> m.getName().equals("getInitParameterNames") ? Collections.enumeration(Collections.singleton("pkconfig"))
                : m.getName().equals("getInitParameter") ? conf : null));
        // as /PopulateUserServlet does, now that the modules' applications run
        new UserListConfig().process(new ArrayList(Arrays.asList(new String[] {"DOCTOR"})));
    }

    /** A handheld: its HttpSession and its last answer. */
    class Device {
        final Map attrs = new HashMap();
        final HttpSession http = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
            (p, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0]) : m.getName().equals("setAttribute") ? attrs.put(a[0], a[1])
                : m.getName().equals("removeAttribute") ? attrs.remove(a[0]) : null);
        final String protocol;
        String syncId = "1";
        int status;
        final Map cookies = new HashMap();
        byte[] body;
        String sent; // the last update's answers
        boolean chunked; // posts without a Content-Length

        Device(String protocol) {
            this.protocol = protocol;
        }

        /** Posts step type as multipart/form-data; parts are name, value pairs (byte[] values go as files). */
        String post(String type, String auth, final String id, Object[] parts) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            Object[] common = {"type", type, "protocol_version", protocol, "ClientType", "PalmOS", "syncid", syncId, "deviceid", "d1", "requestId", "7"};
            Object[] all = Arrays.copyOf(common, common.length + parts.length);
            System.arraycopy(parts, 0, all, common.length, parts.length);
            for (int i = 0; i < all.length; i += 2) {
                boolean file = all[i + 1] instanceof byte[];
                b.write(("--B\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"" + (file ? "; filename=\"" + all[i] + "\"" : "") + "\r\n\r\n").getBytes());
                b.write(file ? (byte[]) all[i + 1] : ((String) all[i + 1]).getBytes());
                b.write("\r\n".getBytes());
            }
            b.write("--B--\r\n".getBytes());
            return send("multipart/form-data; boundary=B", b.toByteArray(),
                auth == null ? null : "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()), id);
        }

        String send(final String ct, final byte[] bytes, final String auth, final String id) throws Exception {
            final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            final Map reqAttrs = new HashMap();
            HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
                (p, m, a) -> {
                    String n = m.getName();
                    return n.equals("getContentType") ? ct : n.equals("getContentLength") ? (Object) (chunked ? -1 : bytes.length)
                        : n.equals("getInputStream") ? new ServletInputStream() { public int read() { return in.read(); } }
                        : n.equals("getSession") ? http : n.equals("getHeader") && "Authorization".equals(a[0]) ? auth
                        : n.equals("getParameter") && "id".equals(a[0]) ? id : n.equals("getRemoteAddr") ? "127.0.0.1"
                        : n.equals("getScheme") ? "http" : n.equals("isSecure") ? (Object) false
                        : n.equals("setAttribute") ? reqAttrs.put(a[0], a[1]) : n.equals("getAttribute") ? reqAttrs.get(a[0]) : null;
                });
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            cookies.clear();
            HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
                (p, m, a) -> {
                    String n = m.getName();
                    if (n.equals("setStatus")) status = ((Integer) a[0]).intValue();
                    else if (n.equals("addCookie")) cookies.put(((Cookie) a[0]).getName(), ((Cookie) a[0]).getValue());
                    else if (n.equals("getOutputStream")) return new ServletOutputStream() { public void write(int c) { out.write(c); } };
                    return null;
                });
            servlet.doPost(req, resp);
            body = out.toByteArray();
            return new String(body, "ISO-8859-1");
        }

        void init(Object[] parts) throws Exception {
            attrs.clear();
            assertTrue(post("INIT", "doctor:doctor", null, parts).contains("UPDT"));
            assertEquals(200, status);
        }

        /** UPDT until the last answer; the tables sent, each as "new/modified/deleted" record counts. */
        Map update() throws Exception {
            Map tables = new TreeMap();
            sent = "";
            do {
                sent += post("UPDT", null, null, new Object[0]);
                assertEquals(200, status);
                ByteBuffer b = ByteBuffer.wrap(body, 4, body.length - 4);
                while (b.hasRemaining()) {
                    byte[] id = new byte[8];
                    b.get(id);
                    int[] n = new int[3];
                    if ((b.getShort() & 8) != 0) b.getInt();
                    for (int i = 0; i < 3; i++) {
                        int action = b.getShort();
                        n[action] = b.getInt();
                        for (int r = 0; r < n[action]; r++) b.position(b.position() + 4 + b.getInt(b.position() + 4) + 4);
                    }
                    tables.put(new String(id), n[0] + "/" + n[1] + "/" + n[2]);
                }
            } while (body.length > 4 && ByteBuffer.wrap(body).getInt() == 0);
            return tables;
        }

        /** A first sync of a new device: INIT, UPDT, CONF. */
        Map sync() throws Exception {
            init(new Object[] {"registry.bin", new byte[0]});
            Map tables = update();
            String conf = post("CONF", null, null, new Object[0]);
            assertTrue(conf, conf.startsWith("OK\r\n"));
            syncId = conf.substring(4);
            return tables;
        }
    }

    /** The modules the device has, as registry.bin lists them. */
    static byte[] registry() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < MODULES.length; i++) b.write((MODULES[i] + "1.0\0\0\1\0\1").getBytes());
        return b.toByteArray();
    }

    public void testLogin() throws Exception {
        Device d = new Device("1.2.2");
        d.init(new Object[] {"registry.bin", new byte[0]});
        String order = new String(d.body);
        assertTrue(order, order.startsWith("HEAD\r\nSUBM\r\nAPUP") && order.contains("APUPpkPI\r\n") && order.contains("APUPpkns\r\n")
            && order.contains("HEAD\r\nUPDT\r\n") && !order.contains("CONF"));
        assertEquals(new TreeMap(d.cookies).keySet().toString(), "[LocalTime, UtcTime, logid, userid]");
        assertEquals("10001", d.cookies.get("userid"));

        Device other = new Device("1.2.2");
        other.post("UPDT", null, null, new Object[0]);
        assertEquals(403, other.status);
        // no Content-Type: answered, not thrown
        other.send(null, new byte[0], null, null);
        assertEquals(500, other.status);
    }

    public void testChunkedPost() throws Exception {
        Device d = new Device("1.2.2");
        d.chunked = true;
        d.init(new Object[] {"registry.bin", new byte[0]});
    }

    public void testUpdateAndConfirm() throws Exception {
        Device d = new Device("1.2.0");
        Map tables = d.sync();
        assertEquals("1/0/0", tables.get("pkPIHPL_"));
        assertEquals("2/0/0", tables.get("pkPIHUPL"));
        assertEquals("3/0/0", tables.get("pkPIHEL_"));
        assertEquals("2/0/0", tables.get("pknsNote"));
        assertEquals("4/0/0", tables.get("pknsFlds")); // the notes' fields: title and text from their documents
        assertTrue(tables.containsKey("pkPIPtCt"));
        assertTrue(d.sent.contains("John\0MRN100\0Male\0Smith\0")); // the user's own patient P100, in HUPL

        // the next sync of the same device sends only what changed: nothing
        d.init(new Object[] {"registry.bin", registry()});
        assertEquals(Collections.EMPTY_MAP, d.update());
        d.syncId = d.post("CONF", null, null, new Object[0]).substring(4);

        // P100 renamed in the backend: its HUPL record
        File patients = new File(conf, "pcsfiles/GetPatients.xml");
        Files.write(patients.toPath(), new String(Files.readAllBytes(patients.toPath())).replace("MRN100</MedicalRecordNumber><FirstName>John</FirstName>"
            + "<LastName>Smith", "MRN101</MedicalRecordNumber><FirstName>Jon</FirstName><LastName>Smyth").getBytes());
        d.init(new Object[] {"registry.bin", registry()});
        assertEquals("{pkPIHUPL=0/1/0}", d.update().toString());
        assertTrue(d.sent.contains("Jon\0MRN101\0Male\0Smyth\0"));
    }

    public void testSubmit() throws Exception {
        Device d = new Device("1.2.0");
        d.sync();
        d.init(new Object[] {"registry.bin", registry(), "pkPI_PtCx.xml", ("<Store moduleID=\"pkPI\" storeID=\"PtCx\" submitType=\"Submit\">"
            + "<Source type=\"d\"/><Field fname=\"Id\" sname=\"PatientCategory.getId\" ftype=\"U\" key=\"true\"/>"
            + "<Field fname=\"Name\" sname=\"PatientCategory.getName\" ftype=\"U\"/></Store>").getBytes(),
            "pkPI_PtCt.xml", Files.readAllBytes(new File(conf, "XMLheaders/pkPI_PtCt.xml").toPath())});
        // a new patient category (ref 0xf0000001, name "Cardiology"), and a record its object refuses
        byte[] ok = "\0\0\0\0\0\0\0\0\0\u0017\u00f0\0\0\1\0\6\0\f\0\u0017\0\0Cardiology\0".getBytes("ISO-8859-1");
        byte[] bad = "\0\0\0\0\0\0\0\0\0\u000e\u00f0\0\0\3\0\f\0\0\0\5\0\0\0\u0010".getBytes("ISO-8859-1");
        String answer = d.post("SUBM", null, null, new Object[] {"pkPIPtCt", ok, "pkPIPtCx", bad});
        assertEquals(28, answer.length());
        assertTrue(answer.contains("pkPIPtCt\u00f0\0\0\1\0\0") && answer.contains("pkPIPtCx\u00f0\0\0\3\0\3"));
        assertEquals(200, d.status);

        Transaction t = new Transaction();
        t.start();
        PKList cats = new PPatientCategoryClient().getAll(t);
        t.end();
        assertEquals(1, cats.size());
        assertEquals("Cardiology", ((PatientCategory) cats.iterator().next()).getName());
        assertEquals("{pkPIPtCt=0/1/0}", d.update().toString());
    }

    public void testHeadEndsAndAbort() throws Exception {
        Device d = new Device("1.2.2");
        d.init(new Object[] {"registry.bin", new byte[0]});
        assertEquals("OK", d.post("HEAD", null, null, new Object[] {"pkPI_PtCt.xml", Files.readAllBytes(new File(conf, "XMLheaders/pkPI_PtCt.xml").toPath())}));
        assertEquals("OK", d.post("ENDS", null, null, new Object[] {"Level1Log", "done"}));

        d.init(new Object[] {"registry.bin", new byte[0]});
        assertEquals("OK", d.post("ABRT", null, null, new Object[] {"AbnormalTermMessage", "cancelled"}));
        d.post("UPDT", null, null, new Object[0]);
        assertEquals(403, d.status);
    }

    public void testAppUpdate() throws Exception {
        Device d = new Device("1.2.0");
        d.init(new Object[] {"registry.bin", new byte[0]});
        d.post("APUP", null, "pkPI", new Object[0]);
        byte[] module = Files.readAllBytes(new File(conf, "palmapps/pkPI.prc").toPath());
        assertEquals("pkPI\0\0" + "1.0\0", new String(d.body, 0, 10, "ISO-8859-1"));
        assertEquals(new String(module, "ISO-8859-1"), new String(d.body, d.body.length - module.length, module.length, "ISO-8859-1"));
    }
}
