package stubs.meditech;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stands in for the Meditech MAGIC host programs that com.peltero.meditech.MagicTransport talks
 * to: on localhost:<port> it reads one request "_PKB_|PROGRAM|arg|..._PKE_\r\n" per connection,
 * answers with <data dir>/PROGRAM_<first arg>.xml, else PROGRAM.xml, else a Failure reply, and
 * closes the connection. LOGIN|user|password is answered with LOGIN.xml (Bad Password) unless
 * "user:password" is a line of <data dir>/users.txt. WRITE|name|type (MagicUtils -write) stores
 * the program text that follows, up to END_OF_PROGRAM, as READ_<name>.xml, which READ|name then
 * answers with. A reply to a program asked for visits or patients (PATDEM|V100) holds only the
 * records of those asked (see keepAsked).
 * Usage: java stubs.meditech.MagicServer <port> <data dir>  (port 0: any free port)
 * As the program VmagicManager launches (stubs/meditech/vmagic, named by a file://path:port
 * setting, with Backend.Transport.Args=<data dir>): java stubs.meditech.MagicServer /PKPORT:<port>
 * [/PKUNV:u /PKDB:d /PKHCIS:h] <data dir> connects to localhost:<port>, answers the one request and ends.
 * As the consult scripts: java stubs.meditech.MagicServer -folders <request folder> <response
 * folder> <data dir> answers each request file "user|password|..." with <name>.RSP holding
 * "Success" (or "Bad Password" unless "user:password" is a line of <data dir>/users.txt) and
 * removes the request.
 */
public class MagicServer extends Thread {
    private final ServerSocket server;
    private final File dir;

    public MagicServer(int port, File dir) throws Exception {
        server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        this.dir = dir;
        setDaemon(true);
    }

    public static MagicServer start(int port, File dir) throws Exception {
        MagicServer s = new MagicServer(port, dir);
        s.start();
        return s;
    }

    public int getPort() { return server.getLocalPort(); }

    public void run() {
        while (true) {
            try {
                answer(server.accept(), dir);
            } catch (Exception e) {
                if (server.isClosed()) return;
                e.printStackTrace();
            }
        }
    }

    static void answer(Socket s, File dir) throws Exception {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            StringBuffer req = new StringBuffer();
            for (String line; (line = in.readLine()) != null; ) {
                req.append(line).append('|');
                if (line.endsWith("_PKE_")) break;
            }
            String[] args = req.toString().split("\\|");
            if (args[1].equals("WRITE")) {
                StringBuffer text = new StringBuffer();
                for (String line; (line = in.readLine()) != null && !line.equals("END_OF_PROGRAM"); )
                    text.append(line).append("\r\n");
                Files.write(new File(dir, "READ_" + args[2] + ".xml").toPath(), text.toString().getBytes("ISO-8859-1"));
            }
            File f = new File(dir, args[1] + "_" + (args.length > 3 ? args[2] : "") + ".xml");
            if (args[1].equals("LOGIN") && !known(dir, args[2], args[3])) f = new File(dir, "LOGIN.xml");
            if (!f.exists()) f = new File(dir, args[1] + ".xml");
            OutputStream out = s.getOutputStream();
            out.write(f.exists() ? keepAsked(Files.readAllBytes(f.toPath()), Arrays.asList(args).subList(2, args.length - 1))
                : "<ReplyMessage><Status>Failure</Status><StatusDescription>no such program</StatusDescription></ReplyMessage>".getBytes());
            out.flush();
        } finally {
            s.close();
        }
    }

    /**
     * Drops each Payload record whose field of a kind that holds an asked value in some record holds
     * a value not asked: PATDEM|V100 answers visit V100's patient only, PATDEM|P100 patient P100.
     */
    static byte[] keepAsked(byte[] reply, List<String> asked) throws Exception {
        if (asked.isEmpty() || new String(reply, "ISO-8859-1").indexOf("<Payload>") < 0) return reply;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reply));
        Node payload = doc.getElementsByTagName("Payload").item(0);
        Set<String> kinds = new HashSet<>();
        for (Node r = payload.getFirstChild(); r != null; r = r.getNextSibling())
            for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() == Node.ELEMENT_NODE && asked.contains(c.getTextContent().trim()))
                    kinds.add(r.getNodeName() + "/" + c.getNodeName());
        if (kinds.isEmpty()) return reply;
        for (Node r = payload.getFirstChild(), next; r != null; r = next) {
            next = r.getNextSibling();
            for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling())
                if (kinds.contains(r.getNodeName() + "/" + c.getNodeName()) && !asked.contains(c.getTextContent().trim())) {
                    payload.removeChild(r);
                    break;
                }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty("omit-xml-declaration", "yes");
        tf.setOutputProperty("encoding", "ISO-8859-1");
        tf.transform(new DOMSource(doc), new StreamResult(b));
        return b.toByteArray();
    }

    /** Whether user:password, upper case as MAGIC keeps them, is a line of the data folder's users.txt. */
    static boolean known(File dir, String user, String password) throws Exception {
        return Files.readAllLines(new File(dir, "users.txt").toPath()).contains((user + ":" + password).toUpperCase());
    }

    public static void main(String[] args) throws Exception {
        if (args[0].equals("-folders")) {
            while (true) {
                for (File f : new File(args[1]).listFiles()) {
                    String text = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
                    if (!text.endsWith("\n")) continue; // still being written
                    String[] req = text.replaceFirst("^\\|", "").split("\\|");
                    Files.write(new File(args[2], f.getName() + ".RSP").toPath(),
                        (req.length > 1 && known(new File(args[3]), req[0], req[1]) ? "Success" : "Bad Password").getBytes());
                    f.delete();
                }
                Thread.sleep(500);
            }
        }
        if (args[0].startsWith("/PKPORT:")) {
            int d = 1;
            while (args[d].startsWith("/PK")) d++; // VmagicManager's main adds /PKUNV:, /PKDB:, /PKHCIS:
            answer(new Socket("localhost", Integer.parseInt(args[0].substring(8))), new File(args[d]));
        }
        else new MagicServer(Integer.parseInt(args[0]), new File(args[1])).run();
    }
}
