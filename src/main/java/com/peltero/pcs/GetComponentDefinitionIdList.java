/*
 * Builds component definitions from panel responses already held in the session's cookie instead
 * of sending a new request. The responses are converted into ECProxy records, and each distinct
 * name becomes one definition. Its id is the name mapped as an EventCode mnemonic, and its name,
 * abbreviation and single event code take the proxy's display text. When no responses are stored,
 * the result is an empty list.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GetComponentDefinitionIdList extends PcsHandler implements PcsExec {

	private ComponentDefinitionList results;

	GetComponentDefinitionIdList(PcsBackend backend) {
		super(backend);
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		PcsCookie cookie = (PcsCookie) backend.getSession().getBackendCookie();
		List elList = cookie.getPanelResponses();
		if (elList == null) {
			this.results = new ComponentDefinitionList();
			return;
		}
		List proxyList = new ArrayList();
		proxyList = getListFromElements(elList, "ComponentDefinitionIdList", proxyList, "PCSECProxyCD.xml", true);
		System.out.println("MORGAN: Number of comp defs: " + proxyList.size());
		ECProxy proxy;
		ComponentDefinition def;
		// The data can hold repeating PCSECProxyCD records; names already processed are skipped
		Set processedDefs = new HashSet();
		this.results = new ComponentDefinitionList();

		for (Iterator i = proxyList.iterator(); i.hasNext();) {
			proxy = (ECProxy) i.next();
			def = new ComponentDefinition();
			// The first proxy with a given name wins, so names A, B, A make two definitions, from
			// the first A and from B.
			if (processedDefs.contains(proxy.getName())) {
				continue;
			}
			def.setId(PcsBackend.mapMnemonicForType(log, EventCode.class, proxy.getName()));
			def.setName(proxy.getDisplay());
			def.setAbbrevName(proxy.getDisplay());
			// Sort order follows the proxy's collating sequence, and the event code reuses the
			// definition's mapped id.
			def.setSortOrder(proxy.getCollatingSequence());
			EventCode code = new EventCode();
			code.setId(def.getId());
			code.setDisplay(proxy.getDisplay());
			def.addEventCode(code);

			this.results.add(def);
			processedDefs.add(proxy.getName());
		}
		System.out.println("MORGAN: returning: " + results);
	}

	public ComponentDefinitionList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
		return this.results;
	}
}
