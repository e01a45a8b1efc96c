/*
 * Extends the Cerner blackboard by adding dependency links to task chains. createComponentChain
 * starts from the patient-dependent chain for a component task and adds preconditions to its
 * GetIDsTask, GetDataTask, AssembleTask and SubmitBizLogicTask links. Each precondition is given
 * as a task class and a list type, the same pair BrighamsBackend passes to getOutput.
 * createSetInstanceChain takes the parent's chain and adds two preconditions to GetIDsTask only
 * for ResultList and MedOrderList. Task and list classes are loaded by name on first use and
 * cached in static fields.
 */
package com.peltero.brighams;

import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;

public class BrighamsBlackboard extends CernerBlackBoard
{
   // Site-specific extensions to CernerBlackBoard go here...
	static Class getIdsTaskClass, getDataTaskClass,patientListClass,componentDefinitionListClass,panelDefinitionListClass,referenceDataSetListClass,
	   getHuplTaskClass,submitTaskClass,preferenceListClass,assembleTaskClass,
	   submitBizLogicTaskClass,panelListClass,resultListClass,medOrderListClass,
	   accountListClass;
   public BrighamsBlackboard(SyncSession session) throws PelteRoException
   {
      super(session);
   }

   /**
    * These links cover what BrighamsBackend.getComponentIdList reads from the blackboard, namely
    * the PatientList and ReferenceDataSetList outputs of GetDataTask.
    */
   public Chain createComponentChain(Class compTaskClass) throws PelteRoException
   {
      Link l = null;

      Chain c = createPatientDependentChain(compTaskClass);

      // GetIDsTask gets four GetDataTask outputs as preconditions: patients, component
      // definitions, panel definitions and reference data.
      l = c.getLink(getIdsTaskClass == null ? getIdsTaskClass = classForName("com.peltero.syncengine.GetIDsTask") : getIdsTaskClass);
      l.addPreconditionLink(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
            , patientListClass == null ? patientListClass = classForName("com.peltero.datamodel.PatientList") : patientListClass);
      l.addPreconditionLink(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
            , componentDefinitionListClass == null ? componentDefinitionListClass = classForName("com.peltero.datamodel.ComponentDefinitionList") : componentDefinitionListClass);
      l.addPreconditionLink(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
            , panelDefinitionListClass == null ? panelDefinitionListClass = classForName("com.peltero.datamodel.PanelDefinitionList") : panelDefinitionListClass);
      l.addPreconditionLink(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
            , referenceDataSetListClass == null ? referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList") : referenceDataSetListClass);

      // GetDataTask in turn depends on the GetHuplTask PatientList and on the SubmitTask
      // PreferenceList.
      l = c.getLink(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass);
      l.addPreconditionLink(getHuplTaskClass == null ? getHuplTaskClass = classForName("com.peltero.syncengine.GetHuplTask") : getHuplTaskClass
            , patientListClass == null ? patientListClass = classForName("com.peltero.datamodel.PatientList") : patientListClass);

      l.addPreconditionLink(submitTaskClass == null ? submitTaskClass = classForName("com.peltero.submit.SubmitTask") : submitTaskClass, preferenceListClass == null ? preferenceListClass = classForName("com.peltero.datamodel.PreferenceList") : preferenceListClass);

      l = c.getLink(assembleTaskClass == null ? assembleTaskClass = classForName("com.peltero.syncengine.AssembleTask") : assembleTaskClass);
      l.addPreconditionLink(assembleTaskClass == null ? assembleTaskClass = classForName("com.peltero.syncengine.AssembleTask") : assembleTaskClass, componentDefinitionListClass == null ? (componentDefinitionListClass = classForName("com.peltero.datamodel.ComponentDefinitionList")) : componentDefinitionListClass);
      l.addPreconditionLink(assembleTaskClass == null ? assembleTaskClass = classForName("com.peltero.syncengine.AssembleTask") : assembleTaskClass, patientListClass == null ? (patientListClass = classForName("com.peltero.datamodel.PatientList")) : patientListClass);

      l = c.getLink(submitBizLogicTaskClass == null ? submitBizLogicTaskClass = classForName("com.peltero.syncengine.SubmitBizLogicTask") : submitBizLogicTaskClass);

      l.addPreconditionLink(submitBizLogicTaskClass == null ? submitBizLogicTaskClass = classForName("com.peltero.syncengine.SubmitBizLogicTask"): submitBizLogicTaskClass, panelListClass == null ? (panelListClass = classForName("com.peltero.datamodel.PanelList")) : panelListClass);


      return c;
   }
   /**
    * Matching is by fully qualified class name. For example, with listType ResultList,
    * com.peltero.datamodel.ResultList equals resultListName, so two preconditions are added. Any
    * other type, such as PatientList, gets the parent's chain unchanged.
    */
   public Chain createSetInstanceChain( Class listType ) throws PelteRoException
   {
      String listTypeName = listType.getName();
      String resultListName = (resultListClass == null ? resultListClass = classForName("com.peltero.datamodel.ResultList") : resultListClass).getName();
      String medOrderListName = (medOrderListClass == null ? medOrderListClass = classForName("com.peltero.datamodel.MedOrderList") : medOrderListClass).getName();

      Chain c = super.createSetInstanceChain( listType );
      if ( listTypeName.equals(resultListName) ||
           listTypeName.equals(medOrderListName) ) {
         // Adds the GetDataTask PatientList read by BrighamsBackend.getResultIdList and
         // getMedOrderIdList, together with the SubmitTask AccountList.
         Link l = c.getLink(getIdsTaskClass == null ? getIdsTaskClass = classForName("com.peltero.syncengine.GetIDsTask") : getIdsTaskClass);
         l.addPreconditionLink(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass, patientListClass == null ? (patientListClass = classForName("com.peltero.datamodel.PatientList")) : patientListClass );
         l.addPreconditionLink(submitTaskClass == null ? (submitTaskClass = classForName("com.peltero.submit.SubmitTask")) : submitTaskClass, accountListClass == null ? (accountListClass = classForName("com.peltero.datamodel.AccountList")) : accountListClass);
      }

      return c;
   }
   /**
    * Same wrapper as in BrighamsBackend: it turns ClassNotFoundException into NoClassDefFoundError
    * so the cached lookups can be written inline.
    */
   static Class classForName(String className)
	{
	   try
	   {
	      return Class.forName( className );
	   }
	   catch ( ClassNotFoundException e )
	   {
	      throw new NoClassDefFoundError( e.getMessage() );
	   }
	}

}
