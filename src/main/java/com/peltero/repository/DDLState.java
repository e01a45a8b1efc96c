/*
 * DDLState rows record, for each database object (columns, sequence, key, index, constraint or
 * trigger) of a table, its create and drop statements, a hash of the create statement, a deploy
 * order and a file trailer. initialize loads every stored row once into a static map keyed by
 * table name and then object name. checkTable compares a definition's current DDL, from getAllDDL,
 * with that map and fills caller-supplied add and drop lists. implode turns such a list into a
 * script, optionally with insert and delete statements that keep the DDLSTATE table in step.
 * initialize must run before checkTable, and sorting everywhere uses compareTo's order: deploy
 * order, then table, then name.
 */
package com.peltero.repository;

import com.peltero.utils.PKUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Non-editable DDLState objects store information about current DDL definitions.
 * These are used to figure out if tables need to be changed or recreated.
 */
public final class DDLState extends PKPersistentObjectBase implements Comparable {
    /**
     * Shared by every instance and filled in by the static initializer below, so all DDLState
     * objects carry the same seven fields plus those the base definition adds.
     */
    static private PKPersistentObjectBase.Definition definition =
            new PKPersistentObjectBase.Definition( false );
    static final private String TABLE_NAME = "DDLSTATE";
    static final private String TBL = "TBL";
    static final private String NAME = "NAME";
    static final private String ADDER = "ADDER";
    static final private String ADDHASH = "ADDHASH";
    static final private String DROPPER = "DROPPER";
    static final private String DEPLOYORDER = "DEPLOYORDER";
    static final private String FILETRAILER = "FILETRAILER";
    /**
     * Null until initialize succeeds, then maps a table name to a HashMap from object NAME to its
     * stored DDLState; it is never changed afterwards, and checkTable works on copies of the inner
     * maps.
     */
    static private HashMap Tables = null;
    /**
     * Values for implode's adder flag: ADD sorts ascending and emits adders, DROP reverses the
     * order and emits droppers.
     */
    public static final boolean ADD = true;
    public static final boolean DROP = false;
    
    /**
     * Deploy orders sort ascending for adds, so columns (0) are created before indexes (30),
     * constraints (41 to 44) and triggers (50); drops run in the reverse order.
     */
    public static final int ORDER_COLUMNS = 0;
    public static final int ORDER_SEQUENCE = 10;
    public static final int ORDER_PRIMARY_KEY = 20;
    public static final int ORDER_INDEX = 30;
    public static final int ORDER_UN_CONSTRAINT = 41;
    public static final int ORDER_NN_CONSTRAINT = 42;
    public static final int ORDER_CC_CONSTRAINT = 43;
    public static final int ORDER_FK_CONSTRAINT = 44;
    public static final int ORDER_TRIGGER = 50;
    /**
     * Default FILETRAILER that the constructor gives every new record.
     */
    static final private String DEFAULT_SEPARATOR = ";\n";
    
    static {
        // With updateSchemaState off, checkTable returns true at once for this definition, so the
        // DDLSTATE table is never compared against its own rows.
        DDLState.definition.setName( TABLE_NAME );
        DDLState.definition.setUpdateSchemaState( false );
        DDLState.definition.setTableSpace(PKDefinition.GeneralReference);
        PKFieldDefinition table = new PKFieldDefinition( TBL );      // table name
        table.setType( java.sql.Types.VARCHAR );
        table.setSize( 30 );
        table.setNotNull( true );
        PKFieldDefinition name = new PKFieldDefinition( NAME );      // name of object (index, constraint, table...)
        name.setType( java.sql.Types.VARCHAR );
        name.setSize( 30 );
        name.setNotNull( true );
        // NAME is unique across the whole table, not per TBL, which is why dropString can delete
        // by NAME alone.
        name.setUnique( true );
        PKFieldDefinition adder = new PKFieldDefinition( ADDER );
        adder.setType( java.sql.Types.VARCHAR );
        adder.setSize( 2000 );
        adder.setNotNull( true );
        PKFieldDefinition addhash = new PKFieldDefinition( ADDHASH );
        addhash.setType( java.sql.Types.VARCHAR );        // ADDHASH holds a SHA-1 hash of the adder
        addhash.setSize( 300 );
        addhash.setNotNull( true );
        PKFieldDefinition dropper = new PKFieldDefinition( DROPPER );
        dropper.setType( java.sql.Types.VARCHAR );
        dropper.setSize( 1000 );
        dropper.setNotNull( true );
        PKFieldDefinition order = new PKFieldDefinition( DEPLOYORDER );
        order.setType( java.sql.Types.INTEGER );
        order.setNotNull( true );
        PKFieldDefinition trail = new PKFieldDefinition( FILETRAILER );
        trail.setType( java.sql.Types.VARCHAR );
        trail.setSize(30);
        trail.setNotNull(true);
        DDLState.definition.addField( table );
        DDLState.definition.addField( name );
        DDLState.definition.addField( adder );
        DDLState.definition.addField( addhash );
        DDLState.definition.addField( dropper );
        DDLState.definition.addField( order );
        DDLState.definition.addField( trail );
        
        // The id is assigned on insert; remove treats a positive value as a row already stored and
        // deletes it directly.
        DDLState.definition.getField("SYNCREPOSITORYID").setAutoNumber( true );
    } // end class initializer
    
    public DDLState() {
        super( DDLState.definition );
        // FILETRAILER is NOT NULL, so new records start with a value; match templates set it back
        // to null so it does not restrict the search.
        this.setFileTrailer(DEFAULT_SEPARATOR);
        
    }
    
    /**
     * Setters and getters turn PKRepositoryException into IllegalArgumentException so callers need
     * not declare it.
     */
    public void setName( String newName ) {
        try {
            this.setValue( NAME, newName );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public void setTable( String newName ) {
        try {
            this.setValue( TBL, newName );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    /**
     * ADDHASH is rebuilt from the unslashified adder on every call, so the two fields stay in step
     * only if the adder is always set through this method; equals compares the hash, not the adder
     * text.
     */
    public void setAdder( String newAdd ) {
        try {
            this.setValue( ADDER, newAdd );
            this.setValue( ADDHASH, this.hashAdder(
                    PKUtils.unslashify( newAdd )));
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public void setDropper( String newName ) {
        try {
            this.setValue( DROPPER, newName );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    /**
     * Stored as a Long; getOrder, compareTo and equals all cast DEPLOYORDER back to Long.
     */
    public void setOrder( long order ) {
        try {
            this.setValue( DEPLOYORDER, new Long( order ));
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public void setFileTrailer(String ft) {
        try {
            this.setValue(FILETRAILER, ft);
        } catch (PKRepositoryException pkre) {
            throw new IllegalArgumentException(pkre.getMessage());
        }
    }
    
    public String getName() {
        try {
            return (String)this.getValue( NAME );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public String getTable() {
        try {
            return (String)this.getValue( TBL );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public String getAdder() {
        try {
            return (String)this.getValue( ADDER );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public String getAddHash() {
        try {
            return (String)this.getValue( ADDHASH );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public String getDropper() {
        try {
            return (String)this.getValue( DROPPER );
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public long getOrder() {
        try {
            return ((Long)this.getValue( DEPLOYORDER )).longValue();
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( x.getMessage() );
        }
    }
    
    public String getFileTrailer() {
        try {
            return (String)this.getValue(FILETRAILER);
        } catch (PKRepositoryException pkre) {
            throw new IllegalArgumentException( pkre.getMessage() );
        }
    }
    
    /**
     * Removes by key when the record has a stored id; otherwise deletes every row with the same
     * NAME and TBL. trans.check runs before either delete.
     */
    public void remove( Transaction trans ) throws PKRepositoryException {
        if ( this.getSyncRepositoryId() > 0 ) {
            trans.check( this );
            PKRecord.delete( trans, this );
            return;
        }
        trans.check( this );
        DDLState match = new DDLState();
        match.setName( this.getName() );
        match.setTable( this.getTable() );
        // Null trailer keeps FILETRAILER out of the match, so rows differing only in trailer are
        // removed too.
        match.setFileTrailer(null);
        PKPersistentObjectBase.removeMatchingPersistentObjects( trans, match );
        return;
    }
    
    /**
     * Used to sort by DeployOrder, Table name and object name.
     */
    public int compareTo( Object other ) {
        // Example: deploy order 20 against 30 gives a negative result whatever the tables; equal
        // orders fall back to TBL, then NAME.
        DDLState that = (DDLState)other;
        String s1;
        String s2;
        Long l1;
        Long l2;
        int ret = 0;
        
        try {
            l1 = (Long) this.getValue( DEPLOYORDER );
            l2 = (Long) that.getValue( DEPLOYORDER );
            ret = l1.compareTo( l2 );
            
            if ( ret == 0) {
                s2 = (String)that.getValue( TBL );
                s1 = (String)this.getValue( TBL );
                ret = s1.compareTo( s2 );
            }
            
            if ( ret == 0) {
                s2 = (String)that.getValue( NAME );
                s1 = (String)this.getValue( NAME );
                ret = s1.compareTo( s2 );
            }
        }
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( "Trouble in compare. " + x );
        }
        
        return ret;
    } // compareTo()
    
    /**
     * Equal means same table, deploy order, name, dropper, adder hash and normalized trailer;
     * checks stop at the first mismatch, and the adder text itself is never compared.
     */
    public boolean equals(Object other) {
        DDLState that = (DDLState)other;
        String s1;
        String s2;
        String hash1;
        String hash2;
        Long l1;
        Long l2;
        boolean ret = false;
        
        if (other == null)
            return false;
        
        try {
            s1 = (String)this.getValue( TBL );
            s2 = (String)that.getValue( TBL );
            ret = s1.equals(s2);
            
            if ( ret ) {
                l2 = (Long) that.getValue( DEPLOYORDER );
                l1 = (Long) this.getValue( DEPLOYORDER );
                ret = l1.equals( l2 );
            }
            
            if ( ret ) {
                s2 = (String)that.getValue( NAME );
                s1 = (String)this.getValue( NAME );
                ret = s1.equals( s2 );
            }
            
            if ( ret ) {
                s2 = (String)that.getValue( DROPPER );
                s1 = (String)this.getValue( DROPPER );
                ret = s1.equals( s2 );
            }
            
            if ( ret ) {
                hash2 = (String)that.getValue( ADDHASH );
                hash1 = (String)this.getValue( ADDHASH );
                ret = hash1.equals( hash2 );
            }
            
            if (ret) {
                // Both trailers pass through the same PKUtils normalization, so differences those
                // helpers remove do not count as a change.
                s1 = PKUtils.stripWhiteSpace((String)this.getValue(FILETRAILER));
                s2 = PKUtils.stripWhiteSpace((String)that.getValue(FILETRAILER));
                s1 = PKUtils.unslashify(s1);
                s2 = PKUtils.unslashify(s2);
                ret = s1.equals(s2);
            }
        }
        
        catch ( PKRepositoryException x ) {
            throw new IllegalArgumentException( "Trouble in compare. " + x );
        }
        
        return ret;
    } // equals()
    
    /**
     * This class caches the persistent objects representing what the
     * table <code>DDLState.TABLE_NAME</code> looks like in the database.
     * There is no method to explicitly modify this cache, and so it must
     * be initialized before tables are checked.  Later calls do nothing
     * once the cache is loaded.
     */
    public static synchronized void initialize( Transaction trans )
    throws PKRepositoryException {
        // Later calls return here, so the cache reflects the database as it was at the first
        // successful load.
        if ( Tables != null ) {
            return;
        }
        DDLState match = new DDLState();
        match.setFileTrailer(null); // to keep the match from including FileTrailer
        HashMap t;
        DDLState ss, ssOld;
        HashMap loaded = new HashMap();
        
        // Every stored row is read, since the match template carries no FILETRAILER.
        Vector v = PKPersistentObjectBase.getMatchingPersistentObjects( trans, match, null );
        for ( int i = 0; i < v.size(); i++ ) {
            ss = (DDLState)v.get( i );

            // Groups rows by table, creating the inner map on the first row seen for each table.
            t = (HashMap)loaded.get(ss.getValue( TBL ));
            if ( t == null ) {
                t = new java.util.HashMap();
                loaded.put( ss.getValue( TBL ), t );
            }

            ssOld = (DDLState)t.get(ss.getValue( NAME ) );
            // A second row with the same table and name aborts the load; Tables stays null, so a
            // later call tries again.
            if ( ssOld != null ) {
                throw new PKRepositoryException(
                        "Found duplicate entry in DDL State table: " + ss );
            }
            t.put( ss.getValue( NAME ), ss );
        }
        // Assigned only after the whole load succeeds, so a failed load never leaves a partial
        // cache.
        Tables = loaded;
    } // end initialize()
    
    /**
     * Sets <code>add</code> to the array of the appropriate DDLState records that
     * aren't in memory or don't match the DB's version.  Sets <code>drop</code> to
     * array of the appropriate DDL state records that don't match anything in memory.
     * Returns true if the add and drop lists are both empty.
     *
     * You must call <code>DDLState.initialize()</code> before calling this.
     */
    public static boolean checkTable( Transaction trans, PKDefinition def,
            ArrayList add, ArrayList drop )
    throws PKRepositoryException {
        // Definitions that do not track schema state always report up to date and leave both lists
        // untouched.
        if ( !def.getUpdateSchemaState() ) {
            return true;
        }
        if ( DDLState.Tables == null ) {
            throw new PKRepositoryException(
                    "DDLState must be initialized before it can check tables." );
        }
        ArrayList objectArray = null;
        try {
            objectArray = def.getAllDDL( trans );
        } catch ( Exception x ) {
            throw new PKRepositoryException( "Trouble getting object's DDL.", x );
            
        }
        
        // Copied so the removals below do not alter the shared cache; a missing table starts
        // empty, so all its DDL goes to add.
        HashMap tableHash = (HashMap)DDLState.Tables.get( def.getName() );
        if ( tableHash == null ) {
            tableHash = new HashMap();
        } else {
            tableHash = new HashMap( tableHash );
        }
        
        // Sorts the list returned by getAllDDL in place, in deploy order.
        Collections.sort( objectArray ); // by deployment order
        for ( int i = 0; i < objectArray.size(); i++ ) {
            DDLState objectDDL = (DDLState)objectArray.get( i );
            DDLState tableDDL = (DDLState)tableHash.get( objectDDL.getValue( NAME ));
            // A null stored row never matches, so objects new to the table fall through to add.
            if ( objectDDL.equals( tableDDL )) {
                tableHash.remove( tableDDL.getValue( NAME ));
                continue;
            }
            // Changed object: the stored version is dropped and the new one added. Example: stored
            // {PK_A, IX_B}, current {PK_A unchanged, IX_C} gives add [IX_C], and IX_B is left over
            // and dropped below.
            if ( tableDDL != null ) {
                drop.add( tableDDL );
                tableHash.remove( tableDDL.getValue( NAME ));
            }
            add.add( objectDDL );
        }
        // Whatever is still in the copy had no current DDL under its name.
        drop.addAll( tableHash.values()); // any left over in the table must have been deleted
        
        Collections.sort( add ); // be consistent in order
        Collections.sort( drop );
        // Drops come out highest deploy order first, so triggers (50) precede indexes (30) and
        // columns (0).
        Collections.reverse( drop );
        // True only when both lists are empty; entries the caller already had in add or drop also
        // count.
        if ( add.size() + drop.size() > 0 ) {
            return false;
        }
        return true;
    } // end checkTable()
    
    /**
     * Takes an <code>ArrayList</code> containing DDL statement objects, sorts it for adding or dropping, and returns the resulting DDL script.
     */
    static public String implode(ArrayList list, boolean adder, boolean updateSchemaState, boolean scriptOnly)
    throws PKRepositoryException {
        // Sorts the caller's list in place, so the caller sees the new order afterwards.
        Collections.sort( list ); // ascending
        if ( !adder ) {
            Collections.reverse( list );
        }
        StringBuffer buf = new StringBuffer();
        Database db = Database.getInstance();
        DDLState ddl;
        StringBuffer upd;
        
        Iterator iter = list.iterator();
        while ( iter.hasNext()) {
            ddl = (DDLState)iter.next();
            buf.append(db.getBatchPrefix());
            String s1 = adder ? ddl.getSqlAdder() : ddl.getSqlDropper();
            String s = null;
            // Without quote support the first and last characters of the sqlString result are cut
            // off.
            if (db.isQueryQuoteSupported())
                s = s1;
            else
                s = s1.substring(1, s1.length()-1);
            
            // The database object may rewrite each statement for its own dialect before it is
            // written out.
            s = db.fixupDDL(ddl, adder, s, scriptOnly);
            // The DDL text itself is written only for scripts; otherwise each entry contributes
            // only the batch framing and the schema-state updates.
            if (scriptOnly) {
                buf.append(db.getDDLPrefix(scriptOnly) + s);
                buf.append(db.getDDLSeparator());
                buf.append("\n");
            }
            
            upd = new StringBuffer();
            // Each entry first deletes its NAME row; for adds the insert that follows replaces it,
            // and for drops the row just goes.
            if (updateSchemaState) {
                String dropString = ddl.dropString();
                if ( dropString.length() > 0 )
                    upd.append(dropString ).append( ";\n" );
            }
            if ( updateSchemaState && adder ) {
                String addString = ddl.addString();
                if ( addString.length() > 0 )
                    upd.append( addString ).append( ";\n" );
            }
            if (upd.length() > 0) {
                buf.append(db.getUpdateSchemaPrefix());
                buf.append(upd);
                buf.append(db.getUpdateSchemaSuffix());
            }
            
            // Every entry is closed with the batch suffix and terminator whether or not anything
            // else was written for it.
            buf.append(db.getBatchSuffix(scriptOnly));
            buf.append(db.getDDLTerminator());
            
        }
        
        return buf.toString();
    } // implode()
    
    private String getSqlAdder() throws PKRepositoryException {
        String adder = this.getAdder();

        return sqlString( ADDER, adder);
    }
    
    private String getSqlDropper() throws PKRepositoryException {
        return sqlString( DROPPER, this.getDropper() );
    }
    
    /**
     * Returns an SQL string to add a record to the DDL state table.
     * The adder is truncated so the insert fits into the destination field.
     */
    private String addString() throws PKRepositoryException {
        StringBuffer sql = new StringBuffer( "insert into " +
                DDLState.definition.getName() + " (" );

        String adder = this.getAdder();
        // 2000 - 200 leaves 1800 characters; a 2500-character adder is cut to 1800 before quoting.
        // ADDHASH still holds the hash of the full statement, so equals is unaffected by the cut.
        int max = definition.getField( ADDER ).getSize() - 200; // make room for the rest of the insert string

        if ( adder.length() > max ) {
			adder = adder.substring( 0, max );
		}
		// Quoted first, then slashified; setAdder and equals unslashify, which undoes this when
		// rows are read back.
		adder = PKUtils.slashify( sqlString( ADDER , adder ));

		// The column list must stay in the same order as the VALUES list written below.
		sql.append( ADDER ).append( ",\n" );
		sql.append( ADDHASH ).append( ",\n" );
		sql.append( DROPPER ).append( ",\n" );
		sql.append( DEPLOYORDER ).append( ",\n" );
		sql.append( TBL ).append( ",\n" );
		sql.append( FILETRAILER ).append( ",\n" );
		sql.append( NAME);
		sql.append( ")\n" );
		sql.append( " VALUES (" ).append( "\n" );
		sql.append( adder ).append( ",\n" );
		// The one-argument sqlString formats this object's own stored value for the named field.
		sql.append( sqlString( ADDHASH )).append( ",\n" );
		sql.append( sqlString( DROPPER ) ).append( ",\n" );
		sql.append( sqlString( DEPLOYORDER )).append( ",\n" );
		sql.append( sqlString( TBL )).append( ",\n" );
		// The trailer is slashified like the adder; equals unslashifies trailers before comparing
		// them.
		sql.append( PKUtils.slashify( sqlString( FILETRAILER ))).append( ",\n" );
		sql.append( sqlString( NAME));
		sql.append( ")" );
		return sql.toString();
	} // end addString()
	
	/**
	 * Deletes by NAME only, which is enough because NAME is unique in DDLSTATE.
	 */
	private String dropString() throws PKRepositoryException {
		return "DELETE FROM " + DDLState.definition.getName()
				+ " WHERE " + NAME + "=" + sqlString( NAME );
	}
	
	/**
	 * SHA-1 digest of the adder's bytes in the platform default charset, turned into a hex string
	 * by PKUtils with its last character removed.
	 */
	private String hashAdder(String adder) throws IllegalArgumentException {
		byte[] hash;
		String ret;
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException nsae) {
			// A missing SHA-1 provider surfaces as IllegalArgumentException, the same unchecked
			// type setAdder throws.
			throw new IllegalArgumentException("Problem creating SHA-1 digester");
		}
		hash = messageDigest.digest(adder.getBytes());
		ret = PKUtils.byteArrayToHexString(hash, 20, false);
		
		// Trim the last character off.
		ret = ret.substring(0,ret.length()-1);
		return ret;
	} // end hashAdder( String adder )
	
} // end class DDLState
