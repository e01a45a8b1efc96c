/*
 * Per-user registry of web services keyed by short name. The constructor loads each named class by
 * reflection through addService, gives every instance a back-reference to this registry, and the
 * typed getters cast the map entry stored under the matching key. flushServices rebuilds every
 * service from the current keys, so state held in the old instances is dropped. The class also
 * issues a request token, keeps a static suppressed-name list shared by all instances, and has a
 * synchronized isNew flag.
 */
package com.peltero.web.services;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Vocabulary;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Services
{
    public static final String SESSION_KEY = "webServices";
    
    /**
     * Static, so one list is shared by all instances. setSuppressed stores the caller's list
     * reference, so later changes to that list show up in isSuppressed.
     */
    private static ArrayList suppressed = new ArrayList();
    /**
     * True on construction until setNew changes it.
     */
    private boolean isNew = true;

    //  token mechanisim
    private long token;
    public long getToken()
    {
        // Each call issues a new token from the clock and overwrites the last one. If getToken
        // returns 1000 and then 1500, checkToken(1000) is false. Two calls within the same
        // millisecond return the same value.
        token = System.currentTimeMillis();
        return token;
    }

    public boolean checkToken(long token)
    {
        // Before any getToken call the field is 0, so checkToken(0) returns true.
        return this.token == token;
    }

    //  suppressed
    public static void setSuppressed(ArrayList al) {
        suppressed = al;
    }

    public static boolean isSuppressed(String name)
    {
        return suppressed.contains(name);
    }

    //  isNew
    public synchronized boolean isNew()
    {
        // Synchronized, unlike the token methods, so reads and writes of this flag are ordered
        // across threads.
        return isNew;
    }

    public synchronized void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    //  flush services

    public void flushServices() throws PelteRoException
    {
        // Builds a separate map and swaps it in at the end. If any class fails to load, the
        // exception propagates and the old map stays in place.
        Map newServices = new HashMap();
        Iterator i = services.keySet().iterator();
        while (i.hasNext()) {
        	String sn = (String) i.next();
            // Each rebuilt instance gets setWebServices(this) just as at construction.
            addService(newServices, sn);
        }
        services = newServices;
    }


    //	user service

    public UserService getUserService()
    {
        // Each typed getter reads the key registered in the constructor. A key that is not present
        // gives null, and an entry of another class throws ClassCastException.
        return (UserService) services.get("User");
    }


    //	position service

    public PositionService getPositionService()
    {
        return (PositionService) services.get("Position");
    }

    //	institution service

    public InstitutionService getInstitutionService()
    {
        return (InstitutionService) services.get("Institution");
    }

    //	location service

    public LocationService getLocationService()
    {
        return (LocationService) services.get("Location");
    }

    public ComponentDefinitionService getComponentDefinitionService()
    {
        return (ComponentDefinitionService) services.get("ComponentDefinition");
    }

    public ComponentToPanelCompletedService getComponentToPanelCompletedService()
    {
        return (ComponentToPanelCompletedService) services.get("ComponentToPanelCompleted");
    }

    public ComponentToPanelNormalcyService getComponentToPanelNormalcyService()
    {
        return (ComponentToPanelNormalcyService) services.get("ComponentToPanelNormalcy");
    }

    public CustomPanelDefinitionService getCustomPanelDefinitionService()
    {
        return (CustomPanelDefinitionService) services.get("CustomPanelDefinition");
    } // customPanelDefinition getter

    //  returns nomenclature service that manages this type
    public NomenclatureService getNomenclatureServiceForType(Vocabulary vocab)
    throws PelteRoException
    {
        // The modifier type is checked first, whatever the kind. After that, kind 0 maps to charge
        // and kind 1 to diagnosis, and any other kind throws. For example, a TYPE_MODIFIER
        // vocabulary of kind 1 goes to the modifier service.
        if (Vocabulary.TYPE_MODIFIER == vocab.getType()) { return getModifierNomenclatureService(); }
        if (0 == vocab.getKind()) { return getChargeNomenclatureService(); }
        if (1 == vocab.getKind()) { return getDiagnosisNomenclatureService(); }
        throw new PelteRoException("Invalid Vocabulary specified");
    }

    public PanelDefinitionService getPanelDefinitionService()
    {
        return (PanelDefinitionService) services.get("PanelDefinition");
    } // PanelDefinition getter

    public CustomComponentDefinitionService getCustomComponentDefinitionService()
    {
        return (CustomComponentDefinitionService) services.get("CustomComponentDefinition");
    } // CustomComponentDefinition getter

    public SnapshotService getSnapshotService()
    {
        return (SnapshotService) services.get("Snapshot");
    } //	Snapshot getter

    
    public StockPhraseService getStockPhraseService()
    {
        return (StockPhraseService) services.get("StockPhrase");
    } //	Stock Phrase getter
    
    public static Session getPKSession(HttpServletRequest request)  throws PelteRoCriticalException  {
        // Static and independent of any registry; it delegates to the Mobilizer singleton.
        return Mobilizer.getInstance().getSession(request);
    }
    
    public ChargeTransactionService getChargeTransactionService()
    {
        return (ChargeTransactionService) services.get("ChargeTransaction");
    }

    public DepartmentService getDepartmentService()
    {
        return (DepartmentService) services.get("Department");
    }

    public ChargeNomenclatureService getChargeNomenclatureService()
    {
        return (ChargeNomenclatureService) services.get("ChargeNomenclature");
    }

    public DiagnosisNomenclatureService getDiagnosisNomenclatureService()
    {
        return (DiagnosisNomenclatureService) services.get("DiagnosisNomenclature");
    }

    public ModifierNomenclatureService getModifierNomenclatureService()
    {
        return (ModifierNomenclatureService) services.get("ModifierNomenclature");
    }

    public NomenclatureCategoryService getNomenclatureCategoryService()
    {
        return (NomenclatureCategoryService) services.get("NomenclatureCategory");
    }

    public BillingBatchService getBillingBatchService()
    {
        return (BillingBatchService) services.get("BillingBatch");
    }

    public FilterService getFilterService()
    {
        return (FilterService) services.get("Filter");
    }
    
    public ReferenceDataSetService getReferenceDataSetService()
    {
        return (ReferenceDataSetService) services.get("ReferenceDataSet");
    }
    
    public BillingAreaService getBillingAreaService()
    {
        return (BillingAreaService) services.get("BillingArea");
    }

    public BillingRouterService getBillingRouterService()
    {
        return (BillingRouterService) services.get("BillingRouter");
    }

    public ServiceSiteService getServiceSiteService()
    {
        return (ServiceSiteService) services.get("ServiceSite");
    }

    public AlertService getAlertService()
    {
        return (AlertService) services.get("Alert");
    }

    public HpickerService getHpickerService()
    {
        return (HpickerService) services.get("Hpicker");
    }

    public NomenclatureDictionaryService getNomenclatureDictionaryService()
    {
        return (NomenclatureDictionaryService) services.get("NomenclatureDictionary");
    }

    public ChargeHeaderDefinitionService getChargeHeaderDefinitionService()
    {
        return (ChargeHeaderDefinitionService) services.get("ChargeHeaderDefinition");
    }
    
    public PatientService getPatientService()
    {
         return (PatientService) services.get("Patient");
    }
      
    public AccountService getAccountService()
    {
         return (AccountService) services.get("Account");
    }

    public ModuleService getModuleService()
    {
         return (ModuleService) services.get("Module");
    }

    public ChargeMacroService getChargeMacroService()
    {
         return (ChargeMacroService) services.get("ChargeMacro");
    }

    public LogService getLogService()
    {
         return (LogService) services.get("Log");
    }

    public NotificationService getNotificationService()
    {
         return (NotificationService) services.get("Notification");
    }

    public PlProfileService getPlProfileService()
    {
        return (PlProfileService) services.get("PlProfile");
    }

    public ProblemService getProblemService()
    {
        return (ProblemService) services.get("Problem");
    }

    public PlDataFilterService getPlDataFilterService()
    {
        return (PlDataFilterService) services.get("PlDataFilter");
    }

    public AdminAlertService getAdminAlertService()
    {
        return (AdminAlertService) services.get("AdminAlert");
    }

    public GenericService getService( String name ) {
    	// Every stored value was already cast to GenericService in addService, so this cast cannot
    	// fail; an unknown name gives null.
    	return (GenericService) services.get(name);
    }
    
    /**
     * The field initializer runs before the constructor body, so the map exists before the first
     * addService call even though it is declared down here.
     */
    private Map services = new HashMap();

    /**
     * The key is the short name, and the class is that name plus "Service" in this package. For
     * example, "ServiceSite" loads com.peltero.web.services.ServiceSiteService. A missing
     * class becomes a PelteRoException, and a class that is not a GenericService fails the
     * cast before anything is stored.
     */
    private void addService(Map serviceMap, String className) throws PelteRoException {
        String packageName = "com.peltero.web.services";
        Object o = null;
		try {
			o = PKUtils.newInstance(Class.forName(packageName + "." + className + "Service"));
		} catch (ClassNotFoundException e) {
            throw new PelteRoException("Class not found: " + packageName + "." + className + "Service", e);
		}
        ((GenericService) o).setWebServices(this);
        serviceMap.put(className, o);
    }


    public Services() throws PelteRoException
    {
        // Registers every service eagerly. Any failure aborts the constructor, so no partial
        // registry is ever returned. A HashMap does not keep this order, so flushServices rebuilds
        // in hash order.
        addService(services, "User");
        addService(services, "Position");
        addService(services, "Institution");
        addService(services, "Location");
        addService(services, "ComponentDefinition");
        addService(services, "ComponentToPanelCompleted");
        addService(services, "ComponentToPanelNormalcy");
        addService(services, "CustomPanelDefinition");
        addService(services, "PanelDefinition");
        addService(services, "CustomComponentDefinition");
        addService(services, "Snapshot");
        addService(services, "StockPhrase");
        addService(services, "Department");
        addService(services, "ChargeTransaction");
        addService(services, "ChargeNomenclature");
        addService(services, "DiagnosisNomenclature");
        addService( services, "ModifierNomenclature");
        addService( services, "NomenclatureCategory");
        addService( services, "BillingBatch");
        addService( services, "Filter");
        addService( services, "ReferenceDataSet");
        addService( services, "BillingArea");
        addService( services, "BillingRouter" );
        addService( services, "Alert");
        addService( services, "Hpicker");
        addService( services, "NomenclatureDictionary");
        addService( services, "ChargeHeaderDefinition");
        addService( services, "Patient");
        addService( services, "Account");
        addService( services, "Module");
        addService( services, "ChargeMacro");
        addService( services, "Log");
        addService( services, "Notification");
        addService( services, "PlProfile");
        addService( services, "PlDataFilter");
        addService( services, "Problem");
        addService( services, "AdminAlert");
        addService(services, "ServiceSite");
    }
}
