package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

/**
 * Fails a charge when the patient's age on the service date lies within the edit's rule range.
 * The rule holds a low and a high bound, each 10000 + days, 20000 + months or 30000 + years.
 */
public class AgeCodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        // A missing birth date skips the edit, so the charge passes.
        PKTimestamp birth = ctrans.getPatient().getBirthDate();
        if (birth == null) {
            return;
        }
        long[] rules = edit.getRuleArray();
        int unit = (int)(rules[0] / 10000);
        long age = getAge(birth.getCalendarDate(),
            ctrans.getServiceDate().getCalendarDate(), unit);

        if (age >= rules[0] % 10000 && age <= rules[1] % 10000) {
            throw exception(edit, mgr, charge, 
                new String[] {String.valueOf(age)}, null);
        }
    }

    /**
     * Whole days (unit 1), months (2) or years (3) from birth to date.
     */
    private long getAge(Calendar birth, Calendar date, int unit) throws PelteRoException {
        if (unit == 1) {
            // rounded, so a daylight saving hour in between does not lose a day
            return (date.getTimeInMillis() - birth.getTimeInMillis() + 43200000L) / 86400000L;
        }
        int months = (date.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
            + date.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (date.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (unit == 2) {
            return months;
        } else if (unit == 3) {
            return months / 12;
        }
        throw new PelteRoException("Bad age unit in code edit rule: " + unit);
    }


}
