/*
 * Builds a fresh store from all table definitions, then persists an institution, a department and
 * a custom panel holding two custom components in one transaction. A second transaction, started
 * after the first ends, reads the department by id and the panels for the institution. Each field
 * is compared with what was set.
 */
package com.peltero.persistencemodel;

import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.Create;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class DepartmentCustomPanelClientTest extends TestCase {
    public void testRoundTrip() throws Exception {
        // Create with AllTables builds every table in this test's configuration folder before any
        // client writes.
        Create.main(new String[] {"-configpath", TestStore.configDir("DepartmentCustomPanelClientTest"), "-defs", "AllTables"});
        Transaction t = new Transaction();
        t.start();
        Institution inst = new Institution();
        // Ids are taken before persisting; the panel and both components refer to the institution
        // through inst.getId().
        inst.setId(new PInstitutionClient().getUniqueId());
        new PInstitutionClient().persistIt(t, inst);
        Department d = new Department();
        d.setId(new PDepartmentClient().getUniqueId());
        d.setName("Cardiology");
        d.setLabel("CARD");
        d.setActiveStatus(true);
        d.setEnforceEditsBroadly(false);
        d.setBillingRouterId(7);
        new PDepartmentClient().persistIt(t, d);
        CustomPanelDefinition p = new CustomPanelDefinition();
        p.setId(new PCustomPanelDefinitionClient().getUniqueId());
        p.setInstitutionId(inst.getId());
        p.setPanelDefinitionId(5);
        p.setPKName("CBC");
        p.setPanelDefinitionName("Blood count");
        // Declared outside the loop so that afterwards it holds the second component (C2, order 2,
        // definition id 12), used for the lookup at the end.
        CustomComponentDefinition c = null;
        for (int i = 1; i <= 2; i++) {
            c = new CustomComponentDefinition();
            c.setId(new PCustomComponentDefinitionClient().getUniqueId());
            c.setInstitutionId(inst.getId());
            c.setComponentDefinitionId(10 + i);
            c.setPKName("C" + i);
            c.setPKOrder(i);
            // Called once per component; the test expects both to be kept, two after the round
            // trip.
            p.setCustomComponentDefinition(c);
        }
        // Only the panel is persisted here; the components reach the store through it, as the
        // count of two checked below expects.
        new PCustomPanelDefinitionClient().persistIt(t, p);
        t.end();

        t = new Transaction();
        t.start();
        Department d2 = new PDepartmentClient().getById(t, d.getId());
        CustomPanelDefinitionList panels = new PCustomPanelDefinitionClient().getCustomPanelDefinitionListForInstitution(t, inst);
        t.end();
        assertEquals("Cardiology", d2.getName());
        assertEquals("CARD", d2.getLabel());
        assertTrue(d2.getActiveStatus());
        assertFalse(d2.getEnforceEditsBroadly());
        assertEquals(7, d2.getBillingRouterId());
        assertEquals(1, panels.size());
        CustomPanelDefinition p2 = (CustomPanelDefinition) panels.iterator().next();
        assertEquals("CBC", p2.getPKName());
        assertEquals("Blood count", p2.getPanelDefinitionName());
        assertEquals(5, p2.getPanelDefinitionId());
        assertEquals(2, p2.getCustomComponentDefinitions().size());
        // Looks the component up by the id of c, the last one built in the loop.
        CustomComponentDefinition c2 = (CustomComponentDefinition) p2.getCustomComponentDefinitionList().getObjectById(c.getId());
        assertEquals("C2", c2.getPKName());
        assertEquals(2, c2.getPKOrder());
        assertEquals(12, c2.getComponentDefinitionId());
        // The component's sync parent id links it back to the panel it was stored with.
        assertEquals(p.getId(), c2.getSyncParentId());
    }
}
