package com.peltero.cerner;

import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PSerializedListClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * JUnit test for serialized component list retrieval
 */
public class TestSyncMark extends MobilizerTestCase {

    public TestSyncMark(String name) {
        super(name);
    }

    /**
     * Testcase that tests that patient components can be retrieved correctly
     * @exception Exception
     */
    public void testComponent() throws Exception {
        Session session = defaultLogin();
        User user = session.getUser();

        String list = "Laboratory";
        // The id is the fully qualified Component class name, then "_", then the list name, e.g.
        // "com.peltero.datamodel.Component_Laboratory". The Class is looked up once and
        // cached in componentClass.
        String id = (componentClass == null ? (componentClass = classForName("com.peltero.datamodel.Component"))
                : componentClass).getName() + "_" + list;
        
        Transaction trans = session.getUpdateTransaction();
        PSerializedListClient client = new PSerializedListClient();
        // The stored object must be a PKList, or this cast throws.
        PKList testList = (PKList) client.getList(trans, user, id);
        outputln("Size: "+testList.size());
        outputln("Name: "+id);           
        Iterator iter = testList.iterator();
        while (iter.hasNext()) {
            Object c = iter.next();
            outputln("Obj: " + c);
        }
    }

    static Class componentClass;

    public static void main(String[] args) {
        // The class is looked up by name once and cached in testSyncMarkClass.
        MobilizerRunner.run(args, testSyncMarkClass == null ? (testSyncMarkClass = classForName("com.peltero.cerner.TestSyncMark"))
                : testSyncMarkClass);
    }

    static Class classForName(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class testSyncMarkClass;
}
