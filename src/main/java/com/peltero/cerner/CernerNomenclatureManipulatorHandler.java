/*
 * Builds requests for the NomenclatureManipulator backend service, which changes nomenclature
 * categories. createIdRequest casts the arguments to NomenclatureManipulatorArgs and picks a
 * request shape from the command: add to a category, delete from a category, or create a personal
 * category. Only the last of these goes to createAddPersonalCategoryRequest. The service returns
 * nothing, so translate adds nothing to the result list.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.PKList;

/**
 * Handler for NomenclatureManipulator.
 */
class CernerNomenclatureManipulatorHandler extends CernerHandler
    implements BackendIdHandler
{
    //=====================================================================
    //--------------------------------------------- Constants and members
    
    // XPath expressions.
    public final String PATH_NOMENREL =
        "Payload/NomenclatureCategoryNomenclatureReltns/"
        + "NomenclatureCategoryNomenclatureReltn/";
    /**
     * Base path for the personal-category payload; each field path in
     * createAddPersonalCategoryRequest is appended to it.
     */
    public final String PATH_NOMENPERS =
        "Payload/PrsnlNomenclatureCategory/";
                                                    
    //=================================================== Public methods

    public CernerNomenclatureManipulatorHandler()
        throws PelteRoException
    {
        // No list class is passed (null), which matches translate never filling a list.
        super("NomenclatureManipulator", 5000, null);
    }

    //===================================================== BackendIdHandler methods

    public BackendRequest createIdRequest(
        BackendSession bsess,
        BackendArgs args,
        Object iterobj) throws PelteRoException
    {
        // Dispatches on nargs.command: 1 adds nomenclatures to a category, 2 removes them, and 3
        // creates a personal category for the user. Any other value throws
        // PelteRoIllegalArgumentException.
        BackendArgsDef.NomenclatureManipulatorArgs nargs =
            (BackendArgsDef.NomenclatureManipulatorArgs)args;
        // Command 3: add a personal category.
        if (nargs.command == NOMEN_MANIP_CMD_ADD_PERSONAL_CATEGORY)
            return createAddPersonalCategoryRequest(bsess, nargs);
        // Read only on the add and delete paths, because command 3 has already returned; for those
        // commands nargs.category must be non-null or this line throws NullPointerException.
        String catStr = String.valueOf(nargs.category.getObjectId());
        BackendRequest req;
        // Command 1: add nomenclatures to the category.
        if (nargs.command == NOMEN_MANIP_CMD_ADD_TO_CATEGORY)
        {
            // For an add, the nomenclature ids from nargs.list go under the relation path; the
            // category id is set once afterwards, next to them.
            req = getBasicListRequest(
                bsess, args, nargs.list,
                "AddNomenclatureCategoryNomenclatureReltns",
                PATH_NOMENREL + "/NomenclatureId");
            // The category id shares the relation prefix with the nomenclature ids, so both sit in
            // the same relation element.
            req.setPathValue(PATH_NOMENREL + "NomenclatureCategoryId", catStr);
        }
        // Command 2: delete nomenclatures from the category.
        else if (nargs.command == NOMEN_MANIP_CMD_DELETE_FROM_CATEGORY)
        {
            // Unlike the add, the delete lists ids under a flat Payload/NomenclatureIds element
            // and not under the relation path.
            req = getBasicListRequest(
                bsess, args, nargs.list,
                "DeleteNomenclatureCategoryNomenclatureReltns",
                "Payload/NomenclatureIds/NomenclatureId");
            // For a delete, the category id is a single Payload-level value that applies to every
            // id in the list.
            req.setPathValue("Payload/NomenclatureCategoryId", catStr);
        }
        else
            throw new PelteRoIllegalArgumentException(
                "CernerNomenclatureManipulatorHandler: bad command arg");
        // The request is only returned from the add and delete branches; any other command has
        // already thrown.
        return req;
    }

    /**
     * Fills the personal-category payload from the arguments: owner id from nargs.getUser() and
     * name from nargs.category, so both must be non-null. The remaining fields are fixed literals.
     */
    public BackendRequest createAddPersonalCategoryRequest(
        BackendSession bsess, 
        BackendArgsDef.NomenclatureManipulatorArgs nargs)
        throws PelteRoException
    {
        BackendRequest req = getBasicRequest(bsess, nargs, "AddPrsnlNomenclatureCategory");
        String userIdStr = String.valueOf(nargs.getUser().getObjectId()); 
        req.setPathValue(PATH_NOMENPERS + "PrsnlId", userIdStr);
        req.setPathValue(PATH_NOMENPERS + "Name", nargs.category.getName());
        // The type meaning is always the literal "PK", whatever the arguments hold.
        req.setPathValue(PATH_NOMENPERS + "Type/Meaning", "PK");
        // The contributor system value and meaning are constants, set the same on every request.
        req.setPathValue(PATH_NOMENPERS + "ContributorSystem/Value", "217189");
        req.setPathValue(PATH_NOMENPERS + "ContributorSystem/Meaning", "PelteRo");
        return req;
    }

    public void translate(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        PKList list,
        BackendArgs args,
        Object iterobj) throws PelteRoException
    {
        // The response body is ignored and the list passed in is left unchanged.
        return; // Nothing to do, service is void.
    }
}
