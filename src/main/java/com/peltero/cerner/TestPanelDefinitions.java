/*
 * Checks the panel definition backend. The id list must hold exactly one entry with a sync key,
 * and every definition in the detail list fetched for those ids must also have a sync key. main
 * runs the test through MobilizerRunner with the Class cached in a static field.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.Logic;

import java.util.Iterator;

/*
 * Test the component definition backends BEData.getPanelDefinitionList() and BEData.getPanelDefinitionIdList().
 */
public class TestPanelDefinitions extends MobilizerTestCase {
  public TestPanelDefinitions(String name) {
    super(name);
  }

  public void testComponents() throws Exception {
    Session session = defaultLogin();
    BEData beData = BERepository.getInstance().createBEData(session);
    Log.rawDebugln("Getting component Definitions from back end.");
    PanelDefinitionList idList = beData.getPanelDefinitionIdList(session.getUser(), session
        .getLog().getStack());
    Log.systemDebugln("id list " + idList);
    // A backend returning zero or several panel ids fails here, before any detail call is made.
    Logic.assertTrue(idList.size()==1);

    
	// With a size of one checked above, this reads the only entry; the variable is reused in the
	// loop below.
	PanelDefinition def = (PanelDefinition)idList.iterator().next();
	Logic.assertTrue(def.getSyncKey() != null);

    PanelDefinitionList dataList = beData.getPanelDefinitionList(session.getUser(), idList,
        session.getLog().getStack());
    
    Iterator iter = dataList.iterator();
    while (iter.hasNext()) {
      def = (PanelDefinition) iter.next();
      // Checked for every returned definition, not just the first, so a single one without a key
      // is enough to fail.
      Logic.assertTrue(def.getSyncKey() != null);
    }

    Log.systemDebugln("data list " + dataList);

  }

  public static void main(String[] args) {
    MobilizerRunner.run(args, testPanelDefinitionsClass == null
        ? testPanelDefinitionsClass = classForName("com.peltero.cerner.TestPanelDefinitions")
        : testPanelDefinitionsClass);
  }

  static Class testPanelDefinitionsClass;

static Class classForName(String className) {
    try {
	return Class.forName(className);
    } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
}

}
