/*
 * Builds a fixed lookup table from classes in the repository, central, storage and datamodel
 * packages to classes in the pkapidef package, and answers lookups through map. The static
 * initializer resolves each class from its fully qualified name through loadClass. It stores each
 * resolved Class in a package-private static field and puts each source and counterpart pair into
 * the private classMap. map then returns the counterpart for an exact Class key, or null when the
 * key is absent. Every pair is resolved eagerly during class initialization, so one missing class
 * stops the whole mapper from initializing, and no entry is added or removed afterwards.
 */
package com.peltero.pkapidef;

import java.util.HashMap;

/**
 * Maps repository, central, storage and data model classes to their DefPk counterparts.
 */
public class DefPkClassmapper {

	/**
	 * Keyed by source Class and valued by its pkapidef counterpart; the raw types mean map has to
	 * cast on the way out. It is private and written only by the static block below, so after
	 * initialization it is read-only in practice. This declaration must stay above the static
	 * block, because textual order decides static initialization order, and using classMap in the
	 * block before its declaration would be an illegal forward reference.
	 */
	private static HashMap classMap = new HashMap();
    /**
     * The static Class fields come in pairs, a source class followed by the class it maps to, and
     * each pair is filled by exactly one put in the static block. None has an initializer, so each
     * holds null until its put runs. They are package-private, so other classes in pkapidef can
     * read the resolved Class objects directly instead of calling map; reading any of them first
     * makes the JVM run the static block.
     */
    static Class transactionClass;
    /**
     * Counterpart of transactionClass, the only pair whose key comes from the repository package.
     */
    static Class defPkTransactionClass;
    /**
     * Paired with defPkContextClass rather than a same-named class, so map turns the SemanticStack
     * type into DefPkContext; searching the value side for a SemanticStack name will not find this
     * pairing.
     */
    static Class semanticStackClass;
    static Class defPkContextClass;
    /**
     * Together with semanticStackClass, one of the two keys loaded from the central package;
     * lookup treats them exactly like the datamodel and storage keys.
     */
    static Class sessionClass;
    static Class defPkSessionClass;
    /**
     * Holds the nested Statistics class of PatientList, which the block loads by its binary name
     * with a dollar sign, the form Class.forName needs for a nested class; a dotted name would
     * fail with ClassNotFoundException.
     */
    static Class patientListStatisticsClass;
    static Class defPkPlStatisticsClass;
    /**
     * EventCode is a datamodel class but sits in this first group, ahead of the storage pairs; the
     * grouping of fields and statements has no effect on what map returns.
     */
    static Class eventCodeClass;
    static Class defPkEventCodeClass;
    /**
     * From here through defPkUserAccessClass, each pair links an access class in the storage
     * package to a DefPk access class in pkapidef, formed by inserting Pk after Def, except for
     * the personnel pair at the end.
     */
    static Class defAccountAccessClass;
    static Class defPkAccountAccessClass;
    static Class defAlertAccessClass;
    static Class defPkAlertAccessClass;
    static Class defAllergyAccessClass;
    static Class defPkAllergyAccessClass;
    static Class defAttentionAccessClass;
    static Class defPkAttentionAccessClass;
    static Class defBillingAreaAccessClass;
    static Class defPkBillingAreaAccessClass;
    static Class defBillingBatchAccessClass;
    static Class defPkBillingBatchAccessClass;
    static Class defBillingRouterAccessClass;
    static Class defPkBillingRouterAccessClass;
    static Class defChargeAccessClass;
    static Class defPkChargeAccessClass;
    static Class defChargeDiagnosisAccessClass;
    static Class defPkChargeDiagnosisAccessClass;
    static Class defChargeHeaderDefinitionAccessClass;
    static Class defPkChargeHeaderDefinitionAccessClass;
    static Class defChargeMacroAccessClass;
    static Class defPkChargeMacroAccessClass;
    static Class defChargeNomenclatureAccessClass;
    static Class defPkChargeNomenclatureAccessClass;
    static Class defChargeTransactionAccessClass;
    static Class defPkChargeTransactionAccessClass;
    static Class defCodeEditAccessClass;
    static Class defPkCodeEditAccessClass;
    static Class defCodeEditAuxAccessClass;
    static Class defPkCodeEditAuxAccessClass;
    static Class defCodeEditMessageAccessClass;
    static Class defPkCodeEditMessageAccessClass;
    static Class defComponentAccessClass;
    static Class defPkComponentAccessClass;
    static Class defComponentDefinitionAccessClass;
    static Class defPkComponentDefinitionAccessClass;
    static Class defComponentToPanelStatusAccessClass;
    static Class defPkComponentToPanelStatusAccessClass;
    static Class defCustomComponentDefinitionAccessClass;
    static Class defPkCustomComponentDefinitionAccessClass;
    static Class defCustomPanelDefinitionAccessClass;
    static Class defPkCustomPanelDefinitionAccessClass;
    static Class defDepartmentAccessClass;
    static Class defPkDepartmentAccessClass;
    static Class defDiagnosisNomenclatureAccessClass;
    static Class defPkDiagnosisNomenclatureAccessClass;
    static Class defErrorAccessClass;
    static Class defPkErrorAccessClass;
    static Class defEventAccessClass;
    static Class defPkEventAccessClass;
    static Class defFilterAccessClass;
    static Class defPkFilterAccessClass;
    static Class defHpickerAccessClass;
    static Class defPkHpickerAccessClass;
    static Class defInstitutionAccessClass;
    static Class defPkInstitutionAccessClass;
    static Class defIOAccessClass;
    static Class defPkIOAccessClass;
    static Class defLocationAccessClass;
    static Class defPkLocationAccessClass;
    static Class defLogAccessClass;
    static Class defPkLogAccessClass;
    static Class defLoginAccessClass;
    static Class defPkLoginAccessClass;
    static Class defMedicationAccessClass;
    static Class defPkMedicationAccessClass;
    static Class defMedOrderAccessClass;
    static Class defPkMedOrderAccessClass;
    static Class defModifierNomenclatureAccessClass;
    static Class defPkModifierNomenclatureAccessClass;
    static Class defModuleAccessClass;
    static Class defPkModuleAccessClass;
    static Class defNomenclatureAccessClass;
    static Class defPkNomenclatureAccessClass;
    static Class defNomenclatureCategoryAccessClass;
    static Class defPkNomenclatureCategoryAccessClass;
    static Class defNoteAccessClass;
    static Class defPkNoteAccessClass;
    static Class defOrderAccessClass;
    static Class defPkOrderAccessClass;
    static Class defPanelAccessClass;
    static Class defPkPanelAccessClass;
    static Class defPanelDefinitionAccessClass;
    static Class defPkPanelDefinitionAccessClass;
    static Class defPatientAccessClass;
    static Class defPkPatientAccessClass;
    static Class defPlDataFilterAccessClass;
    static Class defPkPlDataFilterAccessClass;
    static Class defPlProfileAccessClass;
    static Class defPkPlProfileAccessClass;
    static Class defPositionAccessClass;
    static Class defPkPositionAccessClass;
    static Class defProblemAccessClass;
    static Class defPkProblemAccessClass;
    static Class defProviderGroupAccessClass;
    static Class defPkProviderGroupAccessClass;
    static Class defReferenceDataSetAccessClass;
    static Class defPkReferenceDataSetAccessClass;
    static Class defResultAccessClass;
    static Class defPkResultAccessClass;
    static Class defSnapshotAccessClass;
    static Class defPkSnapshotAccessClass;
    static Class defStockPhraseAccessClass;
    static Class defPkStockPhraseAccessClass;
    static Class defVitalAccessClass;
    static Class defPkVitalAccessClass;
    /**
     * Unlike its neighbours, the storage class DefPKPersonnelAccess maps to DefPkUserAccess, not
     * to a Personnel-named counterpart; its name also has an upper-case PK, and the string in the
     * block must match that casing exactly.
     */
    static Class defPKPersonnelAccessClass;
    static Class defPkUserAccessClass;
    /**
     * From here through defPkUserClass, each pair links a datamodel class to a pkapidef class,
     * with the exceptions at pkClinicalEventDefinitionClass and pkPersonnelClass.
     */
    static Class accountClass;
    static Class defPkAccountClass;
    static Class accountPrsnlRelationshipClass;
    static Class defPkAccountPrsnlRelationshipClass;
    static Class alertClass;
    static Class defPkAlertClass;
    static Class allergyClass;
    static Class defPkAllergyClass;
    static Class attentionClass;
    static Class defPkAttentionClass;
    static Class billingAreaClass;
    static Class defPkBillingAreaClass;
    static Class billingBatchClass;
    static Class defPkBillingBatchClass;
    static Class billingBatchScheduleClass;
    static Class defPkBillingBatchScheduleClass;
    static Class billingRouterClass;
    static Class defPkBillingRouterClass;
    static Class chargeClass;
    static Class defPkChargeClass;
    static Class chargeCommonHeaderClass;
    static Class defPkChargeCommonHeaderClass;
    static Class chargeDiagnosisClass;
    static Class defPkChargeDiagnosisClass;
    static Class chargeErrorClass;
    static Class defPkChargeErrorClass;
    static Class chargeHeaderDefinitionClass;
    static Class defPkChargeHeaderDefinitionClass;
    static Class chargeHeaderValueClass;
    static Class defPkChargeHeaderValueClass;
    static Class chargeMacroClass;
    static Class defPkChargeMacroClass;
    static Class chargeNomenclatureClass;
    static Class defPkChargeNomenclatureClass;
    static Class chargeTransactionClass;
    static Class defPkChargeTransactionClass;
    static Class chargeTransactionHeaderValueClass;
    static Class defPkChargeTransactionHeaderValueClass;
    /**
     * The key is the datamodel PKClinicalEventDefinition and the value
     * DefPkClinicalEventDefinition, so the PK prefix of the source is dropped rather than doubled
     * in the counterpart name.
     */
    static Class pkClinicalEventDefinitionClass;
    static Class defPkClinicalEventDefinitionClass;
    static Class codeEditClass;
    static Class defPkCodeEditClass;
    static Class codeEditAuxClass;
    static Class defPkCodeEditAuxClass;
    static Class codeEditMessageClass;
    static Class defPkCodeEditMessageClass;
    static Class commentClass;
    static Class defPkCommentClass;
    static Class componentClass;
    static Class defPkComponentClass;
    static Class componentDefinitionClass;
    static Class defPkComponentDefinitionClass;
    static Class componentToPanelStatusClass;
    static Class defPkComponentToPanelStatusClass;
    static Class customComponentDefinitionClass;
    static Class defPkCustomComponentDefinitionClass;
    static Class customPanelDefinitionClass;
    static Class defPkCustomPanelDefinitionClass;
    static Class departmentClass;
    static Class defPkDepartmentClass;
    static Class diagnosisNomenclatureClass;
    static Class defPkDiagnosisNomenclatureClass;
    static Class dynamicPropertyClass;
    static Class defPkDynamicPropertyClass;
    static Class errorEntryClass;
    static Class defPkErrorEntryClass;
    static Class eventClass;
    static Class defPkEventClass;
    static Class filterClass;
    static Class defPkFilterClass;
    static Class fieldInstanceClass;
    static Class defPkFieldInstanceClass;
    static Class hpickerClass;
    static Class defPkHpickerClass;
    static Class institutionClass;
    static Class defPkInstitutionClass;
    static Class ioClass;
    static Class defPkIOClass;
    static Class locationClass;
    static Class defPkLocationClass;
    static Class locationSetClass;
    static Class defPkLocationSetClass;
    static Class logEntryClass;
    static Class defPkLogEntryClass;
    static Class loginClass;
    static Class defPkLoginClass;
    static Class medicationClass;
    static Class defPkMedicationClass;
    static Class medOrderClass;
    static Class defPkMedOrderClass;
    static Class modifierNomenclatureClass;
    static Class defPkModifierNomenclatureClass;
    static Class moduleClass;
    static Class defPkModuleClass;
    static Class noteClass;
    static Class defPkNoteClass;
    static Class orderClass;
    static Class defPkOrderClass;
    static Class nomenclatureClass;
    static Class defPkNomenclatureClass;
    static Class nomenclatureCategoryClass;
    static Class defPkNomenclatureCategoryClass;
    static Class panelClass;
    static Class defPkPanelClass;
    static Class panelDefinitionClass;
    static Class defPkPanelDefinitionClass;
    static Class patientClass;
    static Class defPkPatientClass;
    static Class personnelClass;
    static Class defPkPersonnelClass;
    static Class personnelRelationshipClass;
    static Class defPkPersonnelRelationshipClass;
    static Class personnelTypeClass;
    static Class defPkPersonnelTypeClass;
    static Class placeHolderPatientClass;
    static Class defPkPlaceHolderPatientClass;
    static Class plDataFilterClass;
    static Class defPkPlDataFilterClass;
    static Class plProfileClass;
    static Class defPkPlProfileClass;
    static Class positionClass;
    static Class defPkPositionClass;
    static Class preferenceClass;
    static Class defPkPreferenceClass;
    static Class problemClass;
    static Class defPkProblemClass;
    static Class problemRelationshipClass;
    static Class defPkProblemRelationshipClass;
    static Class providerGroupClass;
    static Class defPkProviderGroupClass;
    static Class reactionClass;
    static Class defPkReactionClass;
    static Class referenceDataSetClass;
    static Class defPkReferenceDataSetClass;
    static Class referenceDataValueClass;
    static Class defPkReferenceDataValueClass;
    static Class resultClass;
    static Class defPkResultClass;
    static Class sessionSummaryClass;
    static Class defPkSessionSummaryClass;
    static Class snapshotClass;
    static Class defPkSnapshotClass;
    static Class stockPhraseClass;
    static Class defPkStockPhraseClass;
    static Class vitalClass;
    static Class defPkVitalClass;
    /**
     * The last pair: the datamodel PKPersonnel class maps to DefPkUser, which matches the
     * storage-side pairing of DefPKPersonnelAccess with DefPkUserAccess.
     */
    static Class pkPersonnelClass;
    static Class defPkUserClass;


    static {

    	// Each statement has the same shape: if the source field is still null, load the class by
    	// name and store it in the field, then do the same for the counterpart field, then put the
    	// two resolved Class objects into classMap. Java evaluates the key argument fully before
    	// the value argument, so the source class is loaded and initialized first. No earlier
    	// statement in this block sets either field, so the load branch is the one taken here, and
    	// the cached branch only avoids a second load when a field is already set.
    	classMap.put(transactionClass==null?transactionClass=loadClass("com.peltero.repository.Transaction"):transactionClass, defPkTransactionClass==null?defPkTransactionClass=loadClass("com.peltero.pkapidef.DefPkTransaction"):defPkTransactionClass);
    	// Class.forName initializes what it loads, so each statement can run the static
    	// initializers of both named classes. Those initializers run while DefPkClassmapper is
    	// itself still initializing, so a call from them back into map on the same thread would
    	// see a partly filled classMap.
    	classMap.put(semanticStackClass==null?semanticStackClass=loadClass("com.peltero.central.SemanticStack"):semanticStackClass, defPkContextClass==null?defPkContextClass=loadClass("com.peltero.pkapidef.DefPkContext"):defPkContextClass);
    	// Lookup is by Class identity, so the key stored here is the Session class as resolved
    	// through the loader that defined DefPkClassmapper. A Session class loaded by a different
    	// class loader is a different Class object, and map returns null for it.
    	classMap.put(sessionClass==null?sessionClass=loadClass("com.peltero.central.Session"):sessionClass, defPkSessionClass==null?defPkSessionClass=loadClass("com.peltero.pkapidef.DefPkSession"):defPkSessionClass);
    	// Example: map(PatientList.Statistics.class) finds this key and returns the
    	// DefPkPlStatistics class, while map(PatientList.class) returns null because the outer
    	// class has no entry of its own.
    	classMap.put(patientListStatisticsClass==null?patientListStatisticsClass=loadClass("com.peltero.datamodel.PatientList$Statistics"):patientListStatisticsClass, defPkPlStatisticsClass==null?defPkPlStatisticsClass=loadClass("com.peltero.pkapidef.DefPkPlStatistics"):defPkPlStatisticsClass);
    	// If a later statement put a key that was already present, HashMap.put would replace this
    	// value and keep only the last pairing. The keys in this block are all distinct, so each
    	// statement adds one new entry.
    	classMap.put(eventCodeClass==null?eventCodeClass=loadClass("com.peltero.datamodel.EventCode"):eventCodeClass, defPkEventCodeClass==null?defPkEventCodeClass=loadClass("com.peltero.pkapidef.DefPkEventCode"):defPkEventCodeClass);
    	// The storage access entries start here. If a name anywhere in the block is missing,
    	// loadClass throws, the remaining statements never run, and the classes already loaded
    	// stay loaded even though the mapper itself fails to initialize.
    	classMap.put(defAccountAccessClass==null?defAccountAccessClass=loadClass("com.peltero.storage.DefAccountAccess"):defAccountAccessClass, defPkAccountAccessClass==null?defPkAccountAccessClass=loadClass("com.peltero.pkapidef.DefPkAccountAccess"):defPkAccountAccessClass);
    	classMap.put(defAlertAccessClass==null?defAlertAccessClass=loadClass("com.peltero.storage.DefAlertAccess"):defAlertAccessClass, defPkAlertAccessClass==null?defPkAlertAccessClass=loadClass("com.peltero.pkapidef.DefPkAlertAccess"):defPkAlertAccessClass);
    	classMap.put(defAllergyAccessClass==null?defAllergyAccessClass=loadClass("com.peltero.storage.DefAllergyAccess"):defAllergyAccessClass, defPkAllergyAccessClass==null?defPkAllergyAccessClass=loadClass("com.peltero.pkapidef.DefPkAllergyAccess"):defPkAllergyAccessClass);
    	classMap.put(defAttentionAccessClass==null?defAttentionAccessClass=loadClass("com.peltero.storage.DefAttentionAccess"):defAttentionAccessClass, defPkAttentionAccessClass==null?defPkAttentionAccessClass=loadClass("com.peltero.pkapidef.DefPkAttentionAccess"):defPkAttentionAccessClass);
    	// To add a mapping, declare both fields above and add a put here in the same
    	// null-check-and-load form. A misspelled field name is caught by the compiler, but a
    	// misspelled class name string only shows up as an error when this class initializes.
    	classMap.put(defBillingAreaAccessClass==null?defBillingAreaAccessClass=loadClass("com.peltero.storage.DefBillingAreaAccess"):defBillingAreaAccessClass, defPkBillingAreaAccessClass==null?defPkBillingAreaAccessClass=loadClass("com.peltero.pkapidef.DefPkBillingAreaAccess"):defPkBillingAreaAccessClass);
    	classMap.put(defBillingBatchAccessClass==null?defBillingBatchAccessClass=loadClass("com.peltero.storage.DefBillingBatchAccess"):defBillingBatchAccessClass, defPkBillingBatchAccessClass==null?defPkBillingBatchAccessClass=loadClass("com.peltero.pkapidef.DefPkBillingBatchAccess"):defPkBillingBatchAccessClass);
    	classMap.put(defBillingRouterAccessClass==null?defBillingRouterAccessClass=loadClass("com.peltero.storage.DefBillingRouterAccess"):defBillingRouterAccessClass, defPkBillingRouterAccessClass==null?defPkBillingRouterAccessClass=loadClass("com.peltero.pkapidef.DefPkBillingRouterAccess"):defPkBillingRouterAccessClass);
    	// DefChargeAccess here and the datamodel Charge class further down are separate keys with
    	// separate values, DefPkChargeAccess and DefPkCharge, so map tells the storage type and
    	// the datamodel type apart only by the exact class passed in.
    	classMap.put(defChargeAccessClass==null?defChargeAccessClass=loadClass("com.peltero.storage.DefChargeAccess"):defChargeAccessClass, defPkChargeAccessClass==null?defPkChargeAccessClass=loadClass("com.peltero.pkapidef.DefPkChargeAccess"):defPkChargeAccessClass);
    	classMap.put(defChargeDiagnosisAccessClass==null?defChargeDiagnosisAccessClass=loadClass("com.peltero.storage.DefChargeDiagnosisAccess"):defChargeDiagnosisAccessClass, defPkChargeDiagnosisAccessClass==null?defPkChargeDiagnosisAccessClass=loadClass("com.peltero.pkapidef.DefPkChargeDiagnosisAccess"):defPkChargeDiagnosisAccessClass);
    	classMap.put(defChargeHeaderDefinitionAccessClass==null?defChargeHeaderDefinitionAccessClass=loadClass("com.peltero.storage.DefChargeHeaderDefinitionAccess"):defChargeHeaderDefinitionAccessClass, defPkChargeHeaderDefinitionAccessClass==null?defPkChargeHeaderDefinitionAccessClass=loadClass("com.peltero.pkapidef.DefPkChargeHeaderDefinitionAccess"):defPkChargeHeaderDefinitionAccessClass);
    	classMap.put(defChargeMacroAccessClass==null?defChargeMacroAccessClass=loadClass("com.peltero.storage.DefChargeMacroAccess"):defChargeMacroAccessClass, defPkChargeMacroAccessClass==null?defPkChargeMacroAccessClass=loadClass("com.peltero.pkapidef.DefPkChargeMacroAccess"):defPkChargeMacroAccessClass);
    	classMap.put(defChargeNomenclatureAccessClass==null?defChargeNomenclatureAccessClass=loadClass("com.peltero.storage.DefChargeNomenclatureAccess"):defChargeNomenclatureAccessClass, defPkChargeNomenclatureAccessClass==null?defPkChargeNomenclatureAccessClass=loadClass("com.peltero.pkapidef.DefPkChargeNomenclatureAccess"):defPkChargeNomenclatureAccessClass);
    	// Three unrelated transaction-named keys exist: this storage DefChargeTransactionAccess,
    	// the datamodel ChargeTransaction further down and the repository Transaction at the top.
    	// Each maps to its own value.
    	classMap.put(defChargeTransactionAccessClass==null?defChargeTransactionAccessClass=loadClass("com.peltero.storage.DefChargeTransactionAccess"):defChargeTransactionAccessClass, defPkChargeTransactionAccessClass==null?defPkChargeTransactionAccessClass=loadClass("com.peltero.pkapidef.DefPkChargeTransactionAccess"):defPkChargeTransactionAccessClass);
    	classMap.put(defCodeEditAccessClass==null?defCodeEditAccessClass=loadClass("com.peltero.storage.DefCodeEditAccess"):defCodeEditAccessClass, defPkCodeEditAccessClass==null?defPkCodeEditAccessClass=loadClass("com.peltero.pkapidef.DefPkCodeEditAccess"):defPkCodeEditAccessClass);
    	classMap.put(defCodeEditAuxAccessClass==null?defCodeEditAuxAccessClass=loadClass("com.peltero.storage.DefCodeEditAuxAccess"):defCodeEditAuxAccessClass, defPkCodeEditAuxAccessClass==null?defPkCodeEditAuxAccessClass=loadClass("com.peltero.pkapidef.DefPkCodeEditAuxAccess"):defPkCodeEditAuxAccessClass);
    	classMap.put(defCodeEditMessageAccessClass==null?defCodeEditMessageAccessClass=loadClass("com.peltero.storage.DefCodeEditMessageAccess"):defCodeEditMessageAccessClass, defPkCodeEditMessageAccessClass==null?defPkCodeEditMessageAccessClass=loadClass("com.peltero.pkapidef.DefPkCodeEditMessageAccess"):defPkCodeEditMessageAccessClass);
    	// Component, ComponentDefinition and ComponentToPanelStatus access classes are three
    	// distinct keys; forName resolves whole names only, so a shorter name never stands in for
    	// a longer one that starts with it.
    	classMap.put(defComponentAccessClass==null?defComponentAccessClass=loadClass("com.peltero.storage.DefComponentAccess"):defComponentAccessClass, defPkComponentAccessClass==null?defPkComponentAccessClass=loadClass("com.peltero.pkapidef.DefPkComponentAccess"):defPkComponentAccessClass);
    	classMap.put(defComponentDefinitionAccessClass==null?defComponentDefinitionAccessClass=loadClass("com.peltero.storage.DefComponentDefinitionAccess"):defComponentDefinitionAccessClass, defPkComponentDefinitionAccessClass==null?defPkComponentDefinitionAccessClass=loadClass("com.peltero.pkapidef.DefPkComponentDefinitionAccess"):defPkComponentDefinitionAccessClass);
    	classMap.put(defComponentToPanelStatusAccessClass==null?defComponentToPanelStatusAccessClass=loadClass("com.peltero.storage.DefComponentToPanelStatusAccess"):defComponentToPanelStatusAccessClass, defPkComponentToPanelStatusAccessClass==null?defPkComponentToPanelStatusAccessClass=loadClass("com.peltero.pkapidef.DefPkComponentToPanelStatusAccess"):defPkComponentToPanelStatusAccessClass);
    	classMap.put(defCustomComponentDefinitionAccessClass==null?defCustomComponentDefinitionAccessClass=loadClass("com.peltero.storage.DefCustomComponentDefinitionAccess"):defCustomComponentDefinitionAccessClass, defPkCustomComponentDefinitionAccessClass==null?defPkCustomComponentDefinitionAccessClass=loadClass("com.peltero.pkapidef.DefPkCustomComponentDefinitionAccess"):defPkCustomComponentDefinitionAccessClass);
    	classMap.put(defCustomPanelDefinitionAccessClass==null?defCustomPanelDefinitionAccessClass=loadClass("com.peltero.storage.DefCustomPanelDefinitionAccess"):defCustomPanelDefinitionAccessClass, defPkCustomPanelDefinitionAccessClass==null?defPkCustomPanelDefinitionAccessClass=loadClass("com.peltero.pkapidef.DefPkCustomPanelDefinitionAccess"):defPkCustomPanelDefinitionAccessClass);
    	classMap.put(defDepartmentAccessClass==null?defDepartmentAccessClass=loadClass("com.peltero.storage.DefDepartmentAccess"):defDepartmentAccessClass, defPkDepartmentAccessClass==null?defPkDepartmentAccessClass=loadClass("com.peltero.pkapidef.DefPkDepartmentAccess"):defPkDepartmentAccessClass);
    	classMap.put(defDiagnosisNomenclatureAccessClass==null?defDiagnosisNomenclatureAccessClass=loadClass("com.peltero.storage.DefDiagnosisNomenclatureAccess"):defDiagnosisNomenclatureAccessClass, defPkDiagnosisNomenclatureAccessClass==null?defPkDiagnosisNomenclatureAccessClass=loadClass("com.peltero.pkapidef.DefPkDiagnosisNomenclatureAccess"):defPkDiagnosisNomenclatureAccessClass);
    	classMap.put(defErrorAccessClass==null?defErrorAccessClass=loadClass("com.peltero.storage.DefErrorAccess"):defErrorAccessClass, defPkErrorAccessClass==null?defPkErrorAccessClass=loadClass("com.peltero.pkapidef.DefPkErrorAccess"):defPkErrorAccessClass);
    	classMap.put(defEventAccessClass==null?defEventAccessClass=loadClass("com.peltero.storage.DefEventAccess"):defEventAccessClass, defPkEventAccessClass==null?defPkEventAccessClass=loadClass("com.peltero.pkapidef.DefPkEventAccess"):defPkEventAccessClass);
    	classMap.put(defFilterAccessClass==null?defFilterAccessClass=loadClass("com.peltero.storage.DefFilterAccess"):defFilterAccessClass, defPkFilterAccessClass==null?defPkFilterAccessClass=loadClass("com.peltero.pkapidef.DefPkFilterAccess"):defPkFilterAccessClass);
    	classMap.put(defHpickerAccessClass==null?defHpickerAccessClass=loadClass("com.peltero.storage.DefHpickerAccess"):defHpickerAccessClass, defPkHpickerAccessClass==null?defPkHpickerAccessClass=loadClass("com.peltero.pkapidef.DefPkHpickerAccess"):defPkHpickerAccessClass);
    	classMap.put(defInstitutionAccessClass==null?defInstitutionAccessClass=loadClass("com.peltero.storage.DefInstitutionAccess"):defInstitutionAccessClass, defPkInstitutionAccessClass==null?defPkInstitutionAccessClass=loadClass("com.peltero.pkapidef.DefPkInstitutionAccess"):defPkInstitutionAccessClass);
    	// The name DefIOAccess uses an upper-case IO; forName matches names case-sensitively, so
    	// the string here must equal the declared class name character for character.
    	classMap.put(defIOAccessClass==null?defIOAccessClass=loadClass("com.peltero.storage.DefIOAccess"):defIOAccessClass, defPkIOAccessClass==null?defPkIOAccessClass=loadClass("com.peltero.pkapidef.DefPkIOAccess"):defPkIOAccessClass);
    	classMap.put(defLocationAccessClass==null?defLocationAccessClass=loadClass("com.peltero.storage.DefLocationAccess"):defLocationAccessClass, defPkLocationAccessClass==null?defPkLocationAccessClass=loadClass("com.peltero.pkapidef.DefPkLocationAccess"):defPkLocationAccessClass);
    	classMap.put(defLogAccessClass==null?defLogAccessClass=loadClass("com.peltero.storage.DefLogAccess"):defLogAccessClass, defPkLogAccessClass==null?defPkLogAccessClass=loadClass("com.peltero.pkapidef.DefPkLogAccess"):defPkLogAccessClass);
    	classMap.put(defLoginAccessClass==null?defLoginAccessClass=loadClass("com.peltero.storage.DefLoginAccess"):defLoginAccessClass, defPkLoginAccessClass==null?defPkLoginAccessClass=loadClass("com.peltero.pkapidef.DefPkLoginAccess"):defPkLoginAccessClass);
    	classMap.put(defMedicationAccessClass==null?defMedicationAccessClass=loadClass("com.peltero.storage.DefMedicationAccess"):defMedicationAccessClass, defPkMedicationAccessClass==null?defPkMedicationAccessClass=loadClass("com.peltero.pkapidef.DefPkMedicationAccess"):defPkMedicationAccessClass);
    	classMap.put(defMedOrderAccessClass==null?defMedOrderAccessClass=loadClass("com.peltero.storage.DefMedOrderAccess"):defMedOrderAccessClass, defPkMedOrderAccessClass==null?defPkMedOrderAccessClass=loadClass("com.peltero.pkapidef.DefPkMedOrderAccess"):defPkMedOrderAccessClass);
    	classMap.put(defModifierNomenclatureAccessClass==null?defModifierNomenclatureAccessClass=loadClass("com.peltero.storage.DefModifierNomenclatureAccess"):defModifierNomenclatureAccessClass, defPkModifierNomenclatureAccessClass==null?defPkModifierNomenclatureAccessClass=loadClass("com.peltero.pkapidef.DefPkModifierNomenclatureAccess"):defPkModifierNomenclatureAccessClass);
    	classMap.put(defModuleAccessClass==null?defModuleAccessClass=loadClass("com.peltero.storage.DefModuleAccess"):defModuleAccessClass, defPkModuleAccessClass==null?defPkModuleAccessClass=loadClass("com.peltero.pkapidef.DefPkModuleAccess"):defPkModuleAccessClass);
    	// The order of statements in this block does not affect map's results. It only decides
    	// which classes are loaded and initialized first, and how many entries were added before a
    	// failing load stops the block.
    	classMap.put(defNomenclatureAccessClass==null?defNomenclatureAccessClass=loadClass("com.peltero.storage.DefNomenclatureAccess"):defNomenclatureAccessClass, defPkNomenclatureAccessClass==null?defPkNomenclatureAccessClass=loadClass("com.peltero.pkapidef.DefPkNomenclatureAccess"):defPkNomenclatureAccessClass);
    	classMap.put(defNomenclatureCategoryAccessClass==null?defNomenclatureCategoryAccessClass=loadClass("com.peltero.storage.DefNomenclatureCategoryAccess"):defNomenclatureCategoryAccessClass, defPkNomenclatureCategoryAccessClass==null?defPkNomenclatureCategoryAccessClass=loadClass("com.peltero.pkapidef.DefPkNomenclatureCategoryAccess"):defPkNomenclatureCategoryAccessClass);
    	classMap.put(defNoteAccessClass==null?defNoteAccessClass=loadClass("com.peltero.storage.DefNoteAccess"):defNoteAccessClass, defPkNoteAccessClass==null?defPkNoteAccessClass=loadClass("com.peltero.pkapidef.DefPkNoteAccess"):defPkNoteAccessClass);
    	classMap.put(defOrderAccessClass==null?defOrderAccessClass=loadClass("com.peltero.storage.DefOrderAccess"):defOrderAccessClass, defPkOrderAccessClass==null?defPkOrderAccessClass=loadClass("com.peltero.pkapidef.DefPkOrderAccess"):defPkOrderAccessClass);
    	classMap.put(defPanelAccessClass==null?defPanelAccessClass=loadClass("com.peltero.storage.DefPanelAccess"):defPanelAccessClass, defPkPanelAccessClass==null?defPkPanelAccessClass=loadClass("com.peltero.pkapidef.DefPkPanelAccess"):defPkPanelAccessClass);
    	classMap.put(defPanelDefinitionAccessClass==null?defPanelDefinitionAccessClass=loadClass("com.peltero.storage.DefPanelDefinitionAccess"):defPanelDefinitionAccessClass, defPkPanelDefinitionAccessClass==null?defPkPanelDefinitionAccessClass=loadClass("com.peltero.pkapidef.DefPkPanelDefinitionAccess"):defPkPanelDefinitionAccessClass);
    	classMap.put(defPatientAccessClass==null?defPatientAccessClass=loadClass("com.peltero.storage.DefPatientAccess"):defPatientAccessClass, defPkPatientAccessClass==null?defPkPatientAccessClass=loadClass("com.peltero.pkapidef.DefPkPatientAccess"):defPkPatientAccessClass);
    	// The Pl prefix is kept as written on both sides, DefPlDataFilterAccess to
    	// DefPkPlDataFilterAccess, following the same insert-Pk-after-Def rule as the other
    	// storage entries.
    	classMap.put(defPlDataFilterAccessClass==null?defPlDataFilterAccessClass=loadClass("com.peltero.storage.DefPlDataFilterAccess"):defPlDataFilterAccessClass, defPkPlDataFilterAccessClass==null?defPkPlDataFilterAccessClass=loadClass("com.peltero.pkapidef.DefPkPlDataFilterAccess"):defPkPlDataFilterAccessClass);
    	classMap.put(defPlProfileAccessClass==null?defPlProfileAccessClass=loadClass("com.peltero.storage.DefPlProfileAccess"):defPlProfileAccessClass, defPkPlProfileAccessClass==null?defPkPlProfileAccessClass=loadClass("com.peltero.pkapidef.DefPkPlProfileAccess"):defPkPlProfileAccessClass);
    	classMap.put(defPositionAccessClass==null?defPositionAccessClass=loadClass("com.peltero.storage.DefPositionAccess"):defPositionAccessClass, defPkPositionAccessClass==null?defPkPositionAccessClass=loadClass("com.peltero.pkapidef.DefPkPositionAccess"):defPkPositionAccessClass);
    	classMap.put(defProblemAccessClass==null?defProblemAccessClass=loadClass("com.peltero.storage.DefProblemAccess"):defProblemAccessClass, defPkProblemAccessClass==null?defPkProblemAccessClass=loadClass("com.peltero.pkapidef.DefPkProblemAccess"):defPkProblemAccessClass);
    	classMap.put(defProviderGroupAccessClass==null?defProviderGroupAccessClass=loadClass("com.peltero.storage.DefProviderGroupAccess"):defProviderGroupAccessClass, defPkProviderGroupAccessClass==null?defPkProviderGroupAccessClass=loadClass("com.peltero.pkapidef.DefPkProviderGroupAccess"):defPkProviderGroupAccessClass);
    	classMap.put(defReferenceDataSetAccessClass==null?defReferenceDataSetAccessClass=loadClass("com.peltero.storage.DefReferenceDataSetAccess"):defReferenceDataSetAccessClass, defPkReferenceDataSetAccessClass==null?defPkReferenceDataSetAccessClass=loadClass("com.peltero.pkapidef.DefPkReferenceDataSetAccess"):defPkReferenceDataSetAccessClass);
    	classMap.put(defResultAccessClass==null?defResultAccessClass=loadClass("com.peltero.storage.DefResultAccess"):defResultAccessClass, defPkResultAccessClass==null?defPkResultAccessClass=loadClass("com.peltero.pkapidef.DefPkResultAccess"):defPkResultAccessClass);
    	classMap.put(defSnapshotAccessClass==null?defSnapshotAccessClass=loadClass("com.peltero.storage.DefSnapshotAccess"):defSnapshotAccessClass, defPkSnapshotAccessClass==null?defPkSnapshotAccessClass=loadClass("com.peltero.pkapidef.DefPkSnapshotAccess"):defPkSnapshotAccessClass);
    	classMap.put(defStockPhraseAccessClass==null?defStockPhraseAccessClass=loadClass("com.peltero.storage.DefStockPhraseAccess"):defStockPhraseAccessClass, defPkStockPhraseAccessClass==null?defPkStockPhraseAccessClass=loadClass("com.peltero.pkapidef.DefPkStockPhraseAccess"):defPkStockPhraseAccessClass);
    	classMap.put(defVitalAccessClass==null?defVitalAccessClass=loadClass("com.peltero.storage.DefVitalAccess"):defVitalAccessClass, defPkVitalAccessClass==null?defPkVitalAccessClass=loadClass("com.peltero.pkapidef.DefPkVitalAccess"):defPkVitalAccessClass);
    	// Example: map on the Class of DefPKPersonnelAccess returns DefPkUserAccess.class, while
    	// map(DefPkUserAccess.class) returns null, because the table stores only the forward
    	// direction and no pkapidef class is a key.
    	classMap.put(defPKPersonnelAccessClass==null?defPKPersonnelAccessClass=loadClass("com.peltero.storage.DefPKPersonnelAccess"):defPKPersonnelAccessClass, defPkUserAccessClass==null?defPkUserAccessClass=loadClass("com.peltero.pkapidef.DefPkUserAccess"):defPkUserAccessClass);
    	// The datamodel entries start here. Like every entry, each value is a pkapidef class and
    	// each key a class outside pkapidef, so applying map to its own result always yields null.
    	classMap.put(accountClass==null?accountClass=loadClass("com.peltero.datamodel.Account"):accountClass, defPkAccountClass==null?defPkAccountClass=loadClass("com.peltero.pkapidef.DefPkAccount"):defPkAccountClass);
    	classMap.put(accountPrsnlRelationshipClass==null?accountPrsnlRelationshipClass=loadClass("com.peltero.datamodel.AccountPrsnlRelationship"):accountPrsnlRelationshipClass, defPkAccountPrsnlRelationshipClass==null?defPkAccountPrsnlRelationshipClass=loadClass("com.peltero.pkapidef.DefPkAccountPrsnlRelationship"):defPkAccountPrsnlRelationshipClass);
    	// For these datamodel keys the value name is the key's simple name with DefPk in front, so
    	// Alert becomes DefPkAlert. The two exceptions are PKClinicalEventDefinition, which
    	// becomes DefPkClinicalEventDefinition, and PKPersonnel, which becomes DefPkUser.
    	classMap.put(alertClass==null?alertClass=loadClass("com.peltero.datamodel.Alert"):alertClass, defPkAlertClass==null?defPkAlertClass=loadClass("com.peltero.pkapidef.DefPkAlert"):defPkAlertClass);
    	classMap.put(allergyClass==null?allergyClass=loadClass("com.peltero.datamodel.Allergy"):allergyClass, defPkAllergyClass==null?defPkAllergyClass=loadClass("com.peltero.pkapidef.DefPkAllergy"):defPkAllergyClass);
    	classMap.put(attentionClass==null?attentionClass=loadClass("com.peltero.datamodel.Attention"):attentionClass, defPkAttentionClass==null?defPkAttentionClass=loadClass("com.peltero.pkapidef.DefPkAttention"):defPkAttentionClass);
    	classMap.put(billingAreaClass==null?billingAreaClass=loadClass("com.peltero.datamodel.BillingArea"):billingAreaClass, defPkBillingAreaClass==null?defPkBillingAreaClass=loadClass("com.peltero.pkapidef.DefPkBillingArea"):defPkBillingAreaClass);
    	classMap.put(billingBatchClass==null?billingBatchClass=loadClass("com.peltero.datamodel.BillingBatch"):billingBatchClass, defPkBillingBatchClass==null?defPkBillingBatchClass=loadClass("com.peltero.pkapidef.DefPkBillingBatch"):defPkBillingBatchClass);
    	classMap.put(billingBatchScheduleClass==null?billingBatchScheduleClass=loadClass("com.peltero.datamodel.BillingBatchSchedule"):billingBatchScheduleClass, defPkBillingBatchScheduleClass==null?defPkBillingBatchScheduleClass=loadClass("com.peltero.pkapidef.DefPkBillingBatchSchedule"):defPkBillingBatchScheduleClass);
    	classMap.put(billingRouterClass==null?billingRouterClass=loadClass("com.peltero.datamodel.BillingRouter"):billingRouterClass, defPkBillingRouterClass==null?defPkBillingRouterClass=loadClass("com.peltero.pkapidef.DefPkBillingRouter"):defPkBillingRouterClass);
    	// Matching is exact. If a subclass of Charge is passed to map, HashMap compares it with
    	// this key using Class.equals, which is identity, so the result is null rather than
    	// DefPkCharge; no superclass or interface lookup is done.
    	classMap.put(chargeClass==null?chargeClass=loadClass("com.peltero.datamodel.Charge"):chargeClass, defPkChargeClass==null?defPkChargeClass=loadClass("com.peltero.pkapidef.DefPkCharge"):defPkChargeClass);
    	classMap.put(chargeCommonHeaderClass==null?chargeCommonHeaderClass=loadClass("com.peltero.datamodel.ChargeCommonHeader"):chargeCommonHeaderClass, defPkChargeCommonHeaderClass==null?defPkChargeCommonHeaderClass=loadClass("com.peltero.pkapidef.DefPkChargeCommonHeader"):defPkChargeCommonHeaderClass);
    	classMap.put(chargeDiagnosisClass==null?chargeDiagnosisClass=loadClass("com.peltero.datamodel.ChargeDiagnosis"):chargeDiagnosisClass, defPkChargeDiagnosisClass==null?defPkChargeDiagnosisClass=loadClass("com.peltero.pkapidef.DefPkChargeDiagnosis"):defPkChargeDiagnosisClass);
    	classMap.put(chargeErrorClass==null?chargeErrorClass=loadClass("com.peltero.datamodel.ChargeError"):chargeErrorClass, defPkChargeErrorClass==null?defPkChargeErrorClass=loadClass("com.peltero.pkapidef.DefPkChargeError"):defPkChargeErrorClass);
    	classMap.put(chargeHeaderDefinitionClass==null?chargeHeaderDefinitionClass=loadClass("com.peltero.datamodel.ChargeHeaderDefinition"):chargeHeaderDefinitionClass, defPkChargeHeaderDefinitionClass==null?defPkChargeHeaderDefinitionClass=loadClass("com.peltero.pkapidef.DefPkChargeHeaderDefinition"):defPkChargeHeaderDefinitionClass);
    	// ChargeHeaderValue and ChargeTransactionHeaderValue further down are separate keys with
    	// separate values, so a header value class and a transaction header value class never
    	// share a counterpart.
    	classMap.put(chargeHeaderValueClass==null?chargeHeaderValueClass=loadClass("com.peltero.datamodel.ChargeHeaderValue"):chargeHeaderValueClass, defPkChargeHeaderValueClass==null?defPkChargeHeaderValueClass=loadClass("com.peltero.pkapidef.DefPkChargeHeaderValue"):defPkChargeHeaderValueClass);
    	classMap.put(chargeMacroClass==null?chargeMacroClass=loadClass("com.peltero.datamodel.ChargeMacro"):chargeMacroClass, defPkChargeMacroClass==null?defPkChargeMacroClass=loadClass("com.peltero.pkapidef.DefPkChargeMacro"):defPkChargeMacroClass);
    	classMap.put(chargeNomenclatureClass==null?chargeNomenclatureClass=loadClass("com.peltero.datamodel.ChargeNomenclature"):chargeNomenclatureClass, defPkChargeNomenclatureClass==null?defPkChargeNomenclatureClass=loadClass("com.peltero.pkapidef.DefPkChargeNomenclature"):defPkChargeNomenclatureClass);
    	classMap.put(chargeTransactionClass==null?chargeTransactionClass=loadClass("com.peltero.datamodel.ChargeTransaction"):chargeTransactionClass, defPkChargeTransactionClass==null?defPkChargeTransactionClass=loadClass("com.peltero.pkapidef.DefPkChargeTransaction"):defPkChargeTransactionClass);
    	classMap.put(chargeTransactionHeaderValueClass==null?chargeTransactionHeaderValueClass=loadClass("com.peltero.datamodel.ChargeTransactionHeaderValue"):chargeTransactionHeaderValueClass, defPkChargeTransactionHeaderValueClass==null?defPkChargeTransactionHeaderValueClass=loadClass("com.peltero.pkapidef.DefPkChargeTransactionHeaderValue"):defPkChargeTransactionHeaderValueClass);
    	classMap.put(pkClinicalEventDefinitionClass==null?pkClinicalEventDefinitionClass=loadClass("com.peltero.datamodel.PKClinicalEventDefinition"):pkClinicalEventDefinitionClass, defPkClinicalEventDefinitionClass==null?defPkClinicalEventDefinitionClass=loadClass("com.peltero.pkapidef.DefPkClinicalEventDefinition"):defPkClinicalEventDefinitionClass);
    	classMap.put(codeEditClass==null?codeEditClass=loadClass("com.peltero.datamodel.CodeEdit"):codeEditClass, defPkCodeEditClass==null?defPkCodeEditClass=loadClass("com.peltero.pkapidef.DefPkCodeEdit"):defPkCodeEditClass);
    	classMap.put(codeEditAuxClass==null?codeEditAuxClass=loadClass("com.peltero.datamodel.CodeEditAux"):codeEditAuxClass, defPkCodeEditAuxClass==null?defPkCodeEditAuxClass=loadClass("com.peltero.pkapidef.DefPkCodeEditAux"):defPkCodeEditAuxClass);
    	classMap.put(codeEditMessageClass==null?codeEditMessageClass=loadClass("com.peltero.datamodel.CodeEditMessage"):codeEditMessageClass, defPkCodeEditMessageClass==null?defPkCodeEditMessageClass=loadClass("com.peltero.pkapidef.DefPkCodeEditMessage"):defPkCodeEditMessageClass);
    	classMap.put(commentClass==null?commentClass=loadClass("com.peltero.datamodel.Comment"):commentClass, defPkCommentClass==null?defPkCommentClass=loadClass("com.peltero.pkapidef.DefPkComment"):defPkCommentClass);
    	classMap.put(componentClass==null?componentClass=loadClass("com.peltero.datamodel.Component"):componentClass, defPkComponentClass==null?defPkComponentClass=loadClass("com.peltero.pkapidef.DefPkComponent"):defPkComponentClass);
    	classMap.put(componentDefinitionClass==null?componentDefinitionClass=loadClass("com.peltero.datamodel.ComponentDefinition"):componentDefinitionClass, defPkComponentDefinitionClass==null?defPkComponentDefinitionClass=loadClass("com.peltero.pkapidef.DefPkComponentDefinition"):defPkComponentDefinitionClass);
    	classMap.put(componentToPanelStatusClass==null?componentToPanelStatusClass=loadClass("com.peltero.datamodel.ComponentToPanelStatus"):componentToPanelStatusClass, defPkComponentToPanelStatusClass==null?defPkComponentToPanelStatusClass=loadClass("com.peltero.pkapidef.DefPkComponentToPanelStatus"):defPkComponentToPanelStatusClass);
    	classMap.put(customComponentDefinitionClass==null?customComponentDefinitionClass=loadClass("com.peltero.datamodel.CustomComponentDefinition"):customComponentDefinitionClass, defPkCustomComponentDefinitionClass==null?defPkCustomComponentDefinitionClass=loadClass("com.peltero.pkapidef.DefPkCustomComponentDefinition"):defPkCustomComponentDefinitionClass);
    	classMap.put(customPanelDefinitionClass==null?customPanelDefinitionClass=loadClass("com.peltero.datamodel.CustomPanelDefinition"):customPanelDefinitionClass, defPkCustomPanelDefinitionClass==null?defPkCustomPanelDefinitionClass=loadClass("com.peltero.pkapidef.DefPkCustomPanelDefinition"):defPkCustomPanelDefinitionClass);
    	classMap.put(departmentClass==null?departmentClass=loadClass("com.peltero.datamodel.Department"):departmentClass, defPkDepartmentClass==null?defPkDepartmentClass=loadClass("com.peltero.pkapidef.DefPkDepartment"):defPkDepartmentClass);
    	classMap.put(diagnosisNomenclatureClass==null?diagnosisNomenclatureClass=loadClass("com.peltero.datamodel.DiagnosisNomenclature"):diagnosisNomenclatureClass, defPkDiagnosisNomenclatureClass==null?defPkDiagnosisNomenclatureClass=loadClass("com.peltero.pkapidef.DefPkDiagnosisNomenclature"):defPkDiagnosisNomenclatureClass);
    	classMap.put(dynamicPropertyClass==null?dynamicPropertyClass=loadClass("com.peltero.datamodel.DynamicProperty"):dynamicPropertyClass, defPkDynamicPropertyClass==null?defPkDynamicPropertyClass=loadClass("com.peltero.pkapidef.DefPkDynamicProperty"):defPkDynamicPropertyClass);
    	classMap.put(errorEntryClass==null?errorEntryClass=loadClass("com.peltero.datamodel.ErrorEntry"):errorEntryClass, defPkErrorEntryClass==null?defPkErrorEntryClass=loadClass("com.peltero.pkapidef.DefPkErrorEntry"):defPkErrorEntryClass);
    	classMap.put(eventClass==null?eventClass=loadClass("com.peltero.datamodel.Event"):eventClass, defPkEventClass==null?defPkEventClass=loadClass("com.peltero.pkapidef.DefPkEvent"):defPkEventClass);
    	classMap.put(filterClass==null?filterClass=loadClass("com.peltero.datamodel.Filter"):filterClass, defPkFilterClass==null?defPkFilterClass=loadClass("com.peltero.pkapidef.DefPkFilter"):defPkFilterClass);
    	classMap.put(fieldInstanceClass==null?fieldInstanceClass=loadClass("com.peltero.datamodel.FieldInstance"):fieldInstanceClass, defPkFieldInstanceClass==null?defPkFieldInstanceClass=loadClass("com.peltero.pkapidef.DefPkFieldInstance"):defPkFieldInstanceClass);
    	classMap.put(hpickerClass==null?hpickerClass=loadClass("com.peltero.datamodel.Hpicker"):hpickerClass, defPkHpickerClass==null?defPkHpickerClass=loadClass("com.peltero.pkapidef.DefPkHpicker"):defPkHpickerClass);
    	classMap.put(institutionClass==null?institutionClass=loadClass("com.peltero.datamodel.Institution"):institutionClass, defPkInstitutionClass==null?defPkInstitutionClass=loadClass("com.peltero.pkapidef.DefPkInstitution"):defPkInstitutionClass);
    	classMap.put(ioClass==null?ioClass=loadClass("com.peltero.datamodel.IO"):ioClass, defPkIOClass==null?defPkIOClass=loadClass("com.peltero.pkapidef.DefPkIO"):defPkIOClass);
    	classMap.put(locationClass==null?locationClass=loadClass("com.peltero.datamodel.Location"):locationClass, defPkLocationClass==null?defPkLocationClass=loadClass("com.peltero.pkapidef.DefPkLocation"):defPkLocationClass);
    	// Location and LocationSet are separate keys: map(Location.class) gives DefPkLocation and
    	// map(LocationSet.class) gives DefPkLocationSet.
    	classMap.put(locationSetClass==null?locationSetClass=loadClass("com.peltero.datamodel.LocationSet"):locationSetClass, defPkLocationSetClass==null?defPkLocationSetClass=loadClass("com.peltero.pkapidef.DefPkLocationSet"):defPkLocationSetClass);
    	classMap.put(logEntryClass==null?logEntryClass=loadClass("com.peltero.datamodel.LogEntry"):logEntryClass, defPkLogEntryClass==null?defPkLogEntryClass=loadClass("com.peltero.pkapidef.DefPkLogEntry"):defPkLogEntryClass);
    	classMap.put(loginClass==null?loginClass=loadClass("com.peltero.datamodel.Login"):loginClass, defPkLoginClass==null?defPkLoginClass=loadClass("com.peltero.pkapidef.DefPkLogin"):defPkLoginClass);
    	classMap.put(medicationClass==null?medicationClass=loadClass("com.peltero.datamodel.Medication"):medicationClass, defPkMedicationClass==null?defPkMedicationClass=loadClass("com.peltero.pkapidef.DefPkMedication"):defPkMedicationClass);
    	classMap.put(medOrderClass==null?medOrderClass=loadClass("com.peltero.datamodel.MedOrder"):medOrderClass, defPkMedOrderClass==null?defPkMedOrderClass=loadClass("com.peltero.pkapidef.DefPkMedOrder"):defPkMedOrderClass);
    	classMap.put(modifierNomenclatureClass==null?modifierNomenclatureClass=loadClass("com.peltero.datamodel.ModifierNomenclature"):modifierNomenclatureClass, defPkModifierNomenclatureClass==null?defPkModifierNomenclatureClass=loadClass("com.peltero.pkapidef.DefPkModifierNomenclature"):defPkModifierNomenclatureClass);
    	classMap.put(moduleClass==null?moduleClass=loadClass("com.peltero.datamodel.Module"):moduleClass, defPkModuleClass==null?defPkModuleClass=loadClass("com.peltero.pkapidef.DefPkModule"):defPkModuleClass);
    	classMap.put(noteClass==null?noteClass=loadClass("com.peltero.datamodel.Note"):noteClass, defPkNoteClass==null?defPkNoteClass=loadClass("com.peltero.pkapidef.DefPkNote"):defPkNoteClass);
    	classMap.put(orderClass==null?orderClass=loadClass("com.peltero.datamodel.Order"):orderClass, defPkOrderClass==null?defPkOrderClass=loadClass("com.peltero.pkapidef.DefPkOrder"):defPkOrderClass);
    	classMap.put(nomenclatureClass==null?nomenclatureClass=loadClass("com.peltero.datamodel.Nomenclature"):nomenclatureClass, defPkNomenclatureClass==null?defPkNomenclatureClass=loadClass("com.peltero.pkapidef.DefPkNomenclature"):defPkNomenclatureClass);
    	classMap.put(nomenclatureCategoryClass==null?nomenclatureCategoryClass=loadClass("com.peltero.datamodel.NomenclatureCategory"):nomenclatureCategoryClass, defPkNomenclatureCategoryClass==null?defPkNomenclatureCategoryClass=loadClass("com.peltero.pkapidef.DefPkNomenclatureCategory"):defPkNomenclatureCategoryClass);
    	classMap.put(panelClass==null?panelClass=loadClass("com.peltero.datamodel.Panel"):panelClass, defPkPanelClass==null?defPkPanelClass=loadClass("com.peltero.pkapidef.DefPkPanel"):defPkPanelClass);
    	classMap.put(panelDefinitionClass==null?panelDefinitionClass=loadClass("com.peltero.datamodel.PanelDefinition"):panelDefinitionClass, defPkPanelDefinitionClass==null?defPkPanelDefinitionClass=loadClass("com.peltero.pkapidef.DefPkPanelDefinition"):defPkPanelDefinitionClass);
    	classMap.put(patientClass==null?patientClass=loadClass("com.peltero.datamodel.Patient"):patientClass, defPkPatientClass==null?defPkPatientClass=loadClass("com.peltero.pkapidef.DefPkPatient"):defPkPatientClass);
    	// Personnel and PKPersonnel are separate keys: map(Personnel.class) gives DefPkPersonnel,
    	// while map(PKPersonnel.class) gives DefPkUser, so the two must not be swapped when an
    	// entry is added or edited.
    	classMap.put(personnelClass==null?personnelClass=loadClass("com.peltero.datamodel.Personnel"):personnelClass, defPkPersonnelClass==null?defPkPersonnelClass=loadClass("com.peltero.pkapidef.DefPkPersonnel"):defPkPersonnelClass);
    	classMap.put(personnelRelationshipClass==null?personnelRelationshipClass=loadClass("com.peltero.datamodel.PersonnelRelationship"):personnelRelationshipClass, defPkPersonnelRelationshipClass==null?defPkPersonnelRelationshipClass=loadClass("com.peltero.pkapidef.DefPkPersonnelRelationship"):defPkPersonnelRelationshipClass);
    	classMap.put(personnelTypeClass==null?personnelTypeClass=loadClass("com.peltero.datamodel.PersonnelType"):personnelTypeClass, defPkPersonnelTypeClass==null?defPkPersonnelTypeClass=loadClass("com.peltero.pkapidef.DefPkPersonnelType"):defPkPersonnelTypeClass);
    	// PlaceHolderPatient is its own key, separate from Patient just above. Because lookup is
    	// exact, its class yields DefPkPlaceHolderPatient and never DefPkPatient, whatever its
    	// relation to Patient.
    	classMap.put(placeHolderPatientClass==null?placeHolderPatientClass=loadClass("com.peltero.datamodel.PlaceHolderPatient"):placeHolderPatientClass, defPkPlaceHolderPatientClass==null?defPkPlaceHolderPatientClass=loadClass("com.peltero.pkapidef.DefPkPlaceHolderPatient"):defPkPlaceHolderPatientClass);
    	classMap.put(plDataFilterClass==null?plDataFilterClass=loadClass("com.peltero.datamodel.PlDataFilter"):plDataFilterClass, defPkPlDataFilterClass==null?defPkPlDataFilterClass=loadClass("com.peltero.pkapidef.DefPkPlDataFilter"):defPkPlDataFilterClass);
    	classMap.put(plProfileClass==null?plProfileClass=loadClass("com.peltero.datamodel.PlProfile"):plProfileClass, defPkPlProfileClass==null?defPkPlProfileClass=loadClass("com.peltero.pkapidef.DefPkPlProfile"):defPkPlProfileClass);
    	classMap.put(positionClass==null?positionClass=loadClass("com.peltero.datamodel.Position"):positionClass, defPkPositionClass==null?defPkPositionClass=loadClass("com.peltero.pkapidef.DefPkPosition"):defPkPositionClass);
    	classMap.put(preferenceClass==null?preferenceClass=loadClass("com.peltero.datamodel.Preference"):preferenceClass, defPkPreferenceClass==null?defPkPreferenceClass=loadClass("com.peltero.pkapidef.DefPkPreference"):defPkPreferenceClass);
    	classMap.put(problemClass==null?problemClass=loadClass("com.peltero.datamodel.Problem"):problemClass, defPkProblemClass==null?defPkProblemClass=loadClass("com.peltero.pkapidef.DefPkProblem"):defPkProblemClass);
    	classMap.put(problemRelationshipClass==null?problemRelationshipClass=loadClass("com.peltero.datamodel.ProblemRelationship"):problemRelationshipClass, defPkProblemRelationshipClass==null?defPkProblemRelationshipClass=loadClass("com.peltero.pkapidef.DefPkProblemRelationship"):defPkProblemRelationshipClass);
    	classMap.put(providerGroupClass==null?providerGroupClass=loadClass("com.peltero.datamodel.ProviderGroup"):providerGroupClass, defPkProviderGroupClass==null?defPkProviderGroupClass=loadClass("com.peltero.pkapidef.DefPkProviderGroup"):defPkProviderGroupClass);
    	classMap.put(reactionClass==null?reactionClass=loadClass("com.peltero.datamodel.Reaction"):reactionClass, defPkReactionClass==null?defPkReactionClass=loadClass("com.peltero.pkapidef.DefPkReaction"):defPkReactionClass);
    	classMap.put(referenceDataSetClass==null?referenceDataSetClass=loadClass("com.peltero.datamodel.ReferenceDataSet"):referenceDataSetClass, defPkReferenceDataSetClass==null?defPkReferenceDataSetClass=loadClass("com.peltero.pkapidef.DefPkReferenceDataSet"):defPkReferenceDataSetClass);
    	classMap.put(referenceDataValueClass==null?referenceDataValueClass=loadClass("com.peltero.datamodel.ReferenceDataValue"):referenceDataValueClass, defPkReferenceDataValueClass==null?defPkReferenceDataValueClass=loadClass("com.peltero.pkapidef.DefPkReferenceDataValue"):defPkReferenceDataValueClass);
    	classMap.put(resultClass==null?resultClass=loadClass("com.peltero.datamodel.Result"):resultClass, defPkResultClass==null?defPkResultClass=loadClass("com.peltero.pkapidef.DefPkResult"):defPkResultClass);
    	// SessionSummary here and the central Session near the top are separate keys, mapping to
    	// DefPkSessionSummary and DefPkSession.
    	classMap.put(sessionSummaryClass==null?sessionSummaryClass=loadClass("com.peltero.datamodel.SessionSummary"):sessionSummaryClass, defPkSessionSummaryClass==null?defPkSessionSummaryClass=loadClass("com.peltero.pkapidef.DefPkSessionSummary"):defPkSessionSummaryClass);
    	classMap.put(snapshotClass==null?snapshotClass=loadClass("com.peltero.datamodel.Snapshot"):snapshotClass, defPkSnapshotClass==null?defPkSnapshotClass=loadClass("com.peltero.pkapidef.DefPkSnapshot"):defPkSnapshotClass);
    	classMap.put(stockPhraseClass==null?stockPhraseClass=loadClass("com.peltero.datamodel.StockPhrase"):stockPhraseClass, defPkStockPhraseClass==null?defPkStockPhraseClass=loadClass("com.peltero.pkapidef.DefPkStockPhrase"):defPkStockPhraseClass);
    	classMap.put(vitalClass==null?vitalClass=loadClass("com.peltero.datamodel.Vital"):vitalClass, defPkVitalClass==null?defPkVitalClass=loadClass("com.peltero.pkapidef.DefPkVital"):defPkVitalClass);
    	// The final entry. When the block ends normally, every field declared above holds a loaded
    	// Class and classMap holds one entry per statement. The JVM's class initialization then
    	// makes this filled map visible to any thread that later calls map.
    	classMap.put(pkPersonnelClass==null?pkPersonnelClass=loadClass("com.peltero.datamodel.PKPersonnel"):pkPersonnelClass, defPkUserClass==null?defPkUserClass=loadClass("com.peltero.pkapidef.DefPkUser"):defPkUserClass);


	}


	/**
	 * Returns the pkapidef class paired with exactly this Class, or null when cl is null, is not
	 * one of the keys above, is a subclass of a key, or is itself a pkapidef class. It loads and
	 * registers nothing, so a new mapping needs a field pair and a put in the static block. The
	 * first use of the class runs that block if it has not yet run, and throws an Error if the
	 * block fails.
	 */
	public static Class map(Class cl) {
		// Raw HashMap.get returns Object, and the cast cannot fail because every stored value is a
		// Class. get(null) returns null here, since loadClass never returns null and so no null
		// key is ever stored.
		return (Class) classMap.get(cl);
	}


	/**
	 * Resolves a fully qualified binary class name with Class.forName, which uses the loader that
	 * defined DefPkClassmapper and initializes the class before returning it. It either returns a
	 * non-null Class or throws, so the static block never stores null.
	 */
	static Class loadClass(String className) {
		Class cl = null;
		try {
			// The one-argument forName initializes the class, so its static initializers run now.
			// An exception there surfaces as ExceptionInInitializerError and is not caught here,
			// and other linkage errors pass through unchanged as well.
			cl = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Converts the checked ClassNotFoundException into an unchecked Error so it can leave
			// the static initializer, which may not throw checked exceptions. Only the message is
			// kept, not the cause. Thrown from the static block, this Error propagates as it is
			// and leaves DefPkClassmapper unusable, and later uses of the class also fail with
			// NoClassDefFoundError.
			throw new NoClassDefFoundError(e.getMessage());
		}
		// Reached only when forName succeeded, so cl is never null here.
		return cl;
	}

	
}
