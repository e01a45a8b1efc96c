/*
 * Serves diagnosis nomenclature lookups by reusing the generic lookups of its parent and casting
 * their results to diagnosis types. A static block runs once when the class loads and registers an
 * ICD9 nomenclature client cache with the shared cache manager, keyed by this class's name. Each
 * instance holds its own diagnosis client for new ids. Two methods work inside a transaction the
 * caller owns: one asks the session's back-end data for an external id, the other removes picker
 * entries that point at a nomenclature.
 */
package com.peltero.storage;

import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * Concrete implementation of the Diagnosis nomenclature access interface.
 * 
 */

public class DefDiagnosisNomenclatureAccess extends DefNomenclatureAccess implements
        DiagnosisNomenclatureAccess
{

    /**
     * Set once in the constructor and never reassigned, so every call on one instance uses the
     * same client.
     */
    private PDiagnosisNomenclatureClient diagnosisNomenclatureClient;

    /** 
     * Registration block 
     */
    
    static Class class$defDiagnosisNomenclatureAccess;
    
    static {
        // This client belongs to the cache only and is separate from the per-instance client the
        // constructor makes.
        PNomenclatureClient client = new PDiagnosisNomenclatureClient();

        ClientCache cache = new NomenclatureClientCache(client, Vocabulary.TYPE_ICD9);
        // The ternary resolves the Class by name on first use only and keeps it in the static
        // field. The cache key is its getName(),
        // "com.peltero.storage.DefDiagnosisNomenclatureAccess".
        ClientCacheManager.getInstance().registerClientCache(
                ( class$defDiagnosisNomenclatureAccess == null?
                  class$defDiagnosisNomenclatureAccess = 
                      class$("com.peltero.storage.DefDiagnosisNomenclatureAccess"): 
                  class$defDiagnosisNomenclatureAccess ).getName(), cache);
    }
    
    public DefDiagnosisNomenclatureAccess( Session session )
    {
        super( session );
        diagnosisNomenclatureClient = new PDiagnosisNomenclatureClient();
    }

    /*
     * Methods
     */

    /**
     * 
     * @see com.peltero.accessmodel.DiagnosisNomenclatureAccess#findDiagnosisNomenclatureByCode(java.lang.String)
     */
    public DiagnosisNomenclature findDiagnosisNomenclatureByCode( String code )
            throws PelteRoException
    {
        // A null result passes through the cast as null; a non-null result of another nomenclature
        // type throws ClassCastException.
        return (DiagnosisNomenclature) findNomenclatureByCode( code );
    }

    /**
     * 
     * @see com.peltero.accessmodel.DiagnosisNomenclatureAccess#findDiagnosisNomenclatureById(long)
     */
    public DiagnosisNomenclature findDiagnosisNomenclatureById( long id )
            throws PelteRoException
    {
        return (DiagnosisNomenclature) findNomenclatureById( id );
    }

    /**
     * 
     * @see com.peltero.accessmodel.DiagnosisNomenclatureAccess#findDiagnosisNomenclatureByCodeLike(java.lang.String)
     */
    public DiagnosisNomenclatureList findDiagnosisNomenclatureByCodeLike( String codeSubString )
            throws PelteRoException
    {
        // Both list finders cast the parent's list, so they hold only while that list is a
        // DiagnosisNomenclatureList.
        return (DiagnosisNomenclatureList) findNomenclatureByCodeSubstring( codeSubString );
    }

    /**
     * 
     * @see com.peltero.accessmodel.DiagnosisNomenclatureAccess#findDiagnosisNomenclatureByDescriptionLike(java.lang.String)
     */
    public DiagnosisNomenclatureList findDiagnosisNomenclatureByDescriptionLike(
            String descriptionSubString ) throws PelteRoException
    {
        return (DiagnosisNomenclatureList) findNomenclatureByDescriptionSubstring( descriptionSubString );
    }

    /**
     * 
     * @see com.peltero.accessmodel.DiagnosisNomenclatureAccess#findDiagnosisNomenclatureAll()
     */
    public DiagnosisNomenclatureList findDiagnosisNomenclatureAll() throws PelteRoException
    {
        return (DiagnosisNomenclatureList) findNomenclatureAll();
    }

    /**
     * Method createDiagnosisNomenclature
     * 
     * @return diagnosis nomenclature
     */
    public DiagnosisNomenclature createDiagnosisNomenclature() throws PelteRoException
    {
        DiagnosisNomenclature dn = new DiagnosisNomenclature();

        // The new entry gets only its id here and is not persisted by this method.
        dn.setId(diagnosisNomenclatureClient.getUniqueId());

        return dn;
    }

    /**
     * Package-private and returns the instance client set in the constructor; it declares
     * PelteRoException but never throws it.
     */
    PNomenclatureClient getNomenclatureClient() throws PelteRoException
    {
        return diagnosisNomenclatureClient;
    }

    /*
     * Method getExternalIdForNomenclature
     * 
     * @see com.peltero.accessmodel.DiagnosisNomenclatureAccess#getExternalIdForNomenclature
     * 
     * @param Transaction trans
     * 
     * @param long nomenId
     * 
     * @param SemanticStack ss
     * 
     * @return long
     * 
     * @throws PelteRoException
     */
    public long getExternalIdForNomenclature( Transaction trans, long nomenId, SemanticStack ss )
            throws PelteRoException
    {
        // The caller's transaction is passed through untouched, so starting, ending or aborting it
        // stays the caller's job; this access object goes along as the last argument.
        return session.getBEData().getExternalIdForNomenclature( trans, nomenId, ss, this );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.peltero.storage.DefNomenclatureAccess#deleteReferencingHpicker( Transaction
     * trans, Nomenclature nomen )
     */
    
    protected void deleteReferencingHpicker( Transaction trans, Nomenclature nomen )
            throws PelteRoException
    {
        // Uses a fresh picker client per call and the caller's transaction for the query and every
        // removal, so the deletions commit or abort with that transaction.
        PHpickerClient client = new PHpickerClient(1);
        // Matches leaf pickers of nomenclature type by the nomenclature's sync id, not its id; an
        // empty list leaves the loop with nothing to remove.
        HpickerList hpickers = client.getLeavesByTypeAndReference( trans,
                HpickerProblem.TYPE_NOMENCLATURE,
                nomen.getSyncId());

        HpickerProblem h;

        for( Iterator iter = hpickers.iterator(); iter.hasNext(); )
        {
            h = (HpickerProblem) iter.next();
            client.remove( trans, h );
        }
    
    }
    
    /**
     * Resolves a class by its fully qualified name; a missing class becomes NoClassDefFoundError,
     * an unchecked Error, so the static block can call this without a checked exception.
     */
    static Class class$(String class_name)
    {
       try {
           return Class.forName(class_name);
       } catch (ClassNotFoundException e) { 
           throw new NoClassDefFoundError(e.getMessage());
       }
    }
 
}
