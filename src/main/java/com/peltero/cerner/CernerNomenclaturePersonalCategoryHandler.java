/*
 * Reads a user's personal nomenclature categories in two phases. createIdRequest asks for the
 * category keys belonging to the user's id, and createDetailRequest fetches the full categories
 * for a list of those ids. translate parses the XML text of the response with
 * DOMNomenclaturePersonalCategoryListGenerator and appends the results to the caller's list. The
 * NomenclatureCategoryList class is loaded once and kept in a static field for later instances.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.xmltranslator.DOMNomenclaturePersonalCategoryListGenerator;

/**
Handler for user categories of nomenclatures.
*/
class CernerNomenclaturePersonalCategoryHandler extends CernerHandler
    implements BackendIdHandler,
        BackendDetailHandler
{
    //=================================================== Constants and members
    
    static Class nomenclatureCategoryListClass;

    //=================================================== Public methods

    public CernerNomenclaturePersonalCategoryHandler()
        throws PelteRoException
    {
        // The ternary loads the list class only when the static cache is still null and stores it
        // in the same expression; later constructions reuse the cached Class.
        super("NomenclaturePersonalCategory", 5000, 
            (nomenclatureCategoryListClass == null) ?
                (nomenclatureCategoryListClass = 
                    classForName("com.peltero.datamodel.NomenclatureCategoryList"))
                : nomenclatureCategoryListClass);
    }

    //===================================================== BackendIdHandler methods

    public BackendRequest createIdRequest(
        BackendSession bsess,
        BackendArgs args,
        Object iterobj) throws PelteRoException
    {
        // The key request is keyed on the user alone; no other filter is set here.
        BackendRequest request =
            getBasicRequest(
                bsess,
                args,
                "ReadPelteRoNomenclatureCategoryKeysByFilters");
        // The user is identified by getId(), converted to its decimal string.
        String useridStr = String.valueOf(args.getUser().getId());
        request.setPathValue("Payload/PrsnlId", useridStr);
        return request;
    }

    public BackendRequest createDetailRequest(
        BackendSession bsess,
        BackendArgs args,
        PKList idlist,
        Object iterobj,
        SemanticStack ss) throws PelteRoException
    {
        // Every id in idlist is written under the NomenclatureCategoryId path of the by-ids read.
        return detailRequest(
            bsess,
            args,
            idlist,
            "ReadPelteRoNomenclatureCategoriesByIds",
            "Payload/NomenclatureCategoryIds/NomenclatureCategoryId");
    }

    public void translate(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        PKList list,
        BackendArgs args,
        Object iterobj) throws PelteRoException
    {
        // The parsed categories are appended with addAll, so entries already in the list are kept.
        list.addAll(new DOMNomenclaturePersonalCategoryListGenerator()
            .generateNomenclatureList(response.getString()));
    }

    /**
     * A static helper is needed because no instance method can be called inside the super(...)
     * arguments. Java also allows no try/catch there, so the checked ClassNotFoundException is
     * rethrown as the unchecked NoClassDefFoundError.
     */
    static Class classForName(String className)
    { 
        try
        {
            return Class.forName(className); 
        }
        catch(ClassNotFoundException e)
        { 
            // Shouldn't happen.
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
    }
}
