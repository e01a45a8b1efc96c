/*
 * Abstract factory for the data access objects, kept as a single process-wide instance. A concrete
 * subclass registers itself when its constructor runs, and from then on getInstance returns it;
 * before that, getInstance returns null. Each getter takes the caller's Session and returns the
 * accessor for one kind of data. Some getters declare PelteRoException, so obtaining those
 * accessors can itself fail. Subclasses also provide initialize for setup that may fail.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;

public abstract class Accessors {

    /**
     * Runs during every subclass construction. The first object built stores itself in the static
     * instance. Any later construction throws RuntimeException before the subclass body runs, so
     * at most one concrete factory exists per class loader.
     */
    protected Accessors() {
        if (instance != null) {
            throw new RuntimeException("AccessFactory is a singleton");
        }
        instance = this;
    }

    /**
     * Returns null until some subclass has been constructed. Nothing clears the field, so the
     * registered factory stays for the life of the class.
     */
    public static Accessors getInstance() {
        return instance;
    }

    /**
     * Protected and abstract, so only subclasses or code in the same package can call it. Setup
     * that may fail with PelteRoException belongs here rather than in the constructor.
     */
    protected abstract void initialize() throws PelteRoException;
    
    /**
     * The Session is passed to the subclass so the returned accessor can act for that session.
     * Whether a new object is returned on each call is up to the subclass.
     */
    public abstract SnapshotAccess getSnapshotAccess(Session ses);
    
    public abstract CodeEditAccess getCodeEditAccess(Session ses);
    
    public abstract CodeEditAuxAccess getCodeEditAuxAccess(Session ses);
    
    public abstract CodeEditMessageAccess getCodeEditMessageAccess(Session ses);

    public abstract ComponentDefinitionAccess getComponentDefinitionAccess(Session ses);

    public abstract ComponentToPanelStatusAccess getComponentToPanelStatusAccess(Session ses);

    public abstract ComponentAccess getComponentAccess(Session ses);

    public abstract CustomPanelDefinitionAccess getCustomPanelDefinitionAccess(Session ses);

    public abstract CustomComponentDefinitionAccess getCustomComponentDefinitionAccess(Session ses);
    
    public abstract PanelAccess getPanelAccess(Session ses);

    public abstract PanelDefinitionAccess getPanelDefinitionAccess(Session ses);

    public abstract UserAccess getUserAccess(Session ses);
    
    public abstract LoginAccess getLoginAccess(Session ses);

    public abstract PKPersonnelAccess getPKPersonnelAccess(Session ses);
    
    /**
     * Unlike most getters here, this one and several below may throw PelteRoException just
     * to obtain the accessor, so callers must handle it before any access call is made.
     */
    public abstract ChargeTransactionAccess getChargeTransactionAccess(Session ses) throws PelteRoException;
    
    public abstract PositionAccess getPositionAccess(Session ses);

    public abstract InstitutionAccess getInstitutionAccess(Session ses);

    public abstract LocationAccess getLocationAccess(Session ses);
    
    public abstract ChargeAccess getChargeAccess(Session ses) throws PelteRoException;
    
    public abstract ChargeNomenclatureAccess getChargeNomenclatureAccess(Session ses);
    
    public abstract DiagnosisNomenclatureAccess getDiagnosisNomenclatureAccess(Session ses);
    
    public abstract ModifierNomenclatureAccess getModifierNomenclatureAccess(Session ses);
    
    public abstract ChargeDiagnosisAccess getChargeDiagnosisAccess(Session ses);

    public abstract AccountAccess getAccountAccess(Session ses);
    
    public abstract PatientAccess getPatientAccess(Session ses);
    
    public abstract StockPhraseAccess getStockPhraseAccess(Session ses);
        
    public abstract NomenclatureCategoryAccess getNomenclatureCategoryAccess(Session ses);
    
    public abstract OrderAccess getOrderAccess(Session ses);
    
    public abstract MedOrderAccess getMedOrderAccess(Session ses);
    
    public abstract AllergyAccess getAllergyAccess(Session ses);
    
    public abstract VitalAccess getVitalAccess(Session ses);

    public abstract IOAccess getIOAccess(Session ses);

    public abstract NoteAccess getNoteAccess(Session ses);
   
    public abstract ResultAccess getResultAccess(Session ses);
    
    public abstract MedicationAccess getMedicationAccess(Session ses);
    
    public abstract BillingBatchAccess getBillingBatchAccess(Session ses) throws PelteRoException;
    
    public abstract DepartmentAccess getDepartmentAccess(Session ses);
    
    public abstract BillingAreaAccess getBillingAreaAccess(Session ses);

    public abstract BillingRouterAccess getBillingRouterAccess(Session ses);

    public abstract ServiceSiteAccess getServiceSiteAccess(Session ses);

    public abstract FilterAccess getFilterAccess(Session ses);

    public abstract ReferenceDataSetAccess getReferenceDataSetAccess(Session ses);
    
    public abstract ChargeHeaderDefinitionAccess getChargeHeaderDefinitionAccess(Session ses);
    public abstract LogAccess getLogAccess(Session ses);
    
    public abstract ModuleAccess getModuleAccess(Session ses);
    /**
     * The int type is passed through to the subclass, which decides which picker accessor it
     * selects. This getter can also throw PelteRoException.
     */
    public abstract HpickerAccess getHpickerAccess(Session ses, int type) throws PelteRoException;
    public abstract AlertAccess getAlertAccess(Session ses);
    public abstract AttentionAccess getAttentionAccess(Session ses);
    
    /**
     * The boolean reference flag is passed through to the subclass, which decides how it changes
     * the returned accessor.
     */
    public abstract ChargeMacroAccess getChargeMacroAccess(Session ses, boolean reference) throws PelteRoException;
    

    public abstract ProblemAccess getProblemAccess(Session ses) throws PelteRoException;
    public abstract EventAccess getEventAccess(Session ses) throws PelteRoException;
    
    public abstract PlProfileAccess getPlProfileAccess(Session ses) throws PelteRoException;
    public abstract PlDataFilterAccess getPlDataFilterAccess(Session ses) throws PelteRoException;
    public abstract ProviderGroupAccess getProviderGroupAccess(Session ses) throws PelteRoException;
    public abstract LocationGroupAccess getLocationGroupAccess(Session ses);
    
    public abstract ErrorAccess getErrorAccess(Session ses);
    public abstract AdminAlertAccess getAdminAlertAccess(Session ses);
    
    /**
     * Written only by the constructor. Being static, it is null before any subclass exists, even
     * though it is declared after the methods.
     */
    private static Accessors instance = null;

   
}
