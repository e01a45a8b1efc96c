/*
 * Configures a sync-engine modify test for components. It names the lists to refresh: patients,
 * accounts, components, panels and their definitions. It picks one component from the initial
 * lists and edits it for submission, and it supplies an empty component list for results. The base
 * test calls these hooks, and main hands the class to the Mobilizer runner.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.repository.Transaction;

public class TestComponents extends TestModifyObjects {
	
	public TestComponents(String name) throws PelteRoException {
		super(name);
	}
	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestSyncEngine(Components)");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new AccountList());
		toUpdate.insertList(new ComponentList());
		toUpdate.insertList(new PanelList());
		toUpdate.insertList(new ComponentDefinitionList());
		toUpdate.insertList(new PanelDefinitionList());
		return toUpdate;
	}
	/**
	 * Gets the objects from the original list to be submitted
	 */
	protected PKList getObjectsToSubmit(PKLists initialLists,Transaction trans) throws PelteRoException {
		ComponentList toSubmit = new ComponentList();
		ComponentList components = (ComponentList) ((TestSyncEngine)this).extractTestList(initialLists);
		// Takes the middle element: with 7 components the index is 7/2 = 3. The new annotation,
		// the flipped importance flag and the viewed flag give the submitted object data that
		// differs from what was read.
		Component component = components.getComponentByIndex(components.size()/2);
		component.setAnnotation("changed annotation");
		component.setImportant(!component.getImportant());
		component.setViewed(true);
		toSubmit.add(component);
		return toSubmit;
	}
	
	protected PKList generatePKList() {
		return new ComponentList();
	}
	
	
		   /**
		 * Launches the test under the Mobilizer runner.
		 * @param args command-line arguments passed to the runner
		 */
		public static void main(String[] args) {
		// The Class object is looked up only on the first call and kept in the static field for
		// later calls.
		MobilizerRunner.run(args, 
								(testComponentsClass == null) ? 
									(testComponentsClass = classForName("com.peltero.syncengine.TestComponents")) : 
										testComponentsClass);
	}
	
	static Class testComponentsClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Convert to NoClassDefFoundError
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
