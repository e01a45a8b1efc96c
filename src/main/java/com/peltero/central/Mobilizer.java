package com.peltero.central;

import com.peltero.apps.AllergyKeeper;
import com.peltero.apps.Application;
import com.peltero.apps.ChargeKeeper;
import com.peltero.apps.DxKeeper;
import com.peltero.apps.Framework;
import com.peltero.apps.LabKeeper;
import com.peltero.apps.MPI;
import com.peltero.apps.MedList;
import com.peltero.apps.NoteKeeper;
import com.peltero.apps.OrderStatus;
import com.peltero.apps.PreferenceManager;
import com.peltero.apps.ResultKeeper;
import com.peltero.apps.RxKeeper;
import com.peltero.apps.VitalKeeper;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.CachingTransport;
import com.peltero.backenddatahandler.DataCachePopulator;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.billing.BillingBatchScheduler;
import com.peltero.billing.BillingManager;
import com.peltero.codeedit.CodeEditEngine;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.PKDefinition;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositorytesters.AllTables;
import com.peltero.security.CryptoServices;
import com.peltero.security.SecurityConfig;
import com.peltero.storage.Storage;
import com.peltero.utils.Configuration;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.web.WebSession;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/**
 * Contains the application logic and data structures for the Mobilizer. <p>
 *
 * This class is a singleton that itself contains references to all of the
 * Mobilizer data structures and access methods needed by the Mobilizer
 * sync, utility, and web classes.
 * <ol>
 * <li><b>Registration: </b>
 * Initialization, shutdown, and registration of the backend, database,
 * and Applications are controlled here.
 * </li>
 * <li><b>Utility accessor methods: </b>
 * Access to several single-instance objects that are used around the
 * Application are held by the Mobilizer class.
 * </li>
 * <li><b>Sessions: </b>
 * Creation and lookup of sync and web sessions.
 * </li>
 * </ol>
 */
public class Mobilizer {

    //--------------------------------------------------------------------------------
	//  Fields
	//--------------------------------------------------------------------------------
    /**
     * Instance of the Mobilizer.
     */
    private static Mobilizer instance = new Mobilizer();

    /**
     * Start options.
     */
    private StartupOptions startupOptions = null;

    /**
     * The string used to stash Sessions in the HttpSession
     */
    private static final String SESSION_ATTRIBUTE = "pk.session";

    /**
     * The domain used by this Mobilizer.
     */
    private String domain;

    /**
     * The name of the backend that this Mobilizer is associated with.
     */
    private String backendName;

    /**
     * A unique ID indicating the Mobilizer id generated during Bootstrapping.
     */
    private String mobilizerId;

    /**
     * A high priority thread pool for this Mobilizer.
     */
    private ThreadPool highThreadPool;

    /**
     * A low priority thread pool for this Mobilizer.
     */
    private ThreadPool lowThreadPool;

    /**
     * A Map, indexed by Application Id, of each of the Apps.
     */
    private HashMap apps = new HashMap();

    /**
     * A read/write lock used around backend data access.
     */
    private WriteLock writeLock;

    /**
     * A log entry structure.
     */
    Log log = null;

    /**
     * Is this Mobilizer running?
     */
    private boolean isRunning = false;

    /**
     * True if initial cache load is complete.
     */
    private boolean isCacheLoaded = false;

    /**
     * A exception referring to a problem loading the Cache.  Null means no problem.
     */
    private Throwable cacheLoadingThrowable = null;

    /**
     * A source of non-deterministic bits.
     */
    private SecureRandom seedGenerator;


	//--------------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------------
    /**
     * Private constructor.
     */
    private Mobilizer() {
        
    }
    
	//--------------------------------------------------------------------------------
	//  Main
	//--------------------------------------------------------------------------------
    /**
	 * Main driver for the Mobilizer.
	 */
    public static void main(String [] args) {
        
		// error starts true, so any exit from the try other than a normal return prints usage and
		// ends the process with status -1.
		boolean error = true;
        try {
            getInstance().initialize(args);
            error = false;
        } catch (StartupOptions.BadOption ex) {
			// A bad option prints only its message and other exceptions print a stack trace. Both
			// fall through to the usage text.
			Log.systemDebugln(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
		if (error) {
			StartupOptions.printUsage();
			System.exit (-1);
		}
    }


	//--------------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------------
    /**
     * Access method for singleton instance.
     *
     * @return the instance of this class.
     */
    public static Mobilizer getInstance()
        throws PelteRoCriticalException
    {
        // instance is cleared by finish() and by a failed database verification. After either,
        // callers get a checked exception instead of null.
        if (instance == null)
        {
            throw new PelteRoCriticalException(
                "Mobilizer instance is null -- problem during startup.");
        }

        return instance;
    }

    /**
     * Set the logged out flag, close the log and drop the instance.
     */
    public static void finish() throws PelteRoCriticalException
    {
        // Once instance is null this does nothing, so repeated calls are harmless. It expects
        // initialize to have created the log.
        if(instance != null)
        {
            instance.log.setLoggedOut();
            instance.log.closeLog();

            instance = null;
        }
    }

    /**
     * Gets the domain for this Mobilizer.
     *
     * @return the domain string this Mobilizer is associated with.
     */
    public String getDomain() {
        return domain;
    }


    /**
     * Gets the backend name for this Mobilizer.
     *
     * @return the backend name this Mobilizer is associated with.
     */
    public String getBackendName() {
        return backendName;
    }

    /**
     * Access the high priority thread pool.
     *
     * @return the high priority thread pool.
     */
    public ThreadPool getHighThreadPool() {
        return highThreadPool;
    }

    /**
     * Access the low priority thread pool.
     *
     * @return the low priority thread pool.
     */
    public ThreadPool getLowThreadPool() {
        return lowThreadPool;
    }

    /**
     * Accessor for read/write lock.
     */
    public WriteLock getWriteLock() {
        return writeLock;
    }

    /**
     * Initialize a webapp using a ServletConfig, reading the "pkconfig"
     * parameter if available.
     */
    public synchronized void initialize(ServletConfig servletConfig)
        throws PelteRoException
    {
        String webApp = null;

        // read the servlet parameter pkconfig.  If not available,
        // fall back to the deployed application context path + WEB-INF/pkConfig.
        Enumeration initParameterNames = servletConfig.getInitParameterNames();
        // Names match case-insensitively. If several names match, the last one enumerated wins.
        while (initParameterNames.hasMoreElements()) {
            String tempParam = (String)initParameterNames.nextElement();
            if (tempParam.equalsIgnoreCase("pkconfig")) {
                webApp = servletConfig.getInitParameter(tempParam);
            }
        }
        // getRealPath returns null when the web application is not available as a directory on
        // disk.
        if (webApp == null) {
            webApp = 
                servletConfig.getServletContext().getRealPath("/");

            if (webApp != null)
                webApp = webApp + "/WEB-INF/pkConfig";
        }
        
        if (webApp == null) {
            throw new PelteRoConfigException(
                "Cannot establish PK configuration directory. WEB-INF may not be available; try setting 'pkconfig' servlet parameter explicitly");
        }
        
        // 4294967295L is 2^32 - 1, every one of the low 32 bits set. A servlet start therefore
        // turns on every option tested here and counts as a full startup in the equality checks
        // below.
        initialize(new StartupOptions(webApp, StartupOptions.SS_MOBILIZER));
    }
    
    /**
     * Main initialization.  Reads config, sets up logging, and verifies the
     * database.  This is the method that must be called before the Mobilizer
     * can do any other work.
     *
     * <p>Once the Mobilizer is started, extra calls to this method will
     * have no effect (but will not throw an exception) 
     *
     * @param args the program arguments.
     */
    public synchronized void initialize(String[] args)
        throws PelteRoException
    {
        // A StartupOptions.BadOption raised while parsing reaches main, which prints its message
        // and the usage text.
        StartupOptions opts = new StartupOptions(args);
        initialize(opts);
    }

    /**
     * Main initialization with an explicit startup mask.
     * <p>Once the Mobilizer is started, extra calls to this method will
     * have no effect (but will not throw an exception) 
     *
     * @param args the program arguments
     * @param mask the startup mask to use
     */
    public void initialize(String[] args, long mask)
        throws PelteRoException
    {
        StartupOptions opts = new StartupOptions(args, mask);
        initialize(opts);
    }

    /**
     * Returns Mobilizer version string.
     *
     * @return the current Mobilizer version string.
	 */
    public String getVersionString() {
		String version = "2.4.6.";
        return version + " " + "MOBILIZER_2_4_6-20051101_2" + "  " + "110531";
    }

    /**
     * Retrieves a string of random bits.
     * @return a long of random bits
     */
    public long getRandomSeed() {
        // Calls are serialized on the generator itself.
        synchronized(seedGenerator) {
            return seedGenerator.nextLong();
        }
    }

    public String getMobilizerId() {
        return mobilizerId;
    }
    
    public synchronized void initialize(StartupOptions startupOptions)
        throws PelteRoException
    {
        try
        {
            boolean logToDB = true;

            // If the Mobilizer is running, don't initialize again.
            if (this.startupOptions != null)
            {
                // startupOptions is kept even if a later stage throws, so any later call returns
                // here without retrying startup and without setting isRunning.
                return;
            }
            else
            {
                // Must be stored before setPath and isOptionSet, which both read this field.
                this.startupOptions = startupOptions;
            }
            
            // Set the Mobilizer path. This is used when looking up other files like config
            // and multimedia files.
            setPath();

            //Bootstrap configuration options.
            String bootstrapWarnings = Configuration.bootstrap();

			//Retrieve a generated MobilizerId
            mobilizerId = Configuration.BootstrapMobilizerId.getValue();

            // Use the Mobilizer id as the configuration host
            Configuration.setHost(mobilizerId);

            // We're up.  Note this for the console.
			Log.systemDebugln("Mobilizer (TM) " + getVersionString());
			Log.systemDebugln("Copyright (r) 2000-2005 Example Health Systems, Inc.");
            Log.systemDebugln("Configuration: " + Const.path);
            Log.systemDebugln("Mobilizer ID: " + mobilizerId);
            
			// If we're not on a database mobilizer, don't log.
            if(!isOptionSet(StartupOptions.SO_LOGTOTABLE)) { logToDB = false; }

			//Initialize the connection to the Database.
            if(isOptionSet(StartupOptions.SO_DATABASE) ||
               isOptionSet(StartupOptions.SO_MOBILIZERCONFIG)) {
                // retrieve details on the database server
                PKDefinition pkDef = new PKDefinition();
                Log.systemDebugln("Database: " + pkDef.getStore() + " " + pkDef.getUser());
                
                //------------------------------------
                // make sure to adhere to the correct order:
                // initialize(): architecture definition
                // verifyStore(): database must exist
                AllTables allTables = new AllTables();
                try {
                    // Table definitions must be loaded before verifyStore can compare them against
                    // the database.
                    allTables.initialize();
                } catch (IOException e) {
                    throw new PelteRoException("Trouble initializing PK Databases.", e);
                }
				
                Transaction trans = null;
                // Verification needs bit 32 in addition to bit 1 or bit 8192.
                if (isOptionSet(StartupOptions.SO_VERIFYDB))
                {
					// Tables are verified unless disabled by configuration.
					if (Configuration.DatabaseVerify.getValue()) {
						StringBuffer result = new StringBuffer();
						try {
							Log.systemDebugln("Verifying PK Databases...");

							trans = new Transaction();
							trans.start();
							if (!allTables.verifyStore(trans, result)) {
								Log.systemDebugln(result.toString());
								// Clearing the singleton makes every later getInstance call throw.
								// The open transaction is left for the finally block to abort.
								instance = null;
								throw new PelteRoException("PK Database is inconsistent with executable.");
							}
							trans.end();
							// Nulled after a clean end, so the finally block aborts only a
							// transaction left open by an exception.
							trans = null;
						} catch (IOException e) {
							throw new PelteRoException("Trouble verifying PK Databases.", e);
						} finally {
							if (trans != null) {
								trans.abort();
							}
						}
					} else {
						Log.systemDebugln("WARNING: Did not verify PK Databases.");
					}
				}
            }

            String configWarnings = null;
            // Properties load on a full start or when bit 4 or bit 1 is set. An
            // IllegalArgumentException from loading is rethrown only for a full or bit 4 start.
            // With only bit 1 it is dropped, and configWarnings stays null.
            if ((startupOptions.startupMask == StartupOptions.SS_MOBILIZER) ||
                isOptionSet(StartupOptions.SO_BACKEND) ||
                isOptionSet(StartupOptions.SO_DATABASE))
            {
                try {
                    configWarnings = Configuration.loadProperties();
                } catch(IllegalArgumentException e) {
                    // errors are ignored if we're not doing backend
                    if ((startupOptions.startupMask == StartupOptions.SS_MOBILIZER) ||
                        isOptionSet(StartupOptions.SO_BACKEND)) {
                        throw e;
                    }
                }
            }

            // Test for Setup Properties [ SetupOnly Startup ]
            if (isOptionSet(StartupOptions.SO_SETUP) && (startupOptions.startupMask != StartupOptions.SS_MOBILIZER)) {
                // Only partial starts check setup settings. A full start has bit 16384 set, but
                // the != test excludes it.
                Configuration.Setup.checkRequiredSettings();
            }

            if (startupOptions.startupMask == StartupOptions.SS_MOBILIZER)
            {
                // On a full startup, note the environment and debug level for the console.
                Log.systemDebugln(getEnvironment());
                Log.systemDebugln("Debug level is: " + Configuration.LogDebugLevel.getValue());
            }

            if (isOptionSet(StartupOptions.SO_BACKEND))
            {
                // domain and backendName stay null unless bit 4 is set.
                this.domain = Configuration.BackendDomain.getValue();
                this.backendName = Configuration.BackendName.getValue();

                // Setup the reference data set manager.
                ReferenceDataSetManager.getInstance().initialize();
                
                // Setup the storage.
                Storage.getInstance().initialize();
            }

			//----------------------------------------
			//Initialize the mobilizer logging structure (to either the file system or the database.)
			//----------------------------------------
            log = new Log(logToDB, new MobilizerUser());
			
			//----------------------------------------
			// This region is only necessary for running the Mobilizer.
			//----------------------------------------
            if ((startupOptions.startupMask == StartupOptions.SS_MOBILIZER) ||
                isOptionSet(StartupOptions.SO_BACKEND))
            {
                // Write any bootstrap errors to the log
                if ((bootstrapWarnings != null) && (bootstrapWarnings.length() > 0))
                {
                    // The log was created just above, so startup warnings can go to it rather than
                    // the console.
                    log.entry("Configuration Errors", bootstrapWarnings);
                }
                
                // Write any configuration warnings to the log
                if ((configWarnings != null) && (configWarnings.length() > 0))
                {
                    log.entry("Configuration Warnings", configWarnings);
                }

                // log all settings
                ArrayList allSettings = Configuration.getAllSettings();
                Iterator iter = allSettings.iterator();
                while (iter.hasNext())
                {
                    String setting = (String)iter.next();
                    
                    log.entry("Configuration Setting", setting);
                }
            }

			//----------------------------------------
            // Thread Pool.
			//----------------------------------------
            if(isOptionSet(StartupOptions.SO_THREADPOOL))
            {
                // Both pools read the same setting name and differ only in the boolean argument.
                this.highThreadPool = new ThreadPool("Framework.MassiveMultithreading", true);
                this.lowThreadPool = new ThreadPool("Framework.MassiveMultithreading", false);                
                this.log.entry("Mobilizer", "Thread pools started");
            }

            // Lock for accessing the backend.
            writeLock = new WriteLock();

			//-----------------------------------------
            //Session Manager.
			//-----------------------------------------
            if (isOptionSet(StartupOptions.SO_SESSIONMANAGER))
            {
                SessionManager.getInstance().initialize(log);
            }

			//----------------------------------------
            //Create the Applications.
			//----------------------------------------
            if(isOptionSet(StartupOptions.SO_APPLICATION))
            {
                // Preferences and the unique id generator are prepared before any application is
                // registered or initialized.
                PreferenceManager.getInstance().initialize();

                // Initialize of singleton that generates unique ids
                UniqueIdGenerator.initialize(log);
                
                //Framework is added first.
                appAdd(Framework.getInstance());

                //Master Patient Index.
                appAdd(MPI.getInstance());

                //Add each application to the map of applications.
                appAdd(ChargeKeeper.getInstance());
                appAdd(DxKeeper.getInstance());
                appAdd(LabKeeper.getInstance());
                appAdd(OrderStatus.getInstance());
                appAdd(RxKeeper.getInstance());
                appAdd(NoteKeeper.getInstance());
                appAdd(AllergyKeeper.getInstance());
                appAdd(ResultKeeper.getInstance());
                appAdd(VitalKeeper.getInstance());
                appAdd(MedList.getInstance());

                //And then initialize the application(s) which are needed.
                initializeNeededApps(log);
            }
			
			//Test security
            if (isOptionSet(StartupOptions.SO_SECURITY) && 
                SecurityConfig.useCrypto())
            {
                // Keys are checked only with bit 128 set and crypto enabled.
                CryptoServices.testForKeys();
            }

			//----------------------------------------
			// Backend.
			//----------------------------------------
            if (isOptionSet(StartupOptions.SO_BACKEND))
            {
                if (!isOptionSet(StartupOptions.SO_DATACACHE))
                {
                    // This static flag is cleared before the backend repository is created below,
                    // so the repository starts with it already off.
                    DataCachePopulator.createInitialCache = false;
                    log.entry("Mobilizer", "Cache disabled");
                }

                // The flag passed is whether bit 32768 is set.
                BERepository.createInstance(isOptionSet(StartupOptions.SO_SPECIFY_TRANSPORT));
                this.log.entry("Mobilizer", "Backend initialized");
            }

            // Set up the RNG
            if (isOptionSet(StartupOptions.SO_GENKEYS) && 
                SecurityConfig.useCrypto())
            {
                try {
                    // SHA1PRNG is a standard algorithm name. The second name is tried only when
                    // the first is unavailable, and a failure there aborts startup.
                    this.seedGenerator = SecureRandom.getInstance("SHA1PRNG");
                } catch (NoSuchAlgorithmException ex)
                {
                    try {
                        this.seedGenerator = SecureRandom.getInstance("IBMSecureRandom");
                        this.log.entry("Mobilizer", "Falling back to IBMSecureRandom");
                    } catch(Exception e) {
                        throw new PelteRoException("Couldn't create RNG", e);
                    }
                }
            }

            // Start up service to keep code edit cache warmed up
            if (isOptionSet(StartupOptions.SO_CODEEDITS) &&
                Configuration.AppChargeKeeperPreloadCodeEdits.getValue())
            {
                // Built once now so it is ready before the first scheduled run. Timer(true) is a
                // daemon, so it does not keep the JVM alive on its own.
                CodeEditEngine.getDefaultInstance();
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            // An exception escaping a TimerTask cancels its Timer. Catching here
                            // keeps the periodic warm-up running after one failed attempt.
                            try
                            {
                                CodeEditEngine.getDefaultInstance();
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                                log.error(ex);
                            }
                        }
                    },
                    600000, // starts in 10 minutes
                    300000); // and runs every 5 minutes
            }

            if (isOptionSet(StartupOptions.SO_BATCHSCHEDULE))
            {
                BillingBatchScheduler.getInstance().initialize(log);
            }
                    
            if (isOptionSet(StartupOptions.SO_BILLING))
            {
                BillingManager.getInstance().initialize();
            }
                    

            //Mobilizer Running...
            Log.systemDebugln("Mobilizer running...");
            log.entry("Mobilizer", "Mobilizer running...");

            // With a backend, the cache counts as loaded unless a caching
            // transport blocks logins until the cache is full
            if (isOptionSet(StartupOptions.SO_BACKEND) && 
                (!(BERepository.getInstance().getTransport()
                    instanceof CachingTransport) ||
                !Configuration.PopulatorBlockLoginUntilFull.getValue()))
            {
                // Without bit 4 the flag stays false here and only setCacheLoaded can set it. With
                // a CachingTransport that blocks logins, it also waits for setCacheLoaded.
                isCacheLoaded = true;
            }
        }
        catch (PelteRoException e)
        {
            // A failure before the Log is created leaves log null, so the message goes to the
            // console instead.
            if(log != null)
            {
                log.entry("Mobilizer", "Error starting Mobilizer: " + e);
            }
            else
            {
                Log.systemDebugln("Error starting Mobilizer: " + e);
            }
            
            throw e;
        }

        // Reached only when every stage returns normally. A failed start leaves isRunning false,
        // so session creation and getLog keep refusing.
        isRunning = true;
    }
    
    public Log getLog() throws IllegalArgumentException
    {
        // The log exists partway through startup, but it is handed out only once startup has
        // completed. IllegalArgumentException is unchecked, so callers are not forced to handle
        // it.
        if (log == null || !isRunning) {
            throw new IllegalArgumentException("Mobilizer log is not available.");
        }
        else {
            return log;
        }
    }

    /**
     * Is a specific option currently set?
     */
    private boolean isOptionSet(long option) {
        // Requires startupOptions to be set. For example, with mask 4294967295, 4294967295 & 64 =
        // 64, which is nonzero, so option 64 is set.
        return (startupOptions.startupMask & option) != 0;
    }

    /**
     * Check to see if this Mobilizer has completed it's initialization.
     *
     * @return true after initialize() has been called to completion.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Check to see if the cache has been loaded.
     *
     * @return true after backend population is complete
     */
    public boolean isCacheLoaded() {
        return isCacheLoaded;
    }
    
    /*
     * Marks the cache as loaded.
     */
    public void setCacheLoaded() {
        Log.systemDebugln("Cache Loaded.");
        isCacheLoaded = true;
    }

    public Throwable getCacheLoadingThrowable() {
        return cacheLoadingThrowable;
    }
    
    public void setCacheLoadingThrowable(Throwable t) {
        // Only records and reports the failure. isCacheLoaded is left as it was.
        cacheLoadingThrowable = t;
        Log.systemDebugln(
            "Cache failed to load.  Mobilizer is not available.  Error is :" +
            Log.getCallStack(t));
    }
    
    /**
     * Add an application to the <code>apps</code> field.
     *
     * @param app the application to add.
     */
    private void appAdd(Application app) {
        // Apps are keyed by a Long built from the module id, and getApplication and
        // initializeNeededApps look them up the same way. A key of another boxed type would never
        // match. A later app with the same module id replaces the earlier one.
        apps.put(new Long(app.getModuleId()), app);
    }

    /**
     * Return a list of the installed module ids.
     */
    public ModuleList getInstalledModuleIdList() throws PelteRoException {
        
        Transaction trans = null;
        ModuleList neededMods;
        try {
            PModuleClient modclient = new PModuleClient();
            // The transaction is nulled after a clean end so the finally block aborts it only when
            // an exception left it open.
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Assumes the client returns a ModuleList; any other type fails with
            // ClassCastException.
            neededMods = (ModuleList)modclient.getUniqueIdList(trans);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }

        return neededMods;
    }
    
    /**
     * Initialize all the applications needed.
     *
     * @param log an open Log instance.
     */
    private void initializeNeededApps(Log log)
        throws PelteRoException
    {
        // Read the list of installed modules from the database.
        Framework.getInstance().init ();
        // Framework is initialized before the module list is read and outside the collecting loop,
        // so its failure stops startup at once.
        ModuleList neededMods = getInstalledModuleIdList();

        // Initialize each module as it happens on the list.
        ArrayList exceptions = new ArrayList();
        Iterator iter = neededMods.iterator();
        while (iter.hasNext()) {
            Module needed = (Module)iter.next();
            long neededId = needed.getSyncId();
            // Installed modules with no registered app are skipped, as are apps already
            // initialized, such as Framework after its init above. Registered apps missing from
            // the installed list are never initialized.
            Application app = (Application)apps.get(new Long(neededId));
            if ((app != null) && (!app.isInitialized())) {
                log.entry("Mobilizer", "Initializing: " + app.getClass().getName());
				
				try {
					app.init();
				} catch (PelteRoException e) {
					// Failures are collected so every listed app gets its init attempt before one
					// combined exception is thrown.
					exceptions.add(e);
				}
            }
        }

        if (exceptions.size() > 0) {
            throw new PelteRoException("Trouble initializing " +
                 "applications: \n", exceptions);
        }
    }

    /**
     * Retrieves an application by module id.
     * @param moduleId the moduleId of the application
     *
     * @return the applicaton, or <i>null</i> if not found.
     */
    public Application getApplication(long moduleId) {
        // Returns null for an unregistered id, including every id when bit 16 was not set at
        // startup.
        return (Application)apps.get(new Long(moduleId));
    }

    /**
     * Set the <code>path</code> value of the Const class.
     * This is necessary because we use this path object to look up other
     * files in the pkConfig directory, such as SQL, etc.
     */
    private void setPath() {
        // Const.path is static and set once per JVM, so the first configPath used wins.
        if (Const.path != null)
            return;

        String webApp = startupOptions.configPath;
        // For example, configPath "/opt/pk" on a system with "/" as separator gives "/opt/pk/" and
        // a log path of "/opt/pk/log/".
        Const.path =  webApp +  System.getProperty("file.separator");
        Const.LOGPATH = webApp + System.getProperty("file.separator") + "log" + System.getProperty("file.separator");
        Const.WINCEAPPSPATH = webApp + System.getProperty("file.separator") + "winceapps" + System.getProperty("file.separator");
        Const.PALMAPPSPATH = webApp + System.getProperty("file.separator") + "palmapps" + System.getProperty("file.separator");
    }

    /**
     * Creates a web session for the given user.
     *
     * @param log the mobilizer log
     * @param user the user
     *
     * @throws PelteRoException if the session cannot be created
     */
    public Session createWebSession(Log log, User user) throws PelteRoException
    {
        return new WebSession(log, user);
    }

    /**
     * Creates a sync session for the given user.
     *
     * @param log the mobilizer log
     * @param user the user
     *
     * @throws PelteRoException if the session cannot be created
     */
    public Session createSession(Log log, User user) throws PelteRoException
    {
        return new SyncSession(log, user);
    }

    public Session createWebSession(boolean logToDb, User user) throws PelteRoException
    {
        return new WebSession(logToDb, user);
    }

    public Session createSession(boolean logToDb, User user) throws PelteRoException
    {
        return new SyncSession(logToDb, user);
    }

	/**
	 * Create a sync session for the named user.
	 */
	public Session createSession(String user)
		throws PelteRoException
	{

        // Sessions log to the database only when bit 64 is set, the same rule that sets logToDB
        // during startup.
        return new SyncSession(isOptionSet(StartupOptions.SO_LOGTOTABLE), user);
	}
    public SyncSession createSyncSession(String userName)
        throws PelteRoException
    {
        if (!isRunning()) {
            throw new PelteRoException("Mobilizer is not running. Probable startup error.");
        }

        // Passes a null request and the SyncSession factory. The running state is checked again in
        // createSession.
        return (SyncSession)getInstance().createSession(null, SyncSession.FACTORY, userName);
    }

    /**
     * Retrieves a Session from the HttpRequest.
     *
     * @param request the servlet request
     * @return the session
     */
    public Session getSession(HttpServletRequest request)
    {
        return SessionManager.getInstance().getSession(request);
    }

    /**
     * The default session factory creates SyncSessions for use with Sync code.
     */
    private SessionFactory defaultSessionFactory = new SessionFactory()
        {
            public Session createSession(boolean logToTable, String userName) throws PelteRoException
            {
                if (!isRunning()) {
                    throw new PelteRoException("Mobilizer is not running. Probable startup error.");
                }

                return new SyncSession(logToTable, userName);
            }
        };
    

    /**
     * Creates a session for this HttpRequest and user name.
     *
     * @param request the servlet request
     * @param userName the user name
     * @return the session
     * @throws PelteRoException if there is a problem creating the session
     */
    public Session createSession(HttpServletRequest request, String userName) throws PelteRoException {

        // No running check here. The default factory performs it when it creates the session.
        return SessionManager.getInstance().createSession(request, defaultSessionFactory, userName);
    }


    /**
     * Creates a session for this HttpRequest using the provided SessionFactory.
     *
     * @param request the servlet request
     * @param factory the session factory
     * @param userName the user name
     * @return the session
     * @throws PelteRoException if there is a problem creating the session
     */
    public Session createSession(HttpServletRequest request, SessionFactory factory, String userName) throws PelteRoException {
        if (!isRunning()) {
            throw new PelteRoException("Mobilizer is not running. Probable startup error.");
        }
        return SessionManager.getInstance().createSession(request, factory, userName);
    }

    /**
     * End the Session.
     */
    public void endSession(HttpServletRequest request, Session session)
        throws PelteRoException
    {
        SessionManager.getInstance().endSession(request, session);
    }

    /** Return a string containing information from the JVM system properties.
    */
    public static String getEnvironment() {
        // Uses the platform line separator. Properties the JVM does not define appear as "null".
        String ls = System.getProperty("line.separator");
        StringBuffer s = new StringBuffer();
        
        String head = "[JVM/JRE Config] ";
        
        s.append(head + "JRE version: "
            + System.getProperty( "java.version" ) ).append(ls);
            s.append(head + "JRE vendor: "
            + System.getProperty( "java.vendor" ) ).append(ls);
            s.append(head + "Java vendor URL: "
            + System.getProperty( "java.vendor.url" ) ).append(ls);
            s.append(head + "Java installation directory: "
            + System.getProperty( "java.home" ) ).append(ls);
            s.append(head +  "JVM specification version: "
            + System.getProperty( "java.vm.specification.version" ) ).append(ls);
            s.append(head +  "JVM specification vendor: "
            + System.getProperty( "java.vm.specification.vendor" ) ).append(ls);
            s.append(head +  "JVM specification name: "
            + System.getProperty( "java.vm.specification.name" ) ).append(ls);
            s.append(head +  "JVM implementation version: "
            + System.getProperty( "java.vm.version" ) ).append(ls);
            s.append(head +  "JVM implementation vendor: "
            + System.getProperty( "java.vm.vendor" ) ).append(ls);
            s.append(head +  "JVM implementation name: "
            + System.getProperty( "java.vm.name" ) ).append(ls);
            s.append(head +  "JRE specification version: "
            + System.getProperty( "java.specification.version" ) ).append(ls);
            s.append(head +  "JRE specification vendor: "
            + System.getProperty( "java.specification.vendor" ) ).append(ls);
            s.append(head +  "JRE specification name: "
            + System.getProperty( "java.specification.name" ) ).append(ls);
            s.append(head +  "Java class format version number: "
            + System.getProperty( "java.class.version" ) ).append(ls);
            s.append(head +  "Java class path: "
            + System.getProperty( "java.class.path" ) ).append(ls);
            s.append(head +
            "Path of extension directory or directories: "
            + System.getProperty( "java.ext.dirs" ) ).append(ls);
            
            
        s.append(head +  "Operating system name: "
        + System.getProperty( "os.name" ) ).append(ls);
        s.append(head +  "Operating system architecture: "
        + System.getProperty( "os.arch" ) ).append(ls);
        s.append(head +  "Operating system version: "
        + System.getProperty( "os.version" ) ).append(ls);
        
        return s.toString();
    }


    /**
     * Dummy class to be used "user" when the Mobilizer is prepping up.
     */
    public static class MobilizerUser extends User {
        public MobilizerUser() throws PelteRoException {
			setUserName("Mobilizer");
			// This startup user always carries the fixed name and id 1.
			setId(1L);
        }
    }
}
