/*
 * Exercises one service per administration page on a Mobilizer started directly with -configpath,
 * with no servlet involved. The first setUp builds its own settings store, starts the Mobilizer,
 * populates the database and logs in doctor. The static session and its Services then serve every
 * test. Most tests create a record, save it, read it back by id and delete it, checking the
 * service's id list with contains. Nothing here resets the database between tests, so records that
 * are not deleted, such as the Neurology department, stay for later tests.
 */
package com.peltero.web.services;

import com.peltero.apps.MPI;
import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.SessionSummary;
import com.peltero.pkapi.PkAccessors;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkSession;
import com.peltero.pkapiweb.PkWeb;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.web.WebAuthenticationServletTest;
import com.peltero.web.WebSession;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

/** One service of each administration page, through the methods the page calls, for a logged-in administrator. */
public class ServicesTest extends TestCase {
    /**
     * Both are shared by all tests and set once. Note that ws holds the session's Services, not a
     * WebSession.
     */
    static WebSession ls;
    static Services ws;

    protected void setUp() throws Exception {
        if (ls != null) return;
        String conf = WebAuthenticationServletTest.store("ServicesTest");
        // PopulateDb runs only after the Mobilizer is initialized on the new folder.
        Mobilizer.getInstance().initialize(new String[] {"-configpath", conf});
        new PopulateDb().run();
        // The session is created with no request, then logged in with the same name and password
        // the servlet test posts.
        ls = (WebSession) Mobilizer.getInstance().createSession(null, WebSession.FACTORY, "doctor");
        ls.login("doctor", "doctor", Mobilizer.getInstance().getDomain(), ls.getLog().getStack());
        ws = ls.getServices();
    }

    /**
     * Wraps one object in a list for saveList, which these tests use both to save and to delete a
     * custom panel.
     */
    static ArrayList one(Object o) {
        ArrayList l = new ArrayList();
        l.add(o);
        return l;
    }

    public void testPeopleDepartment() throws Exception {
        DepartmentService s = ws.getDepartmentService();
        Department d = s.createDepartment(ls);
        d.setName("Cardiology");
        d.setLabel("CARD");
        s.saveDepartment(ls, d);
        assertEquals("CARD", s.getDepartmentById(ls, d.getId()).getLabel());
        // getListAll holds ids, so membership is checked with the record's id.
        assertTrue(s.getListAll(ls).contains(d.getId()));
        s.deleteDepartment(ls, d);
        assertFalse(s.getListAll(ls).contains(d.getId()));
    }

    /** The Patient page's list on the shipped PCS backend, whose token holds no account/patient cache. */
    public void testPeoplePatientList() throws Exception {
        MPI.getInstance().init(); // the preferences a started server has
        assertEquals(3, ws.getPatientService().getList(ls).size());
    }

    /** The Account page opens each listed account, though PCS answers any account lookup with all of GetAccounts.xml. */
    public void testPeopleAccountOpensAsListed() throws Exception {
        AccountService s = ws.getAccountService();
        // Each account in the logged-in user's provider list, fetched with a null second argument,
        // is reopened by id and must keep its own visit number. A lookup that handed back some
        // other account would fail here.
        for (Iterator i = s.getProviderAccountList(ls.getUser(), null, ls).iterator(); i.hasNext(); ) {
            Account a = (Account) i.next();
            assertEquals(a.getVisitNumber(), s.findAccountById(ls, a.getId(), ls.getLog().getStack()).getVisitNumber());
        }
    }

    public void testReferenceDataLocationSet() throws Exception {
        LocationService s = ws.getLocationService();
        // Location sets belong to a user, so creation and lookup both pass ls.getUser().
        LocationSet t = s.createLocationSet(ls, ls.getUser());
        t.setName("Rounds");
        s.saveLocationSet(ls, t);
        assertEquals("Rounds", s.getLocationSetById(ls, ls.getUser(), t.getId()).getName());
        s.deleteLocationSet(ls, t);
        assertFalse(s.getSetsForUser(ls, ls.getUser()).contains(t.getId()));
    }

    /** A code saved again under a new code and category is found only by the new ones. */
    public void testReferenceDataNomenclatureChanged() throws Exception {
        NomenclatureService s = ws.getChargeNomenclatureService();
        Nomenclature n = s.createNomenclature(ls, 2);
        n.setCode("99213");
        n.setSyncParentId(71);
        s.saveNomenclature(ls, n);
        // Reads the stored copy back by code, so the second save starts from what the first one
        // stored.
        n = s.findNomenclatureByCode(ls, "99213");
        n.setCode("99214");
        n.setSyncParentId(72);
        s.saveNomenclature(ls, n);
        // After the re-save, the old code 99213 finds nothing. A category with sync repository id
        // 71, the first parent id, must list no nomenclatures.
        assertNull(s.findNomenclatureByCode(ls, "99213"));
        NomenclatureCategory c = new NomenclatureCategory();
        c.setSyncRepositoryId(71);
        assertEquals(0, s.getNomenclatureAccess(ls).findNomenclaturesByCategory(c).size());
    }

    public void testLabCustomPanel() throws Exception {
        CustomPanelDefinitionService s = ws.getCustomPanelDefinitionService();
        CustomPanelDefinition c = s.createCustomPanel(ls);
        c.setPKName("CBC");
        c.setPanelDefinitionId(5);
        s.saveList(ls, one(c));
        assertEquals("CBC", ((CustomPanelDefinition) s.getList(ls, ls.getUser().getInstitution()).getObjectById(c.getId())).getPKName());
        // Deletion here is a save of the panel with its deleted flag set, after which the
        // institution's list must drop its id.
        c.setDeleted(true);
        s.saveList(ls, one(c));
        assertFalse(s.getList(ls, ls.getUser().getInstitution()).contains(c.getId()));
    }

    /** A custom panel whose lab panel was renamed is deleted at initialization, and the page's list drops it. */
    public void testLabCustomPanelOfRenamedPanelGoes() throws Exception {
        CustomPanelDefinitionService s = ws.getCustomPanelDefinitionService();
        CustomPanelDefinition c = s.createCustomPanel(ls);
        c.setPKName("Chem7");
        c.setPanelDefinitionId(5);
        // The panel must still be listed after this save, so the drop seen later comes from
        // initCustomPanelDefinitions and not from saveList.
        c.setPanelDefinitionName("Renamed");
        s.saveList(ls, one(c));
        assertTrue(s.getList(ls, ls.getUser().getInstitution()).contains(c.getId()));
        s.initCustomPanelDefinitions(ls, ls.getLog().getStack());
        assertFalse(s.getList(ls, ls.getUser().getInstitution()).contains(c.getId()));
    }

    public void testBillingChargeMacro() throws Exception {
        ChargeMacroService s = ws.getChargeMacroService();
        ChargeMacro m = s.createChargeMacro(ls, ls.getUser());
        m.setName("Visit");
        s.saveChargeMacro(ls, m);
        assertEquals("Visit", s.getChargeMacroById(ls, m.getId(), ls.getUser()).getName());
        s.deleteChargeMacro(ls, m);
        assertFalse(s.getList(ls, ls.getUser()).contains(m.getId()));
    }

    /** The routers' shared cache shows each change, however fast they follow one another. */
    public void testBillingRouterEachChangeShows() throws Exception {
        BillingRouterService s = ws.getBillingRouterService();
        // Each read after a save goes back through getBillingRouterById, so the cache must already
        // show the change: Ohio is listed after the first save, and Iowa is read right after the
        // second.
        BillingRouter r = s.createBillingRouter(ls);
        r.setName("Ohio");
        s.saveBillingRouter(ls, r);
        assertTrue(s.getList(ls).contains(r.getId()));
        r = s.getBillingRouterById(ls, r.getId());
        r.setName("Iowa");
        s.saveBillingRouter(ls, r);
        r = s.getBillingRouterById(ls, r.getId());
        assertEquals("Iowa", r.getName());
        s.deleteBillingRouter(ls, r);
        assertFalse(s.getList(ls).contains(r.getId()));
    }

    public void testUserContentProfile() throws Exception {
        PlProfileService s = ws.getPlProfileService();
        // Profiles, like location sets, are created and fetched per user.
        PlProfile p = s.createProfile(ls, ls.getUser());
        p.setName("Rounds");
        s.saveProfile(ls, p);
        assertEquals("Rounds", s.getProfileById(ls, ls.getUser(), p.getId()).getName());
        s.deleteProfile(ls, p);
        assertFalse(s.getList(ls, ls.getUser()).contains(p.getId()));
    }

    public void testMonitoringSessionLog() throws Exception {
        LogService s = ws.getLogService();
        // Session summaries are refreshed first so that this session has one. The loop then looks
        // among today's summaries for one whose sync id is this session's log id, and |= keeps
        // found true once any summary matches.
        s.updateSessionSummaries(ls);
        boolean found = false;
        for (Iterator i = s.getSessionSummaryList(ls, LogService.RANGE_TODAY).iterator(); i.hasNext(); )
            found |= ((SessionSummary) i.next()).getSyncId() == ls.getLogId();
        assertTrue(found);
    }

    /** The object browser's root: the embedding API started with the server's own settings. */
    public void testPkWebBrowsesTheDepartments() throws Exception {
        // The department is saved through the web service. It is then looked for by name among all
        // departments that a separate PkAccessors session for doctor returns.
        Department d = ws.getDepartmentService().createDepartment(ls);
        d.setName("Neurology");
        ws.getDepartmentService().saveDepartment(ls, d);
        PkWeb.init();
        PkAccessors f = PkAccessors.getInstance();
        PkSession ps = f.createSession(null, "doctor");
        boolean found = false;
        for (Iterator i = f.getDepartmentAccess(ps, f.createAccessPolicy(false, 0L)).findDepartmentsAll().iterator(); i.hasNext(); )
            found |= "Neurology".equals(((PkDepartment) i.next()).getName());
        assertTrue(found);
    }
}
