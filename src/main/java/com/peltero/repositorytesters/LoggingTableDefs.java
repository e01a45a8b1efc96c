/*
 * Hands TableSet a fixed list of seven repository object classes that make up the logging tables.
 * Each class is resolved by name with Class.forName while the class initializes, and a missing
 * class raises NoClassDefFoundError at that point.
 */
package com.peltero.repositorytesters;

public class LoggingTableDefs extends TableSet
{
    public LoggingTableDefs()
    {
        super(LoggingTableDefs.classes);
    }

    /**
     * Array order is the order TableSet receives. The cache fields below have no initializers, so
     * the values assigned here during static initialization are kept.
     */
    public static Class[] classes = {LoggingTableDefs.pErrorClass == null ? (LoggingTableDefs.pErrorClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PError")) : LoggingTableDefs.pErrorClass, LoggingTableDefs.pLogClass == null ? (LoggingTableDefs.pLogClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PLog")) : LoggingTableDefs.pLogClass, LoggingTableDefs.pLogFileClass == null ? (LoggingTableDefs.pLogFileClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PLogFile")) : LoggingTableDefs.pLogFileClass, LoggingTableDefs.pSessionSummaryClass == null ? (LoggingTableDefs.pSessionSummaryClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PSessionSummary")) : LoggingTableDefs.pSessionSummaryClass, LoggingTableDefs.pInstanceLockClass == null ? (LoggingTableDefs.pInstanceLockClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PInstanceLock")) : LoggingTableDefs.pInstanceLockClass, LoggingTableDefs.pAdminAlertClass == null ? (LoggingTableDefs.pAdminAlertClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PAdminAlert")) : LoggingTableDefs.pAdminAlertClass, LoggingTableDefs.pMobilizerConfigClass == null ? (LoggingTableDefs.pMobilizerConfigClass = LoggingTableDefs.loadClass("com.peltero.repositoryobjects.PMobilizerConfig")) : LoggingTableDefs.pMobilizerConfigClass};
    /**
     * Each field caches one class, set by the initializer of classes.
     */
    static Class pErrorClass;
    static Class pLogClass;
    static Class pLogFileClass;
    static Class pSessionSummaryClass;
    static Class pInstanceLockClass;
    static Class pAdminAlertClass;
    static Class pMobilizerConfigClass;

    /**
     * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError so it can be thrown
     * from a static field initializer.
     */
    static Class loadClass (String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
};
