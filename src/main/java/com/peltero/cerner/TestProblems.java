/*
 * Tests problem retrieval for the patients returned by TestPatients.getHUPL. getProblemIdList
 * fetches the problem id list for those patients, and getProblemList fetches full problems for a
 * given id list. The one-argument overload runs both steps in order. testProblems asserts that
 * both lists are non-null and equal in size, then calls each required getter so that any exception
 * becomes a test failure.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

import junit.framework.Assert;

public class TestProblems extends MobilizerTestCase {

    public TestProblems(String name) {
        super(name);
    }

    public ProblemList getProblemIdList(Session session, BEData backend) throws Exception {
        ProblemList probIdList;
        // A TestPatients instance is built only to reuse its helpers; the string goes to its
        // test-case constructor and no test of that instance runs here.
        TestPatients tpat = new TestPatients("syncengine.testDxKeeper");
        Log.rawDebugln("Getting HUPL");
        // getHUPL throws if any patient has missing or "-1" keys, so problem retrieval never
        // starts in that case.
        PatientList hupl = tpat.getHUPL(session, backend);
        Log.rawDebugln("HUPL: size " + hupl.size());
        Log.rawDebugln("Getting ProblemId List");
        probIdList = backend.getProblemIdList(session.getUser(), hupl, session.getLog().getStack());
        return probIdList;
    }

    public ProblemList getProblemList(Session session, BEData backend) throws Exception {
        // Fetches the ids first and then the details for exactly those ids.
        return (getProblemList(session, backend, getProblemIdList(session, backend)));
    }

    public ProblemList getProblemList(Session session, BEData backend, ProblemList probIdList) throws Exception {
        ProblemList probList;
        //  ======== problem list
        Log.rawDebugln("Getting ProblemList ");
        probList = backend.getProblemList(session.getUser(), probIdList, session.getLog().getStack());
        return probList;
    }

    public void testProblems() throws Exception {
        Session session = defaultLogin();
        BEData backend = BERepository.getInstance().createBEData(session);

        ProblemList probIdList, probList;
        //  =========problem id list
        probIdList = getProblemIdList(session, backend);
        Assert.assertTrue("problem idlist null", probIdList != null);
        Log.rawDebugln("ProblemIdList size: " + probIdList.size());

        probList = getProblemList(session, backend, probIdList);

        Assert.assertTrue("problem list null", probList != null);
        // Only sizes are compared, not the identity of each problem.
        Assert.assertTrue("problem list size != probidList size", probList.size() == probIdList.size());
        Iterator iter = probList.iterator();
        Problem prob = null;
        // The getters are called only for their exceptions; their return values are discarded, so
        // a null field still passes. If the cast on next() fails, prob still holds the previous
        // problem (or null), and that is what the failure message shows.
        while (iter.hasNext()) {
            try {
                prob = (Problem) iter.next();
                prob.getId();
                prob.getPatientId(); //XXX cannot assert non null for this.
                prob.getDescription();
                prob.getCourse();
            } catch (Exception e) {
                Assert.fail("Failure checking required fields: id, patientid,"
                        + "description, course: " + prob + " exception: " + e);
            }
        }
    }

    public static void main(String args[]) {
        // Lazily resolves this class, caches it in m_class and passes it to MobilizerRunner.
        MobilizerRunner.run(args, m_class == null ? (m_class = classForName("com.peltero.cerner.TestProblems"))
                : m_class);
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
