/*
 * Builds a site backend on top of the Wellogic one. The first construction registers one handler
 * per data kind with DefaultBackend, closes handler setup and checks the required Bwh settings,
 * all behind a static guard. The id-list methods for components, results and med orders follow one
 * path. Each reads the GetDataTask PatientList output from the session blackboard, takes the
 * CERNER patient list, narrows it to Patient.HUPL, fills an args object and passes it with a
 * handler to getIdsUsingHandler. That blackboard is the BrighamsBlackboard made by
 * createBlackBoard, whose chains make GetIDsTask wait for those outputs. The other list methods
 * return their input or a new empty list and call no handler.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerMedOrderDefinitionHandler;
import com.peltero.cerner.CernerToken;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.syncengine.BELists;
import com.peltero.utils.Configuration;
import com.peltero.wellogic.WellogicAccountHandler;
import com.peltero.wellogic.WellogicBackend;
import com.peltero.wellogic.WellogicPatientHandler;
import com.peltero.wellogic.WellogicPersonnelHandler;
import com.peltero.wellogic.WellogicPositionHandler;
import com.peltero.wellogic.WellogicProblemHandler;
import com.peltero.wellogic.WellogicStatusHandler;

public class BrighamsBackend extends WellogicBackend
{
   // Site-specific extensions to WellogicBackend go here...
   static public Configuration.SiteSpecificGroup Bwh = new Configuration.SiteSpecificGroup("Bwh");
   /**
    * Required settings in the Bwh group, checked by Bwh.checkRequiredSettings at the end of
    * oneTimeInitialize.
    */
   public static Configuration.RequiredString BwhComponentUrl = new Configuration.RequiredString(Bwh, "ComponentUrl", "Lakeside component URL");
   public static Configuration.RequiredString BwhLabUrl = new Configuration.RequiredString(Bwh, "LabUrl", "Lakeside lab URL");
   /**
    * Ties the older Backend.Component key to BwhComponentUrl, and the next line ties
    * Backend.LabUrl to BwhLabUrl.
    */
   static public Configuration.DeprecatedConfig DeprecatedBackendComponent = new Configuration.DeprecatedConfig("Backend.Component", BwhComponentUrl);
   static public Configuration.DeprecatedConfig DeprecatedBackendLabUrl = new Configuration.DeprecatedConfig("Backend.LabUrl", BwhLabUrl);

   /**
    * Read and written only inside the synchronized oneTimeInitialize, and set only after every
    * handler is registered and the settings check has returned.
    */
   private static boolean oneTimeInitialized = false;
   /**
    * Shared by every instance. getComponentIdList passes this one handler to getIdsUsingHandler,
    * so it must already be set, which holds because each constructor runs oneTimeInitialize first.
    */
   private static BrighamsComponentHandler compHandler;

   /**
    * Static and synchronized, so constructors that run at the same time register the handlers only
    * once. The flag is set last, so an exception from any registration or from
    * checkRequiredSettings leaves it false, and the next constructor repeats the whole block.
    */
   private static synchronized void oneTimeInitialize() throws PelteRoException
   {
      if (!oneTimeInitialized)
      {
         DefaultBackend.handler(DefaultBackend.POSITION, 3L, new WellogicPositionHandler());
         DefaultBackend.handler(DefaultBackend.STATUS, 1L, new WellogicStatusHandler());

         DefaultBackend.handler(DefaultBackend.ACCOUNT, 6L, new WellogicAccountHandler());

         // Add the patient handler with ACCOUNT as a parent...
         DefaultBackend.handler(DefaultBackend.PATIENT, 3L, new WellogicPatientHandler());
         DefaultBackend.cachingHandlers(DefaultBackend.PATIENT, 1L, new DefaultBackend.HandlerKey[] {DefaultBackend.ACCOUNT});

         DefaultBackend.handler(DefaultBackend.PERSONNEL, 3L, new WellogicPersonnelHandler());

         DefaultBackend.handler(DefaultBackend.PROBLEM, 7L, new WellogicProblemHandler());

         // Override the component handler to handle the extra site-specific args and
         // fields...
         compHandler = new BrighamsComponentHandler();
         // The handler is kept in compHandler as well as registered, so getComponentIdList uses
         // this same instance.
         DefaultBackend.handler(DefaultBackend.COMPONENT, 1L, compHandler);

         // Enable the panel definition handler with Component Definition as the parent...
         DefaultBackend.handler(DefaultBackend.PANEL_DEFINITION, 3L,
                new BrighamsPanelDefinitionHandler());

         DefaultBackend.cachingHandlers(DefaultBackend.PANEL_DEFINITION,3L,
               new DefaultBackend.HandlerKey[] {DefaultBackend.COMPONENT_DEFINITION});

         // Enable the result handler
         DefaultBackend.handler(DefaultBackend.RESULT, 3L, new BrighamsResultHandler());

         // Enable the result definition handler
         DefaultBackend.handler(DefaultBackend.RESULT_DEFINITION, 1L, new BrighamsResultDefinitionHandler());

         // Enable our med order handler
         DefaultBackend.handler(DefaultBackend.MED_ORDER, 1L, new BrighamsMedOrderHandler());

         DefaultBackend.handler(DefaultBackend.MED_ORDER_DEFINITION, 1L, new CernerMedOrderDefinitionHandler());

         DefaultBackend.endHandlerSetup();

         // Check that the required site settings are there...
         Bwh.checkRequiredSettings();

         oneTimeInitialized = true;
      }
   }

   /**
    * Each construction prints a notice and calls oneTimeInitialize, but only the first call that
    * completes does the registration.
    */
   public BrighamsBackend() throws PelteRoException
   {
      System.out.println("using lakeside backend...");
      oneTimeInitialize();
   }
   /**
    * The patients argument is replaced by the HUPL subset read from the blackboard. The session
    * must be a SyncSession and the backend token a CernerToken, or the casts throw
    * ClassCastException. Each Class lookup loads by name on first use and then reuses the static
    * cache.
    */
   public ComponentList getComponentIdList(User user, PatientList patients, ComponentList importantIds,SemanticStack context) throws PelteRoException
   {
      ReferenceDataSetList refDataList=null;

    	   BlackBoard bboard = ((SyncSession)session).getBlackBoard();
    	   Object patientData =  bboard.getOutput(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
          , patientListClass == null ? patientListClass = classForName("com.peltero.datamodel.PatientList") : patientListClass);

    	   BELists patLists = (BELists) patientData;
    	   // The GetDataTask output holds lists grouped by backend name. Only the CERNER group is
    	   // used, and from it the list keyed by Patient.
    	   PatientList brighamsList = (PatientList) patLists.getLists("CERNER").getList(patientClass == null ? patientClass = classForName("com.peltero.datamodel.Patient") : patientClass);

    	   Object refData = bboard.getOutput(
   		      getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
   		      , referenceDataSetListClass == null ? referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList") : referenceDataSetListClass);
   		      	          BELists refLists = (BELists) refData;
   		      	          // Reference data comes from the same GetDataTask output under CERNER.
   		      	          // BrighamsBlackboard.createComponentChain makes GetIDsTask wait on this
   		      	          // output and on the PatientList.
   		      	          refDataList = (ReferenceDataSetList) refLists.getLists("CERNER").getList(referenceDataSetClass == null ? referenceDataSetClass = classForName("com.peltero.datamodel.ReferenceDataSet") : referenceDataSetClass);


    	   // This HUPL subset is the patient list the component handler receives.
    	   patients = brighamsList.getPatientList(Patient.HUPL);

      BrighamsLabArgs args = new BrighamsLabArgs();
      args.setPatientList( patients );
      // Component definitions come from the backend token, not from the blackboard.
      args.compDefList = ((CernerToken)getBackendToken()).getComponentDefinitionList();
      args.refDataSetList = refDataList;
      // Fixed window for lab data: 10 days and at most 10 instances, passed along with the
      // caller's importantIds.
      args.daysData = 10;
      args.maxInstances = 10;
      args.importantIds = importantIds;
      BackendIdHandler handler = compHandler;
      System.out.println("args"+ args);
      return (ComponentList)getIdsUsingHandler( user, args, handler ,context);
   }

   /**
    * Returns the list it is given, unchanged. getComponentDefinitionList, getComponentList (which
    * returns IdList), getResultDefinitionList and getMedOrderList do the same.
    */
   public PanelDefinitionList getPanelDefinitionList(User user, PanelDefinitionList panelDefList,SemanticStack context) throws PelteRoException
   {
      return panelDefList;
   }

   public ComponentDefinitionList getComponentDefinitionList(User user, ComponentDefinitionList compDefList,SemanticStack context) throws PelteRoException
   {
      return compDefList;
   }

   public ComponentList getComponentList(User user, PatientList patients, ComponentList IdList, ComponentList importantIDs,SemanticStack context) throws PelteRoException
   {
      return IdList;
   }

   /**
    * Gives the session a BrighamsBlackboard, whose chains add the preconditions that the id-list
    * methods here read from.
    */
   public BlackBoard createBlackBoard(SyncSession syncSession) throws PelteRoException
   {
      return new BrighamsBlackboard(syncSession);
   }

   /**
    * Follows the same blackboard path as getComponentIdList. Here plain ResultArgs carries only
    * the HUPL list, and a new BrighamsResultHandler is made on each call.
    * BrighamsBlackboard.createSetInstanceChain adds the PatientList precondition for ResultList.
    */
   public ResultList getResultIdList(User user, PatientList patientList, SemanticStack context) throws PelteRoException
   {
	   BlackBoard bboard = ((SyncSession)session).getBlackBoard();
	   Object patientData =  bboard.getOutput(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
	  , patientListClass == null ? patientListClass = classForName("com.peltero.datamodel.PatientList") : patientListClass);

	   BELists patLists = (BELists) patientData;
	   PatientList brighamsList = (PatientList) patLists.getLists("CERNER").getList(patientClass == null ? patientClass = classForName("com.peltero.datamodel.Patient") : patientClass);

	   PatientList hupl = brighamsList.getPatientList(Patient.HUPL);

      BackendArgsDef.ResultArgs ra = new BackendArgsDef.ResultArgs();
      ra.setPatientList( hupl );
      BackendIdHandler handler = new BrighamsResultHandler();
      System.out.println("args"+ ra);
      return (ResultList)getIdsUsingHandler( user, ra, handler ,context);
   }

   public ResultDefinitionList getResultDefinitionList(User user, ResultDefinitionList resultDefList,SemanticStack context) throws PelteRoException
   {
      return resultDefList;
   }

   /**
    * Mirrors getResultIdList, with MedOrderArgs and a new BrighamsMedOrderHandler on each call.
    */
   public MedOrderList getMedOrderIdList(User user, PatientList patientList,SemanticStack context) throws PelteRoException
   {
	      BlackBoard bboard = ((SyncSession)session).getBlackBoard();
	      Object patientData =  bboard.getOutput(getDataTaskClass == null ? getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask") : getDataTaskClass
	     , patientListClass == null ? patientListClass = classForName("com.peltero.datamodel.PatientList") : patientListClass);

	      BELists patLists = (BELists) patientData;
	      PatientList brighamsList = (PatientList) patLists.getLists("CERNER").getList(patientClass == null ? patientClass = classForName("com.peltero.datamodel.Patient") : patientClass);

	      PatientList hupl = brighamsList.getPatientList(Patient.HUPL);


   	    BackendArgsDef.MedOrderArgs moa = new BackendArgsDef.MedOrderArgs();
   	    moa.setPatientList(hupl);
   		   BackendIdHandler handler = new BrighamsMedOrderHandler();
   	      System.out.println("args"+ moa);
   	      return (MedOrderList)getIdsUsingHandler( user, moa, handler ,context);
   }

   public MedOrderList getMedOrderList(User user, PatientList patientList, MedOrderList medOrderIdList,SemanticStack context) throws PelteRoException
   {
      return medOrderIdList;
   }

   /**
    * Both medication methods return a new empty MedicationList and call no handler.
    */
   public MedicationList getMedicationList(User user, PatientList HUPL, MedicationList medicationIdList, int daysOfData,SemanticStack context) throws PelteRoException
   {
      return new MedicationList();
   }

   public MedicationList getMedicationIdList(User user, PatientList HUPL,SemanticStack context) throws PelteRoException
   {
      return new MedicationList();
   }

   /**
    * Lab args that add component definitions and reference data to the inherited patient list, day
    * count, instance limit and important ids. getComponentIdList fills all of these.
    */
   public static class BrighamsLabArgs extends BackendArgsDef.ClinicalEventArgs
   {
      public ComponentDefinitionList compDefList;
      public ReferenceDataSetList refDataSetList;
   }
	/**
	 * Wraps Class.forName so the checked ClassNotFoundException becomes NoClassDefFoundError, an
	 * Error, which lets the lazy lookups sit inside expressions.
	 */
	static Class classForName(String className)
   {
	   try
	   {
	      return Class.forName(className);
	   }
	   catch (ClassNotFoundException e)
	   {
	      throw new NoClassDefFoundError(e.getMessage());
	   }
	}
   /**
    * Class objects cached by the conditional lookups above. A null field means the class has not
    * been loaded yet.
    */
   static Class getDataTaskClass,patientListClass,patientClass,referenceDataSetListClass,referenceDataSetClass;



}
