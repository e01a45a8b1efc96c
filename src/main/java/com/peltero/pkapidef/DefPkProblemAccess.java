package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkProblem;
import com.peltero.pkapi.PkProblemAccess;
import com.peltero.pkapi.PkProblemRelationship;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefProblemAccess;

import java.util.Collection;

/**
 * Adapter from the PkProblemAccess API to DefProblemAccess. It converts Pk arguments to datamodel
 * objects, delegates the call, and keeps this instance's cached problem lookups in step with
 * writes.
 */
public class DefPkProblemAccess extends AccessBase implements PkProblemAccess {

    final DefProblemAccess problemaccess;


    public DefPkProblemAccess(DefProblemAccess problemaccess, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.problemaccess = problemaccess;
    }

    /**
     * Package-private, so other adapters in this package can reach the wrapped storage object.
     */
    DefProblemAccess fromPk() {
	return problemaccess;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }


    /**
     * Submit a problem for a user.
     * @param user
     * @param problem
     */

    public void submitProblemForUser(PkTransaction trans, PkUser user, PkProblem problem, PkContext context) throws PelteRoException {


	User dataUser = UtilBase.toUser(user);
	problemaccess.submitProblemForUser(DefPkUtil.fromPkTransaction(trans), dataUser, DefPkUtil.fromPkProblem(problem), DefPkUtil.fromPkContext(context));
	// The flush runs only after the storage call returns, so if it throws, the cache is left as it
	// was. The wildcard covers both the "problem.patient" and "problem.patients" entries, so
	// cached lists for every user and patient are dropped.
	cacheableFlush("problem.*");
    }


    /**
     * Remove a problem mapping.
     * @param user
     * @param problem
     */

    public void removeProblemForUser(PkTransaction trans, PkUser user, PkProblem problem, PkContext context) throws PelteRoException {


	User dataUser = UtilBase.toUser(user);
	problemaccess.removeProblemForUser(DefPkUtil.fromPkTransaction(trans), dataUser, DefPkUtil.fromPkProblem(problem), DefPkUtil.fromPkContext(context));
	cacheableFlush("problem.*");
    }


    public void removeProblemRelationshipForUser(PkTransaction trans, PkUser user, PkProblem problem, PkProblemRelationship rel, PkContext context) throws PelteRoException {


	User dataUser = UtilBase.toUser(user);
	problemaccess.removeProblemRelationshipForUser(DefPkUtil.fromPkTransaction(trans), dataUser, DefPkUtil.fromPkProblem(problem), DefPkUtil.fromPkProblemRelationship(rel), DefPkUtil.fromPkContext(context));
	cacheableFlush("problem.*");
    }

    /**
     * Update sortOrder for the problem on the given user mapping.
     */

    public void updateSortOrderForUser(PkTransaction trans, PkUser user, PkProblem problem, PkContext context) throws PelteRoException {

	User dataUser = UtilBase.toUser(user);
	problemaccess.updateSortOrderForUser(DefPkUtil.fromPkTransaction(trans), dataUser, DefPkUtil.fromPkProblem(problem), DefPkUtil.fromPkContext(context));
	cacheableFlush("problem.*");
    }


    /**
     * Sync PkProblem to PK
     * @param problem
     */

    public void saveProblemToPK(PkTransaction trans, PkUser user, PkProblem problem, PkContext context) throws PelteRoException {


	User dataUser = UtilBase.toUser(user);
	problemaccess.saveProblemToPK(DefPkUtil.fromPkTransaction(trans), dataUser, DefPkUtil.fromPkProblem(problem),DefPkUtil.fromPkContext(context));
	cacheableFlush("problem.*");
    }


    /** This method takes in a collection of PkProblems to sync to PK.
     * @param trans
     * @param user
     * @param problemList - the problems to sync
     * @param context
     * @throws PelteRoException
     */

    public void saveChangedProblemsToPK(PkTransaction trans, PkUser user, Collection problemList, PkContext context)
	throws PelteRoException {


	User dataUser = UtilBase.toUser(user);
	ProblemList dataProblemList = DefPkUtil.toProblemList(problemList);
	problemaccess.saveChangedProblemsToPK(DefPkUtil.fromPkTransaction(trans), dataUser, dataProblemList, DefPkUtil.fromPkContext(context));
	cacheableFlush("problem.*");
    }


    /**
     * Removes a problem from the PK server
     * @param problem
     * @param context
     */

    public void removeProblemFromPK(PkTransaction trans, PkUser user, PkProblem problem, PkContext context)
	throws PelteRoException {


	User dataUser = UtilBase.toUser(user);
	problemaccess.removeProblemFromPK(DefPkUtil.fromPkTransaction(trans), dataUser, DefPkUtil.fromPkProblem(problem), DefPkUtil.fromPkContext(context));
	cacheableFlush("problem.*");
    }


    /**
     * Find the problems of a patient, using the cached result when there is one.
     * @param user
     * @param patient
     * @param context
     */

    public Collection findProblemListForPatient(PkUser user, PkPatient patient, PkContext context)
    throws PelteRoException {
	Collection result;


	User dataUser = UtilBase.toUser(user);
	// The key holds the data user plus the PkPatient wrapper as passed. A cached entry is reused
	// only for that pair.
	CacheableKey cacheKey = createKey("problem.patient")
        .add(dataUser).add(patient);
	// On a cache hit, the stored collection is returned and storage is not called.
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(problemaccess.findProblemListForPatient(dataUser, DefPkUtil.fromPkPatient(patient), DefPkUtil.fromPkContext(context)), asession, policy);
	// Null results are not cached, so a lookup that yields null goes to storage again on every
	// call.
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }


    /**
     * Find the problems of a list of patients, using the cached result when there is one.
     * @param user
     * @param patients
     * @param context
     * @return
     * @throws PelteRoException
     */

    public Collection findProblemListForPatientList(PkUser user, Collection patients, PkContext context)
    throws PelteRoException {
	Collection result;


	User dataUser = UtilBase.toUser(user);
	PatientList dataPatients = DefPkUtil.toPatientList(patients);
	// The key is built from the converted patient list, so the conversion runs even when the cache
	// answers.
	CacheableKey cacheKey = createKey("problem.patients")
        .add(dataUser).add(dataPatients);
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(problemaccess.findProblemListForPatientList(dataUser, dataPatients, DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }
}
