/*
 * Maps each accessor interface of the access model to an implementation in this package. Every
 * getter builds a new object for the Session it is given and returns it as the interface type.
 * Nothing is cached or shared between calls, so each call yields a distinct accessor, and any
 * state an accessor keeps lives only in that instance. DefAccountAccess reaches its peers through
 * Accessors.getInstance(), passing its own session to getPatientAccess and getPKPersonnelAccess.
 * Five getters declare PelteRoException, and two take an extra argument that goes to the
 * constructor unchanged.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.accessmodel.AdminAlertAccess;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.AllergyAccess;
import com.peltero.accessmodel.AttentionAccess;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.accessmodel.BillingRouterAccess;
import com.peltero.accessmodel.ChargeAccess;
import com.peltero.accessmodel.ChargeDiagnosisAccess;
import com.peltero.accessmodel.ChargeHeaderDefinitionAccess;
import com.peltero.accessmodel.ChargeMacroAccess;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.accessmodel.CodeEditAccess;
import com.peltero.accessmodel.CodeEditAuxAccess;
import com.peltero.accessmodel.CodeEditMessageAccess;
import com.peltero.accessmodel.ComponentAccess;
import com.peltero.accessmodel.ComponentDefinitionAccess;
import com.peltero.accessmodel.ComponentToPanelStatusAccess;
import com.peltero.accessmodel.CustomComponentDefinitionAccess;
import com.peltero.accessmodel.CustomPanelDefinitionAccess;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ErrorAccess;
import com.peltero.accessmodel.EventAccess;
import com.peltero.accessmodel.FilterAccess;
import com.peltero.accessmodel.HpickerAccess;
import com.peltero.accessmodel.IOAccess;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.accessmodel.LocationGroupAccess;
import com.peltero.accessmodel.LogAccess;
import com.peltero.accessmodel.LoginAccess;
import com.peltero.accessmodel.MedOrderAccess;
import com.peltero.accessmodel.MedicationAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.accessmodel.NomenclatureCategoryAccess;
import com.peltero.accessmodel.NoteAccess;
import com.peltero.accessmodel.OrderAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.PanelAccess;
import com.peltero.accessmodel.PanelDefinitionAccess;
import com.peltero.accessmodel.PatientAccess;
import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.accessmodel.PlProfileAccess;
import com.peltero.accessmodel.PositionAccess;
import com.peltero.accessmodel.ProblemAccess;
import com.peltero.accessmodel.ProviderGroupAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.accessmodel.ResultAccess;
import com.peltero.accessmodel.ServiceSiteAccess;
import com.peltero.accessmodel.SnapshotAccess;
import com.peltero.accessmodel.StockPhraseAccess;
import com.peltero.accessmodel.UserAccess;
import com.peltero.accessmodel.VitalAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;

/**
 * Extends Accessors, so an instance can be used wherever the access model expects an Accessors. It
 * declares no fields, so every getter depends only on its arguments.
 */
public class DefAccessFactory extends Accessors {

	/**
	 * Protected, so only code in com.peltero.storage or a subclass can construct the factory
	 * directly. The body is empty because the getters need no prepared state.
	 */
	protected DefAccessFactory(){
	}
	
	/**
	 * Does nothing here. Since no getter reads any state this could set up, the getters work the
	 * same whether or not it has run.
	 */
	protected void initialize() throws PelteRoException{
	}
	
	public LoginAccess getLoginAccess( Session session ){
		// A fresh DefLoginAccess on each call, so two calls with the same session return two
		// separate objects.
		return new DefLoginAccess( session );
	}

	public UserAccess getUserAccess( Session session ){
		return new DefUserAccess( session );		
	}
	
	public SnapshotAccess getSnapshotAccess( Session session ){
		return new DefSnapshotAccess( session );
	}

	// code edit
	public CodeEditAccess getCodeEditAccess( Session session ){
		// The code-edit getters (this one, the aux one and the message one) each build their
		// accessor from the session alone and share no instance with one another.
		return new DefCodeEditAccess( session );		
	}

	public CodeEditAuxAccess getCodeEditAuxAccess( Session session ){
		return new DefCodeEditAuxAccess( session );
	}

	public CodeEditMessageAccess getCodeEditMessageAccess( Session session ){
		return new DefCodeEditMessageAccess( session );
	}

	public ComponentDefinitionAccess getComponentDefinitionAccess( Session session ){
		// The component, panel and custom-definition getters that follow use the same pattern: one
		// new accessor per call, bound to the session argument and to nothing else.
		return new DefComponentDefinitionAccess( session );
	}
	
	public ComponentToPanelStatusAccess getComponentToPanelStatusAccess( Session session ){
		return new DefComponentToPanelStatusAccess( session );
	}

	public ComponentAccess getComponentAccess( Session session ){
		return new DefComponentAccess( session );
	}

	public CustomPanelDefinitionAccess getCustomPanelDefinitionAccess( Session session ){
		return new DefCustomPanelDefinitionAccess( session );
	}

	public CustomComponentDefinitionAccess getCustomComponentDefinitionAccess( Session session ){
		return new DefCustomComponentDefinitionAccess( session );
	}

	public PanelAccess getPanelAccess( Session session ){
		return new DefPanelAccess( session );
	}

	public PanelDefinitionAccess getPanelDefinitionAccess( Session session ){
		return new DefPanelDefinitionAccess( session );
	}
	
	public PKPersonnelAccess getPKPersonnelAccess( Session session ){
		// DefAccountAccess fetches this accessor through Accessors.getInstance() while sending a
		// token, to look up the sending personnel by id. It gets a new instance on every send.
		return new DefPKPersonnelAccess( session );		
	}
	
	/**
	 * Declared to throw PelteRoException, unlike most getters here. Callers must handle it
	 * even though this body only constructs the accessor.
	 */
	public ChargeTransactionAccess getChargeTransactionAccess( Session session ) throws PelteRoException{
		return new DefChargeTransactionAccess( session );
	}
	
	public PositionAccess getPositionAccess( Session session ){
		return new DefPositionAccess( session );		
	}
	
	public InstitutionAccess getInstitutionAccess( Session session ){
		return new DefInstitutionAccess( session );		
	}
	
	public LocationAccess getLocationAccess( Session session ){
		return new DefLocationAccess( session );
	}
	
	/**
	 * Like the charge transaction getter, this declares PelteRoException, so callers must
	 * catch or pass it on.
	 */
	public ChargeAccess getChargeAccess( Session session ) throws PelteRoException {
		return new DefChargeAccess( session );
	}

	public ChargeNomenclatureAccess getChargeNomenclatureAccess( Session session ){
		return new DefChargeNomenclatureAccess( session );
	}

	public DiagnosisNomenclatureAccess getDiagnosisNomenclatureAccess( Session session ){
		return new DefDiagnosisNomenclatureAccess( session );
	}

	public ModifierNomenclatureAccess getModifierNomenclatureAccess( Session session ){
		return new DefModifierNomenclatureAccess( session );
	}

	public ChargeDiagnosisAccess getChargeDiagnosisAccess( Session session ){
		return new DefChargeDiagnosisAccess( session );
	}

	public AccountAccess getAccountAccess( Session session ){
		// Each DefAccountAccess keeps its own map of pending alerts. Alerts queued through
		// saveToken or sendToken on the returned object are persisted only by calling sendAlerts
		// on that same object. Calling this getter again yields an object whose map starts empty.
		return new DefAccountAccess( session );
	}
	
	public PatientAccess getPatientAccess( Session session ){
		// DefAccountAccess.getProviderHUPL obtains its PatientAccess here and calls
		// findPatientsByListType on it with the HUPL list type.
		return new DefPatientAccess( session );
	}

	public StockPhraseAccess getStockPhraseAccess( Session session ){
		return new DefStockPhraseAccess( session );
	}

	public NomenclatureCategoryAccess getNomenclatureCategoryAccess( Session session ){
		return new DefNomenclatureCategoryAccess( session );
	}
	
	/**
	 * Also declares PelteRoException. Keep the throws clause if the constructor is changed,
	 * because callers already handle it.
	 */
	public BillingBatchAccess getBillingBatchAccess( Session session ) throws PelteRoException{
		return new DefBillingBatchAccess( session );
	}
	
	public DepartmentAccess getDepartmentAccess( Session session ){
		return new DefDepartmentAccess( session );
	}
	
	public BillingAreaAccess getBillingAreaAccess( Session session ){
		return new DefBillingAreaAccess( session );
	}

	public BillingRouterAccess getBillingRouterAccess( Session session ){
		return new DefBillingRouterAccess( session );
	}
	
	public ServiceSiteAccess getServiceSiteAccess( Session session ){
		return new DefServiceSiteAccess( session );
	}
	
	public FilterAccess getFilterAccess( Session session ){
		return new DefFilterAccess( session );
	}
	
	public ReferenceDataSetAccess getReferenceDataSetAccess( Session session ){
		return new DefReferenceDataSetAccess( session );
	}
	
	public LogAccess getLogAccess( Session session ){
		return new DefLogAccess( session );
	}
	
	public HpickerAccess getHpickerAccess( Session session, int hpickerKind ) throws PelteRoException {
		// hpickerKind is passed unchanged to the DefHpickerAccess constructor, so any check of its
		// range belongs there. Like the charge getters, this declares PelteRoException, so callers
		// must handle it.
		return new DefHpickerAccess( session, hpickerKind ); 
	}

	public AlertAccess getAlertAccess( Session session ){
		return new DefAlertAccess( session );
	}

	public ErrorAccess getErrorAccess( Session session ){
		return new DefErrorAccess( session );
	}

	public AdminAlertAccess getAdminAlertAccess( Session session ){
		return new DefAdminAlertAccess( session );
	}
	
	public AttentionAccess getAttentionAccess( Session session ){
		return new DefAttentionAccess( session );
	}

	public ModuleAccess getModuleAccess( Session session ){
		return new DefModuleAccess( session );
	}
	
	public ChargeMacroAccess getChargeMacroAccess( Session session, boolean submitMode ) throws PelteRoException{
		// submitMode goes straight into the DefChargeMacroAccess constructor. The factory keeps no
		// record of it, so each call chooses its own mode, and two accessors in different modes
		// can exist for one session.
		return new DefChargeMacroAccess( session, submitMode );
	}
	
	public ChargeHeaderDefinitionAccess getChargeHeaderDefinitionAccess( Session session ){
		return new DefChargeHeaderDefinitionAccess( session );
	}
	
	public ProblemAccess getProblemAccess( Session session ){
		return new DefProblemAccess( session );
	}
	
	public EventAccess getEventAccess( Session session ){
		return new DefEventAccess( session );
	}
	
	public PlProfileAccess getPlProfileAccess( Session session ){
		return new DefPlProfileAccess( session );
	}

	public PlDataFilterAccess getPlDataFilterAccess( Session session ){
		return new DefPlDataFilterAccess( session );
	}
	
	public ProviderGroupAccess getProviderGroupAccess( Session session ){
		return new DefProviderGroupAccess( session );
	}

	public LocationGroupAccess getLocationGroupAccess( Session session ){
		return new DefLocationGroupAccess( session );
	}

	public OrderAccess getOrderAccess( Session session ){
		// Orders, medication orders, allergies, vitals, I/O, notes, results and medications each
		// get their own accessor class. None of these getters adds a checked exception.
		return new DefOrderAccess( session );
	}
	
	public MedOrderAccess getMedOrderAccess( Session session ){
		return new DefMedOrderAccess( session );
	}
	
	public AllergyAccess getAllergyAccess( Session session ){
		return new DefAllergyAccess( session );
	}
	
	public VitalAccess getVitalAccess( Session session ){
		return new DefVitalAccess( session );
	}
	
	public IOAccess getIOAccess( Session session ){
		return new DefIOAccess( session );
	}
	
	public NoteAccess getNoteAccess( Session session ){
		return new DefNoteAccess( session );
	}

	public ResultAccess getResultAccess( Session session ){
		return new DefResultAccess( session );
	}

	public MedicationAccess getMedicationAccess( Session session ){
		// Like every getter here, this forwards session without checking it, so whatever a null
		// session does is decided by the accessor's constructor.
		return new DefMedicationAccess( session );
	}
}
