/*
 * Sends one GetClinicalEventsKey request per event set for a list of patients. execCallBack wraps
 * each event set in a Runner, an XmlOperation whose request text comes from
 * createXmlRequestForEventSet. It starts three threads and waits for all of them. It rethrows a
 * stored exception, checking radiology, then pathology, then microbiology, and otherwise merges
 * the non-null lists into a fresh results list. The date window comes from an institution
 * preference read once in the constructor.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 *	Retrieves the ids of the results for the given patients, one
 *	request per event set:
 *	<UL>
 *		<LI> Radiology
 *		<LI> Pathology
 *		<LI> Microbiology
 *	</UL>
 *
 *	The three requests run in parallel threads.
 */
public class GetResultIdList extends PcsKeyedHandler implements PcsExec
{
	private ResultList results;
	private final PatientList hupl;
	
	public GetResultIdList(PcsBackend backend, User user, PatientList hupl)
	throws PelteRoException
	{
		super(backend);
		this.hupl = hupl;
		// Get the daysData number right now.  Otherwise, we've got to
		// hang on to the User object.
		daysData = user.getInstitution().getPreferenceList().getIntPreference("RkDaysData");
	}

	/**
	 * Number of days the window reaches back from the end of today; fixed when the handler is
	 * built.
	 */
	private final int daysData;

	/**
	 * Lists every patient in hupl as a PersonMnemonic mapped through UniqueIdGenerator, followed
	 * by a date range that ends at the end of today. Example: daysData 30 makes StartDate the end
	 * of the day 30 days earlier. The final end() closes the request element.
	 */
	public String createXmlRequestForEventSet(String eventSet)
	throws PelteRoException
	{
		SimpleXmlBuilder xml =
			makeEmptyXmlRequest("GetClinicalEventsKey");
		xml.addTextElement("EventSet", eventSet);
		
		xml.start("PersonMnemonics");
		Iterator i = hupl.iterator();
		while(i.hasNext()) {
			Patient patient = (Patient) i.next();	
			xml.addTextElement(
				"PersonMnemonic",
				UniqueIdGenerator.getGlobalInstance().mapToString(
					log, PcsBackend.getRemapTypeForObject(patient),
					patient.getId()));
		}
		xml.end();

		PKTimestamp today = PKTimestamp.generateEndOfToday();
		// Cloning keeps today unchanged while past is moved back.
		PKTimestamp past = (PKTimestamp) today.clone();
		past.add(Calendar.DAY_OF_MONTH, -daysData);

		xml.addTextElement("StartDate", past.toPCSDateTimeString());
		xml.addTextElement("StopDate", today.toPCSDateTimeString());
		
		xml.end();

		return xml.toString();
	}

	/**
	 * Holds one event set's request. run stores either the parsed list or the PelteRoException
	 * instead of letting it escape the thread, and execCallBack reads both after the joins.
	 */
	private class Runner implements XmlOperation, Runnable
	{
		private final String eventSet;
		private final SemanticStack ss;
		private PKList results;
		private PelteRoException e;

		Runner(String eventSet, SemanticStack ss) {
			this.eventSet = eventSet;
			this.ss = ss;
		}

		PKList getResults() { return results; }
		PelteRoException getException() { return e; }

		// -- XmlOperation Stuff
		public PKList getIdList() { return null; }
		/**
		 * Delegates to the outer class because every runner parses into a ResultList.
		 */
		public PKList createPKList() {
			return createPKListReal();
		}

		public String getQueryFileName()
		{
			return "Result.xml";
		}

		/**
		 * ids, start and end are ignored; each call returns the whole request for this runner's
		 * event set.
		 */
		public String createXmlRequest(List ids, int start, int end)
		throws PelteRoException
		{
			return createXmlRequestForEventSet(eventSet);
		}
		// -- /XmlOperation Stuff

		public void run()
		{
			try {
				results = getListForXmlRequest(eventSet, this, true, ss);
			} catch (PelteRoException e) {
				this.e = e;
			}
		}
	}

	private ResultList createPKListReal()
	{
		return new ResultList();
	}

	public void execCallBack(SemanticStack ss)
	throws PelteRoException
	{
		Runner rad = new Runner("Radiology", ss);
		Thread radT = new Thread(rad);
		Runner apr = new Runner("Pathology", ss);
		Thread aprT = new Thread(apr);
		Runner mb = new Runner("Microbiology", ss);
		Thread mbT = new Thread(mb);

		radT.start();
		aprT.start();
		mbT.start();

		// join waits until each thread has finished, which also makes the fields written in run
		// visible here. An interrupt while waiting is wrapped in PelteRoException, and threads
		// that have not finished keep running.
		try {
			radT.join();
			aprT.join();
			mbT.join();
		}
		catch (InterruptedException e) {
			throw new PelteRoException(e);
		}

		// A runner that failed has its stored exception rethrown here. Otherwise only non-null
		// runner results are merged.
		if ( rad.getException() != null ) throw rad.getException();
		if ( apr.getException() != null ) throw apr.getException();
		if ( mb.getException() != null ) throw mb.getException();
		results = createPKListReal();
		if ( rad.getResults() != null ) results.addAll(rad.getResults());
		if ( apr.getResults() != null ) results.addAll(apr.getResults());
		if ( mb.getResults() != null ) results.addAll(mb.getResults());
	}
			
	public ResultList exec(SemanticStack ss)
		throws PelteRoException
	{
		PcsHandler.exec( this, ss );
		return results;
	}
}
