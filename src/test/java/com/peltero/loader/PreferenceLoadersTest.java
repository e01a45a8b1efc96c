/*
 * Loads billing routers, department preferences and user preferences with loadprefs in separate
 * JVMs, after installing the handheld applications the tests name. It then reads the router,
 * department and doctor back through a Mobilizer started in this JVM.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PBillingRouterClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;

import junit.framework.TestCase;

/** loadprefs takes its type from the file name or the first argument; dept_prefs needs ChargeKeeper installed. */
public class PreferenceLoadersTest extends TestCase {
    public void testBillingRoutersAndDeptPrefs() throws Exception {
        LoaderStore s = new LoaderStore("PreferenceLoadersTest").seed(true);
        s.install("pkCK", "ChargeKeeper");
        s.write("billing.csv", "BillingAreaName,DeptName\nCardArea,Cardiology\n");
        s.dispatch("loadbilling", "billing.csv");
        s.write("billing_routers.csv", "label,type,ip_address,color\nRouter1,printer,localhost,red\n");
        // Here the type comes from the file name, and the color column, matching nothing, is
        // reported as ignored.
        assertTrue(s.dispatch("loadprefs", "billing_routers.csv").contains("Column ignored: color"));
        String head = "name,stock_profiles,billing_router,allow_credit_charge,num_days_allow_credit,"
            + "holding_bin_charges_all,holding_bin_charges_errors,holding_bin_charges_freetext\n";
        s.write("d.csv", head + "Cardiology,,Nowhere,true,5,false,true,false\n");
        // A router label that was never loaded is reported; the second run with Router1 is the one
        // the checks below read.
        assertTrue(s.dispatch("loadprefs", "dept_prefs", "d.csv").contains("Unknown Billing Router: Nowhere"));
        s.write("d.csv", head + "Cardiology,,Router1,true,5,false,true,false\n");
        s.dispatch("loadprefs", "dept_prefs", "d.csv");
        s.install("pkPI", "MPI");
        s.write("u.csv", "username,user_level,handheld_user,device_type,departments,departments_admin,default_relationship,"
            + "num_days_before_admit_set_date,num_days_past_discharge_editing,num_days_past_discharge_set_date,"
            + "num_days_past_service_edit,post_trans_num_days,post_trans_num_trans,post_trans_active_only,post_trans_all_providers\n"
            + "doctor,2,yes,palm,,,Attending Physician,5,5,5,5,7,10,true,true\n");
        // This output serves only as the failure message of the last assertion.
        String out = s.dispatch("loadprefs", "user_prefs", "u.csv");

        Mobilizer.getInstance().initialize(new String[] {"-configpath", s.conf}, 17L);
        Transaction t = new Transaction();
        t.start();
        BillingRouter router = new PBillingRouterClient().getByName(t, "Router1");
        Department dept = new PDepartmentClient().getByName(t, "Cardiology");
        PKPersonnel doctor = new PPKPersonnelClient().getPKPersonnelByUsername(t, "doctor");
        t.end();
        assertEquals("localhost", router.getRouterInfo());
        // The department refers to its router by the router's sync id, not by its label.
        assertEquals(router.getSyncId(), dept.getBillingRouterId());
        // num_days_allow_credit is stored as the AllowCreditChargeDays preference and read back as
        // the text 5.
        assertEquals("5", dept.getPreferenceList().getPreferenceByName("AllowCreditChargeDays").getValue());
        assertFalse(out, doctor.getPreferenceList().getBooleanPreference("UserChargesOnly"));
    }
}
