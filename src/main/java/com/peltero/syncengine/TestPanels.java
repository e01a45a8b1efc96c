/*
 * Integration test for panel data that marks components as viewed and submits them as
 * modifications. It inherits from TestModifyObjects, whose checks expect nothing added or deleted.
 * Those checks also match each submitted component by object id against the final lists, comparing
 * compareDataString. The tested list type is ComponentList.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * TestCase class used to drive integration tests to test the Panel functions
 */
public class TestPanels extends TestModifyObjects
{


    public TestPanels(String name) throws PelteRoException
    {
        super(name);
    }

    /**
     * Six lists are requested; getObjectsToSubmit reads the panel list from them, keyed by element
     * class.
     */
    protected PKLists listsToUpdate()
    {
        PKLists toUpdate = new PKLists("TestSyncEngine(Panels)");
        toUpdate.insertList(new PatientList());
        toUpdate.insertList(new AccountList());
        toUpdate.insertList(new ComponentList());
        toUpdate.insertList(new PanelList());
        toUpdate.insertList(new ComponentDefinitionList());
        toUpdate.insertList(new PanelDefinitionList());

        return toUpdate;
    }

    // Mark the components of the first panel not yet viewed as viewed
    protected PKList getObjectsToSubmit(PKLists initialLists, Transaction trans) throws PelteRoException
    {
        // The Alert and Panel classes are resolved once and cached in static fields before being
        // used as keys into initialLists.
        AlertList alerts = (AlertList)initialLists.getList(static$alertClass != null ? static$alertClass : (static$alertClass = classForName("com.peltero.datamodel.Alert")));
        PanelList panels = (PanelList)initialLists.getList(static$panelClass != null ? static$panelClass : (static$panelClass = classForName("com.peltero.datamodel.Panel")));

        // create the return list
        ComponentList toSubmit = new ComponentList();
        Panel panel = null;
        PanelList panelsNotOnHUPL = new PanelList();
        Iterator panIter = panels.iterator();
        // panel is reset to null after each viewed panel. After the loop it holds the first
        // unviewed panel, or null when every panel is viewed or the list is empty; with null, an
        // empty list is submitted.
        while(panIter.hasNext())
        {
            panel = (Panel)panIter.next();
            if(panel.getViewed() == false)
                break;
            panel = null;
        }
        if(panel != null)
        {
            ComponentList components = panel.getComponentList();
            Iterator iter = components.iterator();
            // Generate a list (ComponentList) of all the component with their viewed flag set
            while(iter.hasNext())
            {
                Component comp = (Component)iter.next();
                comp.setViewed(true);
                // The suffix changes each annotation, so the submitted data differs from the
                // initial data; a null annotation becomes the text "null setting Viewed" through
                // string concatenation.
                comp.setAnnotation(comp.getAnnotation() + " setting Viewed");
                toSubmit.add(comp);
            }
        }
        return toSubmit;
    }

    protected PKList generatePKList()
    {
        // Components, not panels, form the test list, matching the ComponentList returned by
        // getObjectsToSubmit.
        return new ComponentList();
    }

    public static void main(String[] args)
    {
        // Runs the class via MobilizerRunner with the Class cached in static$testPanelsClass.
        MobilizerRunner.run(args, static$testPanelsClass != null ? static$testPanelsClass : (static$testPanelsClass = classForName("com.peltero.syncengine.TestPanels")));
    }

    static Class static$testPanelsClass;
    static Class static$alertClass;
    static Class static$panelClass;
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
