package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Calendar;

/**
 * The CernerClinicalEventHandler handles the retrieval of Cerner clinical
 * events.
 * <p>
 * Without sync marks this handler uses an Id call and a data call; with sync
 * marks the data is read through a single sync mark call.
 */
public abstract class CernerClinicalEventHandler extends CernerSyncMarkHandler
implements BackendIdHandler, BackendDetailHandler
{
	/**
	 * Whether or not we are using sync marks for this handler's calls.
	 */
	protected boolean useSyncMark;

	/**
	 * A string identifying the Cerner "event set root" to request data on.
	 */
	protected String eventSetRoot;

	/** Query definition for the full data call. */
	protected QueryDefinition queryDefDetail;

	/** Query definition for the ID call. */
	protected QueryDefinition queryDefId;

	/** Prefix for selecting properties from the configuration. */
	protected String propertyPrefix;

	/**
	 * Constructs a new CernerClinicalEventHandler.
	 *
	 * @param unadornedName		What kind of element this handler handles
	 * @param listClass			What kind of list it handles
	 * @param propertyPrefix 	Prefix for selecting properties from the configuration.
	 * @param eventSetRoot		The configurable event root to request data on.
	 * @param queryDefDetail	The query definition for the full data call.
	 * @param queryDefId		The query definition for the ID call.
	 * @param objectStylesheet  name of the stylesheet for the full data call.
	 * @param idStylesheet		name of the stylesheet for the id call.
	 * @param syncMarkStylesheet name of the stylesheet for the full data call if
	 * 							using synch marks.
	 *
	 * @throws PelteRoException on error.
	 */
	public CernerClinicalEventHandler(String unadornedName, Class listClass,
			String propertyPrefix, String eventSetRoot,
			QueryDefinition queryDefDetail, QueryDefinition queryDefId,
			String objectStylesheet, String idStylesheet,
			String syncMarkStylesheet,
			int defaultChunkingSize)
	throws PelteRoException
	{
		// The detail query definition also goes to the parent, which builds the sync mark call
		// from it.
		super(unadornedName, defaultChunkingSize, listClass, queryDefDetail);
		this.propertyPrefix = propertyPrefix;

		/*
		 * determine if we are doing sync marks
		 */
		useSyncMark = getUsingSyncMarks();
		// Turned off only with sync marks; without them the inherited setting is left as it is.
		if (useSyncMark)
			setReturnEmptyDetailsForMissingIds(false);

		this.eventSetRoot     = eventSetRoot;
		this.queryDefDetail   = queryDefDetail;
		this.queryDefId       = queryDefId;

		// 1 is the id call, 2 the detail call
		if (useSyncMark) {
			// With sync marks the id call is never made, so only call 2 gets a stylesheet.
			setXsltPropertyNames(2L, syncMarkStylesheet);
		} else {	
			setXsltPropertyNames(1L, idStylesheet);
			setXsltPropertyNames(2L, objectStylesheet);
		}
	}

	/**
	 * Implement this method to get indication of whether to use sync marks
	 * for this handler's calls.
	 * @return returns whether to use sync marks for this handler's calls.
	 */
	public abstract boolean getUsingSyncMarks();

	/*****************************************
	 * 
	 * ID Call
	 *
	 ****************************************/

	/*
	 * Id call; not used with sync marks.
	 */
	public BackendRequest createIdRequest(BackendSession bsess,
			BackendArgs bargs, Object iterobj)
	throws PelteRoException
	{
		// With sync marks the single sync mark call in createDetailRequest does all the reading,
		// so no id request is built.
		if (useSyncMark)
			return null;
		
		PatientList patientList = bargs.getPatientList();
		XmlHandler.nullCheck(patientList, "patientlist");
		BackendArgsDef.ClinicalEventArgs args = (BackendArgsDef.ClinicalEventArgs) bargs;

		// The window ends at the end of today and reaches daysData days back. With daysData 7,
		// past is the end of the day seven days earlier.
		PKTimestamp today = PKTimestamp.generateEndOfToday();
		PKTimestamp past= (PKTimestamp) today.clone();
		past.add(Calendar.DAY_OF_MONTH, -args.daysData);

		PatientList patList = args.getPatientList();
		bsess.getSession().getUser();

		int maxInstances = args.maxInstances;

		PKList importantList = args.importantIds;

		return getClinicalEventIdListRequest(bsess, args, patList,
				importantList, maxInstances, past, today);
	}


	/*****************************************
	 * 
	 * Data call
	 *
	 ****************************************/

	/*
	 * Data call, or the sync mark call when sync marks are used.
	 */
	public BackendRequest createDetailRequest(BackendSession bsess,
			BackendArgs args, PKList idlist, Object iterobj,
			SemanticStack ss)
	throws PelteRoException
	{
		if (useSyncMark)
			return createSyncMarkRequest(bsess, args, eventSetRoot, iterobj);
		
		return getClinicalEventListRequest(bsess, args, idlist);
	}

	/*****************************************
	 * 
	 * Translation
	 *
	 ****************************************/

	/*
	 * With sync marks only the detail response is translated, and the
	 * result is not cacheable.
	 */
	public void translate(BackendSession bsess,
			BackendRequest request,
			BackendResponse response,
			PKList list,
			BackendArgs args, Object iterobj)
	throws PelteRoException
	{
		// The same translate entry point serves both calls; args tells which response this is.
		boolean isIdList = (args.isIdRequest());
		
		if (useSyncMark) {
			// Id responses under sync marks have nothing to translate, and the list is left
			// untouched.
			if (!isIdList) {
				translateSyncMark(bsess, (BackendArgsDef.ClinicalEventArgs) args, request,
						response, list, eventSetRoot, iterobj);
				
				// Every sync mark result is marked not cacheable.
				list.setCacheable(false);
			}
		} else {
			// Both calls translate the same way and differ only in the query definition.
			QueryDefinition qd = isIdList  ? queryDefId : queryDefDetail;
			// The query definition is shared by all sessions, so its log is set again before each
			// translate.
			qd.setLog(bsess.getLog());
			checkAndTranslate(bsess, request, response,
					qd, true, 1, 0L, list);
		}
	}

	/*
	 * Builds the id call request; returns null if there are no patients
	 * or no instances are wanted.
	 */
	protected BackendRequest getClinicalEventIdListRequest(BackendSession bsess,
			BackendArgs args, PatientList patList, PKList importantList,
			int maxInstances,
			PKTimestamp fromTime, PKTimestamp toTime)
	throws PelteRoException
	{
		// An empty patient list makes no call at all; the caller gets null.
		if (patList.size()==0)
			return null;

		// Zero wanted instances also makes no call. A negative value passes here and only drops
		// the per-code limit below.
		if (maxInstances==0)
			return null;

		BackendRequest request = getBasicRequest(bsess, args, getIdTransactionName());

		/*
		 * send the important Labs, if there are any
		 */
		if (importantList != null)
			addList(request, bsess, importantList,
					"getClinicalIdListRequest",
					"Payload/EventIds/EventId",
					LOG_AND_THROW);
		
		addList(request, bsess, patList, "getClinicalIdListRequest",
				"Payload/PersonIds/PersonId", LOG_AND_THROW);
		
		request.setExistingPathValue("Payload/FromDateTime",
				fromTime.toCernerString());

		request.setExistingPathValue("Payload/ToDateTime",
				toTime.toCernerString());

		/*
		 * max results
		 */
		if (maxInstances > 0) {
			// Only a positive count is sent, so a negative count means no limit.
			request.setExistingPathValue("Payload/MaximumNumberOfEventsPerEventCode",
					String.valueOf(maxInstances));
		}
		
		/*
		 * event set to look at
		 */
		if (getEventSetPath() != null)
			request.setExistingPathValue(getEventSetPath(),  eventSetRoot);

		
		return request;
	}

	/*
	 * Path of the event set name in the request; null leaves it out.
	 */
	protected String getEventSetPath()
	{
		// Subclasses return null to leave the event set name out of both the id and the data
		// request.
		return "Payload/EventSet/Name";
	}

	/*
	 * for overriding
	 */
	protected String getIdTransactionName() {
		// Transaction names for getBasicRequest; override them to target other backend
		// transactions.
		return "ReadPelteRoClinicalEventsKey";
	}
	protected String getDataTransactionName() {
		return "ReadPelteRoClinicalEvents";
	}

	/*
	 * Builds the data call request for the given event ids.
	 */
	public BackendRequest getClinicalEventListRequest(BackendSession bsess,
			BackendArgs args, PKList idlist)
	throws PelteRoException
	{
		// The data call sends only the event ids and the event set, with no patients and no date
		// window.
		BackendRequest request = getBasicRequest(bsess, args, getDataTransactionName());
		
		addList(request, bsess, idlist, "getClinicalEventListRequest",
				"Payload/EventIds/EventId", LOG_AND_THROW);

		if (getEventSetPath() != null)
			request.setExistingPathValue(getEventSetPath(),  eventSetRoot);

		return request;
	}
}
