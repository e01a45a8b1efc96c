/*
 * Shared repository constants: field SQL type codes with their default values, sync column names,
 * relation and ordering codes, and a few settings. Being interface fields, all are implicitly
 * public, static and final. The primitive and String ones are constants that get inlined into the
 * classes reading them, so changing one means recompiling those readers.
 */
package com.peltero.repository;

import com.peltero.utils.PKTimestamp;

/**
 * Constants.
 */

public interface Const {
	// Table prefix
	public static final String TABLE_PREFIX = "PK_";

	// SQL types for fields
	public static final int UNKNOWN_SQL_TYPE = -1;
	/**
	 * Negative values also mark real types (LONGVARBINARY, BOOLEAN), so only equality with
	 * UNKNOWN_SQL_TYPE, not a sign test, means unknown; UNSET_SQL_TYPE is a separate state.
	 */
	public static final int UNSET_SQL_TYPE = 0;
	public static final int STRING = 12;
	public static final int LONG = 4;
	public static final int INTEGER = 5;
	public static final int DOUBLE = 8;
	public static final int TIMESTAMP = 93;
	public static final int BLOB = 2004;
	public static final int LONGVARBINARY = -4;
	public static final int CLOB = 2005;
	public static final int BOOLEAN = -7;

	public static final String STRING_DEFAULT = "STRING";
	public static final Long LONG_DEFAULT = new Long(1L);
	public static final Integer INTEGER_DEFAULT = new Integer(1);
	public static final Double DOUBLE_DEFAULT = new Double(1.0);
	/**
	 * One PKTimestamp instance shared by all readers; PKTimestamp objects can be changed, as
	 * addDays shows, so altering this one would change the default everywhere.
	 */
	public static final PKTimestamp TIMESTAMP_DEFAULT = new PKTimestamp();
	public static final String BLOB_DEFAULT = "BLOB";
	public static final String LONGVARBINARY_DEFAULT = "LONGVARBINARY";
	public static final String CLOB_DEFAULT = "CLOB";
	public static final Boolean BOOLEAN_DEFAULT = new Boolean(true);

	public static final String SYNCVERSION = "SYNCVERSION";
	public static final String SYNCREPOSITORYID = "SYNCREPOSITORYID";
	public static final long NO_SYNCREPOSITORYID = -1L;
	public static final String SYNCCREATEDTIME = "SYNCCREATEDTIME";
	public static final String SYNCMODIFIEDTIME = "SYNCMODIFIEDTIME";
	public static final String SYNCDELETED = "SYNCDELETED";

	// Relation values
	public final static int LESS_THAN = -2;
	/**
	 * Ordered comparisons run from -2 to 2 around EQUAL, so each less-than code is the negative of
	 * its greater-than partner.
	 */
	public final static int LESS_THAN_OR_EQUAL = -1;
	public final static int EQUAL = 0;
	public final static int GREATER_THAN_OR_EQUAL = 1;
	public final static int GREATER_THAN = 2;
	public static final int LIKE = 3;
	public static final int LIKEIGNORECASE = 4;
	public static final int EQUALIGNORECASE = 5;
	public static final int MAX = 6;
	public static final int MIN = 7;
	public static final int COUNT = 8;
	public static final int ACTIVATED = 10;
	public static final int NOTDEACTIVATED = 11;
	public static final int NOT_EQUAL = 12;
	
	// Ordering constants
	public static final int ORDER_BY_ASC = 1;
	/**
	 * Ascending and descending are 1 and -1, so negating one gives the other.
	 */
	public static final int ORDER_BY_DESC = -1;

	//Maximum length of field names in Oracle
	public static final int ORACLE_MAX_ID_LEN = 26;

	// Transaction debugging
	public static final boolean TRANSACTION_DEBUG = false;
	
	// Local configuration path
	public static final String localPath =
		"C:\\Program Files\\IBM\\VisualAge for Java\\ide\\project_resources\\"
			+ "IBM WebSphere Test Environment\\pkConfig\\";
}
