/*
 * Loads every billing area and checks that each links to a department with a positive id, equal to
 * a fresh lookup by that id.
 */
package com.peltero.accessmodel;

import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

/**
 * Unit tests for BillingAreaAccess.java
 */
public class TestBillingAreaAccess extends MobilizerTestCase
{
    public TestBillingAreaAccess(String name)
    {
        super(name);
    }
    
    public void testAll()
        throws Exception
    {
        BillingAreaAccess baa =
            Accessors.getInstance().getBillingAreaAccess(null);
        DepartmentAccess da =
            Accessors.getInstance().getDepartmentAccess(null); 
        // An empty list makes the loop run zero times, so the test passes without any assertion.
        BillingAreaList billingAreaList = baa.findBillingAreaAll();

        Iterator iter = billingAreaList.iterator();
        while (iter.hasNext())
        {
            BillingArea ba = (BillingArea)iter.next();
            outputln("Billing area: " + ba);
            
            // This null check comes first, so a missing department fails here with an assertion
            // error instead of a NullPointerException on the equals call below.
            assertTrue(ba.getDepartment() != null);
            assertTrue(ba.getDepartmentId() > 0);
            assertTrue(ba.getDepartment().equals(da.findDepartmentById(ba.getDepartmentId())));
        }
    }

    public static void main(String[] args)
    {
        MobilizerRunner.run(args, TestBillingAreaAccess.class);
    }
}
