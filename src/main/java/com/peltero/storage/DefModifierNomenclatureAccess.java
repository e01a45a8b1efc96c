package com.peltero.storage;

import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.persistencemodel.PModifierNomenclatureClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;

/**
 * Provides access methods for ModifierNomenclature business class.
 */
public class DefModifierNomenclatureAccess extends DefNomenclatureAccess implements com.peltero.accessmodel.ModifierNomenclatureAccess {

    /**
     * The cache is registered under this class name, which is the key used to find it in
     * ClientCacheManager.
     */
    public static String CACHE_NAME = DefModifierNomenclatureAccess.class.getName();

    /**
     * One static client serves every instance. The cache below and getNomenclatureClient both use
     * this same object.
     */
    private static PModifierNomenclatureClient modifierNomenclatureClient = new PModifierNomenclatureClient();
    static {
        // install client cache
        int MAX_NOMENCLATURE_CACHE_ENTRIES = 3;
        // The cache built for this class holds at most 3 entries.
        ClientCache clientCache = new DefNomenclatureAccess.NomenclatureClientCache(modifierNomenclatureClient, MAX_NOMENCLATURE_CACHE_ENTRIES);
        // The static block runs once when the class loads, so the cache is registered before any
        // instance exists.
        ClientCacheManager.getInstance().registerClientCache(CACHE_NAME, clientCache);
    }

	public DefModifierNomenclatureAccess(Session session) {
		super(session);
    }

    /**
     * Find Nomenclature object for given code (case insensitive search).
     */
    public ModifierNomenclature findModifierNomenclatureByCode(String code) throws PelteRoException {
        // Each inherited finder's result is cast to the modifier type. A different type from the
        // base lookup raises ClassCastException.
        return (ModifierNomenclature) super.findNomenclatureByCode(code);
    }

    /**
     * Find Nomenclature object for given code (case insensitive search through substring matching).
     */
    public ModifierNomenclatureList findModifierNomenclatureByCodeLike(String code) throws PelteRoException {
        return (ModifierNomenclatureList)super.findNomenclatureByCodeSubstring(code);
    }

    /**
     * Find Nomenclature object for given description (case insensitive search through substring matching).
     */
    public ModifierNomenclatureList findModifierNomenclatureByDescriptionLike(String description) throws PelteRoException {
        return (ModifierNomenclatureList) super.findNomenclatureByDescriptionSubstring(description);
    }

    /**
     * Search for all modifier Nomenclature objects.
     * @return - a list of all modifier Nomenclature objects.
     */
    public ModifierNomenclatureList findModifierNomenclatureAll() throws PelteRoException {
        return (ModifierNomenclatureList) super.findNomenclatureAll();
    }

    /**
     * Create a new ModifierNomenclature with a unique id.
     * @return the new ModifierNomenclature object.       */
    public ModifierNomenclature createModifierNomenclature() throws PelteRoException {
        ModifierNomenclature modifierNomenclature = new ModifierNomenclature();
        // Set id for primary key.
        modifierNomenclature.setId(modifierNomenclatureClient.getUniqueId());

        return modifierNomenclature;
    }

    /**
     * Return the client for doing CRUD operations on nomenclature table.
     */
    public PNomenclatureClient getNomenclatureClient() throws PelteRoException {
        // Returns the same static client that the registered cache was built with.
        return modifierNomenclatureClient;
    }

    /**
     * Delete HPickers that contain this Nomenclature.
     */
    protected void deleteReferencingHpicker(Transaction trans, Nomenclature nomenclature) throws PelteRoException {
        // don't do anything for this subclass
    }
}
