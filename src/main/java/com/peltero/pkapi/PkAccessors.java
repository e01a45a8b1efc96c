/*
 * Serves as the process-wide factory from which callers obtain a session, a context, an access
 * policy and one typed access object per record kind. The first concrete subclass constructed
 * registers itself in a static field, and getInstance hands that same object to every caller
 * afterwards; a second construction throws. Callers create a PkSession from an HTTP request and
 * username, then pass that session with a PkAccessPolicy, which carries a writable flag and a
 * cache timeout in milliseconds, to any get...Access method. Every abstract method except
 * getAttentionAccess declares PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import javax.servlet.http.HttpServletRequest;

public abstract class PkAccessors 
{
    /**
     * Holds the one registered instance; it stays null until a subclass constructor has run, and
     * nothing in this class ever resets it.
     */
    private static PkAccessors instance = null;
    protected PkAccessors() 
    {
        // Rejects a second construction with an unchecked RuntimeException, so only one subclass
        // object can be created per loaded class, even if the first one is no longer referenced.
        if(instance != null) 
        {
            throw new RuntimeException("AccessFactory is a singleton");
        }
        // Registration happens here, in the superclass constructor, so it takes place before any
        // subclass constructor body runs.
        instance = this;
    }
    
    /**
     * Returns null when no subclass has been constructed yet, and the same object on every call
     * after that.
     */
    public static PkAccessors getInstance() 
    {
        return instance;
    }
    
    /**
     * creates a session using username
     */
    public abstract PkSession createSession(HttpServletRequest request, String username) 
    throws PelteRoException;

    /**
     * create context with session
     */
    public abstract PkContext createContext(String contextId, PkSession session)
    throws PelteRoException;

    /**
     * creates an access policy
     * @param isWritable
     * @param cacheTimeout cache timeout in milliseconds
     */
    public abstract PkAccessPolicy createAccessPolicy(boolean isWritable, long cacheTimeout) 
    throws PelteRoException;
    
	/**
	 * Protected, so outside this package only subclasses can call this setup step, which may fail
	 * with PelteRoException.
	 */
	protected abstract void initialize() throws PelteRoException;

	/**
	 * Each get...Access method below has the same shape: it takes the session made by
	 * createSession and a policy giving write permission and cache lifetime, and returns an access
	 * interface for one record kind.
	 */
	public abstract PkSnapshotAccess getSnapshotAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException; 
	
    public abstract PkComponentAccess getComponentAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
        
    public abstract PkComponentDefinitionAccess getComponentDefinitionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkComponentToPanelStatusAccess getComponentToPanelStatusAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
	public abstract PkCustomPanelDefinitionAccess getCustomPanelDefinitionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
	public abstract PkCustomComponentDefinitionAccess getCustomComponentDefinitionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkPanelAccess getPanelAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkPanelDefinitionAccess getPanelDefinitionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkUserAccess getUserAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkLoginAccess getLoginAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkChargeTransactionAccess getChargeTransactionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkPositionAccess getPositionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkInstitutionAccess getInstitutionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;

    public abstract PkLocationAccess getLocationAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    /**
     * returns an access interface for charge items
     */
    public abstract PkChargeAccess getChargeAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    /**
     * Charge, diagnosis and modifier code lists each have their own accessor, and all three take
     * only the session and policy.
     */
    public abstract PkChargeNomenclatureAccess getChargeNomenclatureAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;

    public abstract PkDiagnosisNomenclatureAccess getDiagnosisNomenclatureAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkModifierNomenclatureAccess getModifierNomenclatureAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkChargeDiagnosisAccess getChargeDiagnosisAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    /**
     * The returned account accessor needs a PkContext for its lookups, so account reads also
     * depend on createContext.
     */
    public abstract PkAccountAccess getAccountAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkPatientAccess getPatientAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
    public abstract PkStockPhraseAccess getStockPhraseAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
    
	public abstract PkNomenclatureCategoryAccess getNomenclatureCategoryAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkBillingBatchAccess getBillingBatchAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;

	public abstract PkDepartmentAccess getDepartmentAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;

	public abstract PkBillingAreaAccess getBillingAreaAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;

	public abstract PkBillingRouterAccess getBillingRouterAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;


	public abstract PkFilterAccess getFilterAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;

	/**
	 * access for reference data sets
	 */
	public abstract PkReferenceDataSetAccess getReferenceDataSetAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
	
	public abstract PkChargeHeaderDefinitionAccess getChargeHeaderDefinitionAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
	
	public abstract PkLogAccess getLogAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
	
	public abstract PkModuleAccess getModuleAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
	
	/**
	 * Takes an extra int type between session and policy, unlike the plain session-and-policy
	 * accessors around it.
	 */
	public abstract PkHpickerAccess getHpickerAccess(PkSession session, int type, PkAccessPolicy accessPolicy) throws PelteRoException;
	
	public abstract PkAlertAccess getAlertAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	/**
	 * This accessor declares no PelteRoException, so implementations cannot throw that
	 * checked exception from it.
	 */
	public abstract PkAttentionAccess getAttentionAccess(PkSession session, PkAccessPolicy accessPolicy);
	
	/**
	 * Takes an extra boolean isPolicyChart before the policy, so callers choose that flag each
	 * time they request this accessor.
	 */
	public abstract PkChargeMacroAccess getChargeMacroAccess(PkSession session, boolean isPolicyChart, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkProblemAccess getProblemAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkEventAccess getEventAccess(PkSession session, PkAccessPolicy accessPolicy) throws PelteRoException;
	
	public abstract PkPlProfileAccess getPlProfileAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkPlDataFilterAccess getPlDataFilterAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkProviderGroupAccess getProviderGroupAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkOrderAccess getOrderAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkMedOrderAccess getMedOrderAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	/**
	 * The returned allergy accessor looks records up by one PkPatient or a collection of patients,
	 * with a populate flag and a PkContext.
	 */
	public abstract PkAllergyAccess getAllergyAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkVitalAccess getVitalAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkIOAccess getIOAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;

	public abstract PkNoteAccess getNoteAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;
	
	public abstract PkResultAccess getResultAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;		
	
	/**
	 * Last accessor; adding a record kind means declaring another abstract method here, which
	 * every concrete subclass must then implement.
	 */
	public abstract PkMedicationAccess getMedicationAccess(PkSession session, PkAccessPolicy accessPolicy)  throws PelteRoException;	
	
	
}
