package com.peltero.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the hospital information systems the XML-over-HTTP backends talk to (cerner,
 * wellogic, duke, brighams, and PCS's web server behind pcs.PcsTransport): a JDK-only HTTP server
 * on the loopback address answering every POST from the files of one data folder. The reply to a
 * request is the file TransactionName_VALUE.xml for the first text value of the request (in
 * document order, from Payload on) for which such a file exists (TransactionName_VALUE_OTHER.xml
 * where another value has one: brighams' med orders per MRN), else TransactionName.xml, else a
 * plain Success. A SecurityLogin whose Username and Password are not a "user:password" line of the
 * folder's users.txt is refused: answered with SecurityLoginRefused.xml, else a plain Failure. In a
 * reply, {Name} is replaced by the text of the request's element Name (AddProblems carries the
 * request's patient and description back), and a record whose XId is not in the request's list XIds
 * is left out (ReadPelteRoPersons for PersonIds 5002 answers patient 5002 only). As the hospital
 * system keeps what is added, each record of an Add reply's first list takes a new XId (the file's,
 * then the next: 7002, 7003) and later replies of this instance with that list (ReadPelteRoProblems,
 * ReadPelteRoProblemsKey) hold it too, as a Modify request (ModifyProblem) changed it.
 * Requests without a TransactionName element (Brigham's component calls, form posts) take the
 * query string or form field "TransactionName" (else the last part of the path, as in Brigham's
 * component URLs) and the other values likewise, a value holding XML followed by its texts. SecurityLogin
 * replies hand out a session cookie, and where the folder holds sURL.txt (a path) also the cookie
 * sURL naming this server plus that path, as Duke's login does. Every request is kept in
 * {@link #received}, its path in {@link #paths}.
 *
 * Usage: java com.peltero.standin.HisStandIn PORT DATAFOLDER
 */
public class HisStandIn implements HttpHandler {
    /** Every request body received, oldest first. */
    public static final List received = Collections.synchronizedList(new ArrayList());
    /** The path of every request, oldest first. */
    public static final List paths = Collections.synchronizedList(new ArrayList());

    private final File dir;
    private HttpServer server;
    private int sessions = 0;
    /** The records this instance's Add<X> replies returned, by record element (Problem), and each one's next id. */
    private final Map<String, String> added = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();

    public HisStandIn(File dir) {
        this.dir = dir;
    }

    /** Starts serving on the port (0 picks a free one) and answers the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange ex) {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String body = new String(buf.toByteArray(), "ISO-8859-1");
            String query = ex.getRequestURI().getRawQuery();
            String all = (query == null ? "" : query + "&") + body;
            received.add(all);
            paths.add(ex.getRequestURI().getPath());
            System.out.println("stand-in " + dir.getName() + ": " + all.replaceAll("\\s+", " "));

            List values = new ArrayList();
            String name = null;
            Matcher m = Pattern.compile("<TransactionName>([^<]*)</TransactionName>").matcher(body);
            boolean xml = m.find();
            if (xml) {
                name = m.group(1).trim();
                int p = body.indexOf("<Payload");
                Matcher v = Pattern.compile(">([^<>]+)<").matcher(body.substring(p < 0 ? 0 : p));
                while (v.find()) if (v.group(1).trim().length() > 0) values.add(v.group(1).trim());
            } else {
                Matcher f = Pattern.compile("([^&=\\s]+)=([^&]*)").matcher(all);
                while (f.find()) {
                    String val = java.net.URLDecoder.decode(f.group(2), "UTF-8");
                    if (f.group(1).equals("TransactionName")) name = val; else values.add(val);
                    for (Matcher x = Pattern.compile(">([^<>]+)<").matcher(val); x.find(); ) values.add(x.group(1).trim());
                }
            }
            String path = ex.getRequestURI().getPath();
            if (name == null && path.lastIndexOf('/') < path.length() - 1) name = path.substring(path.lastIndexOf('/') + 1);
            File reply = null;
            for (int i = 0; name != null && reply == null && i < values.size(); i++) {
                File f = new File(dir, name + "_" + ((String) values.get(i)).replaceAll("[^A-Za-z0-9.-]", "") + ".xml");
                if (f.isFile()) reply = f;
            }
            for (int i = 0; reply != null && i < values.size(); i++) { // another value's own file: component_GetPodPatientsXml_MRN200.xml
                File f = new File(dir, reply.getName().replaceFirst("\\.xml$", "_" + ((String) values.get(i)).replaceAll("[^A-Za-z0-9.-]", "") + ".xml"));
                if (f.isFile()) reply = f;
            }
            if (reply == null && name != null && new File(dir, name + ".xml").isFile())
                reply = new File(dir, name + ".xml");
            String text = xml ? body : values.toString();
            Matcher login = Pattern.compile("<Username>([^<]*)</Username>.*<Password>([^<]*)</Password>", Pattern.DOTALL).matcher(text);
            File users = new File(dir, "users.txt");
            boolean refused = "SecurityLogin".equals(name) && !(login.find() && users.isFile()
                && Files.readAllLines(users.toPath()).contains(login.group(1) + ":" + login.group(2)));
            if (refused) reply = new File(dir, "SecurityLoginRefused.xml");
            byte[] out = reply != null && reply.isFile() ? Files.readAllBytes(reply.toPath())
                : (refused ? "<ReplyMessage><Status>Failure</Status><StatusDescription>Invalid user name or password</StatusDescription></ReplyMessage>"
                : "<ReplyMessage><Status>Success</Status><Payload/></ReplyMessage>").getBytes("ISO-8859-1");
            Matcher t = Pattern.compile("\\{(\\w+)\\}").matcher(new String(out, "ISO-8859-1"));
            StringBuffer filled = new StringBuffer();
            while (t.find()) {
                Matcher r = Pattern.compile("<" + t.group(1) + ">([^<]*)</").matcher(text);
                t.appendReplacement(filled, Matcher.quoteReplacement(r.find() ? r.group(1) : ""));
            }
            String o = t.appendTail(filled).toString(), kept = name == null ? null : added.get(name.replaceFirst("^Modify", ""));
            Matcher mod = Pattern.compile("<(\\w+)><\\1Id>(\\d+)<").matcher(body);
            if (xml && kept != null && name.startsWith("Modify") && mod.find()) { // a change to an added record is kept
                Matcher was = Pattern.compile("<" + mod.group(1) + "><" + mod.group(1) + "Id>" + mod.group(2) + "<.*?</" + mod.group(1) + ">").matcher(kept);
                String r = was.find() ? was.group() : "";
                for (Matcher f = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body); f.find(); )
                    r = r.replaceFirst("<" + f.group(1) + ">[^<]*<", Matcher.quoteReplacement("<" + f.group(1) + ">" + f.group(2) + "<"));
                if (r.length() > 0) added.put(mod.group(1), kept.substring(0, was.start()) + r + kept.substring(was.end()));
            }
            Matcher list = Pattern.compile("<Payload>\\s*<(\\w+)s>(.*?)</\\1s>", Pattern.DOTALL).matcher(o);
            if (xml && reply != null && list.find()) { // an added record gets a new id and joins later replies with its list
                String rec = list.group(1), recs = list.group(2);
                if (name.startsWith("Add")) {
                    Matcher id = Pattern.compile("<" + rec + "Id>(\\d+)<").matcher(recs);
                    StringBuffer given = new StringBuffer();
                    while (id.find()) {
                        long n = Math.max(Long.parseLong(id.group(1)), nextIds.getOrDefault(rec, 0L));
                        nextIds.put(rec, n + 1);
                        id.appendReplacement(given, "<" + rec + "Id>" + n + "<");
                    }
                    added.put(rec, added.getOrDefault(rec, "") + (recs = id.appendTail(given).toString()));
                } else recs += added.getOrDefault(rec, "");
                o = o.substring(0, list.start(2)) + recs + o.substring(list.end(2));
            }
            out = o.getBytes("ISO-8859-1");
            if (xml && reply != null) out = keepAsked(out, body);
            if ("SecurityLogin".equals(name))
                ex.getResponseHeaders().add("Set-Cookie", "StandInSession=" + (++sessions) + "; Path=/");
            File surl = new File(dir, "sURL.txt");
            if ("SecurityLogin".equals(name) && surl.isFile())
                ex.getResponseHeaders().add("Set-Cookie", "sURL=" + java.net.URLEncoder.encode("http://localhost:"
                    + server.getAddress().getPort() + new String(Files.readAllBytes(surl.toPath())).trim(), "UTF-8") + "; Path=/");
            ex.getResponseHeaders().add("Content-Type", "text/xml");
            ex.getResponseHeaders().add("Connection", "close"); // raw HTTP/1.1 clients read to the end
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Drops each reply record whose XId child holds a value that the request's list XIds does not name. */
    static byte[] keepAsked(byte[] out, String request) throws Exception {
        Map<String, Set<String>> asked = new HashMap<>();
        for (Matcher a = Pattern.compile("<(\\w+Id)s>(.*?)</\\1s>", Pattern.DOTALL).matcher(request); a.find(); )
            for (Matcher v = Pattern.compile("<" + a.group(1) + ">([^<]*)<").matcher(a.group(2)); v.find(); )
                asked.computeIfAbsent(a.group(1), k -> new HashSet<>()).add(v.group(1).trim());
        if (asked.isEmpty()) return out;
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream(out));
        boolean cut = false;
        for (String name : asked.keySet()) {
            org.w3c.dom.NodeList l = doc.getElementsByTagName(name);
            List<org.w3c.dom.Node> ids = new ArrayList<>();
            for (int j = 0; j < l.getLength(); j++) ids.add(l.item(j));
            for (org.w3c.dom.Node id : ids) {
                org.w3c.dom.Node rec = id.getParentNode(), up = rec.getParentNode();
                if (up != null && up.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && !"Payload".equals(rec.getNodeName())
                        && !asked.get(name).contains(id.getTextContent().trim())) {
                    up.removeChild(rec);
                    cut = true;
                }
            }
        }
        if (!cut) return out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.xml.transform.Transformer tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty("omit-xml-declaration", "yes");
        tf.setOutputProperty("encoding", "ISO-8859-1");
        tf.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(b));
        return b.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = new HisStandIn(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("stand-in serving " + args[1] + " on http://localhost:" + port + "/");
    }
}
