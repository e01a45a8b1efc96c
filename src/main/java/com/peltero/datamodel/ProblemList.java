package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AttentionAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.apps.DxKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Logic;

import java.util.HashMap;
import java.util.Iterator;
	
/**
 * This class represents a list of problem objects with 
 * methods specific to the problem classes.
 * This list contains Problem instances
 * @see com.peltero.datamodel.Problem
 * @see com.peltero.datamodel.PKSortedArrayList
 */

public class ProblemList 
    extends PKSortedArrayList implements AssociatedPersonnel {

    /**
     * Cached Class object of Problem.
     */
    static Class problemClass;

    /**
     * Cached Class object of Attention.
     */
    static Class attentionClass;

    /**
     * Cached Class object of Patient.
     */
    static Class patientClass;
    
    /**
     * Constructs an empty list of Problems.
     **/

    public ProblemList(){
        // The Problem class is loaded once and cached, the same way as in PreferenceList;
        // concurrent first calls store the same Class object.
        super(problemClass == null ?
              (problemClass = loadClass("com.peltero.datamodel.Problem")) :
              problemClass);
    }
	
    /**
     *
     * Creates a PKSortedArrayList instance of specified type.
     * @param className The Class object (e.g. Problem.class)
     */
    protected ProblemList(Class className){
        // Subclasses pass their own element class here instead of the cached Problem class.
        super(className);
    } 

    /** 
     * Makes a clone of itself.
     * @return clone of itself.
     * @throws CloneNotSupportedException 
     */

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** 
     * Adds a PKSyncObject, allowing duplicates.
     * @param obj object to add.
     * @throws PelteRoIllegalArgumentException if the object cannot be added.
     * 
     */

    public void add(PKSyncObject obj)throws PelteRoIllegalArgumentException {
        // Duplicates are kept, unlike in the inherited add.
        super.addAllowDuplicates(obj);
    }

    /**
     * Gets a Problem by specifying its unique local id.
     * @param id unique local id.
     * @return Problem if found.
     * @throws PelteRoInvalidIdException if id is not valid.
     */

    public Problem getProblemById(long id) throws PelteRoInvalidIdException{
        return (Problem)super.getObjectById(id);
    }

    /**
     * Gets a Problem by specifying its list index.
     * @param id list index.
     * @return Problem if found.

     */

    public Problem getProblemByIndex(int id){
        return (Problem)super.getObjectByIndex(id);
    }

    /**
     * Applies biz rules to problem list
     * @param trans persistence transaction
     * @param session per session
     * @param assembled list to apply business rule to
     * @param applied list
     * @param ss present semantic stack
     * @throws PelteRoException
     */
    public void applyBizLogic(Transaction trans, 
                              Session session, 
                              PKLists assembled, 
                              PKLists applied, 
                              SemanticStack ss) 
                              throws PelteRoException {

        Log log = session.getLog();
        ProblemList probList = null;
        // The problem list must exist in assembled. The loops below still iterate this list, not
        // probList.
        probList = (ProblemList)assembled.getList(problemClass == null ?
                                                  (problemClass = loadClass("com.peltero.datamodel.Problem")) :
                                                  problemClass);
        if (probList == null)
            throw new PelteRoIllegalArgumentException(
                  "ProblemList.applyBizLogic: problemList is null");
        AttentionList attentionList = (AttentionList)assembled.getList(attentionClass == null ?
                                                                       (attentionClass = loadClass("com.peltero.datamodel.Attention")) :
                                                                       attentionClass);
        boolean generateAttention = true; 
        AttentionAccess attentionAccess = null;
        HashMap patientReqsAttentionMap = null;
        PatientList hupl = null;
        // Attentions are handled only when an attention list was assembled. Otherwise
        // attentionAccess, the map and hupl stay null, and every step that uses them is skipped
        // through generateAttention.
        if (attentionList != null) {
            attentionAccess = Accessors.getInstance().getAttentionAccess(session); 
            patientReqsAttentionMap = new HashMap();
            // When attentions are present, a Patient list must also be assembled; a null list here
            // throws NullPointerException.
            hupl = (PatientList)assembled.getList(patientClass == null ?
                                                  (patientClass = loadClass("com.peltero.datamodel.Patient")) :
                                                  patientClass);
            hupl = hupl.getPatientList(Patient.HUPL);

            // Reset all new problem attentions and remember them by patient id,
            // they are reused for the problems below.
            // DxKeeper.MODULE_ID is the new problem attention module id.
            for(Iterator atIter = attentionList.iterator(); atIter.hasNext();){
                final Attention attention = (Attention)atIter.next();
                final long patId = attention.getPatientId();
                // These attentions are reset before the problems are counted, so labels start
                // again from empty. If a patient has several such attentions, the last one
                // iterated is the one kept in the map.
                if (attention.getModuleId() == DxKeeper.MODULE_ID) {
                        attention.setLabel("");
                        attention.setMessage("");
                        attention.setRequiresAttention(false);
                        attention.setChanged(true);
                        patientReqsAttentionMap.put(new Long(patId), attention);		
                }
            }
        } else generateAttention = false;

        // Nomenclature is resolved first because it can remove problems from this list. Removed
        // problems then get no attention.
        insertPKNomenId(session, trans, log, ss);
        for (Iterator iter  = this.iterator(); iter.hasNext();){

            Problem prob = (Problem)iter.next();
            prob.calculateStatus();
            prob.generateOtherUserRels(log.getUser()); 
            if (generateAttention) {
                generateReqsAttention(trans, 
                                      session, 
                                      attentionList, 
                                      patientReqsAttentionMap, 
                                      prob, 
                                      attentionAccess, 
                                      hupl);
            }
        }
        // Add a "no new problems" attention for every patient without one
        if (generateAttention) {
            // This runs after the problem loop, so only patients in hupl that still have no
            // attention of this module id get the "No new problems" attention.
            for (Iterator huplIter = hupl.iterator(); huplIter.hasNext();) {
                final Patient pat = (Patient)huplIter.next();
                if (!attentionList.containsAttention(pat, DxKeeper.MODULE_ID)) {
                    final Attention attention = 
                    attentionAccess.createAttentionForUser(trans, session.getUser());
                    attention.setPriority(4L);
                    attention.setPatientId(pat.getId());
                    attention.setModuleId(DxKeeper.MODULE_ID);
                    attention.setChanged(true);
                    attentionList.add(attention);
                    attention.setRequiresAttention(false);
                    attention.setMessage("No new problems");
                    attention.setLabel("");
                }
            }
        }
    }



    /**
     * Sets the nomenclature id and description of each public problem with an
     * external nomenclature id, creating the local nomenclature if needed.
     * Problems whose nomenclature has no code are removed.
     * @param session  current session.
     */
    public void insertPKNomenId(Session session, 
                               Transaction trans, 
                               Log log, 
                               SemanticStack ss )
        throws PelteRoException {

        DiagnosisNomenclatureAccess nomenAccess = 
                        Accessors.getInstance().getDiagnosisNomenclatureAccess(session);
        PDiagnosisNomenclatureClient nomenClient = new PDiagnosisNomenclatureClient();
        for (Iterator iter = iterator(); iter.hasNext(); ){
            final Problem prob = (Problem)iter.next();

            // Only public problems with a positive external nomenclature id are resolved; all
            // other problems are left unchanged.
            if (prob.getExternalNomenclatureId() > 0 && !prob.getPrivate()) {
                DiagnosisNomenclature dn = 
                (DiagnosisNomenclature)nomenAccess.findNomenclatureByExternalId(prob.getExternalNomenclatureId());
                // Look local db
                if (dn == null)
                    dn = nomenClient.getByExternalId(trans, 
                                                     prob.getExternalNomenclatureId());                   
                if (dn != null) {
                    prob.setNomenclatureId(dn.getId());
                    prob.setDescription(dn.getCode() + ": " + dn.getDescription());
                } else {
                    // Ask the back end for the nomenclature
                    final BEData beData = session.getBEData();
                    final Nomenclature nomen = 
                                beData.getNomenclatureById(session.getUser(), 
                                                           String.valueOf(prob.getExternalNomenclatureId()),
                                                           ss);
                    // A missing back end result aborts the whole pass. Problems earlier in the
                    // list have already been updated at that point.
                    if (nomen == null)
                        throw new PelteRoException("Could not get a nomeclature from cerner for " + 
                                                         " external nomeclature id: " + prob.getExternalNomenclatureId() + 
                                                         " with a source string : " + prob.getDescription());
                        
                    if (nomen.getCode() == null || nomen.getCode().length() == 0) {
                        // Removing through the iterator is required here; removing directly from
                        // the list during iteration would break the loop.
                        iter.remove(); 

                        String problemText = "Removed non-ICD9 standard problem: " + prob;
                        log.entry("Warning", problemText);
                    } else {
                        // First look up by their code
                        dn = nomenAccess.findDiagnosisNomenclatureByCode(nomen.getCode());
                        // Looking up by code before creating keeps one local nomenclature per
                        // code.
                        if (dn == null) {
                            // Create and save a local nomenclature
                            dn = new DiagnosisNomenclature(nomen);
                            dn.setId(nomenClient.getUniqueId(trans));
                                      
                            try {
                                nomenAccess.saveNomenclature(dn);
                            } catch (PelteRoException ex) {  
                                ex.printStackTrace();
                                // A failed save is not fatal. The lookup by code below covers the
                                // case where the same code is already stored locally, and the
                                // assertion fails if the nomenclature is still missing.
                                dn = null;
                            }
                        } 
                        // Save failed, look up the locally saved nomenclature again
                        if (dn == null)
                            dn = nomenAccess.findDiagnosisNomenclatureByCode(nomen.getCode());                        
                        Logic.assertTrue(dn != null);
                        prob.setNomenclatureId(dn.getId()); 
                        // The description becomes "code: description", for example code "401.9"
                        // with "Hypertension" gives "401.9: Hypertension".
                        prob.setDescription(dn.getCode() + ": " + dn.getDescription());
                    }
                }
            } 
        }
    }

	
    /**
     * Generates or updates the new problem attention for the patient of the problem.
     *
     * @param trans persistence transaction
     * @param session per session
     * @param attentionList list of current attentions.
     * @param patientReqsAttentionMap patient Id to Attention map generated from 
     * attentionList, to determine if there is attention for problems for patient.
     * @param problem problem to check.
     * @throws PelteRoException
     *
     **/

    private void generateReqsAttention
        (Transaction trans,
         Session session, 
         AttentionList attentionList,
         HashMap patientReqsAttentionMap, 
         Problem problem, 
         AttentionAccess attentionAccess,
         PatientList hupl) 
        throws PelteRoException{
        final Long patientId = new Long(problem.getPatientId());
        Attention attention = (Attention)patientReqsAttentionMap.get(patientId);			
        Patient patient = hupl.getPatientById(patientId);
        if (patient == null) {
            session.getLog().warning("Could not find Patient","Could not find HUPL patient "+patientId+" so did not generate attention.");
            return;
        }
        String patientName = patient.getLastName() + ", " + patient.getFirstName();
        // The first problem seen for a patient without an attention creates one. The label is "1"
        // when that problem is unviewed and "" when it is viewed.
        if (attention == null) {
            attention = attentionAccess.createAttentionForUser(trans, session.getUser());		 		
            attention.setPriority(4L);
            attention.setPatientId(patientId.longValue());
            attention.setModuleId(DxKeeper.MODULE_ID);
            attention.setChanged(true);
            attentionList.add(attention);
            patientReqsAttentionMap.put(patientId,attention);
            if (!problem.getViewed()) 
            {			          
                attention.setRequiresAttention(true);
                attention.setLabel("1");
                attention.setMessage(patientName+ " has a new problem");
            }
            else 
            {
                 attention.setRequiresAttention(false);
                 attention.setMessage(patientName + " has no new problems");
                 attention.setLabel("");
            }
        }
        else {
            // A viewed problem leaves an existing attention unchanged. An unviewed one increments
            // the count held in the label.
            if (!problem.getViewed())
            {			           
                attention.setRequiresAttention(true);
                String label = attention.getLabel();
                int count = 0;
                // The label must be empty or decimal digits, otherwise parseInt throws. An empty
                // label counts as 0, so "" becomes "1", and "2" becomes "3" with the message "...
                // has 3 new problems".
                if ((label.length() > 0)){
                 count = Integer.parseInt(label);
                }
                count++;
                attention.setLabel(String.valueOf(count));
                attention.setMessage(patientName 
                   + " has " + count + " new problems");
			 
            }
        }

	}			

    /**
     * Checks if ProblemList contains a problem with specified nomenclature.
     * @return true if specified list object is found.
     * @throws PelteRoException
     *
     **/
	 
    public boolean containsNomenclature(final DiagnosisNomenclature nomen) throws PelteRoException{
        return containsMatch(new Match(){
                public boolean match(PKSyncObject pkSyncObject) throws PelteRoException{
                    // Matching is by id equality; a null nomen throws NullPointerException.
                    return (((Problem)pkSyncObject).getNomenclatureId() == nomen.getId());
                }
            });
    }

    /**
     * Takes an list of Problems and constraints(problemType)
     * and returns a corresponding ProblemList.
     * Types: 1 private, 2 public, 3 out of sync, 4 private out of sync,
     * 5 public out of sync.
     *@param problemType refers to the various types of constraints.
     **/
    public ProblemList getProblemList(int problemType){
        ProblemList probList = new ProblemList();
        Iterator iter = this.iterator();
        boolean currentStatus = false;
        long outOfSync = 0;
        boolean isPrivate = false;
        Problem prob;
        while(iter.hasNext()){
            isPrivate = false;
            outOfSync = 0;
            currentStatus = false; 
            prob = (Problem)iter.next();
            isPrivate = prob.getPrivate();
            outOfSync = prob.getOutOfSync();
            // problemType 1 to 5 select private, public, out of sync, private out of sync and
            // public out of sync problems. Any other value returns an empty list.
            switch(problemType){
            case Problem.FILTER_PRIVATE:
                if (isPrivate)
                    currentStatus = true;
                break;
            case Problem.FILTER_PUBLIC:
                if (!isPrivate)
                    currentStatus = true;
                break;
            case Problem.FILTER_OUTOFSYNC:
                if (outOfSync != Problem.NOT_OUTOFSYNC)
                    currentStatus = true;
                break;
            case Problem.FILTER_PRIVATE_OUTOFSYNC:
                if (isPrivate && outOfSync != Problem.NOT_OUTOFSYNC)
                    currentStatus = true;
                break;
            case Problem.FILTER_PUBLIC_OUTOFSYNC:
                if (!isPrivate && outOfSync != Problem.NOT_OUTOFSYNC)
                    currentStatus = true;
                break;
            default:
            }
            if(currentStatus){
                try{
                    // A problem that the new list rejects is skipped silently, so the result can
                    // be shorter than the number of matching problems.
                    probList.add(prob);
                }catch(PelteRoIllegalArgumentException e){}
            }
        }
        return probList;
    }

    /**
     * Takes an list of <code>Problems</code>
     * that have no non-PKPersonnel relationships and
     * have a <code>ProblemRelationships</code> with <code>PKPersonnel</code>
     * @param prsnl personnel the <code>ProblemRelationship</code> is to be kept
     * @return problem List with problems whose only relationships are <code>PKPersonnelRelationships</code>
     **/

    public ProblemList getHandHeldProblemList(final PKPersonnel prsnl) throws PelteRoException{
        if (prsnl == null)
            throw new PelteRoIllegalArgumentException("PKPersonnel cannot be null");
        return (ProblemList)getMatchList(new ProblemList(), 
                                         new Match() {
                                             public boolean match(PKSyncObject obj) throws PelteRoException{
                                                 Problem pro = (Problem)obj;
                                                 Problem stripped = pro.keepPKPersonnelRelationships(prsnl);
                                                 // A problem is kept only when stripping it down to
                                                 // this personnel's relationships leaves at least one
                                                 // relationship.
                                                 return (stripped != null && !stripped.getProblemRelationshipList().isEmpty());
                                             }
                                         });

    }

    /**
     * Returns personnel associated with the problems of this list
     * @return list of personnel related to the problems
     * @throws PelteRoException
     */
    public PersonnelList getAssociatedPersonnel()
        throws PelteRoException {
        PersonnelList assocPers = new PersonnelList();

        for (Iterator iter = iterator(); iter.hasNext();) {
            final Problem problem = (Problem)iter.next();
            final PersonnelList prsnlList = problem.getAssociatedPersonnel();
            // Problems without associated personnel contribute nothing; a null list is skipped
            // rather than passed to addAll.
            if (prsnlList != null)        
                assocPers.addAll(prsnlList);       
        }
        return assocPers;
    }

    /**
     * Class load method.
     * @see #problemClass
     * @see #attentionClass
     * @see #patientClass
     * @param className Class Name to Be Loaded
     * @return the Class object
     */
     static Class loadClass(String className) {
        // The checked exception becomes an Error so that this method can be called inside
        // constructor super(...) arguments.
        Class objectClass = null;
        try {
            objectClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return objectClass;
    }
}
