package com.peltero.central;

/**
 * Class use to handle configuration startup options.
 **/
public class StartupOptions {
    /** Start nothing on startup */
    public static final long SO_NONE                 = 0x0000;
    /** Start the database */
    public static final long SO_DATABASE             = 0x0001;
    /** Start the thread pool */
    public static final long SO_THREADPOOL           = 0x0002;
    /** Start the backend */
    public static final long SO_BACKEND              = 0x0004;
    /** Start the session manager */
    public static final long SO_SESSIONMANAGER       = 0x0008;
    /** Start the application */
    public static final long SO_APPLICATION          = 0x0010;
    /** Verify the database. Disabled by -noverifydb */
    public static final long SO_VERIFYDB             = 0x0020;
    /** Log to the log table. Disabled by -nologtable */
    public static final long SO_LOGTOTABLE           = 0x0040;
    /** Enable security key checks. Disabled by -skipkeycheck */
    public static final long SO_SECURITY             = 0x0080;
    /** Use the data cache. Disabled by -nodatacache */
    public static final long SO_DATACACHE            = 0x0100;
    /** Batch scheduling */
    public static final long SO_BATCHSCHEDULE        = 0x0200;
    /** Billing */
    public static final long SO_BILLING              = 0x0400;
    /** Code edits */
    public static final long SO_CODEEDITS            = 0x0800;
    /** Generate keys */
    public static final long SO_GENKEYS              = 0x1000;
    /** Mobilizer configuration */
    public static final long SO_MOBILIZERCONFIG      = 0x2000;
    /** Setup options */
    public static final long SO_SETUP                = 0x4000;
    /** Set the transport */
    public static final long SO_SPECIFY_TRANSPORT    = 0x8000;

    /** Start everything up. */
    public static final long SS_MOBILIZER =             0xffffffffL;
    /** Start nothing. Used for DBManipulation */
    public static final long SS_DBMANIPULATION =        SO_NONE;
    /** List the options commonly used during standard monitor. */
    public static final long SS_MONITORING =            SO_DATABASE |
                                                        SO_VERIFYDB;
    /** List the options commonly used during standard monitor depot initialization. */
    public static final long SS_MONITORING_DEPOT =      SO_NONE;

    /** Startup mask */
    long      startupMask;

    /** Path to config directory */
    String    configPath;

    /**
     * Thrown when an option that needs a value is the last argument.
     */
    public static class BadOption extends PelteRoConfigException {
        BadOption(String msg) {
            super(msg);
        }
    }

    /**
     * Takes the mask as given and parses no arguments.
     */
    public StartupOptions(String configPath,long startupMask) throws BadOption {
        this.configPath = configPath;
        this.startupMask = startupMask;
    }

    /**
     * Parses args first, then replaces the whole mask, so only the config path survives from args;
     * the flags it set are overwritten.
     */
    public StartupOptions(String[] args,long startupMask)  throws BadOption {
        this(args);
        this.startupMask = startupMask;
    }

    /**
     * Starts from SS_MOBILIZER (every bit set), and each flag only clears bits. Order matters:
     * -dbmanipulation resets the mask to SO_NONE, so flags before it are lost and flags after it
     * clear bits that are already clear. Unknown arguments are ignored.
     */
    public StartupOptions(String[] args) throws BadOption {
        this.startupMask = SS_MOBILIZER;
        configPath = ".";
        for (int i=0; i<args.length; i++) {
            if ("-configpath".equals(args[i])) {
                // The pre-increment consumes the value so the loop does not read it as an option;
                // a trailing -configpath throws BadOption.
                configPath = getStringArg(args, ++i);
            }
            else if ("-nologtable".equals(args[i])) {
                disable(SO_LOGTOTABLE);
            }
            else if ("-dbmanipulation".equals(args[i])) {
                startupMask = SS_DBMANIPULATION;
            }
            else if ("-noverifydb".equals(args[i])) {
                disable(SO_VERIFYDB);
            }
            else if ("-skipkeycheck".equals(args[i])) {
                disable(SO_SECURITY);
            }
            else if ("-nodatacache".equals(args[i])) {
                disable(SO_DATACACHE);
            }
        }
    }

    /**
     * Turns a missing argument into BadOption instead of an index exception.
     */
    private String getStringArg(String args[], int i) throws BadOption {
        try {
            return args[i];
        } catch (IndexOutOfBoundsException ex) {
            throw new BadOption("string expected");
        }
    }

    /**
     * Print a help message describing the recognized command line options.
     **/
    public static void printUsage() {
        Log.rawDebugln("\nUsage: java <main class> [Options]...");
        Log.rawDebugln("Options:");
        Log.rawDebugln("  -configpath PATH\n");
        Log.rawDebugln("  -nologtable\n");
    }

    /**
     * Get the configuration file search path.
     **/
    public String getConfigPath() {
        return configPath;
    }


    /**
     * Add an option.
     */
    private void add(long option) {
        startupMask |= option;
    }
    

    /**
     * Disable an option.
     */
    private void disable(long option) {
        // Clears only the given bits, e.g. 0xffffffff & ~0x0040 = 0xffffffbf.
        startupMask &= ~option;
    }
    
}
