package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureList;

/**
 * Nomenclatre access interface is the interface between our datamodel and our 
 * data access classes. Implementing this interface in vocabulary specific 
 * implementations will help integrating with other vocabularies.
 */
public interface NomenclatureAccess {

    /**
     * createNomenclature() returns an empty Nomenclature object.
     */
    public Nomenclature createNomenclature()
        throws PelteRoException;

    /**
     * findNomenclatureById() uses an ID to find the corresponding Nomenclature.
     */
    public Nomenclature findNomenclatureById(long searchId)
        throws PelteRoException;

    /**
     * findNomenclatureByExternalId() uses an external ID to find the 
     * corresponding Nomenclature.
     */
    public Nomenclature findNomenclatureByExternalId(long externalId)
        throws PelteRoException;

    /**
     * findNomenclatureByCode() uses a code to find the corresponding 
     * Nomenclature.
     */
    public Nomenclature findNomenclatureByCode(String searchCode)
        throws PelteRoException;

    /**
     * findNomenclatureByCodeSubstring() searches for every occurence of the
     * specified code subtring.
     */
    public NomenclatureList findNomenclatureByCodeSubstring(String searchCode)
        throws PelteRoException;

    /**
     * findNomenclatureByDescriptionSubstring() searches for every occurence of the
     * specified description subtring.
     */
    public NomenclatureList findNomenclatureByDescriptionSubstring(String searchDescription)
        throws PelteRoException;

    /**
     * findNomenclatureAll() returns all of the defined Nomenclature items
     */
    public NomenclatureList findNomenclatureAll()
        throws PelteRoException;

    /**
     * findNomenclatureAllActive() returns all of the defined Nomenclature items
     * that are active and not deleted.
     */
    public NomenclatureList findNomenclatureAllActive()
        throws PelteRoException;

    /**
     * findNomenclatureByVocabulary() returns all of the Nomenclature items
     * that are part of the vocabulary with the given vocabularyId.
     */
    public NomenclatureList findNomenclatureByVocabulary(long vocabularyId)
        throws PelteRoException;

    /**
     * saveNomenclature() will let the implemented storage rules do their work
     * and store the Nomenclature. 
     */
    public void saveNomenclature(Nomenclature toSave)
        throws PelteRoException;

    /**
     * Takes a NomenclatureCategory object rather than an id, unlike findNomenclatureByVocabulary.
     * NomenclatureCategoryAccess.findNomenclatureCategoryById returns such an object.
     */
    public NomenclatureList findNomenclaturesByCategory(NomenclatureCategory category)
        throws PelteRoException;

}
