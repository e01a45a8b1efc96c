package stubs.siemens;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Siemens OpenLink HL7 query stack that com.peltero.siemens.SPRProcessor talks
 * to. On localhost:<port> each connection gets two frames (0x0B text 0x1C 0x0D): the logon
 * "IDE LOGON <user> <password>", answered "IDE LOGON ACCEPTED" when <data>/users.txt has the line
 * "<user> <password>", then one HL7 2.3 QRY_SPR query. The query is answered in the form of the
 * sample reply in siemens.hl7.HL7Parser (MSH, MSA, QAK, then the data segments) from
 * <data>/<QUERY-NAME>_<first SPR parameter value>_<flowsheet (@00050)>.hl7, else without the
 * flowsheet, else <data>/<QUERY-NAME>.hl7, one segment a line. Past <page> data segments the
 * reply ends with "DSC|<next>", and a query carrying that DSC segment gets the next page.
 * Usage: java stubs.siemens.OpenLinkServer <port> <data folder> [page]  (port 0: any free port)
 */
public class OpenLinkServer extends Thread {
    private final ServerSocket server;
    private final File dir;
    private final int page;

    public OpenLinkServer(int port, File dir, int page) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        this.dir = dir;
        this.page = page;
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                try {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    String[] logon = read(in).trim().split(" ");
                    boolean ok = logon.length == 4 && lines("users.txt").contains(logon[2] + " " + logon[3]);
                    write(out, ok ? "IDE LOGON ACCEPTED" : "IDE LOGON REJECTED");
                    if (ok) write(out, answer(read(in)));
                } finally {
                    s.close();
                }
            } catch (IOException e) {
                // the client went away; wait for the next one
            }
        }
    }

    String answer(String query) throws IOException {
        String name = "", key = "", ctl = "", sheet = "";
        int from = 0;
        String[] segs = query.split("\r");
        for (int i = 0; i < segs.length; i++) {
            String[] f = segs[i].split("\\|", -1);
            if (f[0].equals("MSH") && f.length > 9) ctl = f[9];
            if (f[0].equals("SPR") && f.length > 4) {
                name = f[3];
                String[] p = f[4].split("[~^]");
                key = p.length > 1 ? p[1] : "";
                for (int j = 0; j + 1 < p.length; j++) if (p[j].equals("@00050")) sheet = "_" + p[j + 1];
            }
            if (f[0].equals("DSC") && f.length > 1) from = Integer.parseInt(f[1].trim());
        }
        List data = lines(name + "_" + key + sheet + ".hl7");
        if (data.isEmpty()) data = lines(name + "_" + key + ".hl7");
        if (data.isEmpty()) data = lines(name + ".hl7");
        StringBuffer b = new StringBuffer("MSH|^~\\@|HPK|HOSP|MOBILIZER|HOSP|||TBR|" + ctl + "|D|2.3\rMSA|AA|" + ctl + "\rQAK|QUERY TAG\r");
        int n = 0;
        for (int i = 0; i < data.size(); i++) {
            String seg = (String) data.get(i);
            if (seg.startsWith("RDF|")) b.append(seg).append('\r');
            else if (n++ >= from) {
                if (n > from + page) return b.append("DSC|").append(n - 1).append('\r').toString();
                b.append(seg).append('\r');
            }
        }
        return b.toString();
    }

    List lines(String file) throws IOException {
        List l = new ArrayList();
        File f = new File(dir, file);
        if (!f.isFile()) return l;
        BufferedReader r = new BufferedReader(new FileReader(f));
        for (String s; (s = r.readLine()) != null;) if (s.trim().length() > 0) l.add(s);
        r.close();
        return l;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c = in.read();
        while (c == 0x0B || c == 0x0D || c == 0x0A) c = in.read();
        for (; c != -1 && c != 0x1C; c = in.read()) b.write(c);
        if (c == 0x1C) in.read();
        return b.toString("ISO-8859-1");
    }

    static void write(OutputStream out, String s) throws IOException {
        out.write(0x0B);
        out.write(s.getBytes("ISO-8859-1"));
        out.write(0x1C);
        out.write(0x0D);
        out.flush();
    }

    public static void main(String[] args) throws IOException {
        new OpenLinkServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 100).run();
    }
}
