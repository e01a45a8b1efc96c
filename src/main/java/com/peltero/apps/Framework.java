/*
 * Registers the framework-wide preferences: sync attention intervals, login and PIN rules,
 * handheld and web timeouts, per-person handheld status and device identity, encryption, and
 * wireless settings. Each one is given an owner type, a name, a numeric id (from hhenc or a
 * literal), an optional range, a default and flags. Once all are registered, the framework's
 * required configuration settings are checked. A single eagerly created instance is reached
 * through getInstance.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Owner;
import com.peltero.security.SecurityConfig;
import com.peltero.utils.Configuration;

public class Framework extends Application {
    
    public static final long MODULE_ID = 1886080322L;
    
    public static final String PREF_TimeBetweenSyncReqAttn = "TimeBetweenSyncReqAttn";
    public static final String PREF_ReqAttnWarnInterval = "ReqAttnWarnInterval";
    public static final String PREF_ReqLoginAfterSync = "ReqLoginAfterSync";
    public static final String PREF_ReqLoginLeaveApp = "ReqLoginLeaveApp";
    public static final String PREF_ReqLoginPowerOff = "ReqLoginPowerOff";
    public static final String PREF_ReqLoginHHTimeout = "ReqLoginHHTimeout";
    public static final String PREF_MaxLoginTries = "MaxLoginTries";
    public static final String PREF_HHTimeout = "HHTimeout";
    public static final String PREF_WebTimeout = "WebTimeout";
    public static final String PREF_DisableAfterLoginTries = "DisableAfterLoginTries";

    public static final String PREF_ModuleList = "ModuleList";
    /**
     * Computed at class load from hhenc and used as the id of the ModuleList preference.
     */
    public static final long MODLISTPREFID = hhenc( "PKml" );
    
    public static final String PREF_HHBatteryLevel = "HHBatteryLevel";
    public static final String PREF_HHMemoryLevel = "HHMemoryLevel";
    public static final String PREF_AdminPersonnel = "AdminPersonnel";
    public static final String PREF_HandheldId = "HandheldId";
    public static final String PREF_HHPersonnel = "HHPersonnel";
    public static final String PREF_BEActive = "BEActive";
    public static final String PREF_PKActive = "PKActive";

    public static final String PREF_EncryptionEnabled = "EncryptionEnabled";
    
    public static final String PREF_PinExpiration = "PinExpiration";

    public static final String PREF_BatteryReqAttnThreshold =
				    "BatteryReqAttnThreshold"; 
    public static final String PREF_PinLength = "PinLength";
    public static final String PREF_MemoryReqAttnThreshold = "MemoryReqAttnThreshold";
    public static final String PREF_MemoryReqAttnThresholdPpc = "MemoryReqAttnThresholdPpc";
    // To count Web Login Retries
    public static final String PREF_WebMaxLoginTries = "WebMaxLoginRetries";
    public static final String PREF_WebLoginAttempts = "WebLoginAttempts";

    /**
     * The stored name is this string value, so any lookup by literal must use it exactly as
     * written here.
     */
    public static final String PREF_SyncMaxLoginTries = "SyncMacLoginTries";
    public static final String PREF_SyncLoginAttempts = "SyncLoginAttempts";
    
	public static final String PREF_InterMessageTimeout = "InterMessageTimeout";
	public static final String PREF_IntraMessageTimeout = "IntraMessageTimeout";

	
    public static final String PREF_DeviceId = "DeviceId";
    public static final String PREF_DeviceType = "DeviceType";
    public static final String PREF_AutoFailover = "AutoFailover";
    
    public static final String PREF_LogRequestResponse = "LogRequestResponse";
    
    public static final String PREF_ClearAfterMaxLoginTries = "ClearAfterMaxLoginTries";

    // Long Sync Threshold preference  & WebSummary Interval Preference
    public static final String PREF_LongSyncThreshold = "LongSyncThreshold";
    public static final String PREF_WebSummaryInterval = "WebSummaryInterval";
    
    // Wireless configuration preferences
    public static final String PREF_WirelessWepKeys = "WirelessWepKeys";
    public static final String PREF_WirelessSsids = "WirelessSsids";
    public static final String PREF_WirelessSsidPriorities = "WirelessSsidPriorities";
    
    public static final int FL_CLEARDATA = 1;
    public static final int FL_KEEPDATA = 417;
    
    /**
     * Eagerly created shared instance; the private constructor passes MODULE_ID up to Application.
     */
    private static Framework instance = new Framework();

    private Framework() { super( MODULE_ID ); }

    public static Framework getInstance()  {
        return instance;
    }

    
    /**
     * Preferences are all registered before the settings check runs. A PelteRoException thrown by
     * the check therefore leaves them registered.
     */
    public void initialize()
                             throws PelteRoException {
                             
        /*

        <BEGIN> PREFERENCES
         
        */
        
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION, PREF_TimeBetweenSyncReqAttn,
                        hhenc("PKSt") )
             .setMinMax(1, 72)
             .setDefault(24)
             .addFlag( 33 ) );

        // Accepts 1 to 180 with a default of 10, a wider range than the 1 to 72 allowed for the
        // preceding sync-attention interval.
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION, PREF_ReqAttnWarnInterval, 
            			hhenc("PKST") )
             .setMinMax(1, 180)
             .setDefault(10)
             .addFlag( 33 ) );

        registerPreference
        	( new PmBoolean( Owner.TYPE_INSTITUTION, PREF_AutoFailover,
        					hhenc("MBaf")) 
        	  .setDefault(false)
        	  .addFlag( 32 ));

        registerPreference
            (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_ReqLoginAfterSync, 
            				hhenc("PKLa") )
            .setDefault( true )
            .addFlag( 33 ) );

        registerPreference
            (new PmBoolean(  Owner.TYPE_INSTITUTION, PREF_ReqLoginLeaveApp, 
            				 hhenc("PKLe") )
            .setDefault( true )
            .addFlag( 33 ) );
            
        registerPreference
            (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_ReqLoginPowerOff, 
            				hhenc("PKLp") )
             .setDefault( true )
             .addFlag( 33 ) );
             
        registerPreference
            (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_ReqLoginHHTimeout, 
            				hhenc("PKLt") )
            .setDefault( true )
            .addFlag( 33 ) );

        // Login attempt limit of 1 to 10, default 5. The web and sync counterparts further down
        // default to 3.
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION, PREF_MaxLoginTries, 
            					hhenc("PKTX") )
             .setMinMax(1, 10)
             .setDefault(5)
             .addFlag( 33 ) );

        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION, PREF_HHTimeout, 
            			hhenc("PKTO") )
             .setMinMax(1, 60)
             .setDefault(20)
             .addFlag( 33 ) );

        // The minimum is read from Configuration when initialize runs. For example, a wait time of
        // 100 gives a range of 115 to 1200, and the default of 150 stays inside it only while the
        // wait time is at most 135.
        registerPreference
            (new PmLong( Owner.TYPE_INSTITUTION, PREF_InterMessageTimeout, 
            			 hhenc("PKer")) 
			 .setMinMax( Configuration.FrameworkWaitTime.getValue() + 15 , 1200L ) // minimum stays above the configured wait time
			 .setDefault( 150L )
			 .addFlag( 33 ) );
			 
        registerPreference
            (new PmLong( Owner.TYPE_INSTITUTION, PREF_IntraMessageTimeout, 
            			 hhenc("PKra") ) 
			 .setMinMax( 10L , 1200L )
			 .setDefault( 150L )
			 .addFlag( 33 ) );
			 
        // Unlike most entries, this one takes a literal id and no addFlag call. Its range of 1 up
        // to Integer.MAX_VALUE rejects only zero and negatives.
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION,PREF_WebTimeout, 1301L )
             .setMinMax(1, Integer.MAX_VALUE) // no practical upper limit
             .setDefault(20));

        registerPreference
            (new PmBoolean( Owner.TYPE_INSTITUTION, PREF_DisableAfterLoginTries,
            				hhenc("PKdN"))
             .setDefault( true )
             .addFlag( 33 ) );

        // This and the following per-person status entries use consecutive literal ids 1302 to
        // 1308 rather than hhenc ids.
        registerPreference
            (new PmInt( Owner.TYPE_PERSONNEL, PREF_HHBatteryLevel, 
            			1302L )
             .setMinMax( 0, Integer.MAX_VALUE)
             .setDefault( 0 )
             .addFlag( 8 ) );
             
        registerPreference
            (new PmInt( Owner.TYPE_PERSONNEL, PREF_HHMemoryLevel,
            			1303L )
             .setMinMax( 0, Integer.MAX_VALUE)
             .setDefault( 0 )
             .addFlag( 8 ) );

        // The handheld id is a long restricted to non-negative values; 0 is the default.
        registerPreference
            ( new PmLong( Owner.TYPE_PERSONNEL, PREF_HandheldId,
            			  1304L)
             .setMinMax( 0L, Long.MAX_VALUE) 
             .setDefault( 0L )
             .addFlag( 73 ) );
             			
        registerPreference
            (new PmBoolean( Owner.TYPE_PERSONNEL, PREF_AdminPersonnel, 
            				1305L )
             .setDefault( false )
             .addFlag( 89 ) );

        registerPreference
            ( new PmBoolean( Owner.TYPE_PERSONNEL, PREF_HHPersonnel, 
            				 1306L )
              .setDefault( true )
              .addFlag( 89 ) );

        registerPreference
            (new PmBoolean( Owner.TYPE_PERSONNEL, PREF_BEActive,
            				1307L )
              .setDefault( false )
              .addFlag( 89 ) );

        registerPreference
            (new PmBoolean( Owner.TYPE_PERSONNEL, PREF_PKActive,
            				1308L )
             .setDefault( false )
             .addFlag( 89 ) );

         registerPreference
             (new PmInt( Owner.TYPE_INSTITUTION,  PREF_WebMaxLoginTries, 
             				1309L )
             .setMinMax( 1, 10 )
             .setDefault( 3 )
             .addFlag( 1 ) );

        // The device id is kept as a string, with "0" as its default rather than an empty value.
        registerPreference
            (new PmString( Owner.TYPE_PERSONNEL, PREF_DeviceId, 
            			   1310L )
             .setDefault( "0" )
             .addFlag( 73 ) );
             
         // The default device type is the string form of the PALMOS platform constant, fixed when
         // initialize runs.
         registerPreference
            (new PmString( Owner.TYPE_PERSONNEL, PREF_DeviceType,
            			   1311L )
             .setDefault( ClientType.Platform.PALMOS.toString() )
             .addFlag( 9 ) );

        // The lower bound of 0 is allowed; 180 is the default.
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION,
            			PREF_PinExpiration, 
            			hhenc("PKpE") )
             .setMinMax( 0, Integer.MAX_VALUE)
             .setDefault( 180 )
             .addFlag( 33 ) );
             
        // The battery threshold is bounded to 0 to 100, while the memory thresholds below only
        // require non-negative values.
        registerPreference 
            (new PmInt( Owner.TYPE_INSTITUTION, PREF_BatteryReqAttnThreshold,
            			hhenc("PKbt") )
            .setMinMax( 0, 100)
             .setDefault( 15 )
             .addFlag( 33 ) );
             
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION, PREF_PinLength, 
            			hhenc("PKpl") )
             .setMinMax( 1, 10 )
             .setDefault( 4 )
             .addFlag( 33 ) );

         // This and the next entry share a range and a default of 400 but have separate names and
         // hhenc ids, so each can be set independently.
         registerPreference
		 (new PmInt( Owner.TYPE_INSTITUTION, 
		             PREF_MemoryReqAttnThreshold, 
		             hhenc("PKmt") )
		  .setMinMax( 0, Integer.MAX_VALUE )
		  .setDefault( 400 )
		  .addFlag( 33 ) );

         registerPreference
             (new PmInt( Owner.TYPE_INSTITUTION,
             	PREF_MemoryReqAttnThresholdPpc, 
             	hhenc("PKmW") )
             .setMinMax( 0, Integer.MAX_VALUE )
             .setDefault( 400 )
             .addFlag( 33 ) );
        
		// This per-person counter has no setMinMax call here and starts at 0. Its limit,
		// WebMaxLoginTries, is registered above.
		registerPreference(
            new PmInt( Owner.TYPE_PERSONNEL, PREF_WebLoginAttempts,
            				1312L )
             .setDefault( 0 )
             .addFlag( 1 ) );

		// Default is an empty string, and the flag value is 0, unlike the other entries.
		registerPreference(
			new PmString( Owner.TYPE_PERSONNEL, PREF_ModuleList, MODLISTPREFID)
			 .setDefault( "" )
			 .addFlag( 0 ) );

        // The default comes from SecurityConfig.encryptTables() at registration time, so it
        // follows the security configuration in force when initialize runs.
        registerPreference
            ( new PmBoolean( Owner.TYPE_INSTITUTION, PREF_EncryptionEnabled,
            				 hhenc("PKdE") )
             .setDefault( SecurityConfig.encryptTables() )
             .addFlag( 161 ) );
             		   
        registerPreference
            (new PmBoolean( Owner.TYPE_PERSONNEL, PREF_LogRequestResponse, 
            				1313L )
             .setDefault( false )
             .addFlag( 1 ) );

        // Same 1 to 10 range and default of 3 as the web login limit, with its own literal id.
        registerPreference
            (new PmInt( Owner.TYPE_INSTITUTION, 
            			PREF_SyncMaxLoginTries, 1314L )
             .setMinMax(1, 10)
             .setDefault(3)
             .addFlag( 1 ) );

        // Per-person sync login counter, starting at 0 with no range set here.
        registerPreference(
        		new PmInt( Owner.TYPE_PERSONNEL,  PREF_SyncLoginAttempts, 
        				   1315L )
        		.setDefault(0)
        		.addFlag( 1 ) );
        
        // Per-person value of zero or more, defaulting to 1.
        registerPreference(
            new PmInt( Owner.TYPE_PERSONNEL, 
            		   PREF_ClearAfterMaxLoginTries, hhenc("PKTC") )
            .setMinMax( 0, Integer.MAX_VALUE )
            .setDefault( 1 )
            .addFlag( 40 ) );
        
        // No range is set, so only the default of 180 and the flag are configured here.
        registerPreference
            (new PmInt( Owner.TYPE_PERSONNEL,
            			PREF_LongSyncThreshold, 1316L )
			.setDefault( 180 )
			.addFlag( 1 ) );
			
         // The default is -1, and the range covers every int, so negative values are accepted.
         registerPreference
            (new PmInt( Owner.TYPE_PERSONNEL,
            			PREF_WebSummaryInterval, 1317L )
			.setDefault( -1 )
			.setMinMax( Integer.MIN_VALUE, Integer.MAX_VALUE )
			.addFlag( 1 ) );
			
		// Wireless preferences
		registerPreference
			( new PmString( Owner.TYPE_PERSONNEL, PREF_WirelessWepKeys, hhenc("WLKY") )
			  .setDefault( null )
			  .addFlag( 105 ));
             			
		// Like the WEP keys entry, these wireless strings default to null rather than an empty
		// string.
		registerPreference
			( new PmString( Owner.TYPE_PERSONNEL, PREF_WirelessSsids, hhenc("WLID") )
			  .setDefault( null )
			  .addFlag( 105 ));
             			
		registerPreference
			( new PmString( Owner.TYPE_PERSONNEL, PREF_WirelessSsidPriorities, hhenc("WLpr") )
			  .setDefault( null )
			  .addFlag( 105 ) );
        
        /* 
        * 
        <END> PREFERENCES
         
        */
        
        Configuration.AppFramework.checkRequiredSettings();
                
    } // end of initialize()
    
}
