/*
 * Builds a JUnit 3 suite from the department and billing area access tests and runs it through
 * MobilizerRunner from the command line.
 */
package com.peltero.accessmodel;

import com.peltero.junit.MobilizerRunner;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestAll extends TestCase
{
    public TestAll(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        TestSuite suite = new TestSuite();

        // A new access test class runs in this suite only once added like these two.
        suite.addTestSuite(
            com.peltero.accessmodel.TestDepartmentAccess.class);
        suite.addTestSuite(
            com.peltero.accessmodel.TestBillingAreaAccess.class);

        return suite;
    }

    public static void main(String[] args)
    {
        MobilizerRunner.run(args, suite());
    }
}
