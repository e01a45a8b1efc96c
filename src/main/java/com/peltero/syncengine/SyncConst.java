/*
 * Public string constants that label two data sources and two back-end kinds.
 */
package com.peltero.syncengine;

public class SyncConst
{
    public static final String PKLIST_SOURCE="PKLIST";
    
    public static final String ALL_SOURCE="ALL";

    public static final String CERNER_BACKEND="CERNER";

    public static final String PERSISTENT_BACKEND="PERSISTENT";

}
