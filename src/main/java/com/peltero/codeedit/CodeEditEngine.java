package com.peltero.codeedit;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.apps.ChargeKeeper;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditList;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PCodeEditAuxClient;
import com.peltero.persistencemodel.PCodeEditClient;
import com.peltero.persistencemodel.PCodeEditMessageClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Support for code-edits.  Usage pattern is something like:
 * <pre>
 * CodeEditEngine cee = CodeEditEngine.getDefaultInstance();
 * CodeEditEngine.Applier applier = cee.createApplier(session);
 * ChargeTransaction ctrans =..have some charge transaction...;
 * applier.applyEdits(ctrans);
 * </pre>
 * <p>
 * The interface allows (and uses) the notion of "spanning charges":
 * in-memory charges from several charge transactions that are examined
 * together with the patient's stored charges when edits are applied.
 */
public class CodeEditEngine implements CodeEditConst
{
	/**
	 * builds a {@link CodeEditFilter} from the user's preference list;
	 * this is used to filter-out code-edits that the current user really
	 * doesn't want to see
	 */
	public static CodeEditFilter getFilterForUser(User user) throws PelteRoException
	{
		// The owner type 4 selects which of the user's preference lists supplies the code-edit
		// settings.
		PreferenceList prefList = user.getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
		return getFilter(prefList);
	}
	public static CodeEditFilter getFilterForInstitution(Institution inst) throws PelteRoException
	{
		return getFilter(inst.getPreferenceList());
	}
	/**
	 * Builds an accept-table indexed by edit type. Only types named in CODE_EDIT_PREF_MAPPING can
	 * be accepted; any other type stays false and is rejected.
	 */
	private static CodeEditFilter getFilter(PreferenceList prefList) throws PelteRoException
	{
		Object[] mapping = ChargeKeeper.CODE_EDIT_PREF_MAPPING;
		boolean[] wantEdit = new boolean[mapping.length];

		// The mapping is a flat array of pairs: a preference name at even index i, then its
		// Integer edit type at i+1. Each edit type must be below mapping.length.
		for (int i = 0; i < mapping.length; i+=2)
		{
			String prefName = (String)mapping[i];
			int editType = ((Integer)mapping[i+1]).intValue();

			int pref = prefList.getIntPreference(prefName);

			// Only the low bit of the preference decides. For example, a value of 3 or 1 keeps the
			// type, while 2 or 0 drops it.
			wantEdit[editType] = ((pref&1)!=0);
		}
		return new CodeEditFilter()
		{
			public boolean accept(CodeEdit edit)
			{
				// A CodeEdit whose type is at or beyond the table length throws
				// ArrayIndexOutOfBoundsException.
				return wantEdit[(int)edit.getEditType()];
			}
		};
	}
	private static CodeEditImplementorFactory impFactory = CodeEditImplementorFactory.getInstance();

	static long total;

	private static CodeEditEngine defaultEngine;

	/**
	 * get the default instance.  Note that this could return a different
	 * object on successive calls if new code edit data has appeared in
	 * the repository.
	 */
	public static synchronized CodeEditEngine getDefaultInstance() throws PelteRoException
	{
		// This queries the repository on every call. Only a change in the maximum id triggers a
		// rebuild, so changes that leave that id unchanged are not picked up.
		if (newDataAvailable())
			defaultEngine = null;

		if (defaultEngine == null)
			defaultEngine = new CodeEditEngine(null);

		return defaultEngine;
	}
	/**
	 * we keep a pretty simple-minded idea of whether the code-edit data
	 * has changed: whether the maximum repository id of the code edits
	 * has changed.
	 */
	private static long highWaterMark;
	/**
	 * This updates the static high-water mark, so it must only run under the class lock held by
	 * getDefaultInstance.
	 */
	private static boolean newDataAvailable() throws PelteRoException
	{
		long maxId = new PCodeEditClient().getMaxSyncRepositoryId();
		if (highWaterMark != maxId)
		{
			highWaterMark = maxId;
			return true;
		}
		return false;
	}

	/**
	 * the constructor reads-in the entire set of code-edit relation data
	 * from the repository.  Because of this,
	 * the creation cost of a CodeEditEngine can be somewhat heavyweight.
	 */
	private CodeEditEngine(CodeEditFilter filter) throws PelteRoException
	{
		Log.systemDebugln("Initializing Code Edit engine...");

		PCodeEditClient eclient = new PCodeEditClient();
		PCodeEditMessageClient emsgclient = new PCodeEditMessageClient();
		PCodeEditAuxClient eauxclient = new PCodeEditAuxClient();
		ChargeNomenclatureAccess chargeAccess = Accessors.getInstance().getChargeNomenclatureAccess(null);
		ModifierNomenclatureAccess modAccess  = Accessors.getInstance().getModifierNomenclatureAccess(null);
		DiagnosisNomenclatureAccess diagAccess  = Accessors.getInstance().getDiagnosisNomenclatureAccess(null);


		Transaction trans = null;
		PKList codes, msglist, auxlist;
		try
		{
			// All ID lists and nomenclature lists are read in one transaction. Any failure aborts
			// it and is rethrown as a critical exception, so no half-built engine exists.
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			codes = eclient.getIDList(trans);
			msglist = emsgclient.getIDList(trans);
			auxlist = eauxclient.getIDList(trans);

			cptList = chargeAccess.findChargeNomenclatureAll();
			modList = modAccess.findModifierNomenclatureAll();
			icdList = diagAccess.findDiagnosisNomenclatureAll();
			trans.end();
		}
		catch (Exception ex)
		{
			if (trans != null)
				trans.abort();
			throw new PelteRoCriticalException("CodeEditEngine", ex);
		}
		Map cptCodeMap = cptList.createCodeMap();
		Map modCodeMap = modList.createCodeMap();
		Map icdCodeMap = icdList.createCodeMap();

		for (Iterator iter = msglist.iterator(); iter.hasNext();)
		{
			CodeEditMessage msg = (CodeEditMessage)iter.next();
			String desc = msg.getDescription();
			messageMap.put(new Long(msg.getId()), desc);
		}

		// auxMap has to be filled before the edit loop, because walkExpandedArray resolves aux
		// references through it.
		for (Iterator iter = auxlist.iterator(); iter.hasNext();)
		{
			CodeEditAux aux = (CodeEditAux)iter.next();
			auxMap.put(new Long(aux.getSyncId()), aux);
		}

		// Each edit is indexed under every code its CPT list expands to, including the aux
		// reference strings themselves. A repeated code adds the same edit to that list again.
		for (Iterator iter = codes.iterator(); iter.hasNext(); )
		{
			CodeEdit edit = (CodeEdit)iter.next();

			if (filter != null && !filter.accept(edit))
				continue;

			ArrayList expanded = new ArrayList();
			walkExpandedArray(edit.getCPTEnum(), expanded);
			for (Iterator cpts = expanded.iterator(); cpts.hasNext();)
			{
				String cpt = (String)cpts.next();
				CodeEditList listforCpt = (CodeEditList)cptCodeToEdits.get(cpt);
				if (listforCpt == null)
				{
					listforCpt = new CodeEditList();
					cptCodeToEdits.put(cpt, listforCpt);
				}
				listforCpt.add(edit);

			}

			// For type 3 the first two rule entries are stored as raw numbers. A non-numeric entry
			// throws NumberFormatException, and fewer than two entries throws
			// NoSuchElementException. The remaining entries are mapped through the CPT codes.
			if (TYPE_CPTCPT == edit.getEditType())
			{
				LongArrayList list = new LongArrayList();
				Enumeration ruleEnum = edit.getRuleEnum();
				list.add(Long.parseLong((String)ruleEnum.nextElement()));
				list.add(Long.parseLong((String)ruleEnum.nextElement()));
				getMappedRuleText(list, cptCodeMap, ruleEnum);
				edit.setRuleArray(list.toLongArray());



				// The types array runs parallel to the exception values. An unknown modifier code
				// drops both its value and its type so the two arrays stay aligned. For example,
				// values [A, X, B] with types [t1, t2, t3], where X is unknown, become [idA, idB]
				// and [t1, t3]. The types array must be at least as long as the values.
				long[] types = edit.getExceptionTypesArray();
				int typepos = 0;
				LongArrayList evalues = new LongArrayList();
				LongArrayList etypes = new LongArrayList();

				for (Enumeration evalenum = edit.getExceptionValuesEnum(); evalenum.hasMoreElements();)
				{
					String evalCode = (String)evalenum.nextElement();
					long etype = types[typepos];

					ModifierNomenclature mod = (ModifierNomenclature)modCodeMap.get(evalCode);
					if (mod != null)
					{
						evalues.add(mod.getSyncId());
						etypes.add(etype);
					}

					typepos++;
				}
				edit.setExceptionValuesArray(evalues.toLongArray());
				edit.setExceptionTypesArray(etypes.toLongArray());
			}
			else
			if (TYPE_MOD == edit.getEditType())
			{
				LongArrayList list = new LongArrayList();
				getMappedRuleText(list, modCodeMap, edit.getRuleEnum());
				edit.setRuleArray(list.toLongArray());
			}
			else
			if (TYPE_ICD9_REQUIRED == edit.getEditType() || TYPE_ICD9_SUGGEST_OTHER == edit.getEditType())
			{
				LongArrayList list = new LongArrayList();
				getMappedRuleText(list, icdCodeMap, edit.getRuleEnum());
				edit.setRuleArray(list.toLongArray());

				list = new LongArrayList();
				getMappedRuleText(list, icdCodeMap, edit.getExceptionValuesEnum());
				edit.setExceptionValuesArray(list.toLongArray());
			}
		}
		HashMap auxdone = new HashMap();
		// This runs after the edit loop, so the expansions above have already read the aux items
		// before they are converted. Each aux's item codes are replaced by sync ids, and unknown
		// codes are dropped.
		for (Iterator iter = auxlist.iterator(); iter.hasNext();)
		{
			CodeEditAux aux = (CodeEditAux)iter.next();
			if (auxdone.get(new Long(aux.getSyncId())) != null)
				continue;

			Enumeration stringValues = aux.getItemsEnum();

			LongArrayList longValues  = new LongArrayList();

			switch (aux.getEditKind())
			{
				case AUX_TYPE_CPT:
					addMappedItems(longValues, cptCodeMap, stringValues);
					break;
				case AUX_TYPE_MODS:
					addMappedItems(longValues, modCodeMap, stringValues);
					break;
				case AUX_TYPE_ICD:
					addMappedItems(longValues, icdCodeMap, stringValues);
					break;
				// An unrecognised aux kind fails the whole engine construction.
				default:
					throw new IllegalStateException("Bad aux type:" + aux.getEditKind());
			}
			if (aux != null)
				aux.setItemsArray(longValues.toLongArray());
		}
		Log.systemDebugln("Code Edit engine initialized.");
	}
		/**
		 * now that we can become expanded, its possible that some
		 * of our children can as well;  so we have to grub them out
		 */
	protected void walkExpandedArray(Enumeration enumeration, List list)
					throws PelteRoException
	{
		while (enumeration.hasMoreElements())
		{
			String el = (String)enumeration.nextElement();
			try
			{
				CodeEditAux aux = null;
				long auxRef = Long.parseLong(el);
				if (auxRef >= AUX_REF_MIN_NUMBER && auxRef < AUX_REF_MAX_NUMBER)
					aux = (CodeEditAux)auxMap.get(new Long(auxRef));
				if (aux != null)
					walkExpandedArray(aux.getItemsEnum(), list);
			}
			catch (NumberFormatException ex)
			{
				// just means its not a codeEditAux..that's ok
			}
			list.add(el);
		}
	}
	private void addMappedLongs(LongArrayList list, Enumeration strEnum)
				throws PelteRoException
	{
		while (strEnum.hasMoreElements())
			list.add(parseLong((String)strEnum.nextElement()));
	}
	private void addMappedItems(LongArrayList list, Map map, Enumeration strEnum)
				throws PelteRoException
	{
		while (strEnum.hasMoreElements())
		{
			PKSyncObject pkobj = (PKSyncObject)map.get(strEnum.nextElement());
			if (pkobj != null)
				list.add(pkobj.getSyncId());
		}
	}
	/**
	 * Aux references in [1000000, 2000000) are kept as raw numbers. Every other string, including
	 * numbers outside that range, is looked up in the map, and codes with no entry are dropped
	 * silently.
	 */
	private void getMappedRuleText(LongArrayList list, Map map, Enumeration strEnum)
				throws PelteRoException
	{
		while (strEnum.hasMoreElements())
		{
			String rule = (String)strEnum.nextElement();
			try
			{
				long aux = Long.parseLong(rule);
				if (aux >= AUX_REF_MIN_NUMBER && aux < AUX_REF_MAX_NUMBER)
				{
					list.add(aux);
					continue;
				}
			}
			catch (NumberFormatException ex) { /* ok */ }

			PKSyncObject pkObj = (PKSyncObject)map.get(rule);
			if (null != pkObj)
				list.add(pkObj.getSyncId());
		}
	}
	/**
	 * Both enumerations advance together, so strEnum2 must have at least as many elements as
	 * strEnum. The related value is kept only when the primary code maps, and a non-numeric
	 * related value throws PelteRoException.
	 */
	private void addMappedItems(LongArrayList list, Map map, Enumeration strEnum,
										 LongArrayList list2, Enumeration strEnum2)
				throws PelteRoException
	{
		while (strEnum.hasMoreElements())
		{
			PKSyncObject pkobj = (PKSyncObject)map.get(strEnum.nextElement());
			String relatedStr = (String)strEnum2.nextElement();

			if (pkobj != null)
			{
				list.add(pkobj.getSyncId());
				list2.add(parseLong(relatedStr));
			}
		}
	}
	/**
	 * Turns an unchecked NumberFormatException into a checked exception that quotes the offending
	 * text.
	 */
	private long parseLong(String s) throws PelteRoException
	{
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException nfe)
		{
			throw new PelteRoException("expected number in CodeEditAux entry, got: \"" + s + "\"");
		}
	}
	/**
	 * a CodeEditFilter can be used to filter out types of code-edits
	 * from consideration in the matching process (so the filtered
	 * edit will never be applied)
	 */
	public interface CodeEditFilter
	{
		boolean accept(CodeEdit edit);
	}
	/**
	 * an Applier represents the singular ability to apply
	 * code-edits.  It has an optional filter,
	 * and a list of "spanning charges" (which are in-memory by nature).
	 * These charges (not associated with the transaction in question, hence
	 * the name "spanning") are used in cases where we're applying code-edits
	 * that affect multiple transactions.
	 */
	public class Applier implements CodeEditImplementor.CodeEditManager
	{
		/**
		 * This caches one charge lookup per patient id for the life of the Applier.
		 */
		private HashMap patientCharges = new HashMap();
		private Session session;
		private CodeEditFilter filter;
		private ArrayList spanningCharges;
		PChargeTransactionClient client;

		private Applier(Session session, CodeEditFilter filter, ArrayList spanningCharges)
				throws PelteRoException
		{
			this.session = session;
			this.filter = filter;
			this.spanningCharges = spanningCharges;
			client = new PChargeTransactionClient(session, false, 1, 0);
		}
		/**
		 * Spanning charges take precedence over the transaction's own charges. Whichever set is
		 * present on the first call for a patient stays in the cache, and later charge lists for
		 * that patient are ignored.
		 */
		private CachedPatientChargeList getChargeLookup(Patient patient, ChargeList charges)
			throws PelteRoException
		{
			ArrayList inMemoryCharges = null;

			if (spanningCharges != null)
				inMemoryCharges = spanningCharges;
			else
			if (charges != null)
				inMemoryCharges = charges.toArrayList();

			Long patientKey = new Long(patient.getId());
			CachedPatientChargeList lookup = (CachedPatientChargeList)patientCharges.get(patientKey);
			if (lookup == null)
			{
				lookup = new CachedPatientChargeList(patient, inMemoryCharges, client);
				patientCharges.put(patientKey, lookup);
			}
			return lookup;
		}
		public void applyEdits(ChargeTransaction ctrans) throws PelteRoException
		{
			applyEdits(ctrans, null);
		}
		/**
		 * Run list of charges against the code-edit database.
		 * Where matches are found, the matching code-edit implementor
		 * is applied to the charge; it reports a problem by throwing
		 * a {@link CodeEditException}.
		 * <p>
		 * To avoid aborting after the first code-edit occurs, pass a
		 * collection as the <code>errors</code> argument.
		 * Any/all code-edit exceptions are then added to that collection.
		 * */
		public void applyEdits(ChargeTransaction ctrans, Collection errors)
					throws PelteRoException
		{
			// The lookup is built lazily, only once some charge actually has edits.
			CachedPatientChargeList lookup = null;
			ChargeList charges = ctrans.getChargeList();
			for (Iterator iter = charges.iterator(); iter.hasNext();)
			{
				Charge charge = (Charge)iter.next();
				if (charge.isFreeText())
					continue;

				// A charge with unknown nomenclature yields a null code, which has no edits and is
				// skipped.
				String cpt = getCptString(charge);
				CodeEditList edits = (CodeEditList)cptCodeToEdits.get(cpt);

				if (edits != null)
				{
					if (lookup == null)
						lookup = getChargeLookup(ctrans.getPatient(), charges);
					applyEdits(errors, edits, charge, ctrans, lookup);
				}
			}
		}
		/**
		 * The engine itself may be built without a filter, so the Applier's filter is applied here
		 * for each edit. When errors is null, the first CodeEditException stops all remaining
		 * edits and charges. Other exceptions always propagate.
		 */
		private void applyEdits(Collection errors, CodeEditList edits, Charge charge,
									ChargeTransaction ctrans, CachedPatientChargeList lookup)
				throws PelteRoException
		{
				for (Iterator edIter = edits.iterator(); edIter.hasNext();)
				{
					CodeEdit edit = (CodeEdit)edIter.next();

					try
					{
						if (filter != null && !filter.accept(edit))
							continue;

						int editType = (int)edit.getEditType();
						CodeEditImplementor imp = impFactory.getCodeEditImplementor(editType);
						imp.applyToCharge(session, edit, charge, ctrans, lookup, this);
					}
					catch (CodeEditException e)
					{
						if (errors != null)
							errors.add(e);
						else
							throw e;
					}
				}
		}

		public String getMessageString(long id)
		{
			return (String)messageMap.get(new Long(id));
		}
		public String getModifierString(long nomenId) throws PelteRoException
		{
			ModifierNomenclature nomen = getModifierNomenById(nomenId);
			return (nomen == null) ? null : nomen.getCode();
		}
		public CodeEditAux getCodeEditAux(long id)
		{
			return (CodeEditAux)auxMap.get(new Long(id));
		}
		HashMap areaToDept = new HashMap();
		public Department getDepartment(Charge charge) throws PelteRoException
		{
			Long key = new Long(charge.getChargeTransaction().getBillingAreaId());
			Department depts[] = (Department[])areaToDept.get(key);
			// The holder is cached before the lookup, so a billing area with no BillingArea or
			// department caches null and is not queried again.
			if (depts == null)
			{
				depts = new Department[1];
				areaToDept.put(key, depts);
				BillingAreaAccess billingAreaAccess = Accessors.getInstance().getBillingAreaAccess(session);
				PDepartmentClient deptClient = new PDepartmentClient(0);
				BillingArea ba = billingAreaAccess.findBillingAreaById(key);
				if (ba != null)
				{
					Transaction trans = null;
					try
					{
						trans = TransactionPool.getInstance().getTransaction();
						depts[0]= deptClient.getById(trans, ba.getDepartmentId());
						trans.end();
						trans = null;
					}
					finally
					{
						if (trans != null)
							trans.abort();
					}
				}
			}
			return depts[0];
		}
		public String getCptString(Charge charge) throws PelteRoException
		{
			return getCptStringById(charge.getNomenclatureId());
		}
		public String getCptString(long nomenId) throws PelteRoException
		{
			return getCptStringById(nomenId);
		}
		public String getIcdString(long nomenId) throws PelteRoException
		{
			DiagnosisNomenclature nomen = getDiagosisNomenById(nomenId);
			return (nomen == null) ? null : nomen.getCode();
		}
	}
	/**
	 * Create an application context, given an optional code-edit-filter;
	 * the filter defines which edits are interesting and which should
	 * be ignored.
	 */
	public Applier createApplier(Session session, CodeEditFilter filter) throws PelteRoException
	{
		return new Applier(session, filter, null);
	}
	/*
	 * Create an application context, using a filter built from the
	 * current user's preferences.
	 */
	public Applier createApplier(Session session) throws PelteRoException
	{
		CodeEditFilter filter = getFilterForUser(session.getUser());
		return new Applier(session, filter, null);
	}
	/**
	 * create an applier, using the user's current preferences, and
	 * also include the charges of the given charge transactions as
	 * spanning charges.
	 */
	public Applier createApplier(Session session, ChargeTransactionList span) throws PelteRoException
	{
		CodeEditFilter filter = getFilterForUser(session.getUser());
		ArrayList charges = new ArrayList();
		for (Iterator i = span.iterator(); i.hasNext();)
		{
			ChargeTransaction ct = (ChargeTransaction)i.next();
			for (Iterator j = ct.getChargeList().iterator(); j.hasNext();)
			{
				Charge charge = (Charge)j.next();
				charges.add(charge);
			}
		}
		return new Applier(session, filter, charges);
	}

	private HashMap cptCodeToEdits = new HashMap();
	private HashMap messageMap     = new HashMap();
	private HashMap auxMap         = new HashMap();
	private HashMap cptCodeMap     = new HashMap();
	private ChargeNomenclatureList cptList;
	private DiagnosisNomenclatureList icdList;
	private ModifierNomenclatureList modList;

	private String getCptStringById(long id) throws PelteRoException
	{
		ChargeNomenclature nomen = getChargeNomenById(id);
		if (nomen == null)
			return null;
		return nomen.getCode();
	}
	private ChargeNomenclature getChargeNomenById(long id) throws PelteRoException
	{
		return (ChargeNomenclature)cptList.getNomenclatureById(id);
	}
	private DiagnosisNomenclature getDiagosisNomenById(long id) throws PelteRoException
	{
		return (DiagnosisNomenclature)icdList.getNomenclatureById(id);
	}
	private ModifierNomenclature getModifierNomenById(long id) throws PelteRoException
	{
		return (ModifierNomenclature)modList.getNomenclatureById(id);
	}
	/**
	 * Lookup of a patient's charges by nomenclature id. It combines stored non-draft charges with
	 * the in-memory spanning charges.
	 */
	private class CachedPatientChargeList implements CodeEditImplementor.ChargeLookup
	{
		ArrayList spanningCharges;
		Patient patient;
		HashMap p_idmap = null;
		PChargeTransactionClient client = null;

		public CachedPatientChargeList(Patient patient, ArrayList spanningCharges,
												 PChargeTransactionClient client)
		{
			this.patient = patient;
			this.spanningCharges = spanningCharges;
			this.client = client;
		}
		public void xsetSpanningCharges(ArrayList spanningCharges)
		{
			this.spanningCharges = spanningCharges;
		}
		private void put(HashMap map, Object key, Charge charge)
		{
			ArrayList a = (ArrayList)map.get(key);
			if (a == null)
				map.put(key, a = new ArrayList());
			a.add(charge);
		}
		/**
		 * Only non-draft transactions from the last 91 days, counted from now, are considered.
		 */
		ChargeTransactionList getChargeTransactions() throws PelteRoException
		{
			ChargeTransactionList list = null;
			PKTimestamp since = new PKTimestamp();
			since.addDays(-91);

			Transaction trans = null;
			try
			{
				trans    = TransactionPool.getInstance().getTransaction();
				list = client.getPatientNonDrafts(trans, patient, since);
				trans.end();
				trans = null;
			}
			finally
			{
				if (trans != null)
					trans.abort();
			}
			return list;
		}

		/**
		 * The maps are built once, on first use.
		 */
		private void buildMaps() throws PelteRoException
		{
			if (p_idmap != null)
				return;

			p_idmap = new HashMap();

			// stored charges of transactions that are also among the
			// spanning charges are skipped; the in-memory versions are used instead
			HashSet suppressedChargeTransactionIds = new HashSet();
			if (spanningCharges != null)
			{
				for (Iterator i = spanningCharges.iterator(); i.hasNext();)
				{
					Charge charge = (Charge)i.next();
					suppressedChargeTransactionIds.add(new Long(charge.getChargeTransactionId()));
				}
			}

			ChargeTransactionList txList = getChargeTransactions();
			for (Iterator i = txList.iterator(); i.hasNext();)
			{
				ChargeTransaction tx = (ChargeTransaction)i.next();
				for (Iterator j = tx.getChargeList().iterator(); j.hasNext();)
				{
					Charge charge = (Charge)j.next();
					if (!suppressedChargeTransactionIds.contains(new Long(charge.getChargeTransactionId())))
						addToMaps(charge, p_idmap);
				}
			}
			if (spanningCharges != null)
			{
				for (Iterator i = spanningCharges.iterator(); i.hasNext();)
				{
					Charge charge = (Charge)i.next();
					// only charges of the patient in question are used
					if (charge.getPatientId() == patient.getId())
						addToMaps(charge, p_idmap);
				}
			}
		}
		/**
		 * Free-text charges have no nomenclature id and are never indexed.
		 */
		private void addToMaps(Charge charge, HashMap byId) throws PelteRoException
		{
			if (!charge.isFreeText())
			{
				Long nomenid = new Long(charge.getNomenclatureId());
				put(byId, nomenid, charge);
			}
		}
		/**
		 * Returns null when the patient has no charge with this nomenclature id.
		 */
		public ArrayList getChargeById(long id) throws PelteRoException
		{
			buildMaps();
			return (ArrayList)p_idmap.get(new Long(id));
		}
	}
}
