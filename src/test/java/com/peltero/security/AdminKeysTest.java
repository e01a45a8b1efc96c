package com.peltero.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.StartupOptions;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.CreateInstitution;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.testsupport.TestStore;
import com.peltero.utils.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** security.Admin -genkeypair ECC, then -storekeys into the first Institution row, as the start finds them. */
public class AdminKeysTest {
    @Test
    public void genKeyPairThenStoreKeys() throws Exception {
        String conf = TestStore.configDir("AdminKeysTest");
        String[] args = {"-configpath", conf};
        Mobilizer.getInstance().initialize(args, StartupOptions.SO_MOBILIZERCONFIG | StartupOptions.SO_GENKEYS);
        Create.main(new String[] {"-configpath", conf, "-defs", "AllTables"});
        LoadConfig.main(args);
        Configuration.loadProperties();
        CreateInstitution.main(args);
        try {
            CryptoServices.testForKeys();
            fail("keys found before -storekeys");
        } catch (PelteRoCriticalException e) {
            assertTrue(e.getMessage().contains("They are probably missing"));
        }

        File pub = new File("new_public_key.bin"), priv = new File("new_private_key.bin");
        try {
            Admin.main(new String[] {"-genkeypair", "ECC"});
            Admin.main(new String[] {"-storekeys", pub.getName(), priv.getName()});
            CryptoServices.testForKeys();
            assertEquals(Files.readAllBytes(pub.toPath()).length, CryptoServices.getSPubKeyBytes("ECC").length);
            Cryptor c = new CryptoServices().getServerPublicCryptor();
            assertEquals("secret", new String(c.decrypt(c.encrypt("secret".getBytes()))));
        } finally {
            pub.delete();
            priv.delete();
        }
    }
}
