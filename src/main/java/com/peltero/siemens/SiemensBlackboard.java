/*
 * Builds task-ordering chains for data list classes by taking a base chain, from the superclass or
 * from createPatientDependentChain, and adding preconditions to its links. Each precondition pairs
 * a task class with a list class, so a step such as GetIDsTask or ApplyBizLogicTask for one list
 * is ordered after a step of another list, such as PatientList, ReferenceDataSetList or
 * PreferenceList. Task and list classes are resolved by name through loadClass on first use and
 * cached in static fields shared by every instance. createSetInstanceChain instead derives its
 * definition classes from the list's own name through sastBase and sastClass.
 * createSetInstanceChain and createSetDefinitionChain choose their additions by comparing class
 * names, and leave other lists to the superclass behavior.
 */
package com.peltero.siemens;

import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;

/**
 * Every chain method below fetches a Link by task class and adds preconditions to it, so each one
 * relies on its base chain already holding a link for every task class it asks getLink for.
 */
public class SiemensBlackboard extends CernerBlackBoard {

   /**
    * Lazily resolved Class objects, null until the first method that needs one loads it through
    * loadClass and stores it in the same expression; because they are static, later calls from any
    * instance reuse the stored value.
    */
   static Class resultListClass;
   static Class noteListClass;
   static Class allergyListClass;
   static Class orderListClass;
   /**
    * Task classes; the chain methods use them both to look up the link to extend and as the task
    * half of each precondition pair.
    */
   static Class getIDsTaskClass;
   static Class getDataTaskClass;
   static Class patientListClass;
   static Class applyBizLogicTaskClass;
   static Class preferenceListClass;
   static Class referenceDataSetListClass;
   static Class resultDefinitionListClass;
   static Class noteDefinitionListClass;
   static Class allergyDefinitionListClass;
   static Class getHuplTaskClass;
   static Class submitTaskClass;
   static Class assembleTaskClass;
   static Class componentDefinitionListClass;
   static Class submitBizLogicTaskClass;
   static Class panelListClass;
   static Class componentListClass;
   static Class vitalDefinitionListClass;
   static Class vitalDefinitionInfoListClass;
   static Class vitalListClass;
   static Class ioDefinitionListClass;
   static Class medicationListClass;
   static Class medOrderDefinitionListClass;
   static Class medOrderFieldDefinitionListClass;

   
  /**
   * Instantiates a new <code>Blackboard</code> for the provided
   * <code>SyncSession</code>.
   *
   * @param syncSession the <code>SyncSession</code>
   *
   * @throws PelteRoException if initialization fails
   */
  public SiemensBlackboard(SyncSession syncSession) throws PelteRoException {
    // All setup is left to the superclass; this class declares no instance fields, only the static
    // caches above.
    super(syncSession);
  }

  // list instance chains

  /**
   * Returns a list instance <code>Chain</code> for the given <code>List</code>
   * class.
   *
   * @param classList a <code>List</code> class
   *
   * @return a <code>List</code> instance <code>Chain</code>
   *
   * @throws PelteRoException if chain creation error occurs
   */
  public Chain createSetInstanceChain(Class classList) throws PelteRoException {
    Chain chain;
    // Branches are chosen by comparing fully qualified names with String.equals rather than by
    // Class identity, so a list class of the same name from another class loader still selects its
    // branch.
    String listName = classList.getName();
    // Each of these four lookups loads its class on the first call and caches it; a missing class
    // surfaces as NoClassDefFoundError from loadClass, not as the declared checked exception.
    String resultList = (resultListClass == null ? (resultListClass = loadClass("com.peltero.datamodel.ResultList")): resultListClass).getName();
    String noteList = (noteListClass == null ? (noteListClass = loadClass("com.peltero.datamodel.NoteList")): noteListClass).getName();
    String allergyList = (allergyListClass == null ? (allergyListClass = loadClass("com.peltero.datamodel.AllergyList")): allergyListClass).getName();
    String orderList = (orderListClass == null ? (orderListClass = loadClass("com.peltero.datamodel.OrderList")): orderListClass).getName();
    // For a list class whose name contains no "List", sastBase throws
    // StringIndexOutOfBoundsException here, before any branch is chosen, so even lists bound for
    // the superclass chain must contain that text.
    String sast = sastBase(classList, "List");
    // The sibling definition classes are resolved for every list class, not only the four handled
    // below. For "com.peltero.datamodel.ResultList" the base is
    // "com.peltero.datamodel.Result", giving
    // "com.peltero.datamodel.ResultDefinitionList" and
    // "com.peltero.datamodel.ResultFieldDefinitionList". If either cannot be loaded,
    // PelteRoException is thrown even for lists that would fall through to the superclass.
    Class classDef = sastClass(sast + "DefinitionList");
    Class classFieldDef = sastClass(sast + "FieldDefinitionList");

    if (listName.equals(resultList)) {
      // Result ids are fetched only after PatientList data is fetched, and result business logic
      // waits on the business-logic step of its own definition list, its field definition list and
      // PreferenceList.
      chain = createPatientDependentChain(classList);
      Link link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);

      link = chain.getLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass);
      // These three preconditions name ApplyBizLogicTask, so this list's business logic is ordered
      // after the business-logic step of those lists, not merely after their data fetch.
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classFieldDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, preferenceListClass == null? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")): preferenceListClass);
    } 
    else if (listName.equals(noteList)) {
      // Notes differ from the other lists: they wait on the GetDataTask step of ResultList, not of
      // PatientList, and on the assembled PreferenceList their id filter reads.
      chain = createPatientDependentChain(classList);
      Link link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, resultListClass == null? (resultListClass = loadClass("com.peltero.datamodel.ResultList")): resultListClass);
      link.addPreconditionLink(assembleTaskClass == null? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")): assembleTaskClass, preferenceListClass == null? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")): preferenceListClass);

      link = chain.getLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classFieldDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, preferenceListClass == null? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")): preferenceListClass);
    }
    else if (listName.equals(allergyList)) {
      // Allergy lists wait on two data fetches before fetching ids, PatientList and
      // ReferenceDataSetList, and take the same three business-logic preconditions as results.
      chain = createPatientDependentChain(classList);
      Link link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, referenceDataSetListClass == null? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")): referenceDataSetListClass);

      link = chain.getLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classFieldDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, preferenceListClass == null? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")): preferenceListClass);
    } 
    else if (listName.equals(orderList)) {
      // Wired exactly like the allergy branch, so a change meant for both must be made in both
      // places.
      chain = createPatientDependentChain(classList);
      Link link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, referenceDataSetListClass == null? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")): referenceDataSetListClass);

      link = chain.getLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, classFieldDef);
      link.addPreconditionLink(applyBizLogicTaskClass == null? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")): applyBizLogicTaskClass, preferenceListClass == null? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")): preferenceListClass);
    } else {
      // Any other list class gets the superclass chain, with no additions made here.
      chain = super.createSetInstanceChain(classList);
    }
    return chain;
  }

  // list definition chains

  /**
   * Returns a list definition <code>Chain</code> for the given <code>List</code>
   * class.
   *
   * @param classList a <code>List</code> class
   *
   * @return a <code>List</code> definition <code>Chain</code>
   *
   * @throws PelteRoException if chain creation error occurs
   */
  public Chain createSetDefinitionChain(Class classList) throws PelteRoException {
    Link link;
    // The superclass chain is always built first and then possibly extended, so every list class
    // receives it, unlike createSetInstanceChain, where the four handled lists get a
    // patient-dependent chain instead.
    Chain chain = super.createSetDefinitionChain(classList);
    String listName = classList.getName();
    String resultDefList = (resultDefinitionListClass == null ? (resultDefinitionListClass = loadClass("com.peltero.datamodel.ResultDefinitionList")): resultDefinitionListClass).getName();
    String noteDefList = (noteDefinitionListClass == null ? (noteDefinitionListClass = loadClass("com.peltero.datamodel.NoteDefinitionList")): noteDefinitionListClass).getName();
    String allergyDefList =(allergyDefinitionListClass == null ? (allergyDefinitionListClass = loadClass("com.peltero.datamodel.AllergyDefinitionList")): allergyDefinitionListClass).getName();

    // Note definitions are wired like result definitions: both wait, before fetching ids, on the
    // data step of ResultList, so ResultList data is a prerequisite for both definition lists.
    if (listName.equals(resultDefList) || listName.equals(noteDefList)) {
      link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, resultListClass == null? (resultListClass = loadClass("com.peltero.datamodel.ResultList")): resultListClass);
    } 
    else if (listName.equals(allergyDefList)) {
      // Allergy definitions wait on the data step of ReferenceDataSetList instead; any other
      // definition list is returned exactly as the superclass built it.
      link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
      link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, referenceDataSetListClass == null? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")): referenceDataSetListClass);
    }
    return chain;
  }

  /**
   * Builds a component chain on the patient-dependent base and extends four links: ids after
   * PatientList and ReferenceDataSetList data, data after a GetHuplTask on PatientList and a
   * SubmitTask on PreferenceList, assembly after ComponentDefinitionList and PatientList are
   * assembled, and SubmitBizLogicTask after the same task on PanelList.
   */
  public Chain createComponentChain(Class classList) throws PelteRoException {
    Link link = null;
    Chain chain = createPatientDependentChain(classList);
    link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
    link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);
    link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, referenceDataSetListClass == null? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")): referenceDataSetListClass);

    link = chain.getLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass);
    link.addPreconditionLink(getHuplTaskClass == null? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")): getHuplTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);
    // SubmitTask is loaded from a different package than the other tasks, and this is the only
    // precondition in the class that uses it.
    link.addPreconditionLink(submitTaskClass == null? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")): submitTaskClass, preferenceListClass == null? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")): preferenceListClass);

    link = chain.getLink(assembleTaskClass == null? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")): assembleTaskClass);
    link.addPreconditionLink(assembleTaskClass == null? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")): assembleTaskClass, componentDefinitionListClass == null? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")): componentDefinitionListClass);
    link.addPreconditionLink(assembleTaskClass == null? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")): assembleTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);

    link = chain.getLink(submitBizLogicTaskClass == null? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")): submitBizLogicTaskClass);
    link.addPreconditionLink(submitBizLogicTaskClass == null? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")): submitBizLogicTaskClass, panelListClass == null? (panelListClass = loadClass("com.peltero.datamodel.PanelList")): panelListClass);
    // The returned chain is the same object createPatientDependentChain produced, with the links
    // extended in place.
    return chain;
  } 

  /**
   * Starts from the superclass reference-data chain and names GetIDsTask of ComponentList, not its
   * data step, so component definitions only need that list's id step to have run.
   */
  public Chain createComponentDefinitionChain(Class classList) throws PelteRoException {
    Link link;
    Chain chain = super.createReferenceDataChain(classList);
    link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
    link.addPreconditionLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass, componentListClass == null? (componentListClass = loadClass("com.peltero.datamodel.ComponentList")): componentListClass);
    return chain;
  }

  /**
   * Extends the superclass account chain so account data is fetched only after PatientList data
   * has been fetched.
   */
  public Chain createAccountChain(Class classList) throws PelteRoException {
    Link link;
    Chain chain = super.createAccountChain(classList);
    link = chain.getLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass);
    link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, patientListClass == null? (patientListClass = loadClass("com.peltero.datamodel.PatientList")): patientListClass);

    return chain;
  } 

  /**
   * Extends the superclass patient chain so patient ids are fetched only after
   * ReferenceDataSetList data has been fetched.
   */
  public Chain createPatientChain(Class classList) throws PelteRoException {
    Chain chain = super.createPatientChain(classList);
    Link link = chain.getLink(getIDsTaskClass == null? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")): getIDsTaskClass);
    link.addPreconditionLink(getDataTaskClass == null? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")): getDataTaskClass, referenceDataSetListClass == null? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")): referenceDataSetListClass);
    return chain;
  }

  /**
   * Returns a string denoting the SAST style base for a container class name. Eg: a base for a container 
   * class named <code>CustList</code> would be <code>Cust</code>.
   * 
   * @param classList a container class name
   * @param pattern a container name suffix, eg: "List"
   * @return a base portion of the container name, without the suffix
   */
  String sastBase(Class classList, String pattern) {
	  String classname = classList.getName();
	  // lastIndexOf picks the final occurrence and does not require it at the end, so
	  // "com.x.ListEntryList" gives "com.x.ListEntry" while "com.x.ListView" gives "com.x.".
	  int n = classname.lastIndexOf(pattern);
	  // When the pattern is absent, n is -1 and substring throws StringIndexOutOfBoundsException;
	  // an empty pattern makes n the full name length and returns the whole name.
	  String base = classname.substring(0, n);
	  return base;
  }

  /**
   * Returns the class with the given name.
   * 
   * @param name the class name
   * @return the class
   * @throws PelteRoException if the class cannot be loaded
   */
  Class sastClass(String name) throws PelteRoException {
      Class xClass;
      try {
    	  // Class.forName(String) resolves with the loader of this class and initializes the
    	  // class, so its static initializer runs on the first lookup.
    	  xClass = Class.forName(name);
      } catch (Exception e) {
    	  throw new PelteRoException(e);
      }
      return xClass;
  }
  
	/**
	 * Returns a vital instance <code>Chain</code> for the given
	 * <code>Vital</code> class.
	 * 
	 * @param listClass
	 *            a <code>Vital</code> class
	 * 
	 * @return a <code>Vital</code> instance <code>Chain</code>
	 * 
	 * @throws PelteRoException
	 *             if chain creation error occurs
	 */
	public Chain createVitalChain(Class listClass) throws PelteRoException {
		// Unlike createSetInstanceChain, the vital definition classes are named directly here
		// rather than derived from the list name.
		Chain chain = createPatientDependentChain(listClass);
		// Vital ids wait on two PatientList steps, GetHuplTask and GetDataTask.
		Link link = chain.getLink(getIDsTaskClass == null ? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask"))
				: getIDsTaskClass);
		link.addPreconditionLink(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask"))
				: getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);
		link.addPreconditionLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);

		// The data fetch also waits on GetHuplTask of PatientList, so that step comes before both
		// the id and the data steps of vitals.
		Link gdTask = chain.getLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass);
		gdTask.addPreconditionLink(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask"))
				: getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);

		// Assembly waits on the assembly of both vital definition lists, and the business-logic
		// link below repeats those two and adds PatientList assembly, with AssembleTask as the
		// task in all five pairs.
		Link atask = chain.getLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass);
		atask.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass,
				vitalDefinitionListClass == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList"))
						: vitalDefinitionListClass);
		atask.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass,
				vitalDefinitionInfoListClass == null ? (vitalDefinitionInfoListClass = loadClass("com.peltero.datamodel.VitalDefinitionInfoList"))
						: vitalDefinitionInfoListClass);

		Link lTask = chain.getLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass);
		lTask.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);
		lTask.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass,
				vitalDefinitionListClass == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList"))
						: vitalDefinitionListClass);
		lTask.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass,
				vitalDefinitionInfoListClass == null ? (vitalDefinitionInfoListClass = loadClass("com.peltero.datamodel.VitalDefinitionInfoList"))
						: vitalDefinitionInfoListClass);

		return chain;
	}
	
	/**
	 * Builds an IO chain whose ids wait on the id step of VitalList, whose data fetch waits on
	 * GetHuplTask of PatientList, and whose assembly and business logic both wait on the assembly
	 * of IODefinitionList.
	 */
	public Chain createIOChain(Class classList) throws PelteRoException {
		Link link = null;
		Chain chain = createPatientDependentChain(classList);
		link = chain.getLink(getIDsTaskClass == null ? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask"))
				: getIDsTaskClass);
		// The precondition names GetIDsTask of VitalList, not its data step, so only the vital id
		// step is required before IO ids are fetched.
		link.addPreconditionLink(getIDsTaskClass == null ? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask"))
				: getIDsTaskClass, vitalListClass == null ? (vitalListClass = loadClass("com.peltero.datamodel.VitalList"))
				: vitalListClass);

		link = chain.getLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass);
		link.addPreconditionLink(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask"))
				: getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);

		link = chain.getLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass);
		link.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass, ioDefinitionListClass == null ? (ioDefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList"))
				: ioDefinitionListClass);

		link = chain.getLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass);
		link.addPreconditionLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass, ioDefinitionListClass == null ? (ioDefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList"))
				: ioDefinitionListClass);

		return chain;
	}

	/**
	 * Unlike the component and vital definition chains, this starts from copyGenericChain rather
	 * than the reference-data chain, then orders the id fetch after VitalList data is fetched.
	 */
	public Chain createIODefinitionChain(Class classList) throws PelteRoException {
		Link link;
		Chain chain = copyGenericChain(classList);
		link = chain.getLink(getIDsTaskClass == null ? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask"))
				: getIDsTaskClass);
		link.addPreconditionLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass, vitalListClass == null ? (vitalListClass = loadClass("com.peltero.datamodel.VitalList"))
				: vitalListClass);
		return chain;
	}
	
	/**
	 * Builds a medication order chain: ids wait on GetHuplTask of PatientList and on ResultList
	 * data, data waits on GetHuplTask of PatientList, assembly waits on MedicationList business
	 * logic, and business logic waits on that of the two med order definition lists and
	 * PreferenceList.
	 */
	public Chain createMedOrderChain(Class classList) throws PelteRoException {
		Link link = null;
		Chain chain = createPatientDependentChain(classList);
		link = chain.getLink(getIDsTaskClass == null ? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask"))
				: getIDsTaskClass);
		link.addPreconditionLink(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask"))
				: getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);
		link.addPreconditionLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass, resultListClass == null ? (resultListClass = loadClass("com.peltero.datamodel.ResultList"))
				: resultListClass);

		link = chain.getLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass);
		link.addPreconditionLink(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask"))
				: getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList"))
				: patientListClass);

		link = chain.getLink(assembleTaskClass == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask"))
				: assembleTaskClass);
		// This pair crosses steps: the assembly link takes ApplyBizLogicTask of MedicationList as
		// its precondition, so medications must be through business logic before med orders are
		// assembled.
		link.addPreconditionLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass, medicationListClass == null ? (medicationListClass = loadClass("com.peltero.datamodel.MedicationList"))
				: medicationListClass);

		link = chain.getLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass);
		link.addPreconditionLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass,
				medOrderDefinitionListClass == null ? (medOrderDefinitionListClass = loadClass("com.peltero.datamodel.MedOrderDefinitionList"))
						: medOrderDefinitionListClass);
		link.addPreconditionLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass,
						medOrderFieldDefinitionListClass == null ? (medOrderFieldDefinitionListClass = loadClass("com.peltero.datamodel.MedOrderFieldDefinitionList"))
								: medOrderFieldDefinitionListClass);
		link.addPreconditionLink(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask"))
				: applyBizLogicTaskClass, preferenceListClass == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList"))
				: preferenceListClass);

		return chain;
	}

	/**
	 * Uses the same reference-data base as createComponentDefinitionChain, but waits on the data
	 * step of VitalList, the precondition createIODefinitionChain also uses.
	 */
	public Chain createVitalDefinitionChain(Class classList) throws PelteRoException {
		Chain chain = super.createReferenceDataChain(classList);
		Link link = chain.getLink(getIDsTaskClass == null ? (getIDsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask"))
				: getIDsTaskClass);
		link.addPreconditionLink(getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask"))
				: getDataTaskClass, vitalListClass == null ? (vitalListClass = loadClass("com.peltero.datamodel.VitalList"))
				: vitalListClass);
		return chain;
	}
	
  // Resolves a class by name; a missing class is reported as NoClassDefFoundError
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Throwing an Error lets the caching ternaries call this anywhere without a try block;
      // callers get an unchecked NoClassDefFoundError carrying only the original message, with no
      // cause attached.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
