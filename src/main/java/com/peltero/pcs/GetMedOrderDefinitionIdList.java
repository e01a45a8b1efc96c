/*
 * Loads medication order set definitions from the PCSMedListSetDefinition.xml configuration file,
 * not from a backend request, converting it with the MedListSetDefinition.xml query. execCallBack
 * fills results, and exec returns them once PcsHandler.exec has run the callback.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.utils.ConfigFile;
import com.peltero.xmltranslator.PrePKListModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class GetMedOrderDefinitionIdList extends PcsKeyedHandler implements PcsExec {

	private MedOrderDefinitionList results=null;
	
	public GetMedOrderDefinitionIdList(PcsBackend backend) {
		super(backend);
	}

	/**
	 * A fresh list is built on each callback, so every exec rereads the file.
	 */
	public void execCallBack(SemanticStack ss) throws PelteRoException {
		results=new MedOrderDefinitionList();
		results.addAll(getFromFile(this));
	}

	/**
	 * Shared with GetMedOrderDefinitionList. The modifier sees each converted object, and an
	 * IOException is rethrown as PelteRoException.
	 */
	static ArrayList getFromFile(PrePKListModifier modifier)
			throws PelteRoException {
		try {
			ConfigFile cf=new ConfigFile("PCSMedListSetDefinition.xml");
			// The finally block closes the reader whether conversion succeeds or throws.
			FileReader fr=new FileReader(cf);
			try {
				QueryDefinition qd = new QueryDefinition("MedListSetDefinition.xml");
				return qd.convertSource(fr,false,modifier);
			} finally {
				fr.close();
			}
		} catch	(IOException ex) {
			throw new PelteRoException(ex);
		}
	}

	MedOrderDefinitionList exec(SemanticStack ss)
			throws PelteRoException {
		PcsHandler.exec(this, ss);
		return results;
	}

}
