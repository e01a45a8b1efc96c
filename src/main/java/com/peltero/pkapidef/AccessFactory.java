/*
 * Adapts the storage layer's session-bound accessors to the Pk API by wrapping each one, together
 * with the caller's core Session and an access policy, in a matching DefPk wrapper. A caller first
 * gets a PkSession from createSession, which builds a core Session through the Mobilizer and
 * attaches a Log named after the user. Every later call turns that PkSession back into the core
 * Session with DefPkUtil.fromPkSession before doing anything else. Each getter then asks the
 * shared Accessors instance for the storage accessor bound to that session, downcasts it to its
 * concrete Def type, and hands it to a wrapper along with the session and policy. Contexts and
 * transactions follow the same shape, drawing on a new SemanticStack and on the TransactionPool.
 */
package com.peltero.pkapidef;

import com.peltero.accessmodel.Accessors;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccessors;
import com.peltero.pkapi.PkAccountAccess;
import com.peltero.pkapi.PkAlertAccess;
import com.peltero.pkapi.PkAllergyAccess;
import com.peltero.pkapi.PkAttentionAccess;
import com.peltero.pkapi.PkBillingAreaAccess;
import com.peltero.pkapi.PkBillingBatchAccess;
import com.peltero.pkapi.PkBillingRouterAccess;
import com.peltero.pkapi.PkChargeAccess;
import com.peltero.pkapi.PkChargeDiagnosisAccess;
import com.peltero.pkapi.PkChargeHeaderDefinitionAccess;
import com.peltero.pkapi.PkChargeMacroAccess;
import com.peltero.pkapi.PkChargeNomenclatureAccess;
import com.peltero.pkapi.PkChargeTransactionAccess;
import com.peltero.pkapi.PkCodeEditAccess;
import com.peltero.pkapi.PkCodeEditAuxAccess;
import com.peltero.pkapi.PkCodeEditMessageAccess;
import com.peltero.pkapi.PkComponentAccess;
import com.peltero.pkapi.PkComponentDefinitionAccess;
import com.peltero.pkapi.PkComponentToPanelStatusAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkCustomComponentDefinitionAccess;
import com.peltero.pkapi.PkCustomPanelDefinitionAccess;
import com.peltero.pkapi.PkDepartmentAccess;
import com.peltero.pkapi.PkDiagnosisNomenclatureAccess;
import com.peltero.pkapi.PkErrorAccess;
import com.peltero.pkapi.PkEventAccess;
import com.peltero.pkapi.PkFilterAccess;
import com.peltero.pkapi.PkHpickerAccess;
import com.peltero.pkapi.PkIOAccess;
import com.peltero.pkapi.PkInstitutionAccess;
import com.peltero.pkapi.PkLocationAccess;
import com.peltero.pkapi.PkLogAccess;
import com.peltero.pkapi.PkLoginAccess;
import com.peltero.pkapi.PkMedOrderAccess;
import com.peltero.pkapi.PkMedicationAccess;
import com.peltero.pkapi.PkModifierNomenclatureAccess;
import com.peltero.pkapi.PkModuleAccess;
import com.peltero.pkapi.PkNomenclatureCategoryAccess;
import com.peltero.pkapi.PkNoteAccess;
import com.peltero.pkapi.PkOrderAccess;
import com.peltero.pkapi.PkPanelAccess;
import com.peltero.pkapi.PkPanelDefinitionAccess;
import com.peltero.pkapi.PkPatientAccess;
import com.peltero.pkapi.PkPlDataFilterAccess;
import com.peltero.pkapi.PkPlProfileAccess;
import com.peltero.pkapi.PkPositionAccess;
import com.peltero.pkapi.PkProblemAccess;
import com.peltero.pkapi.PkProviderGroupAccess;
import com.peltero.pkapi.PkReferenceDataSetAccess;
import com.peltero.pkapi.PkResultAccess;
import com.peltero.pkapi.PkSession;
import com.peltero.pkapi.PkSnapshotAccess;
import com.peltero.pkapi.PkStockPhraseAccess;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUserAccess;
import com.peltero.pkapi.PkVitalAccess;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.storage.DefAccountAccess;
import com.peltero.storage.DefAlertAccess;
import com.peltero.storage.DefAllergyAccess;
import com.peltero.storage.DefAttentionAccess;
import com.peltero.storage.DefBillingAreaAccess;
import com.peltero.storage.DefBillingBatchAccess;
import com.peltero.storage.DefBillingRouterAccess;
import com.peltero.storage.DefChargeAccess;
import com.peltero.storage.DefChargeDiagnosisAccess;
import com.peltero.storage.DefChargeHeaderDefinitionAccess;
import com.peltero.storage.DefChargeMacroAccess;
import com.peltero.storage.DefChargeNomenclatureAccess;
import com.peltero.storage.DefChargeTransactionAccess;
import com.peltero.storage.DefCodeEditAccess;
import com.peltero.storage.DefCodeEditAuxAccess;
import com.peltero.storage.DefCodeEditMessageAccess;
import com.peltero.storage.DefComponentAccess;
import com.peltero.storage.DefComponentDefinitionAccess;
import com.peltero.storage.DefComponentToPanelStatusAccess;
import com.peltero.storage.DefCustomComponentDefinitionAccess;
import com.peltero.storage.DefCustomPanelDefinitionAccess;
import com.peltero.storage.DefDepartmentAccess;
import com.peltero.storage.DefDiagnosisNomenclatureAccess;
import com.peltero.storage.DefErrorAccess;
import com.peltero.storage.DefEventAccess;
import com.peltero.storage.DefFilterAccess;
import com.peltero.storage.DefHpickerAccess;
import com.peltero.storage.DefIOAccess;
import com.peltero.storage.DefInstitutionAccess;
import com.peltero.storage.DefLocationAccess;
import com.peltero.storage.DefLogAccess;
import com.peltero.storage.DefLoginAccess;
import com.peltero.storage.DefMedOrderAccess;
import com.peltero.storage.DefMedicationAccess;
import com.peltero.storage.DefModifierNomenclatureAccess;
import com.peltero.storage.DefModuleAccess;
import com.peltero.storage.DefNomenclatureCategoryAccess;
import com.peltero.storage.DefNoteAccess;
import com.peltero.storage.DefOrderAccess;
import com.peltero.storage.DefPKPersonnelAccess;
import com.peltero.storage.DefPanelAccess;
import com.peltero.storage.DefPanelDefinitionAccess;
import com.peltero.storage.DefPatientAccess;
import com.peltero.storage.DefPlDataFilterAccess;
import com.peltero.storage.DefPlProfileAccess;
import com.peltero.storage.DefPositionAccess;
import com.peltero.storage.DefProblemAccess;
import com.peltero.storage.DefProviderGroupAccess;
import com.peltero.storage.DefReferenceDataSetAccess;
import com.peltero.storage.DefResultAccess;
import com.peltero.storage.DefSnapshotAccess;
import com.peltero.storage.DefStockPhraseAccess;
import com.peltero.storage.DefVitalAccess;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a wrapper around the default implementation of PkAccessors, which
 * wraps the embedded interface around the def interface.
 */
public class AccessFactory extends PkAccessors {

    /**
     * Source of every storage accessor handed out below; assigned once in the constructor and only
     * read afterwards, so all getters on one factory draw from the same Accessors singleton.
     */
    private Accessors factory;
    /**
     * Writeable policy with a cache timeout of 0L, applied by createSession and createContext no
     * matter what the caller wants; the per-domain getters take the caller's policy instead. It
     * holds the same values that createAccessPolicy(true, 0L) would produce.
     */
    public final static PkAccessPolicy GENERIC_RW_POLICY = new PkAccessPolicy(true, 0L);

    /**
     * Protected, so only subclasses or code in this package can build one; the accessor source is
     * looked up after the superclass constructor has returned.
     */
    protected AccessFactory() {
        super();
        factory = Accessors.getInstance();
    }

    /**
     * Does no work and throws nothing, although the signature allows a PelteRoException; all setup
     * the getters rely on is done in the constructor.
     */
    protected void initialize() throws PelteRoException {
    }

    /**
     * Builds the core Session first and attaches the Log before wrapping it. The order matters
     * because createContext later reads the log back with session.getLog(). The same Session
     * object is passed as both of the wrapper's first two arguments, and the policy is always the
     * generic read-write one, never a caller-supplied one.
     */
    public PkSession createSession(HttpServletRequest request, String userName) throws PelteRoException {
        Session sess = Mobilizer.getInstance().createSession(request, userName);
        // One Log per session, named by the same userName that was given to the Mobilizer, so
        // entries from this session can be told apart by user.
        Log log = new Log(userName);
        sess.setLog(log);
        return new DefPkSession(sess, sess, GENERIC_RW_POLICY);
    }

    /**
     * Pushes the caller's message onto a fresh SemanticStack that writes to the session's Log. For
     * a PkSession made by createSession this is the Log set there. The context always gets the
     * generic read-write policy, so any narrower policy the caller uses elsewhere does not carry
     * over to it.
     */
    public PkContext createContext(String message, PkSession pksession) throws PelteRoException {
        // Unwrapping step shared by every method below: the Pk-level session must map back to the
        // core Session that the storage layer and wrappers work with.
        Session session = DefPkUtil.fromPkSession(pksession);
        return new DefPkContext(new SemanticStack(session.getLog(), message), session, GENERIC_RW_POLICY);
    }

    /**
     * Plain constructor call with no checks, so any timeout value, including zero or a negative
     * one, is passed through unchanged; for example createAccessPolicy(false, 5000L) yields a
     * non-writeable policy with a 5000 timeout.
     */
    public PkAccessPolicy createAccessPolicy(boolean isWriteable, long cacheTimeout) throws PelteRoException {
        return new PkAccessPolicy(isWriteable, cacheTimeout);
    }

    /**
     * Each call draws one Transaction from the process-wide pool and binds it to the session and
     * to the caller's policy, not the generic one. Nothing in this method hands the transaction
     * back to the pool; the returned wrapper is what holds it.
     */
    public PkTransaction createTransaction(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        Transaction trans = TransactionPool.getInstance().getTransaction();
        return new DefPkTransaction(trans, session, policy);
    }

    /**
     * Template for every getter that follows: unwrap the session, ask Accessors for the
     * session-bound accessor, downcast it, then wrap it. The downcast throws ClassCastException if
     * Accessors returns an implementation other than the Def class named here.
     */
    public PkLoginAccess getLoginAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefLoginAccess delacc = (DefLoginAccess)factory.getLoginAccess(session);
        return new DefPkLoginAccess(delacc, session, policy);
    }

    /**
     * The user view is backed by the personnel accessor: getPKPersonnelAccess supplies a
     * DefPKPersonnelAccess, which DefPkUserAccess wraps, so the Pk name and the storage name
     * differ here only.
     */
    public PkUserAccess getUserAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPKPersonnelAccess delacc = (DefPKPersonnelAccess)factory.getPKPersonnelAccess(session);
        return new DefPkUserAccess(delacc, session, policy);
    }

    /**
     * The caller's policy, not the generic one, travels with the wrapper; the same holds for all
     * getters below.
     */
    public PkSnapshotAccess getSnapshotAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefSnapshotAccess delacc = (DefSnapshotAccess)factory.getSnapshotAccess(session);
        return new DefPkSnapshotAccess(delacc, session, policy);
    }

    /**
     * The code-edit accessors come in three separate kinds, each fetched and wrapped on its own
     * call, so a caller needing all three gets three unrelated wrappers sharing just the session.
     */
    public PkCodeEditAccess getCodeEditAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefCodeEditAccess delacc = (DefCodeEditAccess)factory.getCodeEditAccess(session);
        return new DefPkCodeEditAccess(delacc, session, policy);
    }

    public PkCodeEditAuxAccess getCodeEditAuxAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefCodeEditAuxAccess delacc = (DefCodeEditAuxAccess)factory.getCodeEditAuxAccess(session);
        return new DefPkCodeEditAuxAccess(delacc, session, policy);
    }

    /**
     * Message accessor for code edits; same unwrap, fetch, cast and wrap sequence as the other two
     * code-edit getters.
     */
    public PkCodeEditMessageAccess getCodeEditMessageAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefCodeEditMessageAccess delacc = (DefCodeEditMessageAccess)factory.getCodeEditMessageAccess(session);
        return new DefPkCodeEditMessageAccess(delacc, session, policy);
    }

    /**
     * Component data and the component definitions that follow are fetched through separate
     * Accessors calls, each cast to its own Def type.
     */
    public PkComponentAccess getComponentAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefComponentAccess delacc = (DefComponentAccess)factory.getComponentAccess(session);
        return new DefPkComponentAccess(delacc, session, policy);
    }

    /**
     * Signature split over three lines but the body is the standard four steps; checked failures
     * surface as PelteRoException.
     */
    public PkComponentDefinitionAccess
    getComponentDefinitionAccess(PkSession pksession, PkAccessPolicy policy)
        throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefComponentDefinitionAccess delacc =
            (DefComponentDefinitionAccess)factory.getComponentDefinitionAccess(session);
        return new DefPkComponentDefinitionAccess(delacc, session, policy);
    }

    /**
     * Status link between components and panels has its own accessor and wrapper rather than being
     * reached through either side.
     */
    public PkComponentToPanelStatusAccess
    getComponentToPanelStatusAccess(PkSession pksession, PkAccessPolicy policy)
        throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefComponentToPanelStatusAccess delacc = 
            (DefComponentToPanelStatusAccess)factory.getComponentToPanelStatusAccess(session);
        return new DefPkComponentToPanelStatusAccess(delacc, session, policy);
    }

    /**
     * The custom definitions here and below sit beside the standard definitions as separate
     * accessors; each call returns a new wrapper around what Accessors supplies for the session.
     */
    public PkCustomPanelDefinitionAccess
    getCustomPanelDefinitionAccess(PkSession pksession, PkAccessPolicy policy)
        throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefCustomPanelDefinitionAccess delacc =
            (DefCustomPanelDefinitionAccess)factory.getCustomPanelDefinitionAccess(session);
        return new DefPkCustomPanelDefinitionAccess(delacc, session, policy);
    }

    public PkCustomComponentDefinitionAccess
    getCustomComponentDefinitionAccess(PkSession pksession, PkAccessPolicy policy)
        throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefCustomComponentDefinitionAccess delacc =
            (DefCustomComponentDefinitionAccess)factory.getCustomComponentDefinitionAccess(session);
        return new DefPkCustomComponentDefinitionAccess(delacc, session, policy);
    }

    /**
     * Unlike the getters above, this one declares no checked exception; failures can still surface
     * as unchecked ones such as ClassCastException from the downcast.
     */
    public PkPanelAccess getPanelAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPanelAccess delacc = (DefPanelAccess)factory.getPanelAccess(session);
        return new DefPkPanelAccess(delacc, session, policy);
    }

    /**
     * Also declares no checked exception; the body is identical in shape to getPanelAccess.
     */
    public PkPanelDefinitionAccess getPanelDefinitionAccess(PkSession pksession,
                                                            PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPanelDefinitionAccess delacc =
            (DefPanelDefinitionAccess)factory.getPanelDefinitionAccess(session);
        return new DefPkPanelDefinitionAccess(delacc, session, policy);
    }

    /**
     * Charge transactions declare PelteRoException, as does getChargeAccess below, while the
     * nomenclature getters that follow do not.
     */
    public PkChargeTransactionAccess getChargeTransactionAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefChargeTransactionAccess delacc = (DefChargeTransactionAccess)factory.getChargeTransactionAccess(session);
        return new DefPkChargeTransactionAccess(delacc, session, policy);
    }

    /**
     * Position, institution and location getters below all follow the same pattern without a
     * throws clause.
     */
    public PkPositionAccess getPositionAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPositionAccess delacc = (DefPositionAccess)factory.getPositionAccess(session);
        return new DefPkPositionAccess(delacc, session, policy);
    }

    public PkInstitutionAccess getInstitutionAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefInstitutionAccess delacc = (DefInstitutionAccess)factory.getInstitutionAccess(session);
        return new DefPkInstitutionAccess(delacc, session, policy);
    }

    public PkLocationAccess getLocationAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefLocationAccess delacc = (DefLocationAccess)factory.getLocationAccess(session);
        return new DefPkLocationAccess(delacc, session, policy);
    }

    /**
     * Returns a wrapper over the storage charge accessor bound to this session, with the caller's
     * policy.
     */
    public PkChargeAccess getChargeAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefChargeAccess delacc = (DefChargeAccess)factory.getChargeAccess(session);
        return new DefPkChargeAccess(delacc, session, policy);
    }

    /**
     * Charge, diagnosis and modifier nomenclatures each have their own accessor type; none is
     * shared or cached by this factory, so each call reaches Accessors again.
     */
    public PkChargeNomenclatureAccess getChargeNomenclatureAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefChargeNomenclatureAccess delacc = (DefChargeNomenclatureAccess)factory.getChargeNomenclatureAccess(session);
        return new DefPkChargeNomenclatureAccess(delacc, session, policy);
    }

    public PkDiagnosisNomenclatureAccess getDiagnosisNomenclatureAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefDiagnosisNomenclatureAccess delacc = (DefDiagnosisNomenclatureAccess)factory.getDiagnosisNomenclatureAccess(session);
        return new DefPkDiagnosisNomenclatureAccess(delacc, session, policy);
    }

    public PkModifierNomenclatureAccess getModifierNomenclatureAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefModifierNomenclatureAccess delacc = (DefModifierNomenclatureAccess)factory.getModifierNomenclatureAccess(session);
        return new DefPkModifierNomenclatureAccess(delacc, session, policy);
    }

    /**
     * Links between charges and diagnoses are reached through their own accessor rather than
     * through either nomenclature getter.
     */
    public PkChargeDiagnosisAccess getChargeDiagnosisAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefChargeDiagnosisAccess delacc = (DefChargeDiagnosisAccess)factory.getChargeDiagnosisAccess(session);
        return new DefPkChargeDiagnosisAccess(delacc, session, policy);
    }

    /**
     * Account and patient getters below share the same unwrap, fetch, cast and wrap sequence;
     * neither declares a checked exception.
     */
    public PkAccountAccess getAccountAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefAccountAccess delacc = (DefAccountAccess)factory.getAccountAccess(session);
        return new DefPkAccountAccess(delacc, session, policy);
    }

    public PkPatientAccess getPatientAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPatientAccess delacc = (DefPatientAccess)factory.getPatientAccess(session);
        return new DefPkPatientAccess(delacc, session, policy);
    }

    /**
     * Stock phrase accessor for the session; the body has the same shape as its neighbours.
     */
    public PkStockPhraseAccess getStockPhraseAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefStockPhraseAccess delacc = (DefStockPhraseAccess)factory.getStockPhraseAccess(session);
        return new DefPkStockPhraseAccess(delacc, session, policy);
    }

    /**
     * Nomenclature categories get their own accessor separate from the three nomenclature getters
     * above.
     */
    public PkNomenclatureCategoryAccess getNomenclatureCategoryAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefNomenclatureCategoryAccess delacc = (DefNomenclatureCategoryAccess)factory.getNomenclatureCategoryAccess(session);
        return new DefPkNomenclatureCategoryAccess(delacc, session, policy);
    }

    /**
     * Billing batch declares PelteRoException while the billing area and billing router getters
     * below do not.
     */
    public PkBillingBatchAccess getBillingBatchAccess(PkSession pksession, PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefBillingBatchAccess delacc = (DefBillingBatchAccess)factory.getBillingBatchAccess(session);
        return new DefPkBillingBatchAccess(delacc, session, policy);
    }

    public PkDepartmentAccess getDepartmentAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefDepartmentAccess delacc = (DefDepartmentAccess)factory.getDepartmentAccess(session);
        return new DefPkDepartmentAccess(delacc, session, policy);
    }

    public PkBillingAreaAccess getBillingAreaAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefBillingAreaAccess delacc = (DefBillingAreaAccess)factory.getBillingAreaAccess(session);
        return new DefPkBillingAreaAccess(delacc, session, policy);
    }

    public PkBillingRouterAccess getBillingRouterAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefBillingRouterAccess delacc = (DefBillingRouterAccess)factory.getBillingRouterAccess(session);
        return new DefPkBillingRouterAccess(delacc, session, policy);
    }

    /**
     * Filter accessor for the session; no policy checks happen here, the policy is simply passed
     * to the wrapper.
     */
    public PkFilterAccess getFilterAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefFilterAccess delacc = (DefFilterAccess)factory.getFilterAccess(session);
        return new DefPkFilterAccess(delacc, session, policy);
    }

    /**
     * Reference data sets are fetched the same way; the parameter list is wrapped over two lines
     * only.
     */
    public PkReferenceDataSetAccess getReferenceDataSetAccess(PkSession pksession,
                                                              PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefReferenceDataSetAccess delacc =
            (DefReferenceDataSetAccess)factory.getReferenceDataSetAccess(session);
        return new DefPkReferenceDataSetAccess(delacc, session, policy);
    }

    /**
     * Log records are reached through a storage accessor; this is separate from the per-session
     * Log object attached in createSession.
     */
    public PkLogAccess getLogAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefLogAccess delacc = (DefLogAccess)factory.getLogAccess(session);
        return new DefPkLogAccess(delacc, session, policy);
    }

    /**
     * Adds a kind argument: hpickerKind goes to Accessors unchanged, with no range check here, so
     * it is Accessors that decides what each value selects. The wrapper itself receives only the
     * accessor, session and policy, not the kind.
     */
    public PkHpickerAccess getHpickerAccess(PkSession pksession, int hpickerKind,
            PkAccessPolicy policy) throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefHpickerAccess delacc = (DefHpickerAccess)factory.getHpickerAccess(session, hpickerKind);
        return new DefPkHpickerAccess(delacc, session, policy);
    }

    /**
     * Alert, error and attention getters below each wrap their own accessor and declare no checked
     * exception.
     */
    public PkAlertAccess getAlertAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefAlertAccess delacc = (DefAlertAccess)factory.getAlertAccess(session);
        return new DefPkAlertAccess(delacc, session, policy);
    }

    public PkErrorAccess getErrorAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefErrorAccess delacc = (DefErrorAccess)factory.getErrorAccess(session);
        return new DefPkErrorAccess(delacc, session, policy);
    }

    public PkAttentionAccess getAttentionAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefAttentionAccess delacc = (DefAttentionAccess)factory.getAttentionAccess(session);
        return new DefPkAttentionAccess(delacc, session, policy);
    }

    /**
     * Module accessor follows the same pattern.
     */
    public PkModuleAccess getModuleAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefModuleAccess delacc = (DefModuleAccess)factory.getModuleAccess(session);
        return new DefPkModuleAccess(delacc, session, policy);
    }

    /**
     * submitMode, like hpickerKind above, is used only when asking Accessors for the accessor; the
     * DefPkChargeMacroAccess wrapper is not given the flag, so any behaviour it drives lives in
     * the storage accessor.
     */
    public PkChargeMacroAccess getChargeMacroAccess(PkSession pksession, boolean submitMode,
                                                    PkAccessPolicy policy)
                                                        throws PelteRoException
    {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefChargeMacroAccess delacc =
            (DefChargeMacroAccess)factory.getChargeMacroAccess(session, submitMode);
        return new DefPkChargeMacroAccess(delacc, session, policy);
    }

    /**
     * Charge header definitions come from their own accessor, separate from the charge and
     * charge-macro getters.
     */
    public PkChargeHeaderDefinitionAccess
    getChargeHeaderDefinitionAccess(PkSession pksession, PkAccessPolicy policy) {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefChargeHeaderDefinitionAccess delacc =
            (DefChargeHeaderDefinitionAccess)factory.getChargeHeaderDefinitionAccess(session);
        return new DefPkChargeHeaderDefinitionAccess(delacc, session, policy);
    }

    /**
     * From here to the end every getter declares PelteRoException and keeps the same unwrap,
     * fetch, cast and wrap sequence.
     */
    public PkProblemAccess getProblemAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefProblemAccess delacc = (DefProblemAccess)factory.getProblemAccess(session);
        return new DefPkProblemAccess(delacc, session, policy);
    }

    public PkEventAccess getEventAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefEventAccess delacc = (DefEventAccess)factory.getEventAccess(session);
        return new DefPkEventAccess(delacc, session, policy);
    }

    /**
     * The profile getter and the data-filter getter below are separate accessors, each bound to
     * the same session when called with the same PkSession.
     */
    public PkPlProfileAccess getPlProfileAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPlProfileAccess delacc = (DefPlProfileAccess)factory.getPlProfileAccess(session);
        return new DefPkPlProfileAccess(delacc, session, policy);
    }

    public PkPlDataFilterAccess getPlDataFilterAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefPlDataFilterAccess delacc = (DefPlDataFilterAccess)factory.getPlDataFilterAccess(session);
        return new DefPkPlDataFilterAccess(delacc, session, policy);
    }

    /**
     * Provider groups are fetched and wrapped like the others; the caller's policy goes to the
     * wrapper unchanged.
     */
    public PkProviderGroupAccess getProviderGroupAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefProviderGroupAccess delacc = (DefProviderGroupAccess)factory.getProviderGroupAccess(session);
        return new DefPkProviderGroupAccess(delacc, session, policy);
    }

    /**
     * General orders and medication orders below use distinct accessors, so a caller working with
     * both makes two calls.
     */
    public PkOrderAccess getOrderAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefOrderAccess delacc = (DefOrderAccess)factory.getOrderAccess(session);
        return new DefPkOrderAccess(delacc, session, policy);
    }

    public PkMedOrderAccess getMedOrderAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefMedOrderAccess delacc = (DefMedOrderAccess)factory.getMedOrderAccess(session);
        return new DefPkMedOrderAccess(delacc, session, policy);
    }

    /**
     * Allergy, vital and IO getters below each return a fresh wrapper per call; the factory keeps
     * no reference to any wrapper it hands out.
     */
    public PkAllergyAccess getAllergyAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefAllergyAccess delacc = (DefAllergyAccess)factory.getAllergyAccess(session);
        return new DefPkAllergyAccess(delacc, session, policy);
    }

    public PkVitalAccess getVitalAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefVitalAccess delacc = (DefVitalAccess)factory.getVitalAccess(session);
        return new DefPkVitalAccess(delacc, session, policy);
    }

    public PkIOAccess getIOAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefIOAccess delacc = (DefIOAccess)factory.getIOAccess(session);
        return new DefPkIOAccess(delacc, session, policy);
    }

    /**
     * Note accessor, wrapped with the session and caller's policy.
     */
    public PkNoteAccess getNoteAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefNoteAccess delacc = (DefNoteAccess)factory.getNoteAccess(session);
        return new DefPkNoteAccess(delacc, session, policy);
    }

    /**
     * Result accessor follows the same four steps; a mismatched accessor type from Accessors fails
     * at the cast.
     */
    public PkResultAccess getResultAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefResultAccess delacc = (DefResultAccess)factory.getResultAccess(session);
        return new DefPkResultAccess(delacc, session, policy);
    }

    /**
     * Last of the getters; as with all of them, the PkSession must map to a core Session through
     * DefPkUtil before Accessors can be asked for the medication accessor.
     */
    public PkMedicationAccess getMedicationAccess(PkSession pksession, PkAccessPolicy policy)
            throws PelteRoException {
        Session session = DefPkUtil.fromPkSession(pksession);
        DefMedicationAccess delacc = (DefMedicationAccess)factory.getMedicationAccess(session);
        return new DefPkMedicationAccess(delacc, session, policy);
    }
}
