/*
 * Serves med order definitions from a local XML config file instead of from a backend call: both
 * request factories return null, and translate appends the parsed definitions to the caller's
 * list. The constructor asks the base class to translate null requests, which matches the null
 * requests built here. The file is parsed once per handler instance and kept in cachedDefinitions,
 * so each later translate reuses that same parsed list.
 */
package com.peltero.backenddatahandler.file;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.utils.ConfigFile;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public final class FileMedOrderDefinitionHandler
extends FileHandler
implements BackendIdHandler, BackendDetailHandler {

	/**
	 * Shared, lazily filled class reference: the first constructor call resolves it inside the
	 * super argument expression, and later calls reuse it.
	 */
	static Class medOrderDefinitionListClass = null;
	
	
	/**
	 * Stays null until the first successful parse and is never cleared, so this instance does not
	 * see later edits to the file.
	 */
	private ArrayList cachedDefinitions = null;
	
	public FileMedOrderDefinitionHandler() throws PelteRoException {
		// A missing list class surfaces as NoClassDefFoundError from classForName, not as a
		// PelteRoException.
		super("MedOrderDefinition", 
			5000,		
			(medOrderDefinitionListClass == null ? 
				(medOrderDefinitionListClass = classForName("com.peltero.datamodel.MedOrderDefinitionList")) :
		        medOrderDefinitionListClass));
		setWantNullRequestTranslated(true);
	}

	public void translate(BackendSession bsess, BackendRequest request,
			BackendResponse response, PKList list, BackendArgs args,
			Object iterObj) throws PelteRoException {

		// The list is appended to, not cleared, so translating twice into the same list adds the
		// cached definitions twice.
		list.addAll(getFromFile());
	}

	public BackendRequest createDetailRequest(BackendSession bsess,
			BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss)
			throws PelteRoException {
		// No request is built for this handler.
		return null;
	}

	public BackendRequest createIdRequest(BackendSession bsess,
			BackendArgs args, Object iterObj) throws PelteRoException {
		return null;
	}
	
	private ArrayList getFromFile() throws PelteRoException {
		// If a parse throws, the cache stays null and the next call tries to read the file again.
		if (cachedDefinitions == null) {
			try {
				FileReader reader = new FileReader(new ConfigFile("MedListSetDefinition.xml"));
				try {
					cachedDefinitions = new QueryDefinition("MedListSetDefinition.xml").convertSource
											(reader, false, new EmptyModifier());
				} finally {
					// The close runs even when conversion throws, so the reader is never left
					// open.
					reader.close();
				}
			}
			catch (IOException ex) {
				throw new PelteRoException(ex);
			}
		}
		
		return cachedDefinitions;
	}

	
 	/**
 	 * Turns the checked ClassNotFoundException into an unchecked Error that carries the same
 	 * message.
 	 */
 	static Class classForName(String className) {
 		try {
 			return Class.forName(className);
 		}
 		catch (ClassNotFoundException e) {
 			throw new NoClassDefFoundError(e.getMessage());
 		}
 	}
}
