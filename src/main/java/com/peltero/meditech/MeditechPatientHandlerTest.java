package com.peltero.meditech;

import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.util.Date;

import junit.framework.TestCase;

public class MeditechPatientHandlerTest extends TestCase {
    public MeditechPatientHandlerTest(String arg0) {
        super(arg0);
    }
        
    /**
     * Runs the discharge argument for 4 days, 0 days (range from today to today), -666 (from the
     * epoch to today) and -999 (no argument). Results are only printed, nothing is asserted.
     */
    public void testDateFormat() {
        int t1 = 4;
        int t2 = 0;
        int t3 = -666;
        int t4 = -999;
        
        getDischargedPatientArg(t1);
        getDischargedPatientArg(t2);
        getDischargedPatientArg(t3);
        getDischargedPatientArg(t4);
    }
    
    /**
     * Repeats the handler's logic but takes the days directly instead of reading them from an
     * institution. A change to the handler is not picked up here. When the configuration flag is
     * off it prints an empty argument.
     */
    public void getDischargedPatientArg(int days) {
        StringBuffer message = new StringBuffer("");
        
        // now add the discharged account filters if we are configured to do so.
        if (Configuration.AppMpiUseDischargedDays.getValue()) {
            int activeDischargeDays = days;
            
            //If value is configured for 'both' setting (-999), then exclude the discharge arg
            if (activeDischargeDays != -999) {
                PKTimestamp today = PKTimestamp.now();
                PKTimestamp backTo = (PKTimestamp) today.clone();
                PKTimestamp woaaawayback = PKTimestamp.newInstance(new Date(1));
                PKTimestamp threshold = null;
                String dateArg = "";
                if (activeDischargeDays == -666) {
                    // if the active discharge days was 'ALL' (-666) send back a query range from the epoch to today
                    dateArg = woaaawayback.toString(PKTimestamp.dfMeditechDate) +
                              "-" + today.toString(PKTimestamp.dfMeditechDate);
                } else {
                    // otherwise it's the number of days to go back in time.
                    backTo.addDays(-activeDischargeDays);
                    dateArg = backTo.toString(PKTimestamp.dfMeditechDate) +
                              "-" + today.toString(PKTimestamp.dfMeditechDate);
                }
                message.append("|DIS|" + dateArg);
            }            
        }
        System.err.println("Days: "+days + " : " + message.toString());
    }
}
