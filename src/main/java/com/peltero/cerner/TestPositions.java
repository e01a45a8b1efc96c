/*
 * Tests position retrieval: logs in, fetches the position id list, then fetches full positions for
 * those ids. It asserts that neither list is null and that both have the same size.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.PositionList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import junit.framework.Assert;

public class TestPositions extends MobilizerTestCase {

    public TestPositions(String name) {
        super(name);
    }

    public void testPositions() throws Exception {
        Session session = defaultLogin();
        BEData backend = BERepository.getInstance().createBEData(session);

        PositionList posIdList, posList;

        Log.rawDebugln("Getting PositionId List");
        // The non-null assert comes before size() is called on this list.
        posIdList = backend.getPositionIdList(session.getUser(), session.getLog().getStack());
        Assert.assertTrue("position id list null", posIdList != null);
        Log.rawDebugln("PositionIdList size: " + posIdList.size());
        Log.rawDebugln("Getting PositionList ");
        // The whole id list is passed, so the backend returns one position per id.
        posList = backend.getPositionList(session.getUser(), posIdList, session.getLog().getStack());
        Assert.assertTrue("positionlist null", posList != null);
        // Only counts are compared, not which positions came back.
        Assert.assertTrue("idlist size != list size", posList.size() == posIdList.size());
    }

    public static void main(String args[]) {
        // Lazily resolves this test class, caches it in m_class and hands it to MobilizerRunner.
        MobilizerRunner.run(args, m_class == null ? (m_class = classForName("com.peltero.cerner.TestPositions"))
                : m_class);
    }

    /**
     * Turns ClassNotFoundException into an unchecked Error so main needs no throws clause.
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
