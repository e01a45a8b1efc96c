/*
 * Collects shared constants: integer codes for data types, size values, subdirectory and file
 * names, action and delete flags, and four mutable static paths that start as null.
 */
package com.peltero.central;

/**
 * Constants for various data types.
 */
public class Const {

    /**
     * The type codes run from 1 to 18 with no gaps or repeats.
     */
    public static final int UINT16 = 1;
    public static final int UINT32 = 2;
    public static final int INT16 = 3;
    public static final int INT32 = 4;
    public static final int BOOLEAN = 5;
    public static final int BYTE = 6;
    public static final int FLPFLOAT = 7;
    public static final int BITFIELD = 8;
    public static final int UNSIGN_CHAR = 9;
    public static final int CHARARRAY = 10;
    public static final int DATE_TIME_STRING = 11;
    public static final int TIMESTRING = 12;
    public static final int UINT16ARRAY = 13;
    public static final int UINT32ARRAY = 14;
    public static final int SHORTDATEFORMAT = 15;
    public static final int SORTBLOCK = 16;
    public static final int QTYPE = 17;
    public static final int PATSTATTYPE = 18;

    public static final int REF_SIZE = 4;
    public static final int BOOLEAN_SIZE = 1;

    public static final int DATE_SIZE = 4;
    public static final int EACH_FLAG_SIZE = 1;
    public static final int FILTER_SIZE = 4;
    public static final int INTEGER_SIZE = 2;
    public static final int LONG_SIZE = 4;
    public static final int NULL_SIZE = 1;

    public static final int OFFSET_SIZE = 2;
    public static final int OFFSETTOOFFSET_SIZE = 2;
    public static final String QUERY_DEFINITIONS_SUBDIR = "QueryDefinitions";
    public static final String NEW_QUERY_DEFS_SUBDIR = "NewQueryDefs";
    public static final String HEADER_DEFINITION_FILE = "Header.xml";
    public static final String FILTER_DEFINITION_FILE = "Filter.xml";
    public static final String FILTERS_FILE = "Filters.xml";
    public static final String CONFIG_FILE = "pkConfiguration.properties";

    /**
     * NEW, UPD and DEL are 0, 1 and 2; the two delete flags are 0 and 1.
     */
    public static final int ACTIONFLAG_NEW = 0;
    public static final int ACTIONFLAG_UPD = 1;
    public static final int ACTIONFLAG_DEL = 2;
    public static final int DELETEFLAG_DONTDELETE = 0;
    public static final int DELETEFLAG_DELETALL = 1;

    /**
     * As a static final boolean, DEBUG is a compile-time constant, so code compiled against it
     * keeps this value until that code is recompiled.
     */
    public static final boolean DEBUG = true;
    /**
     * These four fields are public, non-final and not synchronized. They stay null until startup
     * code assigns them, as EmpiCall.main does for path from its first argument plus the file
     * separator.
     */
    public static String path = null;
    public static String LOGPATH = null;
    public static String WINCEAPPSPATH = null;
    public static String PALMAPPSPATH = null;
}
