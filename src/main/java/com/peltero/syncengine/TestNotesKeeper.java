/*
 * NotesKeeper integration test built on TestBB that supplies its header file names and a main
 * entry point.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.TestBB;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;

/**
 * TestCase class used to drive integration tests to test the NotesKeeper functionality
 */
public class TestNotesKeeper extends TestBB
{

    public TestNotesKeeper(String name)
    {
        super(name);
    }

    /**
     * Appends the pkPI_Rel_ and pkPI_HPL_ headers, then the five pkns_ headers, to the given
     * XmlHeaderFiles.
     */
    protected void addHeaders(final XmlHeaderFiles headers) throws Exception
    {
        // Now, add expected headers
        headers.addHeaderFile("pkPI_Rel_");
        headers.addHeaderFile("pkPI_HPL_");
        
        headers.addHeaderFile("pkns_sdef");
        headers.addHeaderFile("pkns_sins");
        headers.addHeaderFile("pkns_fdef");
        headers.addHeaderFile("pkns_fins");
        headers.addHeaderFile("pkns_conf");
    }


    public static void main(String[] args)
    {
        // Launches the test via MobilizerRunner; the Class is loaded on the first run and kept in
        // static$testNotesKeeperClass.
        MobilizerRunner.run(args, static$testNotesKeeperClass != null ? static$testNotesKeeperClass : (static$testNotesKeeperClass = classForName("com.peltero.syncengine.TestNotesKeeper")));
    }

    static Class static$testNotesKeeperClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked error, so main needs
     * no throws clause.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(final ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
