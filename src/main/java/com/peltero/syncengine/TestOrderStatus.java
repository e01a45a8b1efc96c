/*
 * Order-status integration test built on TestBB that supplies its header file names and a main
 * entry point.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.TestBB;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;

/**
 * TestCase class used to drive integration tests to test the order status functionality
 */
public class TestOrderStatus extends TestBB
{

    public TestOrderStatus(String name)
    {
        super(name);
    }

    /**
     * Appends the pkPI_Rel_ and pkPI_HPL_ headers, then the five pkos_ headers, to the given
     * XmlHeaderFiles.
     */
    protected void addHeaders(final XmlHeaderFiles headers) throws Exception
    {

        // Now, add blackboard specific headers.
        headers.addHeaderFile("pkPI_Rel_");
        headers.addHeaderFile("pkPI_HPL_");
        headers.addHeaderFile("pkos_sins");
        headers.addHeaderFile("pkos_fdef");
        headers.addHeaderFile("pkos_fins");
        headers.addHeaderFile("pkos_sdef");
        headers.addHeaderFile("pkos_conf");
    }


    public static void main(String[] args)
    {
        // Launches the test via MobilizerRunner; the Class is loaded on the first run and kept in
        // static$testOrderStatusClass.
        MobilizerRunner.run(args, static$testOrderStatusClass != null ? static$testOrderStatusClass : (static$testOrderStatusClass = classForName("com.peltero.syncengine.TestOrderStatus")));
    }

    static Class static$testOrderStatusClass;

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
