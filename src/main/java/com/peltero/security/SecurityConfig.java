package com.peltero.security;

import com.peltero.central.Const;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Houses getters for security configuration.
 */
public class SecurityConfig {
    // name of the file that lists all secure snames
    private static final String SECURE_SNAME_FILE_NAME =
	"pkSecureSnames.properties";
    private static final boolean USE_CRYPTO_DEFAULT = true;
    private static final boolean ENCRYPT_TABLES_DEFAULT = true;
    private static final boolean VALIDATE_SNAMES_DEFAULT = true;
    private static final boolean USE_SSL_DEFAULT = false;

    /**
     * Null means the file has not been loaded yet. Once set, the table is never reloaded.
     */
    private static Properties secureSnames;

    /** 
     * Return true iff we should generate/use keys and crypto.
     */
    public static boolean useCrypto() {
	return Configuration.FrameworkSecurityCryptoUse.getValue();
    }

    /**
     * Return true iff we should do crypto on encrypted tables.
     */
    public static final boolean encryptTables() {
	// Table encryption is off whenever crypto is off, whatever its own setting says.
	boolean ret = useCrypto() &&
    	    Configuration.FrameworkSecurityCryptoEncryptTables.getValue();
	return ret;
    }

    /**
     * Return true iff snames should be validated.
     */
    public static final boolean validateSnames() {
	// Validation needs both crypto and table encryption on. encryptTables already checks
	// useCrypto.
	boolean ret = useCrypto() && encryptTables() &&
	    Configuration.FrameworkSecurityValidateSnames.getValue();
	return ret;
    }

    /**
     * Return true iff the given sname is secure.
     */
    public static final boolean isSecureSname(String sname)
	throws PelteRoException
    {
	// This check is unsynchronized. loadSecureSnames checks again under its lock, so concurrent
	// first callers load the file only once.
	if (secureSnames == null) {
	    loadSecureSnames();
	}
	// Only key presence matters. The property values are never read.
	return secureSnames.containsKey(sname);
    }

    public static final synchronized void loadSecureSnames()
	throws PelteRoException
    {
	// Another thread may have finished loading after the caller's unlocked check.
	if (secureSnames != null) {
	    return;
	}
	Properties snames = null;
	try {
	    snames = new Properties();
	    try (FileInputStream fis = new FileInputStream(
		    Const.path + SECURE_SNAME_FILE_NAME)) {
		snames.load(fis);
	    }
	} catch (Exception e) {
	    throw new PelteRoException(e);
	}
	// This is assigned only after a successful load. A failed read leaves secureSnames null, so
	// the next call tries again.
	secureSnames = snames;
    }

    /**
     * Return true iff script should allow a keyexchange command.
     */
    public static final boolean allowKeysRequest() {
	return useCrypto();
    }

    /**
     * Return true iff communications should use SSL.
     */
    public static final boolean useSSL() {
	return Configuration.FrameworkSecuritySsl.getValue();
    }

}
