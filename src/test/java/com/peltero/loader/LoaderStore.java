package com.peltero.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.peltero.testsupport.TestStore;

/**
 * Test support: the loader tools start the Mobilizer with "-configpath ../pkConfig", so they run
 * here as the README shows, in a JVM of their own, from a work folder beside a TestStore settings
 * folder (target/test-stores/NAME/{pkConfig,work}).
 */
public class LoaderStore {
    public final String conf;
    public final File work;

    public LoaderStore(String name) throws Exception {
        conf = TestStore.configDir(name);
        work = new File(new File(conf).getParentFile(), "work");
        work.mkdirs();
        // The tools run from work/, so the init script is named by its full path.
        File boot = new File(conf, "pkBootstrap.properties");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(boot)) { props.load(in); }
        props.setProperty("Database.DataSource", props.getProperty("Database.DataSource")
            .replaceFirst("RUNSCRIPT FROM '[^']*'", "RUNSCRIPT FROM '" + new File(conf, "h2init.sql").getPath().replace('\\', '/') + "'"));
        try (FileOutputStream out = new FileOutputStream(boot)) { props.store(out, null); }
    }

    /** Creates the tables and loads the configuration; with users, also the institution and the PCS users. */
    public LoaderStore seed(boolean users) throws Exception {
        run("com.peltero.repositorytesters.Create", "-configpath", conf, "-defs", "AllTables");
        run("com.peltero.repositoryupkeep.LoadConfig", "-configpath", conf);
        if (users) {
            java.nio.file.Files.copy(new File(conf, "activemodules.csv").toPath(), new File(work, "activemodules.csv").toPath());
            run("com.peltero.repositoryupkeep.LoadActiveModules", "-configpath", conf);
            run("com.peltero.repositoryupkeep.PopulateDb", "-configpath", conf);
        }
        return this;
    }

    /** Uploads a handheld application as sites do (UploadWinCEBinary), so that its preferences are known. */
    public void install(String appId, String name) throws Exception {
        File apps = new File(conf, "winceapps");
        apps.mkdirs();
        byte[] b = ("<Module><ApplicationId>" + appId + "</ApplicationId><Name>" + name
            + "</Name><Version>1</Version><Type>app</Type></Module>").getBytes("ISO-8859-1");
        ZipEntry e = new ZipEntry("manifest.xml");
        e.setMethod(ZipEntry.STORED);
        e.setSize(b.length);
        CRC32 crc = new CRC32();
        crc.update(b);
        e.setCrc(crc.getValue());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apps, name + ".zip")))) {
            zip.putNextEntry(e);
            zip.write(b);
        }
        run("com.peltero.repositoryupkeep.UploadWinCEBinary", "-configpath", conf);
    }

    public void write(String file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(work, file))) {
            out.write(text.getBytes("ISO-8859-1"));
        }
    }

    public String read(String file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(work, file).toPath()), "ISO-8859-1");
    }

    /** Runs the class's main from work/ and returns what it printed. */
    public String run(String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(work).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        p.waitFor();
        return out.toString("ISO-8859-1");
    }

    public String dispatch(String... args) throws Exception {
        return run("com.peltero.loader.Dispatch", args);
    }
}
