/*
 * Fetches Meditech code sets and turns the reply into ReferenceDataSet objects. createIdRequest
 * puts the code-set transaction's request name into the payload. translate parses the reply with a
 * lenient or a strict translator, chosen from the requested ids. It then adds manager-supplied
 * display names and terms to each set and stamps each value with its set's id. The finished list
 * is stored on the session's MeditechCookie, so the session's backend cookie must be a
 * MeditechCookie.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Meditech specific Handler for ReferenceDataSet and ReferenceDataValue object types
 */
public class MeditechReferenceDataSetHandler extends MeditechMnemonicHandler implements BackendIdHandler {

	/**
	 * Set once at construction; the public constructor fills it from ReferenceDataSetManager's
	 * list of code sets to retrieve.
	 */
	private String[] codeSetIds;

	public MeditechReferenceDataSetHandler() throws PelteRoException {
		this("Codeset", ReferenceDataSetList.class, readCodeSetIds());
	}

	protected MeditechReferenceDataSetHandler(String unadornedName, Class listClass, String[] codeSetIds) throws PelteRoException {
		super(unadornedName, 0, listClass);
		this.codeSetIds = codeSetIds;
	}

	/**
	 * Copies the manager's list into a String array of matching size.
	 */
	private static String[] readCodeSetIds() throws PelteRoException {
		ArrayList array = ReferenceDataSetManager.getInstance().getReferenceDataSetsToRetrieve();
		return (String[])array.toArray(new String[array.size()]);
	}

	/**
	 * Only the request name goes into the payload; args reach only getBasicRequest, and iterobj is
	 * not read.
	 */
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
		TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_CODESETS);

		BackendRequest request = getBasicRequest(bsess, args, entry);
		String message = entry.getRequestName();
		request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);

		return request;
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args,
			Object iterobj) throws PelteRoException {
		if (containsMagicCode(args)) {
			translatorIgnoreError(bsess, request, response, "CodeSet.xml", list, true); // pass back what can be
		} else {
			defaultTranslator(bsess, request, response, "CodeSet.xml", list, true); // all or nothing
		}

		// Enrichment covers every set now in the list, including those the lenient path appended.
		ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();

		Iterator iter = list.iterator();

		while (iter.hasNext()) {
			ReferenceDataSet codeset = (ReferenceDataSet) iter.next();
			long codesetId = codeset.getId();

			// A null display name or a null term list leaves the parsed set unchanged.
			String name = manager.lookupDisplay(codesetId);
			if (name != null) {
				codeset.setName(name);
			}
			ArrayList terms = manager.lookupTerms(codesetId);
			if (terms != null) {
				codeset.addTerms(terms);
			}
			Long codesetIdLong = new Long(codesetId);

			// Each value's set id is overwritten with its parent set's id, whatever the translator
			// parsed.
			for (Iterator valIter = codeset.getReferenceDataValueList().iterator(); valIter.hasNext();) {
				ReferenceDataValue val = (ReferenceDataValue) valIter.next();
				val.setReferenceDataSetId(codesetId);
			}
		}
		
		// The list must be a ReferenceDataSetList, or this cast fails after all the enrichment has
		// been done.
		MeditechCookie cookie = (MeditechCookie) bsess.getBackendCookie();
		cookie.setReferenceDataSetList((ReferenceDataSetList) list);
	}

	/**
	 * Returns true as soon as one requested id is magic, so later ids are not checked; an empty id
	 * list returns false.
	 */
	private boolean containsMagicCode(BackendArgs args) {
		try {
			if (((BackendArgsDef.ReferenceDataArgs) args).idList == null)
				return true; // null means all

			for (Iterator iter = ((BackendArgsDef.ReferenceDataArgs) args).idList.iterator(); iter.hasNext();) {
				if (ReferenceDataSetManager.isMagicCodeSetId(((ReferenceDataSet) iter.next()).getId())) {
					return true;
				}
			}
			return false;
		} catch (PelteRoInvalidIdException e) {
			// An id that cannot be read sends the whole request down the strict all-or-nothing
			// translator.
			return false;
		}

	}

	/**
	 * Builds the objects in a temporary list from the request string and the reply element, then
	 * appends them to the caller's list, which keeps anything it already held.
	 */
	private void translatorIgnoreError(BackendSession bsess, BackendRequest request, BackendResponse response, String queryDefFileName,
			PKList outputList, boolean isByTagName) throws PelteRoException {
		XmlToObjectConverter xmlConverter = new XmlToObjectConverter(bsess.getLog(), converterPathname(queryDefFileName), null);
		PKList tempList = xmlConverter.generatePKList(request.getString(), response.getElement(), isByTagName, false, this);
		outputList.addAll(tempList); // add just the valid ones.
	}
}
