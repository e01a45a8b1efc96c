/*
 * Serves as an abstract base for handlers that fetch clinical event ids, one request per event set
 * name that a subclass supplies. The handler registers itself as its own id iterator, so the
 * framework walks getEventSetNames() and passes each name to createIdRequest as iterobj. That
 * request filters by every account of every patient and covers a date window ending at the end of
 * today. translate turns the response into events through queryDefId, then postProcessList drops
 * events without a valid patient id. It also gives each remaining event a new id from the global
 * generator and attaches an EventCode typed with the event set name.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.utils.ArrayIterator;
import com.peltero.utils.Logic;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Element;

public abstract class CodigentClinicalEventHandler extends CernerHandler
		implements BackendIdHandler, AbstractBackendHandler.IdIteratorCreator {

	/**
	 * Converts the XML response element into event objects in translate.
	 */
	protected QueryDefinition queryDefId;

	/**
	 * Set on every non-null id request; a null request gets no url.
	 */
	private String url;

	public CodigentClinicalEventHandler(String unadornedName, Class listClass, QueryDefinition queryDefId, String url)
			throws PelteRoException {
		super(unadornedName, 1, listClass);
		// From here on, each iterator value the framework hands back as iterobj is one event set
		// name.
		setIdIteratorCreator(this);
		this.queryDefId = queryDefId;
		this.url = url;
	}

	@Override
	public final Iterator createIdIterator(BackendArgs args) throws PelteRoException {
		return new ArrayIterator(getEventSetNames());
	}

	protected abstract String[] getEventSetNames();

	/**
	 * Only id requests are accepted. Converted events are appended to whatever list already holds
	 * before post-processing, and the list size is logged before and after so the count of dropped
	 * events can be read from the log.
	 */
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
			BackendArgs args, Object iterobj) throws PelteRoException {
		Logic.assertTrue(args.isIdRequest(), "Data-only backend should never see detail call");
		SemanticStack ss = bsess.getLog().getStack();
		SemanticStack sst = ss.start("translate");
		ArrayList array = queryDefId.convertElement(response.getElement(), true, this);
		list.addAll(array);
		array = null;
		SemanticStack sss = sst.start("postProcessList in : " + list.size());
		postProcessList(bsess, list, iterobj);
		sss.end("out : " + list.size());
		sst.end("translate " + list);

	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs bargs, Object iterobj)
			throws PelteRoException {
		PatientList patientList = bargs.getPatientList();
		XmlHandler.nullCheck(patientList, "patientlist");
		// Returns null for an empty patient list; the url is then not set and null goes back to
		// the caller.
		BackendRequest req = getClinicalEventIdListRequest(bsess, (BackendArgsDef.ClinicalEventArgs) bargs, iterobj);
		if (req != null)
			req.setUrl(url);
		return req;

	}

	private BackendRequest getClinicalEventIdListRequest(BackendSession bsess, BackendArgs args, PatientList patList,
			PKList importantList, int maxInstances, PKTimestamp fromTime, PKTimestamp toTime, Object iterObj)
					throws PelteRoException {
		SemanticStack ss = bsess.getLog().getStack();
		SemanticStack ssa = ss.start("PatientList size: " + patList.size());
		ssa.end();
		ssa = ss.start(" maxInstances  " + maxInstances);
		ssa.end();

		// An empty patient list gives no request at all rather than a request with no filters.
		if (patList.size() == 0)
			return null;
		// A limit of 0 becomes 10 events per event code. A negative limit is kept, and the check
		// below then leaves out the maximum element, so -1 sends no per-code limit.
		if (maxInstances == 0)
			maxInstances = 10;
		BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoClinicalEventInstance");
		// Ids from importantList go under Payload/EventIds; a failure while adding them is logged
		// and rethrown.
		if (importantList != null)
			addList(request, bsess, importantList, "getClinicalIdListRequest", "Payload/EventIds/EventId",
					LOG_AND_THROW);
		// The filters are built from the list in args; the overload below passes that same list as
		// patList.
		PatientList pats = args.getPatientList();
		if (pats == null) {
			throw new PelteRoException("Patient list not set in the backend args: CodigentOrderHander");
		}
		Element root = request.getElement();
		DOMHelper.createElement(root, "Payload", false);
		Element filters = DOMHelper.createElement(root, "Payload/PersonIdFilters", false);
		// Each account of each patient gets one PersonIdFilter carrying the patient's sync id and
		// that account id. A patient with two accounts gives two filters, and one with no accounts
		// gives none.
		for (Iterator iter = pats.iterator(); iter.hasNext();) {
			Patient p = (Patient) iter.next();
			AccountList accList = p.getAccountList();
			int idx = 0;
			for (Iterator accountIter = accList.iterator(); accountIter.hasNext();) {
				PKSyncObject syncobj = (PKSyncObject) accountIter.next();
				idx++;
				Element filter = DOMHelper.createElement(filters, "PersonIdFilter", true);
				DOMHelper.setElementValue(filter, "PersonId", false, p.getSyncId());
				try {
					DOMHelper.setElementValue(filter, "AccountIds/AccountId", true, String.valueOf(syncobj.getId()));
				} catch (PelteRoInvalidIdException pE) {
					if (LOG_AND_CONTINUE == LOG_AND_CONTINUE || LOG_AND_CONTINUE == LOG_AND_THROW) {
						bsess.getLog().error(pE,
								"get list for " + getBaseName() + " using " + "ReadOrdersByPersonIds",
								"id was zero at index " + idx);
					}
					if (LOG_AND_CONTINUE == LOG_AND_CONTINUE || LOG_AND_CONTINUE == CONTINUE) {
						continue;
					}
					throw pE;
				}
			}
		}
		request.setExistingPathValue("Payload/FromDateTime", fromTime.toISO8601String());
		request.setExistingPathValue("Payload/ToDateTime", toTime.toISO8601String());
		if (maxInstances > 0)
			request.setExistingPathValue("Payload/MaximumNumberOfEventsPerEventCode", String.valueOf(maxInstances));
		// iterObj must be a String event set name; any other type fails the cast.
		request.setExistingPathValue("Payload/EventSets/EventSet", (String) iterObj);

		return request;
	}

	private BackendRequest getClinicalEventIdListRequest(BackendSession bsess, BackendArgsDef.ClinicalEventArgs args,
			Object iterObj) throws PelteRoException {
		// The window ends at the end of today and starts daysData days earlier; with daysData 3 it
		// covers the end of today back to the same time three days before. The clone keeps the end
		// time from moving when the start is shifted.
		PKTimestamp today = PKTimestamp.generateEndOfToday();
		PKTimestamp past = (PKTimestamp) today.clone();
		past.add(Calendar.DATE, -args.daysData);
		PatientList patList = args.getPatientList();
		bsess.getSession().getUser();
		int maxInstances = args.maxInstances;
		PKList importantList = args.importantIds;
		return getClinicalEventIdListRequest(bsess, args, patList, importantList, maxInstances, past, today, iterObj);
	}

	/**
	 * Rebuilds the list in place: copies the events out, empties the list, and adds back only the
	 * events kept. The generator is fetched only when an event set name is present.
	 */
	protected void postProcessList(BackendSession bsess, PKList list, Object iterObj) throws PelteRoException {
		SemanticStack sst = bsess.getLog().getStack();
		ArrayList newList = list.toArrayList();
		list.removeAll();
		SastClinicalEvent clinicalEvent = null;
		UniqueIdGenerator uid = null;
		if (iterObj != null)
			uid = UniqueIdGenerator.getGlobalInstance();

		for (Iterator iter = newList.iterator(); iter.hasNext();) {

			clinicalEvent = (SastClinicalEvent) iter.next();
			// events without a valid patient id are dropped
			try {
				// Called only for its exception; an event whose patient id is invalid is skipped
				// and not added back.
				clinicalEvent.getPatientId();
			} catch (PelteRoInvalidIdException e) {
				continue;
			}

			String eventCodeType = null;

			// The event set name is required here, since the assertion fails when it is null.
			if (iterObj != null) {
				eventCodeType = (String) iterObj;
				// Replaces the event's id before the EventCode is attached.
				clinicalEvent = generateId(bsess.getSession().getLog(), uid, clinicalEvent, eventCodeType);
			} else {
				Logic.assertTrue(false);
			}

			// Links the event to its event set, parent event and the event set name used to fetch
			// it.
			EventCode ec = new EventCode();
			ec.setEventSetId(clinicalEvent.getEventSetId());
			ec.setParentEventSetId(clinicalEvent.getParentEventId());
			ec.setType(eventCodeType);
			clinicalEvent.setEventCode(ec);

			list.add(clinicalEvent);

		}
		newList = null;
		sst.end();
	}

	/**
	 * Asks the generator for an id keyed by the pair of the event's current id and the event set
	 * name. It writes that id onto the event in place and returns the same object.
	 */
	private SastClinicalEvent generateId(Log log, UniqueIdGenerator uid, SastClinicalEvent clinicalEvent,
			String eventCodeType) throws PelteRoException {
		if (uid == null)
			throw new RuntimeException("iter object is null so do not need to generate id");
		long newId = uid.getUniqueId(log, new EventSetAux(clinicalEvent.getId(), eventCodeType));
		clinicalEvent.setId(newId);
		return clinicalEvent;
	}

}
