/*
 * Loads preference rows from a CSV file into the backend, using the file name or an explicit type
 * keyword to choose one of the nested loader classes. main initializes Mobilizer before anything
 * else. loadPrefsFromFile then hands the chosen class to CsvParser, which returns one loader
 * object per row, and each object's savePref writes its row in its own transaction, either ending
 * it or aborting it. Rows are processed in file order, and the first exception stops the run.
 * UserPrefs rows share one static relationship reference set, which is fetched once, through a
 * separate setup-admin session, the first time it is needed.
 */
package com.peltero.loader;

import com.peltero.apps.ChargeKeeper;
import com.peltero.apps.DxKeeper;
import com.peltero.apps.PatientInfo;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PBillingRouterClient;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PDepartmentPKPersonnelClient;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PJBackOfficeAdminClient;
import com.peltero.persistencemodel.PJModulePKPersonnelClient;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPlProfileClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.storage.DefReferenceDataSetAccess;
import com.peltero.utils.Configuration;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class LoadPrefs {
  /**
   * With no arguments only the usage text is printed, because filename stays null. With one
   * argument, that argument is the file and the type is guessed from its name. With two or more,
   * the first is a type keyword and the second is the file, and any further arguments are ignored.
   * For example, "loadprefs dept_prefs.csv" resolves to DeptPrefs.
   */
  public static void main(String args[]) {
    String filename = null;
    String type = null;
    if (args.length == 0) {
      System.out.println("Usage: loadprefs [type] filename");
      System.out.println("          types: billing_routers");
      System.out.println("                 dept_prefs");
      System.out.println("                 institution");
      System.out.println("                 user_prefs");
    }
    else if (args.length == 1) {
      filename = args[0];
    }
    else if (args.length >= 2) {
      // The keyword goes through the same prefix matching as file names, so "user_prefs" gives
      // "UserPrefs". An unrecognised keyword throws a RuntimeException out of main before
      // Mobilizer is touched.
      type = guessType(args[0]);
      filename = args[1];
    }
    if (filename != null) {
      if (type == null) {
        type = guessType(filename);
      }
      if (type != null) {
        try {
          // Initialization has to come before loading, because every savePref draws on
          // TransactionPool and UserPrefs also asks Mobilizer for the domain and a session. On
          // failure the method returns and no row is read.
          Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"} , 23);
        } catch (Exception e) {
          System.err.println("Problem initializing Mobilizer: ");
          e.printStackTrace();
          return;
        }
        loadPrefsFromFile(type, filename);
      }
    }
  }

    /**
     * Works in three stages, each with its own error message. A failure to find the class or to
     * open the parser returns before any row is saved. A failure while saving stops at that row:
     * rows before it are already committed in their own transactions, and rows after it are never
     * read.
     */
    private static void loadPrefsFromFile(String type, String filename) {
        Class loaderClass;
        try {
          // Loader classes are nested in this class and named after the type
          String className = LoadPrefs.class.getName() + "$" + type;
          // For example, type "UserPrefs" gives "com.peltero.loader.LoadPrefs$UserPrefs". A
          // nested class renamed without updating guessType can no longer be found.
          loaderClass = Class.forName(className);
        }
        catch (Exception e) {
          System.err.println("Could not create pref loader class for type: " + type);
          e.printStackTrace();
            return;
        }

        CsvParser parser;
        try {
          // The parser is given the loader class, and the loop below casts each object it returns
          // to PrefLoader. A nested class that does not implement PrefLoader fails with a
          // ClassCastException, which the catch below reports.
          parser = new CsvParser(new File(filename), loaderClass);
        }
        catch (Exception e) {
          System.err.println("Could not create parser for file: " + filename);
          e.printStackTrace();
            return;
        }

        PrefLoader loader;
        try {
          // A null from nextRow is the only normal end of the loop.
          while ((loader = (PrefLoader) parser.nextRow()) != null) {
            loader.savePref();
          }
        }
        catch (Exception e) {
          System.err.println("Failed to save preference, quitting.");
          e.printStackTrace();
        }
    }

    /**
     * Matching is by prefix, is case-sensitive, and is tried in the order shown, so
     * "institution.csv" and "institution_extra.csv" both give "InstitutionPrefs". Each result has
     * to equal the simple name of a nested class, or Class.forName fails. No match throws rather
     * than returning null.
     */
    private static String guessType(String typeCandidate) {
      if (typeCandidate.startsWith("billing_routers")) {
        return "BillingRouters";
      }
      else if (typeCandidate.startsWith("dept_prefs")) {
        return "DeptPrefs";
      }
      else if (typeCandidate.startsWith("institution")) {
        return "InstitutionPrefs";
      }
      else if (typeCandidate.startsWith("user_prefs")) {
        return "UserPrefs";
      }
      throw new RuntimeException("Cannot determine type from: " + typeCandidate);
    }

    /**
     * Each implementing object carries one CSV row in its public fields and writes that row when
     * savePref is called.
     */
    private interface PrefLoader {
      public void savePref() throws PelteRoException;
    }

    // Billing routers

    public static class BillingRouters implements PrefLoader {
      /**
       * One billing-router row. type must be "printer" or "file" in any letter case, and
       * ip_address is stored unchanged as the router info.
       */
      public String label;
      public String type;
      public String ip_address;

      /**
       * Works as an upsert keyed on label. An existing router keeps its identity and has only its
       * type and router info overwritten, while a missing one is created first. translateType runs
       * before persistIt, so a bad type aborts the transaction with nothing written.
       */
      public void savePref() throws PelteRoException {
        System.out.println("Saving billing router: label: " + label + ",\ttype: " + type
            + ",\tip_address: " + ip_address);
        Transaction trans = null;
        try {
          trans = TransactionPool.getInstance().getTransaction();
          trans.start();
          PBillingRouterClient client = new PBillingRouterClient();
          BillingRouter router = client.getByName(trans, label);
          if (router == null) {
            router = new BillingRouter();
            // A sync id is drawn only for a new router, so reloading the same file keeps the ids
            // that DeptPrefs.chooseBillingRouter later stores on departments.
            router.setSyncId(client.getUniqueId(trans));
            router.setName(label);
          }
          router.setType(translateType());
          router.setRouterInfo(ip_address);
          client.persistIt(trans, router);
          trans.end();
          // Clearing trans after end is what stops the finally block from aborting a committed
          // transaction. Any exception before this point leaves trans set, so the transaction is
          // aborted.
          trans = null;
        }
        finally {
          if (trans != null) {
            trans.abort();
          }
        }
      }

      /**
       * Comparison ignores case, so "Printer" gives 0 and "FILE" gives 1. Any other value throws a
       * PelteRoException naming the router.
       */
      private long translateType() throws PelteRoException {
        long ret;
        if (type.equalsIgnoreCase("printer")) {
          ret = 0L;
        }
        else if (type.equalsIgnoreCase("file")) {
          ret = 1L;
        }
        else {
          throw new PelteRoException("Unknown type, \"" + type + "\" for Billing Router \"" + label + "\"");
        }
        return ret;
      }
    }

    // Department preferences

    public static class DeptPrefs implements PrefLoader {
      public String name;
      public String stock_profiles;
      public String billing_router;
      public String allow_credit_charge;
      public String num_days_allow_credit;
      public String holding_bin_charges_all;
      public String holding_bin_charges_errors;
      public String holding_bin_charges_freetext;

      /**
       * Only updates departments that already exist, and a missing name throws. The billing router
       * name is resolved to a sync id before any preference is set, and the five preference values
       * are passed on as the raw strings from the file.
       */
      public void savePref() throws PelteRoException {
        System.out.println("Saving Department prefs: name: " + name
            + ", stock_profiles: " + stock_profiles
            + ", billing_router: " + billing_router
            + ", allow_credit_charge: " + allow_credit_charge
            + ", num_days_allow_credit: " + num_days_allow_credit
            + ", holding_bin_charges_all: " + holding_bin_charges_all
            + ", holding_bin_charges_errors: " + holding_bin_charges_errors
            + ", holding_bin_charges_freetext: " + holding_bin_charges_freetext);
        Transaction trans = null;
        try {
          trans = TransactionPool.getInstance().getTransaction();
          trans.start();
          PDepartmentClient client = new PDepartmentClient();
          Department dept = client.getByName(trans, name);
          if (dept == null) {
              // Throwing here aborts this row's transaction and, through loadPrefsFromFile, ends
              // the whole file load.
              throw new PelteRoException("Unable to find department with specified name: " + name);
          }
          PreferenceList prefs = dept.getPreferenceList();
          // The router named in the row must already be stored, for example by an earlier
          // billing_routers load, or chooseBillingRouter throws and the department is left
          // unchanged.
          dept.setBillingRouterId(chooseBillingRouter(trans, billing_router));
          prefs.setAnyPreference("AllowCreditCharge", allow_credit_charge);
          prefs.setAnyPreference("AllowCreditChargeDays", num_days_allow_credit);
          prefs.setAnyPreference("HoldAll", holding_bin_charges_all);
          prefs.setAnyPreference("HoldErrors", holding_bin_charges_errors);
          prefs.setAnyPreference("HoldFreeText", holding_bin_charges_freetext);
          client.persistIt(trans, dept);
          trans.end();
          trans = null;
        }
        finally {
          if (trans != null) {
            trans.abort();
          }
        }
      }

      void createProfileWithName(Transaction trans, Department dept, String name) throws PelteRoException {
        PPlProfileClient client = new PPlProfileClient();
        PlProfileList profiles = (PlProfileList) client.getListForDepartment(trans, dept, false);
        for (int i = 0; i < profiles.size(); i++) {
          PlProfile profile = profiles.getPlProfileByIndex(i);
          if (profile.getName().equals(name)) {
            // Profile already exists, don't modify it
            return;
          }
        }
        PlProfile profile = new PlProfile();
        profile.setSyncId(client.getUniqueId(trans));
        profile.setOwnerType(Owner.TYPE_DEPARTMENT);
        profile.setOwnerId(dept.getId());
        profile.setDepartmentId(dept.getId());
        throw new PelteRoException("not done yet");
      }

      /**
       * Scans every billing router and returns the sync id of the first one whose name equals
       * routerName exactly, with case counting. An unknown name, or a null one, reaches the throw.
       */
      private long chooseBillingRouter(Transaction trans, String routerName) throws PelteRoException {
        PBillingRouterClient client = new PBillingRouterClient();
        BillingRouterList list = (BillingRouterList) client.getAll(trans);
        for (int i = 0; i < list.size(); i++) {
          BillingRouter router = list.getBillingRouterByIndex(i);
          if (router.getName().equals(routerName)) {
            return router.getSyncId();
          }
        }
        throw new PelteRoException("Unknown Billing Router: " + routerName);
      }
    }

    // Institution preferences

    public static class InstitutionPrefs implements PrefLoader {
      /**
       * Single-row institution settings. pat_list_main_view_config is the only array field and
       * lists mappable field names in display order.
       */
      public String long_list_active_account_admit;
      public String long_list_active_account_discharge;
      public String max_pats_when_populating;
      public String pat_list_main_view_config[];
      public String jump_to_module;
      public String jump_to_label;
      public String max_diags_per_trans;
      public String min_diags_per_trans;
      public String max_mods_per_charge;
      public String min_charges_per_trans;
      public String max_charges_per_trans;
      public String draft_expires;
      public String diag_show_increased_spec;

      /**
       * Edits only the institution at index 0 of getAll. All preferences and the column-3 field
       * list are set on that object, and it is persisted once at the end, so any throw in between
       * leaves the stored institution unchanged.
       */
      public void savePref() throws PelteRoException {
        System.out.println("Saving Institution prefs: "
            + "long_list_active_account_admit: " + long_list_active_account_admit
            + ",\tlong_list_active_account_discharge: " + long_list_active_account_discharge
            + ",\tmax_pats_when_populating: " + max_pats_when_populating
            + ",\tpat_list_main_view_config: " + pat_list_main_view_config
            + ",\tjump_to_module: " + jump_to_module
            + ",\tjump_to_label: " + jump_to_label
            + ",\tmax_diags_per_trans: " + max_diags_per_trans
            + ",\tmin_diags_per_trans: " + min_diags_per_trans
            + ",\tmax_mods_per_charge: " + max_mods_per_charge
            + ",\tmin_charges_per_trans: " + min_charges_per_trans
            + ",\tmax_charges_per_trans: " + max_charges_per_trans
            + ",\tdraft_expires: " + draft_expires
            + ",\tdiag_show_incrased_spec: " + diag_show_increased_spec);
        Transaction trans = null;
        try {
          trans = TransactionPool.getInstance().getTransaction();
          trans.start();
          PInstitutionClient client = new PInstitutionClient();
          InstitutionList list = (InstitutionList) client.getAll(trans);
          Institution inst = list.getInstitutionByIndex(0);
          PreferenceList prefs = inst.getPreferenceList();

          prefs.setAnyPreference("ActiveAccountAdmitDays", long_list_active_account_admit);
          prefs.setAnyPreference("ActiveAccountDischargeDays", long_list_active_account_discharge);
          prefs.setAnyPreference("MaxHuplSize", max_pats_when_populating);
          prefs.setAnyPreference("MPI.LaunchAppButtonLabel", jump_to_label);
          // A new list is built instead of editing the existing one, so the stored column-3 list
          // is replaced by exactly the names in the file. The sort order is the position in the
          // file, so ["Room", "MRN"] gives Room 0 and MRN 1.
          ReferenceDataValueList rdvList = new ReferenceDataValueList();
          ReferenceDataValueList hhFields = inst.getHHMappableFieldList();
          for (int i = 0; i < pat_list_main_view_config.length; i++) {
            String pat = pat_list_main_view_config[i];
            ReferenceDataValue found = findInList(hhFields, pat);
            if (found == null) {
              // Every name must match an entry in the institution's mappable field list, with case
              // counting. The first miss aborts the whole institution update.
              throw new PelteRoException("3rd column not found in mappable fields: " + pat);
            }
            // A new value is built from the matched field so that the sort order set next goes on
            // the list entry rather than on the institution's mappable field entry.
            ReferenceDataValue rdv = new ReferenceDataValue(found);
            rdv.setSortOrder(i);
            rdvList.add(rdv);
          }
          inst.setMPIColumn3FieldList(rdvList);
          // The stored preference is the module's id as a decimal string, not the name given in
          // the file.
          prefs.setAnyPreference("MPI.LauncAppAfterAddPatient", lookupModule(jump_to_module));
          prefs.setAnyPreference("MaxDiagnosesPerTransaction", max_diags_per_trans);
          prefs.setAnyPreference("MinDiagnosesPerTransaction", min_diags_per_trans);
          prefs.setAnyPreference("MaxModifiersPerCharge", max_mods_per_charge);
          prefs.setAnyPreference("MinChargesPerTransaction", min_charges_per_trans);
          prefs.setAnyPreference("MaxChargesPerTransaction", max_charges_per_trans);
          prefs.setAnyPreference("DraftExpirationPeriod", draft_expires);
          prefs.setAnyPreference("DiagnosesSpecificity", diag_show_increased_spec);
          client.persistIt(trans, inst);
          trans.end();
          trans = null;
        }
        finally {
          if (trans != null) {
            trans.abort();
          }
        }
      }

      /**
       * Names are matched exactly and with case counting. Both the joined and spaced spellings are
       * accepted, and "ProblemList", "Problem List", "DxKeeper" and "Dx Keeper" all give
       * DxKeeper.MODULE_ID. For example, "Patient Info" gives PatientInfo.MODULE_ID as a string,
       * while "patientinfo" throws.
       */
      private String lookupModule(String moduleName) throws PelteRoException {
        long ret = 0;
        if (moduleName.equals("ChargeKeeper")) {
          ret = ChargeKeeper.MODULE_ID;
        }
        else if (moduleName.equals("PatientInfo") || moduleName.equals("Patient Info")) {
          ret = PatientInfo.MODULE_ID;
        }
        else if (moduleName.equals("ProblemList") || moduleName.equals("Problem List")
            || moduleName.equals("DxKeeper") || moduleName.equals("Dx Keeper")) {
          ret = DxKeeper.MODULE_ID;
        }
        if (ret == 0) {
          throw new PelteRoException("Invalid module for jump to preference: " + moduleName);
        }
        return new Long(ret).toString();
      }

      /**
       * Returns the first entry whose name equals val exactly, or null when none does, for example
       * on an empty list.
       */
      private ReferenceDataValue findInList(ReferenceDataValueList list, String val) {
        for (int i = 0; i < list.size(); i++) {
          ReferenceDataValue rdv = list.getReferenceDataValueByIndex(i);
          if (rdv.getName().equals(val)) {
            return rdv;
          }
        }
        return null;
      }
    }

    // User preferences

    public static class UserPrefs implements PrefLoader {
      /**
       * One user row. departments, departments_admin and handheld_apps are the array fields, and
       * the other fields are kept as the strings read from the file.
       */
      public String username;
      public String default_header1_initial_default;
      public String default_header2_initial_default;
      public String[] departments;
      public String[] departments_admin;
      public String gc_modifier_prompt;
      public String receive_patients;
      public String send_patients;
      public String user_level;
      public String num_days_before_admit_set_date;
      public String num_days_past_discharge_editing;
      public String num_days_past_discharge_set_date;
      public String num_days_past_service_edit;
      public String post_trans_num_days;
      public String post_trans_num_trans;
      public String default_encounter;
      public String header_refer_initial_default;
      public String default_header1_label;
      public String[] handheld_apps;
      public String default_relationship;
      public String create_placeholders;
      public String free_text_charges;
      public String free_text_diags;
      public String header_refer_suppress;
      public String header_secondary_required;
      public String log_response_request;
      public String post_trans_all_providers;
      public String header_secondary_initial_default;
      public String device_type;
      public String default_header1_subsequent_default;
      public String default_header2_subsequent_default;
      public String header_refer_subsequent_default;
      public String header_secondary_subsequent_default;
      public String default_header2_label;
      public String current_profile;
      public String profiles;
      public String copy_diags_copy;
      public String copy_diags_new;
      public String handheld_user;
      public String header_refer_required;
      public String header_secondary_suppress;
      public String holding_bin_charges_all;
      public String holding_bin_charges_errors;
      public String holding_bin_charges_freetext;
      public String post_trans_active_only;

      /**
       * The relationship set is loaded before the transaction opens, because it logs in through
       * its own session. Every preference, the access level, the department links and the default
       * relationship are applied inside one transaction, so a throw from any of them leaves the
       * user as it was.
       */
      public void savePref() throws PelteRoException {
        Transaction trans = null;
        try {
          if (relationshipRefDataSet == null) {
            preloadRelationshipTypes();
          }
          trans = TransactionPool.getInstance().getTransaction();
          trans.start();
          PPKPersonnelClient client = new PPKPersonnelClient();
          PKPersonnel user = client.getPKPersonnelByUsername(trans, username);
          if (user == null) {
            System.out.println("User not found: " + username);
            // Returning here skips the whole row without an exception: trans is still set, so the
            // finally block aborts it, and loading goes on with the next row.
            return;
          }
          PreferenceList prefs = user.getPreferenceList();

          prefs.setAnyPreference("ShowGCModifier", gc_modifier_prompt);
          prefs.setAnyPreference("ReceivePatients", receive_patients);
          prefs.setAnyPreference("SendPatients", send_patients);
          prefs.setAnyPreference("ServiceBeforeAdmission", num_days_before_admit_set_date);
          prefs.setAnyPreference("EditPastDischarge", num_days_past_discharge_editing);
          prefs.setAnyPreference("ServicePastDischarge", num_days_past_discharge_set_date);
          prefs.setAnyPreference("EditPastService", num_days_past_service_edit);
          prefs.setAnyPreference("ChargeDaysData", post_trans_num_days);
          prefs.setAnyPreference("MaxTransactionsPerPatient", post_trans_num_trans);
          prefs.setAnyPreference("CreatePlaceholder", create_placeholders);
          prefs.setAnyPreference("AllowFreeTextCharge", free_text_charges);
          prefs.setAnyPreference("AllowFreeTextDX", free_text_diags);
          prefs.setAnyPreference("LogRequestResponse", log_response_request);
          prefs.setAnyPreference("CopyDiagnosesOnCopy", copy_diags_copy);
          prefs.setAnyPreference("CopyDiagnosesInNew", copy_diags_new);
          prefs.setAnyPreference("HoldAll", holding_bin_charges_all);
          prefs.setAnyPreference("HoldErrors", holding_bin_charges_errors);
          prefs.setAnyPreference("HoldFreeText", holding_bin_charges_freetext);
          prefs.setAnyPreference("ActiveAccountsOnly", post_trans_active_only);
          // All providers' charges is the opposite of the user's charges only.
          prefs.setAnyPreference("UserChargesOnly", post_trans_all_providers);
          // The raw value is stored first and then read back as a boolean and inverted, so a file
          // value of "true" ends up stored as false.
          prefs.setBooleanPreference("UserChargesOnly", !prefs.getBooleanPreference("UserChargesOnly"));
          // A non-numeric level throws NumberFormatException. That is not a
          // PelteRoException, but it still stops the load in loadPrefsFromFile.
          user.setPATAccessLevel(Integer.parseInt(user_level));
          // Accepts "yes" as well as "true"; see toBool.
          user.setHHPersonnel(toBool(handheld_user));
          setDeviceType(prefs);
          // Department links are made through separate relation clients within the same
          // transaction. Each link therefore commits or aborts together with the user's
          // preferences.
          associateDepartments(trans, user);
          associateAdminDepartments(trans, user);
          setDefaultRelationship(prefs);
          user.setComplete(true);
          client.persistIt(trans, user);
          trans.end();
          trans = null;
        }
        finally {
          if (trans != null) {
            trans.abort();
          }
        }
      }

      /**
       * Finds the relationship whose name equals default_relationship exactly and stores its id,
       * not its name, as a decimal string. An unknown name throws. This depends on
       * preloadRelationshipTypes having filled the shared set first.
       */
      private void setDefaultRelationship(PreferenceList prefs) throws PelteRoException {
        ArrayList list = relationshipRefDataSet.getReferenceDataValues();
        ReferenceDataValue value = null;
        for (Iterator i = list.iterator(); i.hasNext();) {
          ReferenceDataValue thisValue = (ReferenceDataValue) i.next();
          if (thisValue.getName().equals(default_relationship)) {
            value = thisValue;
            break;
          }
        }
        if (value == null) {
          throw new PelteRoException("Unknown relationship: " + default_relationship);
        }
        Long aLong = new Long(value.getId());
        prefs.setAnyPreference("DefaultReceiveRelationship", aLong.toString());
      }

      /**
       * Logs in with the configured setup admin user and password, fails if authentication does
       * not succeed, and then fetches the "RelationshipTypes" code set into the static field.
       * Later rows reuse that set. The null check repeated here makes a direct call skip the login
       * once the set is cached.
       */
      private void preloadRelationshipTypes() throws PelteRoException {
        if (relationshipRefDataSet == null) {
          //use setup user
          String username = ((Configuration.DefaultString) Configuration.SetupAdminUser).getValue();
          String password = ((Configuration.DefaultString) Configuration.SetupAdminPassword).getValue();
          String domain = Mobilizer.getInstance().getDomain();

          User user = new User(username, password, domain);
          Log log = new Log(false, user);
          Session session = Mobilizer.getInstance().createSession(log, user);
          BEData beData = BERepository.getInstance().createBEData(session);

          //validate user
          Status status = beData.getAuthenticationStatus(user, log.getStack());
          if (!status.isSuccess()) {
            throw new PelteRoException("Invalid setup user or password");
          }
          // The authenticated user's backend details replace the bare login object, and the log is
          // updated to them before the code set is read.
          user = beData.getUserInfo(user, log.getStack());
          log.setUser(user);


          ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();
          // The code set is looked up by name to get the numeric id that findCodeSetByCodeSetId
          // expects.
          long relCsId = manager.lookupId("RelationshipTypes");
          DefReferenceDataSetAccess accessor = new DefReferenceDataSetAccess(session);
          relationshipRefDataSet =
            accessor.findCodeSetByCodeSetId(relCsId, log.getStack());
        }
      }

      /**
       * Fetches every department once and then links the user, through the back-office admin
       * relation, to each named one. Names must match exactly, and the first unknown name throws
       * before later names are linked.
       */
      private void associateAdminDepartments(Transaction trans, PKPersonnel user) throws PelteRoException {
        PDepartmentClient dClient = new PDepartmentClient();
        DepartmentList depts = (DepartmentList) dClient.getAll(trans);
        PJBackOfficeAdminClient deptPersClient = new PJBackOfficeAdminClient();
        for (int i = 0; i < departments_admin.length; i++) {
          String deptName = departments_admin[i];
          Department dept = findDeptInList(depts, deptName);
          if (dept == null) {
              throw new PelteRoException("Unknown department for admin: " + deptName);
          }
          deptPersClient.relate(trans, dept, user);
        }
      }

      /**
       * Same lookup as associateAdminDepartments, but it uses the ordinary department-personnel
       * relation. Each of the two methods reads the full department list on its own.
       */
      private void associateDepartments(Transaction trans, PKPersonnel user) throws PelteRoException {
        PDepartmentClient dClient = new PDepartmentClient();
        DepartmentList depts = (DepartmentList) dClient.getAll(trans);
        PDepartmentPKPersonnelClient deptPersClient = new PDepartmentPKPersonnelClient();
        for (int i = 0; i < departments.length; i++) {
          String deptName = departments[i];
          Department dept = findDeptInList(depts, deptName);
          if (dept == null) {
              throw new PelteRoException("Unknown department: " + deptName);
          }
          deptPersClient.relate(trans, dept, user);
        }
      }

      /**
       * Returns the first department with exactly this name, or null. Calling equals on name means
       * a department with no name is skipped rather than throwing.
       */
      private Department findDeptInList(DepartmentList list, String name) {
        for (int i = 0; i < list.size(); i++) {
          Department dept = list.getDepartmentByIndex(i);
          if (name.equals(dept.getName())) {
            return dept;
          }
        }
        return null;
      }

      private void setHHApps(Transaction trans, PKPersonnel user) throws PelteRoException {
        Institution inst = grabInstitution(trans);

        PModuleClient client = new PModuleClient();
        ModuleList idList = client.getIdList(trans, inst, device_type);
        ModuleList list = (ModuleList) client.getListByIDList(trans, idList);
        PJModulePKPersonnelClient modulePersClient = new PJModulePKPersonnelClient();
        for (int i = 0; i < handheld_apps.length; i++) {
          String app = handheld_apps[i];
          Module module = findModuleInList(list, app);
          if (module == null) {
            throw new PelteRoException("Unknown app: " + app);
          }
          modulePersClient.relate(trans, module, user);
        }
      }

      private Institution grabInstitution(Transaction trans) throws PelteRoCriticalException {
        PInstitutionClient iClient = new PInstitutionClient();
        InstitutionList iList = (InstitutionList) iClient.getAll(trans);
        return iList.getInstitutionByIndex(0);
      }

      private Module findModuleInList(ModuleList list, String app) {
        for (int i = 0; i < list.size(); i++) {
          Module module = list.getModuleByIndex(i);
          if (app.equals(module.getName())) {
            return module;
          }
        }
        return null;
      }

      /**
       * "palm" in any letter case is replaced by the PALMOS platform name, and the field itself is
       * overwritten. Any other value is stored as given.
       */
      private void setDeviceType(PreferenceList prefs) throws PelteRoException {
        if (device_type.equalsIgnoreCase("palm")) {
          device_type = ClientType.Platform.PALMOS.toString();
        }
        prefs.setAnyPreference("DeviceType", device_type);
      }

      /**
       * "yes" in any case gives TRUE. Anything else goes to Boolean.valueOf, which is true only
       * for "true" ignoring case, so "no", "1" and "" all give FALSE. A null argument throws a
       * NullPointerException from the equalsIgnoreCase call.
       */
      private Boolean toBool(String s) {
        if (s.equalsIgnoreCase("yes")) {
          return Boolean.TRUE;
        }
        return Boolean.valueOf(s);
      }
    }

    /**
     * Shared by every UserPrefs row in the run. It starts as null, is filled once by
     * preloadRelationshipTypes, and is never cleared, so all users resolve default_relationship
     * against the same set.
     */
    private static ReferenceDataSet relationshipRefDataSet = null;
  }
