/*
 * Builds a store with an institution in one JVM and checks, step by step, that CryptoServices
 * reports the keys as missing. It then checks that an institution holding only a public key
 * refuses every private key read. Finally, Admin's -genkeypair and -storekeys have to make the
 * keys usable for an encrypt and decrypt round trip. Each step relies on the store the previous
 * one left.
 */
package com.peltero.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.StartupOptions;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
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
        // The options mask combines two startup flags by bitwise OR.
        Mobilizer.getInstance().initialize(args, StartupOptions.SO_MOBILIZERCONFIG | StartupOptions.SO_GENKEYS);
        Create.main(new String[] {"-configpath", conf, "-defs", "AllTables"});
        LoadConfig.main(args);
        Configuration.loadProperties();
        CreateInstitution.main(args);
        try {
            // Must throw before any keys are stored; only part of the message is matched.
            CryptoServices.testForKeys();
            fail("keys found before -storekeys");
        } catch (PelteRoCriticalException e) {
            assertTrue(e.getMessage().contains("They are probably missing"));
        }
        // a public key alone: the private key is refused on each read, not only on the first
        Transaction t = TransactionPool.getInstance().getTransaction();
        PInstitutionClient ic = new PInstitutionClient();
        // Only the first institution is changed, through a pooled transaction that is ended after
        // the write.
        Institution inst = ((InstitutionList) ic.getAll(t)).getInstitutionByIndex(0);
        inst.setPublicKey("0102");
        ic.persistIt(t, inst);
        t.end();
        PublicCrypto ecc = PublicCrypto.getInstance("ECC");
        for (int i = 0; i < 2; i++) {
            try {
                // fail runs only if getSPriKeyBytes returns, and its message then shows what was
                // read.
                fail("private key read " + i + ": " + ecc.getSPriKeyBytes());
            } catch (PelteRoException e) {
                assertTrue(e.getMessage().contains("Private key missing"));
            }
        }

        // Admin writes both key files into the working folder under these names.
        File pub = new File("new_public_key.bin"), priv = new File("new_private_key.bin");
        try {
            Admin.main(new String[] {"-genkeypair", "ECC"});
            // -storekeys reads the files that -genkeypair just wrote.
            Admin.main(new String[] {"-storekeys", pub.getName(), priv.getName()});
            CryptoServices.testForKeys();
            // The stored public key must be exactly as long as the file's contents.
            assertEquals(Files.readAllBytes(pub.toPath()).length, CryptoServices.getSPubKeyBytes("ECC").length);
            Cryptor c = new CryptoServices().getServerPublicCryptor();
            // The server cryptor has to turn its own ciphertext back into the same text.
            assertEquals("secret", new String(c.decrypt(c.encrypt("secret".getBytes()))));
        } finally {
            // Both files are removed even when a step fails.
            pub.delete();
            priv.delete();
        }
    }
}
