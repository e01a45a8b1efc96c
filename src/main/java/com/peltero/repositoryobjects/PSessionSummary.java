/*
 * Declares the "sessionsummary" table that records one session: user, login and end times,
 * duration, type, patients, error and warning text, and completion. An indexed SITE column is
 * added whose writability comes from configuration. The inherited unique constraints are replaced
 * by one over the sync keys plus SITE. LOGINTIME and SYNCMODIFIEDTIME are indexed.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.utils.Configuration;

public class PSessionSummary extends PKPersistentObject
{
    public PSessionSummary()
    {
       super( definition );
    }
   
    /**
     * Declared after the constructor, but static fields and blocks run in source order at class
     * load, before any constructor call. The definition is therefore filled before it is passed to
     * super.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();
    
    public final static String USERNAME = "USERNAME";
    public final static String LOGINTIME = "LOGINTIME";
    public final static String ENDTIME = "ENDTIME";
    public final static String DURATION = "DURATION";
    public final static String TYPE = "TYPE";
    public final static String UPDATETYPE = "UPDATETYPE";
    public final static String PATIENTS = "PATIENTS";
    public final static String CHARGETRANSACTIONSSUBMITTED = "CHARGETRANSACTIONSSUBMITTED";
    public final static String IPADDRESS = "IPADDRESS";
    public final static String FAILURE = "FAILURE";
    public final static String ERRORS = "ERRORS";
    public final static String WARNINGS = "WARNINGS";
    public final static String COMPLETE = "COMPLETE";
    public final static String PREVIOUS = "PREVIOUS";
    public final static String SITE = "SITE";
    
    static
    {
        definition.setName( "sessionsummary" );
        definition.addStringField( USERNAME, 255 );
        definition.addTimestampField( LOGINTIME );
        definition.addTimestampField( ENDTIME );
        definition.addLongField( DURATION );
        definition.addStringField( UPDATETYPE, 255 );
        definition.addStringField( TYPE, 255 );
        definition.addStringField( PATIENTS, 255);
        definition.addIntegerField( CHARGETRANSACTIONSSUBMITTED );
        definition.addStringField( IPADDRESS, 255 );
        definition.addStringField( FAILURE, 2000 );
        definition.addStringField( ERRORS, 2000 );
        definition.addStringField( WARNINGS, 2000 );
        definition.addStringField( PREVIOUS, 255);
        definition.addBooleanField( COMPLETE );
        
        // Indexed site column, writeable only when site population is configured
        PKFieldDefinition site = new PKFieldDefinition(SITE);
        site.setType(Types.VARCHAR);
        site.setSize(255);
        site.setIndexed( true );
        // The configuration value is read once, when the class loads; changing the setting later
        // does not affect this definition.
        site.setWriteable(Configuration.DatabasePopulateSite.getValue());
        definition.addField( site );
        
        // Unique constraint over the join keys (not including SYNCUSERID) plus the site
        definition.clearUniqueConstraints();
        definition.addUniqueConstraint(
           definition.getField("SYNCID"),
           definition.getField("SYNCROOTID"),
           definition.getField("SYNCPARENTID"),
           definition.getField("SYNCDELETED"),
           definition.getField(SITE)
        );
        
        // Indexes the login time column added above, presumably for lookups or sorting by login
        // time.
        definition.getField( LOGINTIME ).setIndexed( true );
        
        definition.getField( "SYNCMODIFIEDTIME" ).setIndexed( true );
    }
}
