package com.peltero.syncengine;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.persistencemodel.PPanelClient;

import java.util.Iterator;

/**
 * BEPanelHandler handles the persistent
 * panel objects and their relation to components
*/
public class BEPanelHandler implements BEClassHandler {

	/**
	 * Filled lazily by classForName and shared by all calls.
	 */
	static Class componentClass, panelClass, componentDefinitionClass;

	/**
	 * assembleList builds the panels from the persistent panels and the
	 * assembled components, persisting the changes.
	 * @param panelIds the requested panels
	 * @return the list of panels that were not deleted
	 * @throws PelteRoException 
	 */

	public PKList assembleList(
		com.peltero.repository.Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList panelIds,
		SemanticStack ss)
		throws PelteRoException
		{		
			// This short form always persists changed panels and components.
			return assembleList(trans, session, beLists, assembled, panelIds, true, ss);
		}

	/**
	 * assembleList builds the panels from the persistent panels and the
	 * assembled components, using the panel maker selected by the
	 * lab keeper event set type.
	 * @param panelIds the requested panels
	 * @param b_persist_panels whether changed panels and components are persisted
	 * @return the list of panels that were not deleted
	 * @throws PelteRoException if the event set type is unknown
	 */

	public PKList assembleList(
		com.peltero.repository.Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList panelIds,
		boolean b_persist_panels,
		SemanticStack ss)

		throws PelteRoException {
		// Get cerner objects - Components
		ComponentList pkComponentList = (ComponentList) assembled.getList(componentClass==null?(componentClass=classForName("com.peltero.datamodel.Component")):componentClass);
		// Assembly approaches: 0 cerner panel (from component), 1 panel_id hybrid, 2 orderId
		int assemblerType =
			BERepository.getInstance().getBackendFactory().getLabKeeperEventSetType ();
	
		// The event set type only picks the panel maker, and all later steps are shared. Any value
		// other than 0, 1 or 2 fails before any panel is built, persisted or removed.
		switch (assemblerType) {
			case 0 :
				return assembleList(
					trans,
					session,
					beLists,
					assembled,
					panelIds,
					b_persist_panels,
					ss,
					CernerPanelMaker.instance);
			case 1 :
				return assembleList(
					trans,
					session,
					beLists,
					assembled,
					panelIds,
					b_persist_panels,
					ss,
					PanelIdPanelMaker.instance);
			case 2 :
				return assembleList(
					trans,
					session,
					beLists,
					assembled,
					panelIds,
					b_persist_panels,
					ss,
					OrderIdPanelMaker.instance);
			default :
				throw new PelteRoException(
					"Unknown approach for Panel maker: " + assemblerType);
		}
	}

	private PKList assembleList(
		com.peltero.repository.Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList panelIds,
		boolean b_persist_panels,
		SemanticStack ss,
		PanelMaker panelMaker)
		throws PelteRoException {

		// Get persistent objects - Panels
		PKList persistList =beLists.getLists("PERSISTENT").getList(panelClass==null?(panelClass=classForName("com.peltero.datamodel.Panel")):panelClass);
		// Get cerner objects - Components
		ComponentList pkComponentList = (ComponentList) assembled.getList(componentClass==null?(componentClass=classForName("com.peltero.datamodel.Component")):componentClass);
		ComponentDefinitionList pkCompDefList = (ComponentDefinitionList) assembled.getList(componentDefinitionClass==null?(componentDefinitionClass=classForName("com.peltero.datamodel.ComponentDefinition")):componentDefinitionClass);

		PanelList populated = new PanelList();

		User user = session.getUser();

		// Each stage is ended before the next one starts, and pointer is ended last.
		SemanticStack pointer = ss.start("assemble panels");
		populated.addAll(persistList);
		// Every persistent panel starts out marked deleted. Unless its mark is cleared while
		// components are added, splitList puts it in deletedList and it is removed below.
		populated.markAllDeleted();

		Iterator compIter = pkComponentList.iterator();

		SemanticStack stage = pointer.start("Generating panels from components");
	 	// One panel client is handed to the panel maker for every component and then used to
	 	// persist and remove, so all panel changes go through the same client.
	 	PPanelClient panelClient = new PPanelClient();

		while (compIter.hasNext()) {
			long panelDefId = 0;
			Component comp = (Component) compIter.next();
			panelDefId = comp.getPanelDefId();
			// A panel definition id of 0 means the component carries none, so the id is looked up
			// from the component definitions by event code.
			if (panelDefId == 0)
				{
				panelDefId = pkCompDefList.getPanelDefinitionId(comp.getEventCode());
				}
			panelMaker.addComponent(populated, comp, panelDefId, user, panelClient, trans);
		}
		stage.end();

		PComponentClient compClient = new PComponentClient();

		PanelList nonDeletedList = new PanelList();
		PanelList deletedList = new PanelList();
		populated.splitList(deletedList, nonDeletedList);


		// When b_persist_panels is false, neither panels nor components are persisted, but deleted
		// panels are still removed below.
		if (b_persist_panels) {
			// persist them
			stage = pointer.start("Persisting panels");
			panelClient.persistChanged(trans, nonDeletedList);
			stage.end();
			// update components
			stage = pointer.start("persisting components");
			compClient.persistChanged(trans, pkComponentList);
			stage.end();
		}

		// wipe out old ones
		stage = pointer.start("removing unwanted panels");
		// Removal runs after persisting and whatever the value of b_persist_panels.
		panelClient.removeDeleted(trans, deletedList);
		stage.end();

		pointer.end();

		// Panels still marked deleted are never returned.
		return nonDeletedList;
	}

	// Loads a class by name, rethrowing a missing class as an error.
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
