/*
 * A test, run through MobilizerTestCase, that times two steps for each department: fetching the
 * last billing batch and building its report. It first runs several finders that return all
 * records, then makes two passes over all departments and prints timings only on the second pass.
 * main hands the class to MobilizerRunner.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Calendar;
import java.util.Iterator;

public class TestBillingBatchService extends MobilizerTestCase {

    public TestBillingBatchService(String name){
        super(name);
    }

    public void testPrintBatchReports() throws Exception {
        Log.rawDebugln("XXXXXXXXXXXXX Print Batches XXXXXXXXXXXXXX");
        Session loginSession = defaultLogin();
        // These results are discarded. The calls are made only for their side effect, which the
        // log line below calls initializing caches.
        Accessors.getInstance().getDepartmentAccess(loginSession).findDepartmentsAll();
        Accessors.getInstance().getModifierNomenclatureAccess(loginSession).findModifierNomenclatureAll();
        Accessors.getInstance().getBillingAreaAccess(loginSession).findBillingAreaAll();
        Accessors.getInstance().getChargeNomenclatureAccess(loginSession).findChargeNomenclatureAll();
        Accessors.getInstance().getDiagnosisNomenclatureAccess(loginSession).findDiagnosisNomenclatureAll();
        Log.rawDebugln("done initializing caches");

        DepartmentService deptService = new DepartmentService();
        BillingBatchService batchService = new BillingBatchService();
        
        new ChargeTransactionService();
        
        DepartmentList depts = deptService.getListAll(loginSession);
        BillingBatch batch;
        long start;
        long med;
        long end;
        for (int index = 0; index < 2; index ++) {
            for (Iterator i = depts.iterator(); i.hasNext(); ) {
                Department dept = (Department)i.next();
                start = Calendar.getInstance().getTime().getTime();
                batch = batchService.newGetLastBillingBatch(loginSession, dept);
                med = Calendar.getInstance().getTime().getTime();
                // A department with no batch skips the report, so end - med is close to zero for
                // it.
                if (null != batch) {
                    batchService.createBatchReport(loginSession, batch);
                }
                end = Calendar.getInstance().getTime().getTime();
                // Prints the label, the lookup time, the report time and the total, in
                // milliseconds. For example, start 1000, med 1040 and end 1100 print ":40:60:100".
                if (1 == index)
                    System.out.println("Department " + dept.getLabel() + ":" + String.valueOf(med - start) + ":" + String.valueOf(end - med) + ":" + String.valueOf(end - start));
            }
        }

    }
    
    public static void main(String[] args) {
        MobilizerRunner.run(args, TestBillingBatchService.class);
    }

}
