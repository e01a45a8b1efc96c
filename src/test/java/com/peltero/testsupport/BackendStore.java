package com.peltero.testsupport;

import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadActiveModules;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.standin.HisStandIn;

import java.io.File;
import java.io.FileWriter;

/**
 * A started Mobilizer on one of the XML-over-HTTP backends: a TestStore settings folder with
 * pkConfig/backends/NAME.properties appended (Backend.BaseUrl pointed at a HisStandIn serving
 * stubs/standin/NAME), its store seeded by the setup tools in a JVM of their own, then PopulateDb.
 */
public class BackendStore {
    public static String start(String backend, String name) throws Exception {
        return start(backend, backend, name);
    }

    /** As start(backend, name), the stand-in serving stubs/standin/STANDIN. */
    public static String start(String backend, String standin, String name) throws Exception {
        String dir = TestStore.configDir(name);
        String props = new String(java.nio.file.Files.readAllBytes(new File(dir, "backends/" + backend + ".properties").toPath()), "ISO-8859-1");
        start(dir, new File("stubs/standin/" + standin), props);
        return dir;
    }

    /** A HisStandIn serving SERVED, PROPS (their http://localhost:N/ pointed at it) added to DIR's settings, then as above. */
    public static void start(String dir, File served, String props) throws Exception {
        int port = new HisStandIn(served).start(0);
        FileWriter w = new FileWriter(new File(dir, "pkConfiguration.properties"), true);
        w.write("\n" + props.replaceAll("http://localhost:\\d+/", "http://localhost:" + port + "/"));
        w.close();
        TestStore.runJava(new File(dir, "../setup.log"), BackendStore.class.getName(), dir);
        Mobilizer.getInstance().initialize(new String[] {"-configpath", dir});
        new PopulateDb().run();
    }

    /** A (web) session of the setup user doctor, logged in through the backend. */
    public static Session login(String password) throws Exception {
        Session s = Mobilizer.getInstance().createWebSession(false, new User("doctor", password, "NONE"));
        s.login("doctor", password, "NONE", s.getLog().getStack());
        return s;
    }

    public static void main(String[] a) throws Exception {
        String[] args = {"-configpath", a[0]};
        Create.main(new String[] {"-configpath", a[0], "-defs", "AllTables"});
        LoadConfig.main(args);
        LoadActiveModules.main(args, new String[] {a[0] + "/activemodules.csv"});
        System.exit(0);
    }
}
