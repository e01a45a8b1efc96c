/*
 * Serves charge transactions to the web tier: it looks them up through the charge transaction
 * accessor or repository clients, narrows lists with in-memory match filters, and writes
 * JavaScript that rebuilds one transaction in the browser. A copy is made in two steps,
 * cloneChargeTransaction and then fixupIds inside a repository transaction, and diagnoses must get
 * their new ids before charges are remapped to them. Code edit checking records its outcome on the
 * transaction and saves only when that outcome changes. Each instance keeps editing state (primary
 * and secondary transaction, current charge, list, columns and code edit exception) and a
 * per-instance cache of lists. The cache is filled on demand by named populators registered in the
 * constructor and is cleared in part on every save.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.ChargeAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.Session;
import com.peltero.codeedit.CodeEditEngine;
import com.peltero.codeedit.CodeEditException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeErrorList;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionChild;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionHeaderValueList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.persistencemodel.PAccountHistoricClient;
import com.peltero.persistencemodel.PChargeClient;
import com.peltero.persistencemodel.PChargeDiagnosisClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PChargeTransactionHeaderValueClient;
import com.peltero.persistencemodel.PPatientHistoricClient;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.web.WebUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instance fields hold the state of one editing flow, so one service instance is expected to serve
 * one session's screens, while the comparator map is static and shared by every instance.
 */
public class ChargeTransactionService extends GenericService {
    
    /**
     * The list most recently shown or worked on; callers set and read it, and no method here fills
     * it.
     */
    private ChargeTransactionList   currentChargeTransactionList = null;
    /**
     * The transaction being edited; getCurrentChargeTransaction falls back to it when no secondary
     * transaction is set.
     */
    private ChargeTransaction primaryChargeTransaction = null;
    /**
     * The holding bin transaction; while it is non-null it wins over the primary one in
     * getCurrentChargeTransaction.
     */
    private ChargeTransaction secondaryChargeTransaction = null;
    private Charge              currentCharge = null;
    /**
     * Result of the last code edit run as kept by the caller; checkTransaction returns its
     * exception and does not store it here.
     */
    private CodeEditException   currentCodeEditException = null;
    private List                currentColumnList = null;

    /**
     * Sort keys that the static initializer maps to ChargeTransaction comparators; a key with no
     * map entry makes getComparators().get return null.
     */
    public static final String SORT_DEPT              = "D";
    public static final String SORT_BILLINGAREA       = "BA";
    public static final String SORT_PATIENTNAME       = "Pa";
    public static final String SORT_FINANCIALNUM      = "F";
    public static final String SORT_MRN               = "M";
    public static final String SORT_CHARGETIME        = "Ct";
    public static final String SORT_SUBMITDATE        = "Su";
    public static final String SORT_SERVICEDATE       = "Se";
    public static final String SORT_PROVIDERNAME      = "Pr";
    public static final String SORT_PROVIDERNUM       = "Pn";
    public static final String SORT_INSTYPE           = "I";
    public static final String SORT_STATUS            = "S";

    /**
     * View names accepted by filterListByView; any other string, null included, makes it throw.
     */
    public final static String VIEW_ALL = "all";
    public final static String VIEW_DRAFT = "draft";
    public final static String VIEW_HOLDINGBIN = "hb";
    public final static String VIEW_SUBMITTED = "sub";
    
    /**
     * Column indexes understood by getColumnText; they are switch labels, so each must stay
     * unique.
     */
    public static final int    COLUMN_PATIENTNAME     = 0;
    public static final int    COLUMN_ACCOUNT         = 1;
    public static final int    COLUMN_MRN             = 2;
    public static final int    COLUMN_SUBMITDATE      = 3;
    public static final int    COLUMN_SERVICEDATE     = 4;
    public static final int    COLUMN_PROVIDER        = 5;
    public static final int    COLUMN_BILLINGAREA     = 6;
    public static final int    COLUMN_CHARGECODE      = 7;
    public static final int    COLUMN_CHARGEQTY       = 8;
    public static final int    COLUMN_CHARGEDESC      = 9;
    public static final int    COLUMN_CHARGEMODS      = 10;
    public static final int    COLUMN_CHARGEDIAGS     = 11;
    public static final int    COLUMN_DEPARTMENT      = 12;
    public static final int    COLUMN_STATUS   = 13;    
    public static final int    COLUMN_USERNAME        = 14;
    public static final int    COLUMN_CHARGETIME      = 15;
    public static final int    COLUMN_FACILITY        = 16;

    /**
     * Filter codes dispatched by filterList; values outside 0 to 4 make it throw.
     */
    public final static int FILTER_ALL = 0;
    public final static int FILTER_ERRORS = 1;
    public final static int FILTER_CODEEDIT = 2;
    public final static int FILTER_WARNINGS = 3;
    public final static int FILTER_FREETEXT = 4;

    /**
     * Sort keys joined by dots, which gives "BA.Pr.Pa.Se": billing area, then provider name,
     * patient name and service date.
     */
    public final static String SORT_CUSTOM_BATCH = SORT_BILLINGAREA + "." + SORT_PROVIDERNAME 
            + "." + SORT_PATIENTNAME + "." + SORT_SERVICEDATE;
    /**
     * Evaluates to "BA.Pa.Su": billing area, then patient name, then submit date.
     */
    public final static String SORT_CUSTOM_REPORT = SORT_BILLINGAREA + "." + SORT_PATIENTNAME 
            + "." + SORT_SUBMITDATE;

    /**
     * Shared by all instances and filled once in the static block near the end of the class;
     * getComparators hands out this same map, not a copy.
     */
    private static final Map comparators = new HashMap();
    
    /**
     * Constructor
     */
    public ChargeTransactionService()
    {
        // The populators field is declared further down, but its initializer runs before this
        // constructor body, so the map exists by the time these puts run. Each entry's key is the
        // name later passed to getCachedList.
        populators.put("ChargeHeaderDefinition", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                return ((ChargeHeaderDefinitionService) service).getList(loginSession, loginSession.getUser());
            }
        });        
        // Both patient populators override getService because their cache keys are not service
        // names; the default getService resolves the service by the cache name itself.
        populators.put("hpl", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                return ((PatientService) service).getListByListType(loginSession, Patient.HUPLAndHpl);
            }

            @Override
            GenericService getService(Services webServices, String name) {
                return webServices.getPatientService();
            }

        });
        populators.put("hupl", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                return ((PatientService) service).getListByListType(loginSession, Patient.HUPL);
            }

            @Override
            GenericService getService(Services webServices, String name) {
                return webServices.getPatientService();
            }

        });
        // This populator reads the "hupl" list through the ChargeTransactionService that the web
        // services hold, which can fill that cache entry first while the "Problem" populator's
        // lock is held. The problems returned are those for exactly that patient list.
        populators.put("Problem", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                ProblemService probService = (ProblemService) service;
                ChargeTransactionService txService = probService.getWebServices().getChargeTransactionService();
                PatientList patients = (PatientList) txService.getCachedList(loginSession, "hupl");
                return probService.getListForPatientList(loginSession, patients);
            }
        });
        populators.put("ChargeMacro", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                return ((ChargeMacroService) service).getList(loginSession, loginSession.getUser());
            }
        });

        // The department list passes three steps in order: departments the user may reach by PAT
        // access level, then only active ones, then the desktop filter applied to what is left.
        populators.put("Department", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                DepartmentService deptService = (DepartmentService) service;
                DepartmentList all = deptService.getListByPATAccessLevel(loginSession, loginSession.getUser());
                all = DepartmentService.getActiveDepartments(all);
                return deptService.filterForCkDesktop(loginSession, all);
            }
        });
        populators.put("Hpicker", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                return ((HpickerService) service).getAll(loginSession, loginSession.getUser());
            }
        });

        // The user list is fetched with the log's stack as its argument rather than the current
        // user.
        populators.put("User", new ChargeTransactionService.WebCachePopulator() {
            public PKList getList(Session loginSession, GenericService service) throws PelteRoException {
                return ((UserService) service).getList(loginSession, loginSession.getLog().getStack());
            }
        });
    
    }

    
    /**
     * Returns the shared static map itself, so a change made through it affects every instance.
     */
    public Map getComparators() {
        return comparators;
    }

    /**
     * @return Current transaction - either holding bin or primary transaction
     */
    public ChargeTransaction getCurrentChargeTransaction() {
        // The secondary, holding bin transaction takes precedence; the primary one is returned
        // only while the secondary is null.
        if (secondaryChargeTransaction != null) {
            return secondaryChargeTransaction;
        }
        return primaryChargeTransaction;
    }
    /**
     * @return Primary transaction
     */
    public ChargeTransaction getPrimaryChargeTransaction() {
        return primaryChargeTransaction;
    }
    /**
     * Plain setter; null clears the primary transaction.
     */
    public void setPrimaryChargeTransaction(ChargeTransaction tx) {
        primaryChargeTransaction = tx;
    }

    /**
     * @return ChargeTransaction in holding bin
     */
    public ChargeTransaction getSecondaryChargeTransaction() {
        return secondaryChargeTransaction;
    }
    /**
     * Setting null here makes getCurrentChargeTransaction fall back to the primary transaction.
     */
    public void setSecondaryChargeTransaction(ChargeTransaction tx) {
        secondaryChargeTransaction = tx;
    }

    /**
     * Writes JavaScript that builds the given charge transaction on the client.
     */
    public void printJSChargeTransaction(Session loginSession, Writer out, ChargeTransaction tx)
    throws PelteRoException, IOException 
    {
        // Output is a series of JavaScript statements that build a tx object and fill its patient,
        // account, comment, headers, charges with their diagnoses and modifiers, and the
        // transaction's diagnoses, in that order. Each text value passes through
        // WebUtils.toJavaScriptString before it is put between single quotes. The method also
        // renumbers diagnosis sort orders on the transaction and its charges as a side effect.
        Patient patient = tx.getPatient();
        PatientService patService = new PatientService();
        // A patient without a birth date shows "N/A" instead of a formatted date.
        String patientDob = null != patient.getBirthDate() ? WebUtils.formatDate(patient.getBirthDate()) : "N/A";
        Account account = tx.getAccount();
        String medSvc = account.getMedicalServiceName();
        String finClass = account.getFinancialClassName();
        // Create the patient (dynamically)
        out.write("    var tx = new ChargeTransaction(");
        // Ids are written bare, as JavaScript numbers, while text fields are quoted.
        out.write(String.valueOf(tx.getId()));
        out.write(");\r\n");
        out.write("    tx.patient = new Patient(");
        out.write(String.valueOf(patient.getId()));
        out.write(",\r\n");
        out.write("        '");
        // The display name comes from PatientService, not straight from the patient record.
        out.write(WebUtils.toJavaScriptString(patService.getDisplayName(patient)));
        out.write("',\r\n");
        out.write("        '");
        out.write(WebUtils.toJavaScriptString(patient.getMedicalRecordNumber()));
        out.write("',\r\n");
        out.write("        '");
        out.write(WebUtils.toJavaScriptString(patient.getGender()));
        out.write("',\r\n");
        out.write("        '");
        out.write(WebUtils.toJavaScriptString(patientDob));
        out.write("');\r\n");
        out.write("\r\n");
        // Create the account(dynamically)
        out.write("    tx.account = new Account(");
        out.write(String.valueOf(account.getId()));
        out.write(",\r\n");
        out.write("        '");
        // Missing financial number, medical service or financial class are each written as the
        // text N/A.
        out.write(null != account.getFinancialNumber() ? WebUtils.toJavaScriptString(account.getFinancialNumber()) : "N/A");
        out.write("',\r\n");
        out.write("        '");
        out.write(null != medSvc ? WebUtils.toJavaScriptString(medSvc) : "N/A");
        out.write("',\r\n");
        out.write("        '");
        out.write(null != finClass ? WebUtils.toJavaScriptString(finClass) : "N/A");
        out.write("',\r\n");
        // Discharge and arrive dates go out as milliseconds since the epoch, and a missing date is
        // sent as 0.
        out.write(String.valueOf(null != account.getDischargeDate() ? account.getDischargeDate().getTime() : 0));
        out.write(",\r\n");
        out.write(String.valueOf(null != account.getArriveDate() ? account.getArriveDate().getTime() : 0));
        out.write(");\r\n");
        // The comment statement ends in a semicolon with no line break; the break is written next.
        out.write("    tx.comment = '" + WebUtils.toJavaScriptString(tx.getComments()) + "';");
        out.write("\r\n");
        out.write("    ");
        // Header definitions are loaded once here so that each header value's field type can be
        // found by its field id in the loop below.
        ChargeHeaderDefinitionList headerDefs = tx.getChargeHeaderDefinitionList(true);
        // Create the charge transaction header definitions (dynamically)
        ChargeTransactionHeaderValueList headers = tx.getChargeTransactionHeaderValueList();
        for (Iterator i = headers.iterator(); i.hasNext(); ) {
            ChargeTransactionHeaderValue header = (ChargeTransactionHeaderValue) i.next();
            out.write("\r\n");
            out.write("    tx.headers[tx.headers.length] = new Header(");
            out.write(String.valueOf(header.getFieldId()));
            out.write(", ");
            // The definition is looked up by the value's field id, and its field type is written
            // as the second argument of the Header constructor.
            ChargeHeaderDefinition headerDef = headerDefs.getChargeHeaderDefinitionById(header.getFieldId());
            out.write(String.valueOf(headerDef.getFieldType()));
            out.write(",\r\n");
            out.write("        ");
            out.write(String.valueOf(header.getFieldValueId()));
            out.write(", '");
            out.write(WebUtils.toJavaScriptString(header.getFieldValueText()));
            out.write("');\r\n");
            out.write("    ");
        }
        // Create the charges of the transaction (dynamically)
        ChargeDiagnosisList txDiags = tx.getDiagnosisList();
        // The transaction's diagnoses are numbered 1, 2, 3 and so on before any charge is written,
        // because each charge diagnosis below takes its index from this list.
        renumberDiagnoses(txDiags);
        ChargeList charges = tx.getChargeList();
        int count = 0;
        for (Iterator i = charges.iterator(); i.hasNext(); ) {
            Charge charge = (Charge) i.next();
            out.write("\r\n");
            out.write("    var charge = new Charge(");
            // count numbers the charges from 0 in iteration order; it is the first argument of
            // each Charge.
            out.write(String.valueOf(count++) + ", ");
            out.write(String.valueOf(charge.getId()));
            out.write(", '");
            // Free-text charges send the literal text Free Text in place of a code.
            out.write(charge.isFreeText() ? "Free Text" : WebUtils.toJavaScriptString(charge.getCode()));
            out.write("',\r\n");
            out.write("        '");
            out.write(WebUtils.toJavaScriptString(charge.getDescription()));
            out.write("', ");
            out.write(String.valueOf(charge.getQuantity()));
            out.write(", ");
            // Free-text charges have no charge detail, so their maximum quantity is written as 99.
            out.write(!charge.isFreeText() ? String.valueOf(charge.getChargeDetail().getMaxQuantity()) : "99");
            out.write(", ");
            // For free text the nomenclature argument becomes the JavaScript string "Free Text"
            // instead of a number.
            out.write(!charge.isFreeText() ? String.valueOf(charge.getNomenclatureId()) : "\"Free Text\"");
            out.write(");\r\n");
            out.write("    ");
            // Create the charge diagnoses for each charge (dynamically)
            ChargeDiagnosisList diags = charge.getDiagnosisList();
            // Renumbering and sorting put the charge's own diagnoses in order, but the index
            // written for each comes from the transaction list renumbered above.
            renumberDiagnoses(diags);
            diags.sort();
            for (Iterator j = diags.iterator(); j.hasNext(); ) {
                ChargeDiagnosis cd = (ChargeDiagnosis) j.next();
                out.write("\r\n");
                out.write("charge.diags[charge.diags.length] = new Diagnosis(");
                // The charge diagnosis is matched to the transaction diagnosis with the same id,
                // and that one's sort order is written; a charge diagnosis whose id is not on the
                // transaction list has no match here.
                out.write(String.valueOf(txDiags.getChargeDiagnosisById(cd.getId()).getSortOrder()));
                out.write(", ");
                out.write(String.valueOf(cd.getId()));
                out.write(", '");
                out.write(cd.isFreeText() ? "Free Text" : WebUtils.toJavaScriptString(cd.getCode()));
                out.write("','");
                out.write(WebUtils.toJavaScriptString(cd.getDescription()));
                out.write("', ");
                // Free-text diagnoses have no nomenclature, so the negated diagnosis id is sent
                // instead; diagnosis id 42 is written as -42.
                out.write(cd.isFreeText() ? String.valueOf(0 - cd.getId()) : String.valueOf(cd.getNomenclatureId()));
                out.write(");\r\n");
            }
            // Create the modifiers for each charge (dynamically)
            ModifierNomenclatureList mods = charge.getModifierList();
            for (Iterator j = mods.iterator(); j.hasNext(); ) {
                ModifierNomenclature mod = (ModifierNomenclature) j.next();
                out.write("\r\n");
                // Modifiers are written in list order, each with its id, code and description.
                out.write("            charge.mods[charge.mods.length] = new Modifier(");
                out.write(String.valueOf(mod.getId()));
                out.write(", '");
                out.write(WebUtils.toJavaScriptString(mod.getCode()));
                out.write("',\r\n");
                out.write("                '");
                out.write(WebUtils.toJavaScriptString(mod.getDescription()));
                out.write("');\r\n");
            }            
            // The charge is added to tx.charges only after its diagnoses and modifiers are
            // attached.
            out.write("        tx.charges[tx.charges.length] = charge;\r\n");
        }
        
        // Create the charge transaction diagnoses (dynamically)
        ChargeDiagnosisList diags = tx.getDiagnosisList();
        // The transaction list is renumbered and sorted again before its own diagnoses are
        // written, so their indexes start at 1 and follow the sorted order.
        renumberDiagnoses(diags);
        diags.sort();
        count = 0;
        for (Iterator j = diags.iterator(); j.hasNext(); ) {
            ChargeDiagnosis cd = (ChargeDiagnosis) j.next();
            out.write("\r\n");
            out.write("        tx.diags[tx.diags.length] = new Diagnosis(");
            // Each transaction diagnosis is written with the sort order set by renumberDiagnoses
            // as its first argument.
            out.write(String.valueOf(cd.getSortOrder()) + ", ");
            out.write(String.valueOf(cd.getId()) + ", '");
            out.write(cd.isFreeText() ? "Free Text" : WebUtils.toJavaScriptString(cd.getCode()));
            out.write("','");
            out.write(WebUtils.toJavaScriptString(cd.getDescription()));
            out.write("',");
            // Free-text diagnoses again carry the negated id in place of a nomenclature id.
            out.write(cd.isFreeText() ? String.valueOf(0 - cd.getId()) : String.valueOf(cd.getNomenclatureId()));           
            out.write(");\r\n");
        }
    }

    /**
     * Sorts the list, then gives each entry its 1-based position as its sort order; a list of
     * three ends as 1, 2 and 3 whatever numbers it held before. An empty list is sorted and left
     * unchanged.
     */
    private void renumberDiagnoses(ChargeDiagnosisList txDiags) {
        txDiags.sort();
        for (int i = 0; i < txDiags.size(); i++) {
            ChargeDiagnosis diag = txDiags.getChargeDiagnosisByIndex(i);
            diag.setSortOrder(i + 1);
        }
        
    }

    /**
     * Same as the four-argument form with save set to true, so a changed code edit status is
     * persisted.
     */
    public CodeEditException checkTransaction(Session loginSession, ChargeTransaction tx, CodeEditEngine.Applier applier)
    throws PelteRoException {
        return checkTransaction(loginSession, tx, applier, true);
    }
    
    /**
     * Runs the applier on the transaction and returns the CodeEditException it threw, or null when
     * the edits passed. Only that exception type is caught; other failures propagate and leave the
     * status untouched.
     */
    public CodeEditException checkTransaction(Session loginSession, ChargeTransaction tx, 
        CodeEditEngine.Applier applier, boolean save)
    throws PelteRoException 
    {
        int oldStatus = tx.getCodeEditStatus();
        CodeEditException cex = null;
        try {
            // A code edit failure is kept and returned instead of thrown, so a caller can show the
            // errors without handling an exception.
            applier.applyEdits(tx);
        } catch (CodeEditException ex) {
            cex = ex;
        }
        // 0 = unknown, 1 = invalid, 2 = valid
        int newStatus = ChargeTransaction.CE_NOT_APPLIED;
        // The starting value above is always replaced: no exception gives the no-errors status,
        // and a caught exception gives the with-errors status.
        if (cex == null) {
            newStatus = ChargeTransaction.CE_APPLIED_NO_ERRORS;
        } else {
            newStatus = ChargeTransaction.CE_APPLIED_WITH_ERRORS;
        }
        // Status is written, and saved when asked, only on change; a transaction already marked as
        // applied with errors that fails again causes no save.
        if (oldStatus != newStatus) {
            tx.setCodeEditStatus(newStatus);
            if (save) {
                saveChargeTransaction(loginSession, tx);
            }
        }
        return cex;
    }
    
    /**
     * Sets the transaction's billing area from header definition 8. When that header's subsequent
     * default is "Last" and an earlier transaction exists for this billing provider and patient,
     * its billing area is reused; otherwise a numeric default value is looked up as a billing area
     * id. When neither yields an area, the transaction's billing area is left as it was.
     */
    public void setDefaultBillingArea(Session loginSession, ChargeTransaction tx, ChargeHeaderDefinitionList headers)
    throws PelteRoException
    {
        // Header definition 8 is the billing area
        ChargeHeaderDefinition areaHeader = headers.getChargeHeaderDefinitionById(8L);
        BillingArea defaultArea = null;
        ChargeTransaction last = null;
        // The comparison ignores case, so "last" and "LAST" also pick the previous transaction's
        // area, and the lookup runs only when this comparison holds.
        if ("Last".equalsIgnoreCase(areaHeader.getSubsequentDefaultValue())
            && null != (last = getAccessor(loginSession).findLastChargeTransaction(tx.getBillingProvider(), tx.getPatient()))) 
        {
            loginSession.getLog().debugln(Log.WEB, 2, "Found previous tx " + last.getId() + " with billing area: " + last.getBillingArea());
            defaultArea = last.getBillingArea();
        } else {
            // Reaching this branch leaves last null, either because the subsequent default is not
            // "Last" or because no earlier transaction was found, so the initial default value is
            // the one read here.
            String defaultValue = null == last ? areaHeader.getInitialDefaultValue() : areaHeader.getSubsequentDefaultValue();
            BillingAreaAccess areaAccess = Accessors.getInstance().getBillingAreaAccess(loginSession);
            // Only a non-null numeric default is used; the value "12" is parsed and billing area
            // 12 is looked up, while any other text leaves defaultArea null.
            if (null != defaultValue && PKUtils.isNumeric(defaultValue)) {
                long id = Long.parseLong(defaultValue);
                defaultArea = areaAccess.findBillingAreaById(id);
            }
        }
        // Without this check a null area would overwrite a billing area the transaction already
        // has.
        if (null != defaultArea) {
            tx.setBillingArea(defaultArea);
        }
    }
    
    /**
     * Builds a new, unsaved transaction owned by the logged-in user, with web draft status and a
     * submission date of now. With a patient given, it can also copy in the diagnoses of that
     * patient's last transaction.
     */
    public ChargeTransaction createChargeTransaction(Session loginSession, Patient patient)
    throws PelteRoException 
    {
        ChargeTransaction tx = Accessors.getInstance().getChargeTransactionAccess(loginSession)
                .createChargeTransaction();
        tx.setInstitutionId(loginSession.getUser().getInstitutionId());
        // Status 8 is draft
        tx.setStatus(ChargeTransaction.STATUS_WEBDRAFT);
        // A new PKTimestamp is taken as the current time, so the submission date starts as the
        // creation moment.
        tx.setSubmissionDate(new PKTimestamp());
        tx.setSyncUserId(loginSession.getUser().getId());
        tx.setPositionId(loginSession.getUser().getPositionId());

        if(null != patient) {
            tx.setPatient(patient);

            //Get Preferences to see if we are copying diagnoses
            PreferenceList prefs = loginSession.getUser().getMergedPreferenceList();
            // Diagnoses are copied only when the user's merged preferences turn CopyDiagnosesInNew
            // on; otherwise the diagnosis list is left as the accessor created it.
            if(prefs.getBooleanPreference("CopyDiagnosesInNew")) {
                //Get last Charge Transaction for that patient
                ChargeTransactionAccess txAccess = Accessors.getInstance().getChargeTransactionAccess(loginSession);
                // The earlier transaction is searched by the current user and the patient, unlike
                // setDefaultBillingArea, which searches by the billing provider.
                ChargeTransaction last = txAccess.findLastChargeTransaction(loginSession.getUser(), tx.getPatient());

                if(null != last){
                    ChargeDiagnosisList dList = last.getDiagnosisList();

                    if (dList != null) {
                        try {
                            // The cloned list is attached rather than the original, so the earlier
                            // transaction's diagnoses are not moved to the new one.
                            dList = (ChargeDiagnosisList) dList.clone();
                            // Each cloned diagnosis is pointed at the new transaction before the
                            // list is set on it.
                            linkChildren(tx, dList.toArrayList());
                            tx.setDiagnosisList(dList);
                            
                            PChargeDiagnosisClient chargeDiagnosisClient = new PChargeDiagnosisClient();
                            
                            com.peltero.repository.Transaction trans = null;
                            try {
                                // Ids are taken inside a repository transaction; trans is set to
                                // null after end, so the finally block aborts only when a step
                                // before it threw.
                                trans = TransactionPool.getInstance().getTransaction();
                                trans.start();
                                ChargeDiagnosis diagnosis;
                                for (java.util.Iterator iter = tx.getDiagnosisList().iterator(); iter.hasNext();) {
                                    diagnosis = (ChargeDiagnosis) iter.next();
                                    diagnosis.setId(chargeDiagnosisClient.getUniqueId(trans));
                                    diagnosis.setSyncRepositoryId(0l);
                                    diagnosis.setSyncVersion(0l);
                                }
                                trans.end();
                                trans = null;
                            } finally {    
                                if (null != trans) {
                                    trans.abort();
                                }                            
                            }
                            // The list is rehashed after its members' ids changed, as fixupIds
                            // also does after each renumbering.
                            tx.getDiagnosisList().rehash();
                        } catch (CloneNotSupportedException e) {
                            throw new PelteRoException("Clone not supported", e);
                        }
                        
                    }                    
                }

            }
        }

        return tx;
    }

    /**
     * Clone a charge transaction, using clones for children of the charge transaction
     * @param tx 
     * @throws PelteRoException
     */
    public static ChargeTransaction cloneChargeTransaction(ChargeTransaction tx)
    throws PelteRoException {
        // Clones the account, patient and each child list, then attaches them to a shallow clone
        // of the transaction. Ids stay the same as the source's; copyChargeTransaction assigns new
        // ones afterwards with fixupIds.
        try {
            Account a = tx.getAccount();
            if (a != null) {
                a = (Account) a.clone();
            }
            Patient p = tx.getPatient();
            if (p != null) {
                p = (Patient) p.clone();
            }
            ChargeDiagnosisList dList = tx.getDiagnosisList();
            if (dList != null) {
                dList = (ChargeDiagnosisList) dList.clone();
            }
            ChargeList cList = tx.getChargeList();
            if (cList != null) {
                cList = (ChargeList) cList.clone();
            }
        
            ChargeTransactionHeaderValueList hvList = tx.getChargeTransactionHeaderValueList();
            if (hvList != null) {
                hvList = (ChargeTransactionHeaderValueList) hvList.clone();
            }
            // Only header values whose definition exists and is not marked deleted reach the
            // clone; a value whose definition was deleted is dropped.
            hvList = (ChargeTransactionHeaderValueList) hvList.getMatchList(new ChargeTransactionHeaderValueList(), new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    ChargeHeaderDefinition def = ((ChargeTransactionHeaderValue) obj).getChargeHeaderDefinition();
                    return (null != def && !def.getDeleted());
                }
            });


            ChargeErrorList ceList = tx.getErrorList();
            if (ceList != null) {
                ceList = (ChargeErrorList) ceList.clone();
            }
        	
            // The shallow clone starts out sharing the source's children, so each set call below
            // swaps in the cloned object.
            ChargeTransaction clone = (ChargeTransaction) tx.shallowClone();
            clone.setAccount(a);
            clone.setPatient(p);
            // Each child list is linked to the clone before it is set, so every cloned child names
            // the clone as its parent and not the source transaction.
            linkChildren(clone, cList.toArrayList());
            clone.setChargeList(cList);
            linkChildren(clone, dList.toArrayList());
            clone.setDiagnosisList(dList);
            linkChildren(clone, hvList.toArrayList());
            clone.setHeaderValueList(hvList);
            linkChildren(clone, ceList.toArrayList());
            clone.setErrorList(ceList);

            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new PelteRoException("Clone not supported", ex);
        }    	
    }

    /**
     * Points each child at the given transaction; every element must be a ChargeTransactionChild
     * or the cast fails. An empty list changes nothing.
     */
    public static void linkChildren(ChargeTransaction parent, List children) {
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            ChargeTransactionChild c = (ChargeTransactionChild) iter.next();
            c.setChargeTransaction(parent);
        }
    }
    
    /**
     * Gives the transaction and its account, patient, diagnoses, charges and header values new
     * ids, with sync repository id and version set to zero. It expects a started repository
     * transaction and non-null account, patient and child lists.
     */
    public static void fixupIds(Session session, com.peltero.repository.Transaction trans, ChargeTransaction tx)
    throws PelteRoException
    {
        // Get new ID for charge transaction
        PChargeTransactionClient chargeTransactionClient = 
            new PChargeTransactionClient(session, false);
        // The transaction's new id comes from the repository transaction passed in, as do those of
        // its diagnoses, charges and header values.
        tx.setId(chargeTransactionClient.getUniqueId(trans));
        tx.setSyncRepositoryId(0);
        tx.setSyncVersion(0);

        // Get new ID for account
        PAccountHistoricClient accountClient = new PAccountHistoricClient();
        Account account = tx.getAccount();
        // Account and patient ids are taken through clients called without the repository
        // transaction.
        account.setId(accountClient.getUniqueId());
        account.setSyncRepositoryId(0);
        account.setSyncVersion(0);

        // Get new ID for patient
        PPatientHistoricClient patientClient = new PPatientHistoricClient();
        Patient patient = tx.getPatient();
        patient.setId(patientClient.getUniqueId());
        patient.setSyncRepositoryId(0);
        patient.setSyncVersion(0);

        // Get new IDs for charge transaction diagnoses
        PChargeDiagnosisClient chargeDiagnosisClient = new PChargeDiagnosisClient();
        // Maps each old diagnosis id to its new one, so charges can be pointed at the renumbered
        // diagnoses; old id 101 renumbered to 5001 is stored as 101 to 5001.
        HashMap diagnosisIdMap = new HashMap();
        long diagnosisId;
        for (Iterator iter = tx.getDiagnosisList().iterator(); iter.hasNext();) {
            ChargeDiagnosis diagnosis = (ChargeDiagnosis) iter.next();
            diagnosisId = diagnosis.getId();
            diagnosis.setId(chargeDiagnosisClient.getUniqueId(trans));
            diagnosis.setSyncRepositoryId(0);
            diagnosis.setSyncVersion(0);
            // The old id is read before setId, which is why it is kept in diagnosisId first.
            diagnosisIdMap.put(new Long(diagnosisId), new Long(diagnosis.getId()));
        }
        // Diagnoses must be renumbered before the fixupChargeIds call that follows, because that
        // call reads the map built in this loop.
        tx.getDiagnosisList().rehash();

        // Get new IDs for charges, and set their diagnosis sid-FK's as well
        fixupChargeIds(session, tx, trans, diagnosisIdMap);

        // Get new IDs for charge transaction header values
        PChargeTransactionHeaderValueClient ctHeaderValueClient = 
            new PChargeTransactionHeaderValueClient();
        // Header values get only new ids; nothing else refers to them, so no map is needed.
        for (Iterator iter = tx.getChargeTransactionHeaderValueList().iterator(); iter.hasNext();) {
            ChargeTransactionHeaderValue value = (ChargeTransactionHeaderValue) iter.next();
            value.setId(ctHeaderValueClient.getUniqueId(trans));
            value.setSyncRepositoryId(0);
            value.setSyncVersion(0);
        }
        tx.getChargeTransactionHeaderValueList().rehash();
    }

    /**
     * Gives each charge a new id, with sync repository id and version set to zero. With a null
     * map, charges keep their diagnosis ids unchanged. Otherwise every diagnosis id a charge holds
     * must be a key of the map, or PelteRoInvalidObjectException is thrown partway through,
     * after earlier charges have already been renumbered.
     */
    public static void fixupChargeIds(Session session, ChargeTransaction tx, 
        com.peltero.repository.Transaction trans, HashMap diagnosisIdMap)
    throws PelteRoException 
    {
        // Get new IDs for charges
        PChargeClient chargeClient = new PChargeClient(session);
        // Each charge gets its new id from the same repository transaction as the rest of the
        // copy.
        for (Iterator iter = tx.getChargeList().iterator(); iter.hasNext();) {
            Charge charge = (Charge) iter.next();
            charge.setId(chargeClient.getUniqueId(trans));
            charge.setSyncRepositoryId(0);
            charge.setSyncVersion(0);
            // Set the diagnosis sid-FK's, using the prior diagnosis ID's
            long[] diagnosisIds;
            if (null != diagnosisIdMap) {
                // The array is changed in place and then set back on the charge, so a charge
                // holding [101] ends up with [5001] under the map described in fixupIds.
                diagnosisIds = charge.getDiagnosisIds();
                for (int i = 0; i < diagnosisIds.length; i++) {
                    Long mapped = (Long) diagnosisIdMap.get(new Long(diagnosisIds[i]));
                    // A diagnosis id missing from the map means the charge points at a diagnosis
                    // that is not on this transaction, and the copy stops here.
                    if (mapped == null) {
                        throw new PelteRoInvalidObjectException(
                            "Charge refers to charge diagnosis not found on charge transaction: " + diagnosisIds[i]);
                    }
                    diagnosisIds[i] = mapped.longValue();
                }
                charge.setDiagnosisIds(diagnosisIds);
            }
        }
        // Rehashed once after all charges have their new ids.
        tx.getChargeList().rehash();
    }
    
    /**
     * Returns a copy with new ids that the source shares no child objects with; the source keeps
     * its ids. When fixupIds fails, the repository transaction is aborted and the exception
     * propagates.
     */
    public static ChargeTransaction copyChargeTransaction(Session loginSession, ChargeTransaction tx)
    throws PelteRoException 
    {
        ChargeTransaction copy = cloneChargeTransaction(tx);

        com.peltero.repository.Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Ids are assigned on the clone, never on tx, inside a single repository transaction.
            fixupIds(loginSession, trans, copy);
            trans.end();
            // Setting trans to null after a successful end keeps the finally block from aborting a
            // finished transaction.
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        return copy;
    }
    
    /**
     * Stored by callers; no method in this class reads it.
     */
    public Charge getCurrentCharge() {
        return currentCharge;
    }

    public void setCurrentCharge(Charge charge) {
        currentCharge = charge;
    }

    /**
     * Holds whatever a caller last stored; checkTransaction does not set it.
     */
    public CodeEditException getCurrentCodeEditException() {
        return currentCodeEditException;
    }

    public void setCurrentCodeEditException(CodeEditException cex) {
        currentCodeEditException = cex;
    }

    /**
     * @return Returns the currentChargeTransactionList.
     */
    public ChargeTransactionList getCurrentChargeTransactionList() {
        return currentChargeTransactionList;
    }
    /**
     * @param newList The currentChargeTransactionList to set.
     */
    public void setCurrentChargeTransactionList(ChargeTransactionList newList) {
        currentChargeTransactionList = newList;
    }
    
    /**
     * Passes the status and the begin and end timestamps straight to the accessor.
     */
    public ChargeTransactionList getListByUser(Session loginSession, PKPersonnel pkpersonnel, long status, 
        PKTimestamp begin, PKTimestamp end)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByUser(pkpersonnel, status, begin, end);
    }
    
    public ChargeTransactionList getListByUser(Session loginSession, PKPersonnel pkpersonnel,
        int status, PKTimestamp serviceStart, PKTimestamp serviceEnd, PKTimestamp submitStart, PKTimestamp submitEnd) 
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByUser(pkpersonnel, status, serviceStart, serviceEnd, 
            submitStart, submitEnd);
    }
    
    public ChargeTransactionList getListByDateRanges(Session loginSession, int status, 
        PKTimestamp serviceStart, PKTimestamp serviceEnd, PKTimestamp submitStart, PKTimestamp submitEnd)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByDates(status, serviceStart, serviceEnd, 
            submitStart, submitEnd);
    }
    
    public ChargeTransactionList getListByBillingArea(Session loginSession, BillingArea area, int status, 
        PKTimestamp serviceStart, PKTimestamp serviceEnd, PKTimestamp submitStart, PKTimestamp submitEnd)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByBillingArea(area, status, serviceStart, serviceEnd, 
            submitStart, submitEnd);
    }
    
    public ChargeTransaction getChargeTransaction(Session loginSession, long id)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionById(id);
    }

    /**
     * Uses the patient list from PatientService.getHupl as the scope of the search.
     */
    public ChargeTransactionList getListForProvider(Session loginSession, PKPersonnel user)
    throws PelteRoException 
    {
        PatientService patService = new PatientService();
        PatientList hupl = patService.getHupl(loginSession);
        return getListForProvider(loginSession, user, hupl);
    }

    /**
     * Collects transactions for the provider across the given patients and all of their accounts,
     * marks those in submitted or posted status as on the handheld, and then adds the user's
     * submitted transactions.
     */
    public ChargeTransactionList getListForProvider(Session loginSession, PKPersonnel user, PatientList currentHupl)
    throws PelteRoException 
    {
        AccountList activeAccounts = new AccountList();
        // Every account of every patient in the list is gathered; an empty patient list gives an
        // empty account list for the accessor.
        for (java.util.Iterator i = currentHupl.iterator(); i.hasNext(); ) {
            Patient p = (Patient) i.next();
            activeAccounts.addAll(p.getAccountList());
        }
        // The result comes from the accessor and is changed in place by the loop below.
        ChargeTransactionList results = getAccessor(loginSession).getListForProvider(user, currentHupl, activeAccounts);
        // Set "onHandheld" flag for transactions with status 3 or 4
        for (java.util.Iterator i = results.iterator(); i.hasNext(); ) {
            ChargeTransaction tx = (ChargeTransaction) i.next();
            // Only submitted and posted transactions are flagged; others keep whatever onHandheld
            // value they came with.
            if (tx.getStatus() == ChargeTransaction.STATUS_SUBMITTED
                    || tx.getStatus() == ChargeTransaction.STATUS_POSTED) {
                tx.setOnHandheld(true);
            }
        }
        // Add holding bin charges
        ChargeTransactionList holdingBin = getListByUser(loginSession, user, ChargeTransaction.STATUS_SUBMITTED);
        // The user's submitted transactions are fetched separately and added to results with
        // WebUtils.safeAddAll.
        WebUtils.safeAddAll(results, holdingBin);
        return results;
    }
    
    /**
     * Maps a view name to a filter: all returns the list unchanged, draft keeps web drafts, hb
     * keeps the user's holding bin, and sub keeps submitted work.
     */
    public ChargeTransactionList filterListByView(Session loginSession, ChargeTransactionList txList, String view)
    throws PelteRoException 
    {
        // Constant-first equals means a null view matches nothing and falls through to the
        // exception.
        if (VIEW_ALL.equals(view)) {
            return txList;
        } else if (VIEW_DRAFT.equals(view)) {
            return filterListByStatus(loginSession, txList, ChargeTransaction.STATUS_WEBDRAFT);
        } else if (VIEW_HOLDINGBIN.equals(view)) {
            return filterProviderHoldingBin(txList, loginSession.getUser());
        } else if (VIEW_SUBMITTED.equals(view)) {
            return filterSubmitted(loginSession, txList);
        } else {
            throw new PelteRoException("ChargeTransactionService: invalid view " + view);
        }
    }

    /**
     * Keeps submitted transactions whose sync user is the given user; these are the user's holding
     * bin.
     */
    public ChargeTransactionList filterProviderHoldingBin(ChargeTransactionList txList, final PKPersonnel user) 
    throws PelteRoException 
    {
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
           new PKSyncObjectList.Match() {
           public boolean match(PKSyncObject obj) throws PelteRoException {
                // Both conditions must hold; a submitted transaction synced by another user is
                // left out.
                return (
                    ((ChargeTransaction) obj).getStatus() == ChargeTransaction.STATUS_SUBMITTED
                    && obj.getSyncUserId() == user.getId()
                );
            }
          }
        );
    }

    /**
     * Keeps work that counts as submitted from the logged-in user's side: anything past draft, web
     * draft and submitted, plus submitted transactions of other users. The user's own submitted
     * ones are left to the holding bin view.
     */
    public ChargeTransactionList filterSubmitted(Session loginSession, ChargeTransactionList txList) 
    throws PelteRoException 
    {
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    ChargeTransaction tx = (ChargeTransaction) obj;
                    // Submitted transactions of other users match at once; the user's own
                    // submitted ones fall to the check below and fail it.
                    if (tx.getStatus() == ChargeTransaction.STATUS_SUBMITTED
                        && tx.getSyncUserId() != loginSession.getUser().getId()) {
                        return true;
                    }
                    // Any status that is none of draft, web draft or submitted matches, posted for
                    // example.
                    return (tx.getStatus() != ChargeTransaction.STATUS_DRAFT
                      && tx.getStatus() != ChargeTransaction.STATUS_WEBDRAFT
                      && tx.getStatus() != ChargeTransaction.STATUS_SUBMITTED);
                }
            }
          );
    }

    /**
     * A transaction matches only when its status and its sync user both equal the given ones.
     */
    public ChargeTransactionList filterListByStatusAndSyncUser(Session loginSession, 
            ChargeTransactionList txList, final PKPersonnel user, final int status)
    throws PelteRoException {
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    return (
                        ((ChargeTransaction) obj).getStatus() == status
                        && user.getId() == obj.getSyncUserId()
                    );
                }
            }
          );
    }

    /**
     * Compares status only, regardless of who synced the transaction.
     */
    public ChargeTransactionList filterListByStatus(Session loginSession, 
            ChargeTransactionList txList, final int status)
    throws PelteRoException {
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    return (
                        ((ChargeTransaction) obj).getStatus() == status
                    );
                }
            }
          );
    }

    /**
     * Status-only form of the user lookup, without date bounds.
     */
    public ChargeTransactionList getListByUser(Session loginSession, PKPersonnel pkpersonnel,
        long status)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByUser(pkpersonnel, status);
    }
    
    /**
     * Converts the string ids with WebUtils.toLongArray before filtering.
     */
    public ChargeTransactionList filterListByBillingProviders(ChargeTransactionList txList, String[] providerIds)
    throws PelteRoException 
    {
        return filterListByBillingProviders(txList, WebUtils.toLongArray(providerIds));
    }
    
    /**
     * Arrays.sort reorders the caller's array in place before the match runs, and binarySearch
     * needs that order. A transaction with no billing provider never matches, and an empty id
     * array matches nothing.
     */
    public ChargeTransactionList filterListByBillingProviders(ChargeTransactionList txList, final long[] providerIds)
    throws PelteRoException 
    {       
        // Sort the provider IDs so we can use Arrays.binarySearch to search for
        // them later during the matching operation
        Arrays.sort(providerIds);
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    // A non-negative binarySearch result means the provider id is in the array.
                    return (
                        null != ((ChargeTransaction) obj).getBillingProvider()
                        && Arrays.binarySearch(providerIds, ((ChargeTransaction) obj).getBillingProvider().getId()) >= 0
                    );
                }
            }
          );
    }

    /**
     * Keeps transactions whose billing area id is among the billing areas that belong to the given
     * departments.
     */
    public ChargeTransactionList filterListByDepartmentList(Session loginSession, 
        ChargeTransactionList txList, DepartmentList depts) 
    throws PelteRoException {
        BillingAreaService areaService = new BillingAreaService();
        // The areas are looked up once and reused for every transaction tested.
        final BillingAreaList areas = areaService.getListByDepartmentList(loginSession, depts);
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
                new PKSyncObjectList.Match() {
                    public boolean match(PKSyncObject obj) throws PelteRoException {
                        return (
                            areas.contains((((ChargeTransaction) obj).getBillingAreaId()))
                        );
                    }
                }
              );
    }    
    
    /**
     * Matches on exact provider id; the billing provider is read with no null check before getId.
     */
    public ChargeTransactionList filterListByBillingProvider(ChargeTransactionList txList, final long providerId)
    throws PelteRoException 
    {
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    return (
                        ((ChargeTransaction) obj).getBillingProvider().getId() == providerId
                    );
                }
            }
          );
    }

    /**
     * Gathers id lists for each billing area of the department, each through its own repository
     * transaction.
     */
    public ChargeTransactionList getIdListByDepartment(Session loginSession, Department dept, long status) 
    throws PelteRoException {
        BillingAreaAccess baAccess = Accessors.getInstance().getBillingAreaAccess(loginSession);
        BillingAreaList areas = baAccess.findBillingAreaByDepartment(dept);
        // A department with no billing areas yields null rather than an empty list, so callers
        // must check for null.
        if (null == areas || areas.size() < 1) {
            return null;
        }
        ChargeTransactionList results = new ChargeTransactionList();
        for (java.util.Iterator i = areas.iterator(); i.hasNext(); ) {
            BillingArea area = (BillingArea) i.next();
            ChargeTransactionList areaList = getIdListByBillingArea(loginSession, area, status);
            if (null != areaList) {
                results.addAll(areaList);
            }
        }        
        return results;
    }

    /**
     * Fetches the ids of transactions with the given status whose dates fall in the window chosen
     * by range.
     */
    public ChargeTransactionList getIdListByRange(Session loginSession, int range, int status) 
    throws PelteRoException {
        PKTimestamp start = new PKTimestamp();
        PKTimestamp end = new PKTimestamp();
        // populateDateRange fills start and end in place, so both must be separate objects created
        // just above.
        LogService.populateDateRange(range, start, end);        
        
        PChargeTransactionClient client = new PChargeTransactionClient(loginSession, false);        

        // The query runs in its own repository transaction, which is aborted when the query
        // throws.
        com.peltero.repository.Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ChargeTransactionList results = client.getIdListByStatus(trans, status, start, end);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }        
    }

    /**
     * Concatenates the id lists of each area in order; an empty area list gives an empty result.
     */
    public ChargeTransactionList getIdListByBillingAreaList(Session loginSession, BillingAreaList areas, 
        long status)
    throws PelteRoException {
        ChargeTransactionList results = new ChargeTransactionList();
        for (java.util.Iterator i = areas.iterator(); i.hasNext(); ) {
            BillingArea area = (BillingArea) i.next();
            results.addAll(getIdListByBillingArea(loginSession, area, status));
        }
        return results;
    }
    
    /**
     * Each call opens and ends its own repository transaction, so a run over many areas uses one
     * per area.
     */
    public ChargeTransactionList getIdListByBillingArea(Session loginSession, BillingArea area, 
        long status)
    throws PelteRoException {
        PChargeTransactionClient client = new PChargeTransactionClient(loginSession, false);        

        com.peltero.repository.Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ChargeTransactionList results = client.getIdListByBillingArea(trans, area, status);
            trans.end();
            trans = null;
            return results;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }        
    }

    /**
     * Looks the batch up by its id only.
     */
    public ChargeTransactionList getIdListByBillingBatch(Session loginSession, BillingBatch batch) 
    throws PelteRoException {
        PChargeTransactionClient client = new PChargeTransactionClient(loginSession, false);        

        com.peltero.repository.Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            ChargeTransactionList results = client.getIdListByBatchId(trans, batch.getId());
            trans.end();
            trans = null;
            return results;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }        
    }

    
    /**
     * The whole area list goes to the accessor in a single call.
     */
    public ChargeTransactionList getListByBillingAreas(Session loginSession, BillingAreaList areas, long status) 
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByBillingAreaList(areas, status);
    }
    
    /**
     * Looks up each department id in turn and appends its transactions in the order of the ids; a
     * repeated id adds its transactions twice.
     */
    public ChargeTransactionList getListByDepartments(Session loginSession, long[] deptIds, long status, 
            PKTimestamp begin, PKTimestamp end) 
    throws PelteRoException {
        DepartmentAccess deptAccess = Accessors.getInstance().getDepartmentAccess(loginSession);
        ChargeTransactionList results = new ChargeTransactionList();
        for (int i = 0; i < deptIds.length; i++) {
            long deptId = deptIds[i];
            // The department is found by id; the accessor then searches it with the status and
            // date range.
            Department dept = deptAccess.findDepartmentById(deptId);
            results.addAll(getAccessor(loginSession).findChargeTransactionsByDepartment(dept, status, begin, end));
        }
        return results;
    }

    /**
     * Returns id-only results for the status, as the getIdList methods above do.
     */
    public ChargeTransactionList getIdListByStatus(Session loginSession, int status)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionIdsByStatus(status);
    }
    
    public ChargeTransactionList getListByStatus(Session loginSession, int status)
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByStatus(status);
    }

    public ChargeTransactionList getListByDepartment(Session loginSession, Department dept, long status) 
    throws PelteRoException
    {
        return getAccessor(loginSession).findChargeTransactionsByDepartment(dept, status);
    }

    /**
     * Keeps transactions synced by the given user, whatever their status.
     */
    public ChargeTransactionList filterListBySyncUser(ChargeTransactionList transactions, 
        final PKPersonnel user)
    throws PelteRoException 
    {
        return (ChargeTransactionList) transactions.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    return (obj.getSyncUserId() == user.getId());
                }
            }
          ); 
    }

    /**
     * Passing true keeps credits and false keeps non-credits.
     */
    public ChargeTransactionList filterCredits(ChargeTransactionList transactions, 
        final boolean isCredit)
    throws PelteRoException 
    {
        return (ChargeTransactionList) transactions.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    return (((ChargeTransaction) obj).isCredit() == isCredit);
                }
            }
          ); 
    }
    
    /**
     * Matches by patient id, compared through getIdNoException on both patients.
     */
    public ChargeTransactionList filterListByPatient(ChargeTransactionList txList, final Patient patient)
      throws PelteRoException {
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
          new PKSyncObjectList.Match() {
            public boolean match(PKSyncObject obj) throws PelteRoException {
                return (((ChargeTransaction) obj).getPatient().getIdNoException() == patient.getIdNoException());
             }               
        });
    }

    /**
     * Delegates with the user's id, so this overload behaves the same as the long form.
     */
    public ChargeTransactionList filterListByBillingProvider(ChargeTransactionList transactions, 
            PKPersonnel user) 
    throws PelteRoException
    {
        return filterListByBillingProvider(transactions, user.getId());
    }

    /**
     * Keeps transactions that fail the non-date validity check against the cached header
     * definitions; exceptions other than ChargeValidityException propagate and stop the filter.
     */
    public ChargeTransactionList filterListByErrors(Session loginSession, ChargeTransactionList transactions)
    throws PelteRoException 
    {
        // The "ChargeHeaderDefinition" cache entry is read, and filled by its populator on first
        // use, before any transaction is tested.
        ChargeHeaderDefinitionList headers = 
            (ChargeHeaderDefinitionList) getCachedList(loginSession, "ChargeHeaderDefinition");
        final ChargeHeaderDefinitionList headerFinal = headers;
        return (ChargeTransactionList) transactions.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    ChargeTransaction tx = (ChargeTransaction) obj;
                    try {
                        // Passing the check means no error, so the transaction is left out; a
                        // ChargeValidityException puts it in the result.
                        tx.calculateNonDateValidity(loginSession, headerFinal);   
                        return false;
                    } catch (ChargeTransaction.ChargeValidityException ex) {
                        return true;
                    }
                }
            }
          );
    }

    /**
     * Keeps transactions whose code edit status is with errors, first running code edits on those
     * whose status still says not applied.
     */
    public ChargeTransactionList filterListByCodeEditErrors(Session loginSession, ChargeTransactionList txList)
    throws PelteRoException {
        // One applier is created up front and shared by every transaction in the list.
        CodeEditEngine.Applier applier = CodeEditEngine.getDefaultInstance().createApplier(loginSession);
        return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    ChargeTransaction tx = (ChargeTransaction) obj;
                    // Code edit status 0 is unknown, 1 is invalid
                    if (ChargeTransaction.CE_NOT_APPLIED == tx.getCodeEditStatus()) {
                        // save is false, so the new status is set on the object in memory but not
                        // persisted by this filter.
                        checkTransaction(loginSession, tx, applier, false);
                    }
                    if (ChargeTransaction.CE_APPLIED_WITH_ERRORS == tx.getCodeEditStatus()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
          );
    }

    /**
     * Keeps only transactions whose validity check fails with a free-text charge or free-text
     * diagnosis code; other validity failures and passing transactions are left out.
     */
    public ChargeTransactionList filterListByFreeText(Session loginSession, ChargeTransactionList txList)
        throws PelteRoException {
            
            return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
                new PKSyncObjectList.Match() {
                    public boolean match(PKSyncObject obj) throws PelteRoException {
                        ChargeTransaction tx = (ChargeTransaction) obj;
                        try {
                            // This check is called with the transaction's account, not with the
                            // header definitions that filterListByErrors passes.
                            tx.calculateNonDateValidity(loginSession, tx.getAccount());;
                            return false;
                        } catch (ChargeTransaction.ChargeValidityException e) {
                            // Codes 1 and 2 are free-text charge and free-text diagnosis errors
                            return (e.getCode() == ChargeTransaction.CV_FREETEXT_CHARGE_NOT_ALLOWED
                                || e.getCode() == ChargeTransaction.CV_FREETEXT_DIAGNOSIS_NOT_ALLOWED);
                        }
                    }
                }
              );

        }

    /**
     * Keeps transactions whose date validity check either returns an exception object or throws
     * one.
     */
    public ChargeTransactionList filterListByWarnings(Session loginSession, ChargeTransactionList txList)
        throws PelteRoException {
            
            return (ChargeTransactionList) txList.getMatchList(new ChargeTransactionList(), 
                new PKSyncObjectList.Match() {
                    public boolean match(PKSyncObject obj) throws PelteRoException {
                        ChargeTransaction tx = (ChargeTransaction) obj;
                        ChargeTransaction.ChargeValidityException ex = null;
                        try {
                            // A returned, non-null exception counts as a warning just as a thrown
                            // one does.
                            if (null != (ex = tx.calculateDateValidity(loginSession, tx.getAccount(), false))) {
                                return true;
                            } else {
                                return false;
                            }
                        } catch (ChargeTransaction.ChargeValidityException e) {
                            return true;
                        }
                    }
                }
              );

        }


    /**
     * Dispatches on the filter code; FILTER_ALL returns the same list object, not a copy.
     */
    public ChargeTransactionList filterList(Session loginSession, ChargeTransactionList txList, int filter)
      throws PelteRoException {
        switch (filter) {
            case FILTER_ALL:
                return txList;
            case FILTER_CODEEDIT:
                return filterListByCodeEditErrors(loginSession, txList);
            case FILTER_ERRORS:
                return filterListByErrors(loginSession, txList);
            case FILTER_FREETEXT:
                return filterListByFreeText(loginSession, txList);
            case FILTER_WARNINGS:
                return filterListByWarnings(loginSession, txList);
            default:
                throw new PelteRoException("Invalid filter: " + filter);
        }            
    }
    
    /**
     * Gives the display text of one charge for one column, reading transaction fields through the
     * charge's parent. Columns without a case here, status, user name, charge time and facility
     * among them, reach the default and throw.
     */
    public String getColumnText(Charge charge, int column)
        throws PelteRoException {
            ChargeTransaction tx = charge.getChargeTransaction();
            String result = null;
            switch(column) {
                case COLUMN_ACCOUNT:
                    result = String.valueOf(tx.getAccountId());
                    break;
                case COLUMN_BILLINGAREA:
                    result = tx.getBillingArea().getName();
                    break;
                case COLUMN_CHARGECODE:
                    result = charge.isFreeText() ? "Free Text" : charge.getCode();
                    break;
                case COLUMN_CHARGEDESC:
                    result = charge.getDescription();
                    break;
                case COLUMN_CHARGEDIAGS:
                    ChargeDiagnosisList diags = charge.getDiagnosisList();
                    // Codes are joined by comma and space, so diagnoses A and B give "A, B", with
                    // Free Text in place of any free-text code.
                    for (java.util.Iterator i = diags.iterator(); i.hasNext(); ) {
                        ChargeDiagnosis diag = (ChargeDiagnosis) i.next();
                        if (null != result) {
                            result += ", ";
                        } else {
                            result = "";
                        }
                        result += diag.isFreeText() ? "Free Text" : diag.getCode();
                    }
                    // An HTML non-breaking space is returned when the charge has no diagnoses, so
                    // the cell is not empty.
                    if (null == result) {
                        result = "&nbsp;";
                    }
                    break;
                case COLUMN_CHARGEMODS:
                    ModifierNomenclatureList mods = charge.getModifierList();
                    for (java.util.Iterator i = mods.iterator(); i.hasNext(); ) {
                        ModifierNomenclature mod = (ModifierNomenclature) i.next();
                        // Modifier codes are joined the same way, and no modifiers also gives the
                        // non-breaking space.
                        if (null == result) {
                            result = mod.getCode();
                        } else {
                            result += ", " + mod.getCode();
                        }
                    }
                    if (null == result) {
                        result = "&nbsp;";
                    }
                    break;
                case COLUMN_CHARGEQTY: 
                    result = String.valueOf(charge.getQuantity());
                    break;
                case COLUMN_DEPARTMENT: 
                    result = tx.getBillingArea().getName();
                    break;
                case COLUMN_MRN:
                    result = tx.getPatient().getMedicalRecordNumber();
                    break;
                case COLUMN_PATIENTNAME:                    
                    PatientService patService = new PatientService();
                    result = patService.getDisplayName(tx.getPatient());
                    break;
                case COLUMN_PROVIDER:
                    result = tx.getBillingProvider().getFullName();                    
                    break;
                case COLUMN_SUBMITDATE:
                    result = WebUtils.formatDate(tx.getSubmissionDate());
                    break;                
                case COLUMN_SERVICEDATE:
                    result = WebUtils.formatDate(tx.getServiceDate());
                    break;
                // Unknown column numbers throw instead of returning null.
                default:
                    throw new PelteRoException("ChargeTransactionService.getColumn: unknown column type " + column);
            }
            return result;
        }

    /**
     * Asks the accessor whether the department has any transaction in this status, without loading
     * a list.
     */
    public boolean hasTransaction(Session loginSession, Department dept, int status)
      throws PelteRoException {
        return getAccessor(loginSession).hasChargeTransactions(dept, status);
    }
    
    /**
     * Looks the batch up by its id only.
     */
    public ChargeTransactionList getListByBatch(Session loginSession, BillingBatch batch) 
    throws PelteRoException {
        return getAccessor(loginSession).findChargeTransactionsByBatchId(batch.getId());
    }

    /**
     * The charge comes from the charge accessor and is not linked to any transaction here.
     */
    public Charge createCharge(Session loginSession) 
    throws PelteRoException {
        ChargeAccess cAccess = Accessors.getInstance().getChargeAccess(loginSession);
        return cAccess.createCharge();
    }

    public void saveChargeTransaction(Session loginSession, ChargeTransaction chargeTransaction) 
    throws PelteRoException {
        getAccessor(loginSession).saveChargeTransaction(chargeTransaction);
        // After a save, the LIST_ALL entry of this instance's cache is set to null, so a later
        // read of that name finds no cached list.
        setCachedList(LIST_ALL, null);
    }

    /**
     * Saves the whole list in one accessor call and clears the same cache entry as a single save.
     */
    public void saveChargeTransactionList(Session loginSession, ChargeTransactionList chargeTransactionList) 
    throws PelteRoException {
        getAccessor(loginSession).saveChargeTransactionList(chargeTransactionList);
        setCachedList(LIST_ALL, null);
    }

    /**
     * The accessor is looked up again from Accessors on each call.
     */
    public ChargeTransactionAccess getAccessor(Session loginSession) throws PelteRoException {
        return Accessors.getInstance().getChargeTransactionAccess(loginSession);
    }

    /**
     * The column list is kept for callers; getColumnText takes its column as an argument and does
     * not read this.
     */
    public List getCurrentColumnList() {
        return currentColumnList;
    }

    public void setCurrentColumnList(List currentColumnList) {
        this.currentColumnList = currentColumnList;
    }
    
    /**
     * Maps a cache name to the populator that fills it; it is filled only by the constructor, and
     * getCachedList throws for any other name.
     */
    private Map populators = new HashMap();

    /* ck cache holds the cached lists, keyed by populator name */
    private Map ckCache = new HashMap(); 
    static {
        // Runs once when the class loads, filling the shared comparator map under the SORT_ keys;
        // SORT_INSTYPE is not among them.
        comparators.put (SORT_DEPT, ChargeTransaction.COMPARATOR_DEPT);
        comparators.put (SORT_BILLINGAREA, ChargeTransaction.COMPARATOR_BILLINGAREA);
        comparators.put (SORT_FINANCIALNUM, ChargeTransaction.COMPARATOR_ACCOUNT);
        comparators.put (SORT_MRN, ChargeTransaction.COMPARATOR_PATIENTMRN);
        comparators.put (SORT_PATIENTNAME, ChargeTransaction.COMPARATOR_PATIENTNAME);
        comparators.put (SORT_SUBMITDATE, ChargeTransaction.COMPARATOR_SUBMITDATE);
        comparators.put (SORT_SERVICEDATE, ChargeTransaction.COMPARATOR_SERVICEDATE);
        comparators.put (SORT_PROVIDERNAME, ChargeTransaction.COMPARATOR_PROVIDERNAME);
        comparators.put (SORT_PROVIDERNUM, ChargeTransaction.COMPARATOR_PROVIDERNUM);
        comparators.put (SORT_STATUS, ChargeTransaction.COMPARATOR_STATUS);
        comparators.put (SORT_CHARGETIME, ChargeTransaction.COMPARATOR_CREATETIME);
    }
    

    /**
     * Synchronized on the instance, like setCachedList and getCachedEntry, so reads and writes of
     * the map reference share one lock.
     */
    public synchronized Map getCkCache() {
        return ckCache;
    }

    /**
     * Replaces the whole cache map, which drops every cached list at once.
     */
    public synchronized void setCkCache(Map ckCache) {
        this.ckCache = ckCache;
    }

    /**
     * Returns the cached list when present and otherwise fills it, without forcing a refresh.
     */
    public PKList getCachedList(Session loginSession, String name) throws PelteRoException 
    {
        return getCachedList(loginSession, name, false);
    }
    
    /**
     * Returns the cached list for the name, calling the populator when the entry is missing or
     * refresh is true. The cache is read once without the populator lock and once more under it,
     * so concurrent callers for one name run the populator at most once while the entry stays
     * filled.
     */
    public PKList getCachedList(Session loginSession, String name, boolean refresh) throws PelteRoException 
    {
       Log log = loginSession.getLog();
       
       // Only names registered in the constructor are accepted; any other name throws before the
       // cache is touched.
       WebCachePopulator populator = (WebCachePopulator) populators.get(name);
       if (null == populator) {
           throw new PelteRoException("Unknown object " + name);
       }
       PKList list = null;
       // A first read without the populator lock lets a filled entry be returned without waiting
       // on a thread that is still populating.
       list = getCachedEntry(name);
       if (!refresh && null != list) {
           log.debugln(Log.WEB, 2, "Returning " + list.size() + " objects from web cache for " + name);
       } else {
           // Locking on the populator object serializes filling per name, while different names
           // can be filled at the same time.
           synchronized(populator) {
               // The entry is read again under the lock, because another thread may have filled it
               // while this one waited.
               list = getCachedEntry(name);
               if (!refresh && null != list) {
                   log.debugln(Log.WEB, 2, "Returning " + list.size() + " objects from web cache for " + name);
               } else {
                   long before = System.currentTimeMillis();
                   log.debugln(Log.WEB, 2, "Initializing web cache for " + name);
                   // The service comes from the populator's getService, by default the web service
                   // with the same name as the cache entry.
                   list = populator.getList(loginSession, populator.getService(getWebServices(), name));
                   log.debugln(Log.WEB, 2, "Retrieved " + (null != list ? list.size() : 0) + " objects for " + name + " [" + (System.currentTimeMillis() - before) + "]");
                   // A null result is stored as it is, so the next call finds no entry and runs
                   // the populator again.
                   setCachedList(name, list);
               }
           }
       }
       return list;        
    }
    
    /**
     * Synchronized on this instance, as getCkCache is; a null list clears the entry, as the save
     * methods use it.
     */
    public synchronized void setCachedList(String name, PKList list) {
        getCkCache().put(name, list); 
    }

    /**
     * A missing name and a stored null both return null, and getCachedList treats both as needing
     * a refill.
     */
    private synchronized PKList getCachedEntry(String name) {
        return (PKList) getCkCache().get(name);
    }

    /**
     * One named way to fill a cache entry: getList builds the list and getService picks the
     * service instance handed to it.
     */
    private static abstract class WebCachePopulator {
        abstract PKList getList(Session loginSession, GenericService service) throws PelteRoException;
        /**
         * By default the service is the web service named like the cache entry, as for
         * "Department" or "User"; populators whose name differs from a service name override this.
         */
        GenericService getService(Services webServices, String name) {
            return webServices.getService(name);
        }
    }
    

}
