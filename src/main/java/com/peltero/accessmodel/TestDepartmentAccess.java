/*
 * Loads every department and checks, for each, that its stored billing router id matches its
 * router object and that a fresh lookup by id returns an equal department.
 */
package com.peltero.accessmodel;

import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

/**
 * Unit tests for DepartmentAccess.java
 */
public class TestDepartmentAccess extends MobilizerTestCase
{
    public TestDepartmentAccess(String name)
    {
        super(name);
    }
    
    public void testAll()
        throws Exception
    {
        DepartmentAccess da =
            Accessors.getInstance().getDepartmentAccess(null); 
        DepartmentList departmentList = da.findDepartmentsAll();

        Iterator iter = departmentList.iterator();
        while (iter.hasNext())
        {
            Department dept = (Department)iter.next();
            outputln("Dept: " + dept);
            BillingRouter br = dept.getBillingRouter();
            outputln("Router: " + br);
            // A department with no router must report id 0; for example a null router makes the
            // expected value 0, while a router with id 7 requires getBillingRouterId() to return
            // 7.
            assertTrue(dept.getBillingRouterId() == ((br == null) ? 0 : br.getId()));           

            assertTrue(dept.equals(da.findDepartmentById(dept.getId())));
        }
    }

    public static void main(String[] args)
    {
        MobilizerRunner.run(args, TestDepartmentAccess.class);
    }
}
