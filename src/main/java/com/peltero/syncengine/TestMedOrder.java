/*
 * Pharmacy-order integration test built on TestBB that contributes seven header file names and a
 * main entry point.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.TestBB;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;

/**
 * TestCase class used to drive integration tests to test the pharmacy functionality
 */
public class TestMedOrder extends TestBB {

    public TestMedOrder(String name) {
        super(name);
    }

    /**
     * Adds the two pkPI_ headers followed by five pkml_ headers to the XmlHeaderFiles passed in;
     * nothing else is changed.
     */
    protected void addHeaders(final XmlHeaderFiles headers) throws Exception {

        // Now, add blackboard specific headers.
        headers.addHeaderFile("pkPI_Rel_");
        headers.addHeaderFile("pkPI_HPL_");
        headers.addHeaderFile("pkml_sins");
        headers.addHeaderFile("pkml_fdef");
        headers.addHeaderFile("pkml_fins");
        headers.addHeaderFile("pkml_sdef");
        headers.addHeaderFile("pkml_conf");
    }

    public static void main(String[] args) {
        // Runs the class via MobilizerRunner, caching the Class from classForName in
        // static$testMedOrderClass.
        MobilizerRunner.run(args, static$testMedOrderClass != null ? static$testMedOrderClass : (static$testMedOrderClass = classForName("com.peltero.syncengine.TestMedOrder")));
    }

    static Class static$testMedOrderClass;

    /**
     * A missing class surfaces as NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
