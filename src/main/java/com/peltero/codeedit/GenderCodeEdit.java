/*
 * Fails a charge when the patient's gender text maps to the code held in the edit's first rule. A
 * patient with no gender skips the check.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;

/**
 * Fails a charge when the patient's gender is the one given by the edit's rule.
 *
 */
public class GenderCodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        String gender = ctrans.getPatient().getGender();
        if (gender == null) {
            return;
        }
        // Only rules[0] is compared; any further rule values are ignored.
        long[] rules = edit.getRuleArray();

        // For example, "FEMALE" matches whatever the case and maps to GENDER_CODE_FEMALE. If
        // rules[0] holds that code, the edit fails and the gender text goes into the message.
        if (getGenderCode(gender) == rules[0]) {
            throw exception(edit, mgr, charge, 
                new String[] {gender}, null);
        }
    }

    private int getGenderCode(String gender) throws PelteRoException {
        if (gender.equalsIgnoreCase("Male")) {
            return GENDER_CODE_MALE;
        } else if (gender.equalsIgnoreCase("Female")) {
            return GENDER_CODE_FEMALE;
        } else if (gender.equalsIgnoreCase("Unknown")) {
            return GENDER_CODE_UNKNOWN;
        } else {
            // Any other gender text raises PelteRoException, not an edit failure.
            throw new PelteRoException("Patient has gender that is not Male/Female/Unknown");
        }
    }


}
