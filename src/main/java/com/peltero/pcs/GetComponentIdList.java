/*
 * Builds one list of the components in the given patients' panels. It first fetches the panel ids,
 * then the full panels, and stores those panels in the session's PcsCookie. Every panel's
 * components are copied into results, each getting its panel id and numeric ids resolved from its
 * mnemonics. It then walks the panel response XML elements held in the same cookie to attach
 * comments and normal and completed statuses to the matching components. exec runs the work
 * through PcsHandler.exec and returns the list, which stays null until execCallBack has run.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetComponentIdList extends PcsHandler implements PcsExec {

	private final PatientList hupl;
	private ComponentList results;
	private final User user;
	/**
	 * Loaded lazily through classForName on first use and reused afterwards; being static, the
	 * cached Class objects are shared by every instance.
	 */
	static Class eventCodeClass;
	static Class patientClass;
	
	public GetComponentIdList(PcsBackend backend,User _user,PatientList _hupl) {
		super(backend);
		hupl=_hupl;
		user=_user;
	}
	
	public void execCallBack(SemanticStack ss) throws PelteRoException {
		// Panel ids come first and are expanded to full panels by a second handler; both handlers
		// run against the same semantic stack.
		GetPanelIdList gpil = new GetPanelIdList(backend,user,hupl,null);
		PanelList pl = gpil.exec(ss);
	
		GetPanelList gpl = new GetPanelList(backend,pl);
		pl = gpl.exec(ss);
		
		PcsCookie cookie = (PcsCookie) backend.getSession().getBackendCookie();
		// The panels go into the cookie before components are processed; the same cookie later
		// supplies the component map and the panel responses.
		cookie.setPanels(pl);
		results = new ComponentList();
		// Add all the components of the panels
		for(Iterator i = pl.iterator();i.hasNext();) {
			Panel panel = (Panel) i.next();
			ComponentList pcl = panel.getComponentList();
			Iterator j = pcl.iterator();
			while (j.hasNext()) {
				Component c = (Component) j.next();
				// Each component takes its owning panel's id as its order id; the panel definition
				// mnemonic is then mapped with the EventCode type as well, and the patient number
				// with the Patient type.
				c.setOrderId(panel.getId());
				
				long id = PcsBackend.mapMnemonicForType(log,
				 (eventCodeClass == null) ? (eventCodeClass = classForName("com.peltero.datamodel.EventCode")) : eventCodeClass,
				c.getEventCodeMnemonic());
				c.setEventCodeId(id);
				
				id = PcsBackend.mapMnemonicForType(log,
				 (eventCodeClass == null) ? (eventCodeClass = classForName("com.peltero.datamodel.EventCode")) : eventCodeClass,
				panel.getPanelDefinitionMnemonic());
				c.setPanelDefId(id);
				
				id = PcsBackend.mapMnemonicForType(log,
				 (patientClass == null) ? (patientClass = classForName("com.peltero.datamodel.Patient")) : patientClass,
				c.getPatientNumber());
				c.setPatientId(id);

				results.add(c);					
			}
		}


	
	
		// Now fill in comments and statuses of the components from the panel responses
		Map componentMap = cookie.getComponentMap();
		// componentMap is read as keyed by a component's EventId text with Long values, and the
		// looked-up value is passed on unchanged.
		List elList = cookie.getPanelResponses();
		for(Iterator i = elList.iterator();i.hasNext();) {
			Element el = (Element) i.next();	
			// getElementsByTagName searches all descendants, so Component elements nested at any
			// depth inside a response are visited.
			NodeList nl=el.getElementsByTagName("Component");
			for(int j=0;j<nl.getLength();j++) {
				Element element = (Element) nl.item(j);
				String compMnem=DOMHelper.getElementValue(element, "EventId");
				processComponentChildren(element,(Long) componentMap.get(compMnem));
			}
		}
	}

	/**
	 * Finds the component in results by the id passed in, so it must run after results has been
	 * filled above; only the comment and statuses whose elements are present are overwritten.
	 */
	private void processComponentChildren(Element componentNode,Long panelId)
					throws PelteRoException {
		// get the component we should be adding to
		Component c = (Component) results.getObjectById(panelId);
		// get any comments for the component
		Element el = (DOMHelper.getChildElement(componentNode, "Comment"));
		
		if (el != null) {
			Comment comment = new Comment();
			comment.setId(c.getId());
			
			//store the comment name, if present, as the first line of the comment body
			String title = DOMHelper.getElementValue(el, "Name");
			String body = DOMHelper.getElementValue(el, "Body");
			// With Name "Lab" and Body "ok" the text is "Lab\nok"; with only a Body it is just the
			// body, and with neither it is an empty string.
			StringBuffer fulltitle=new StringBuffer("");
			
			if(title!=null) {
				fulltitle.append(title).append('\n');
			}
			if(body!=null) {
				fulltitle.append(body);
			}
			comment.setText(fulltitle.toString());
			c.setComment(comment);
		}
		
		//collect the normal status
		ReferenceDataValue rdv = getRdvFromElement(componentNode, "NormalcyStatus");
		// A missing or incomplete status element leaves the component's current value in place.
		if (rdv != null) {
			c.setNormalStatus(rdv);
		}
		//collect the completed status
		rdv = getRdvFromElement(componentNode, "CompletedStatus");
		if (rdv != null) {
			c.setCompletedStatus(rdv);
		}
			
}

	/**
	 * Returns null when the named child is absent or when its Value or Display is missing, while
	 * Meaning may be null; Value goes through Long.parseLong, so non-numeric text throws
	 * NumberFormatException.
	 */
	private ReferenceDataValue getRdvFromElement(Element element, String elName) {
		Element el = DOMHelper.getChildElement(element, elName);
		if (el == null) return null;
		String display = DOMHelper.getElementValue(el, "Display");
		String value = DOMHelper.getElementValue(el, "Value");
		String meaning = DOMHelper.getElementValue(el, "Meaning");
		long intValue;
		ReferenceDataValue rdv = null;
		if (value != null && display != null) {
			intValue = Long.parseLong(value);
			rdv = new ReferenceDataValue();
			rdv.setAbbrevName(meaning);
			rdv.setIdNoException(intValue);
			rdv.setName(display);
			return rdv;
		}
		return null;
	}

	public ComponentList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this,ss);
		return results;
	}

	// loads a class by name, turning a missing class into a NoClassDefFoundError
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
