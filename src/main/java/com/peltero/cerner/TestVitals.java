/*
 * Declares a vitals test case that can be started from main through MobilizerRunner.
 */
package com.peltero.cerner;

import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestVitals extends MobilizerTestCase {

    public TestVitals(String name) {
        super(name);
    }

    public static void main(String args[]) {
        // Resolves this class once, caches it in m_class and hands it with args to
        // MobilizerRunner.
        MobilizerRunner.run(args, m_class == null ? (m_class = classForName("com.peltero.cerner.TestVitals"))
                : m_class);
    }

    public void testVitalOrders() throws Exception {
    }

    /**
     * Converts ClassNotFoundException into an unchecked Error.
     */
    static Class classForName(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class m_class;

}
