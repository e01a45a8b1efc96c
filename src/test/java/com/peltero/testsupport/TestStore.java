package com.peltero.testsupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Test support: a copy of the shipped settings folder whose database is a fresh H2 store
 * under target/test-stores/NAME, so that each test class works on its own data.
 */
public class TestStore {
    public static final String SHIPPED = "src/main/webapp/WEB-INF/pkConfig";

    /** Copies the shipped pkConfig to target/test-stores/NAME/pkConfig and points it at a new store. */
    public static String configDir(String name) throws IOException {
        Path base = Paths.get("target", "test-stores", name).toAbsolutePath();
        deleteTree(base);
        Path conf = base.resolve("pkConfig");
        Path src = Paths.get(SHIPPED);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (p.toString().contains(File.separator + "log")) continue;
                Path to = conf.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // LoadActiveModules reads activemodules.csv from the working directory, as in the README's seeding.
        Files.copy(src.resolve("activemodules.csv"), Paths.get("activemodules.csv"), StandardCopyOption.REPLACE_EXISTING);
        File boot = conf.resolve("pkBootstrap.properties").toFile();
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(boot)) { props.load(in); }
        String url = props.getProperty("Database.DataSource");
        props.setProperty("Database.DataSource",
                url.replaceFirst("jdbc:h2:file:[^;]*", "jdbc:h2:file:" + base.resolve("db").toString().replace('\\', '/')));
        try (FileOutputStream out = new FileOutputStream(boot)) { props.store(out, null); }
        return conf.toString();
    }

    /**
     * Runs java ARGS (a main class and its arguments) in a JVM of its own, with this JVM's class
     * path and options, its output to LOG (or to this JVM's when LOG is null); fails unless it ends with 0.
     */
    public static void runJava(File log, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (log == null) pb.inheritIO();
        else pb.redirectErrorStream(true).redirectOutput(log);
        if (pb.start().waitFor() != 0) throw new IllegalStateException(args[0] + " failed" + (log == null ? "" : ", see " + log));
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted((a, b) -> b.compareTo(a)).forEach(x -> x.toFile().delete());
        }
    }
}
