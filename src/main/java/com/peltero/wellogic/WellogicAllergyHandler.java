/*
 * Gives the shared clinical handler the allergy request names, payload path and query definition
 * files for key and detail requests, and stamps fixed values on each translated detail allergy.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class WellogicAllergyHandler extends WellogicClinicalDataHandler
{
    public WellogicAllergyHandler() throws PelteRoException
    {
        // Uses base name Allergy, a default chunk size of 500, and AllergyList as the list type
        // the base handler fills.
        super(
            "Allergy",
            500,
            com.peltero.datamodel.AllergyList.class);
    }

    String getDetailQueryDefinitionName()
    {
        return "WellogicAllergy.xml";
    }

    String getIdQueryDefinitionName()
    {
        return "WellogicAllergyId.xml";
    }

    String getDetailPayloadPath()
    {
        return "Payload/AllergyIds/AllergyId";
    }

    String getDetailRequestName()
    {
        return "ReadAllergyDataRequest";
    }

    String getKeyRequestName()
    {
        return "ReadAllergyKeyRequest";
    }

    /**
     * Sets the type of each detail allergy to drug
     */
    public void translate(BackendSession bsess, BackendRequest request,
                          BackendResponse response, PKList list, BackendArgs args,
                          Object iterobj) throws PelteRoException
    {
        super.translate(bsess, request, response, list, args, iterobj);
        // Id responses stay as the base translator built them. For detail results, each allergy
        // gets set def id 2, type DRUG and a newly constructed PKTimestamp as its date, replacing
        // whatever the response put in those fields.
        if (args.isDetailRequest())
        {
            for (Iterator iter = list.iterator(); iter.hasNext(); )
            {
                Allergy allergy = (Allergy)iter.next();
                allergy.setSetDefId(2L);
                allergy.setType("DRUG");
                allergy.setDate(new PKTimestamp());
            }
        }
    }
}
