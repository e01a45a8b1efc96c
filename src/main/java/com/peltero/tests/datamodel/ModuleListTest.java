/*
 * Checks ModuleList using JUnit 3. Before each test, setUp builds an empty list, an empty
 * ArrayList and three Module objects with ids 1 to 3 and names mod1 to mod3. Each test fills the
 * list with add or addAll and then asserts on it. The tests expect a module to be found both by
 * its numeric id and by the object itself, and they expect toArrayList to return a separate list.
 * suite names the five tests as strings, and main runs that suite in the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the ModuleList object
 *
 * @see ModuleList
 */
public class ModuleListTest extends TestCase {
    /**
     * setUp rebuilds this list empty before every test, so no test sees modules added by another.
     */
    private ModuleList list;
    private Module mod1;
    private Module mod2;
    private Module mod3;
    /**
     * Plain collection that only testAddAll uses, as the input to addAll.
     */
    private ArrayList arrList;


    public ModuleListTest(String name) {
        super(name);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    public void setUp() {
        list = new ModuleList();
        arrList = new ArrayList();
        mod1 = new Module();
        mod2 = new Module();
        mod3 = new Module();
        // The id and name setters can throw checked exceptions, and either one becomes a test
        // failure during setup, so no test runs with half-built modules.
        try {
            mod1.setId(1);
            mod1.setName("mod1");
            mod2.setId(2);
            mod2.setName("mod2");
            mod3.setId(3);
            mod3.setName("mod3");
        } catch (PelteRoInvalidIdException e) {
            fail("ModuleList setup should not have thrown id exception");
        } catch (PelteRoIllegalArgumentException e) {
            fail("PelteRoIllegalArgumentException: " + e.getMessage());
        }

    }


    public static Test suite() {
        TestSuite suite = new TestSuite("All ModuleList Tests");
        // JUnit 3 finds each test method from this name string, so renaming a method without
        // changing its string here makes that case fail because the method is not found.
        suite.addTest(new ModuleListTest("testAdd"));
        suite.addTest(new ModuleListTest("testAddAll"));
        suite.addTest(new ModuleListTest("testToArrayList"));
        suite.addTest(new ModuleListTest("testGetObjectById"));
        suite.addTest(new ModuleListTest("testGetModuleById"));
        return suite;
    }


    /**
     * Test add(Module module)
     */
    public void testAdd() {
        try {
            list.add(mod1);
            // contains is called once with the id and once with the module object, and both forms
            // must match after add.
            assertTrue(list.contains(1));
            assertTrue(list.contains(mod1));
            list.add(mod2);
            assertTrue(list.contains(2));
            assertTrue(list.contains(mod2));
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }


    /**
     * Test addAll(Collection collection)
     */
    public void testAddAll() {
        try {
            arrList.add(mod1);
            arrList.add(mod2);
            arrList.add(mod3);
            // Confirms the fresh list starts empty, so the size check after addAll counts only the
            // three modules: 0 + 3 = 3.
            assertTrue(list.isEmpty());
            list.addAll(arrList);
            assertTrue(list.size() == 3);
            assertTrue(list.contains(1));
            assertTrue(list.contains(2));
            assertTrue(list.contains(3));
            // The list returned by toArrayList must hold the same three Module objects that went
            // in through addAll.
            ArrayList arr = list.toArrayList();
            assertTrue(arr.contains(mod1));
            assertTrue(arr.contains(mod2));
            assertTrue(arr.contains(mod3));
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }


    /**
     * Test getModuleById(long id)
     */
    public void testGetModuleById() {
        try {
            list.add(mod1);
            // setUp gave id 1 to mod1, so getting the name "mod1" back shows the lookup by id
            // returned the right module.
            Module mod = list.getModuleById(1);
            assertEquals(mod.getName(), "mod1");
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }


    /**
     * Test getObjectById(long id)
     */
    public void testGetObjectById() {
        try {
            list.add(mod1);
            // getObjectById is cast to Module here, so it is expected to return the module that
            // was added, not a copy of another type.
            Module mod = (Module)list.getObjectById(1);
            assertEquals(mod.getName(), "mod1");
        } catch (PelteRoException e) {
            fail("PelteRoLogException: " + e.getMessage());
        }
    }


    /**
     *  Test toArrayList()
     */
    public void testToArrayList() {
        try {
            list.add(mod1);
            list.add(mod2);
            list.add(mod3);
            ArrayList copy = list.toArrayList();
            // Removing one entry from the returned list must leave the ModuleList at three, so
            // toArrayList is expected to give a separate list rather than the list's own storage.
            copy.remove(0);
            assertTrue(copy.size() == 2);
            assertTrue(list.size() == 3);
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }
}
