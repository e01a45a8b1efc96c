package com.peltero.pcs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import junit.framework.TestCase;

/** Setup answered through a pipe, with a wrong database answer asked again. */
public class SetupTest extends TestCase {
    public void testPipedAnswersWriteH2AndPcsSettings() throws Exception {
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(("mysql\nh2\n./data\npk\nPK\npk\nFALSE\nPK_\nlocalhost\n"
            + "http://localhost:8094/\ndoctor\ndoctor\nGeneral Hospital\n").getBytes()));
        try {
            Setup.main(new String[0]);
        } finally {
            System.setIn(in);
        }
        Properties boot = load("pkBootstrap.properties.suggested");
        assertEquals("H2", boot.getProperty("Database.Type"));
        assertEquals("org.h2.Driver", boot.getProperty("Database.DriverClass"));
        assertTrue(boot.getProperty("Database.DataSource").startsWith("jdbc:h2:file:./data/pk;MODE=Oracle;"));
        assertEquals("false", boot.getProperty("Database.TableSpace.UseTableSpaces"));
        Properties conf = load("pkConfiguration.properties.suggested");
        assertEquals("com.peltero.pcs.PcsBackend", conf.getProperty("Backend.Handler"));
        assertEquals("http://localhost:8094/", conf.getProperty("Backend.BaseUrl"));
        assertEquals("", conf.getProperty("Setup.Users"));
    }

    static Properties load(String name) throws Exception {
        File f = new File(name);
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        p.load(in);
        in.close();
        f.delete();
        return p;
    }
}
