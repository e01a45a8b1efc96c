/*
 * Checks a charge against other charges named by the edit's rules. The first two expanded rule
 * values set a date window counted back from this charge's date. Each later value is looked up
 * through ChargeLookup, and each matching charge from the same provider, or from a shared
 * department that enforces edits broadly, is passed to checkMatch. checkMatch fails the edit when
 * that charge's date is inside the window and no modifier exception pair applies. Expanded
 * exception lists are cached on the CodeEdit, so later checks against the same edit reuse them.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;

/**
 * Fails a charge when a matching charge falls within the edit's date range,
 * unless one of the edit's modifier exceptions applies.
 */
public class CptCptCodeEdit extends BaseCodeEdit {

    public static final int DEFAULT_EM_START_VALUE = 99201;
    public static final int DEFAULT_EM_STOP_VALUE = 99350;


    /**
     * xdebug prints only while this flag is true.
     */
    static boolean debug = false;
    static void xdebug(String s) {
        if (debug) {
            System.out.println(s);
        }
    }
    

    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {

        // Raw rule array; walkExpandedRuleArray turns it into the values the visitor receives.
        final long rules[] = edit.getRuleArray();
        
        
        /*
         * The first two expanded rule values are day offsets back from this
         * charge's date: the first gives the upper end of the date range,
         * the second the lower end.  The remaining values are looked up
         * as charges.
         */

        charge.setCachedLocalChargeDate(0);
        // Both range ends and every date comparison in checkMatch are measured from this value.
        final long cptTime = getLocalChargeTime(charge);
        // The visitor's count and range fields belong to this call only, so each applyToCharge
        // starts again at count 0.
        walkExpandedRuleArray(rules, mgr, new RuleVisitor() {
            int count = 0;
            long rangeLow, rangeHigh;
            
            public boolean visit(long rule) throws PelteRoException {
                count++;
                if (count == 1) {
                    // Days become milliseconds. A first value of 0 gives rangeHigh = cptTime. A
                    // second value of 365 gives rangeLow = cptTime - 31,536,000,000, so the window
                    // is the year before the charge, ends included.
                    long interval = (rule*86400000L);
                    rangeHigh = cptTime - interval;
                    return true;
                } else if (count == 2) {
                    long interval = (rule*86400000L);
                    rangeLow = cptTime - interval;
                    return true;
                }

                // From the third value on, each rule is read as a charge id.
                ArrayList matches = chargeLookup.getChargeById(rule);
                 
                if (matches == null) {
                    // nothing found for this rule; the edit does not fail
                    return true;
                }
                // Every match is checked, not just the first.
                for (int i = 0; i < matches.size(); i++) {
                    Charge match = (Charge)matches.get(i);           
                    boolean apply = false;                                 
                    // The charge under edit also shows up in its own lookup results, so matching
                    // on its id is skipped.
                    if (match.getId() != charge.getId()) {
                        if (match.getBillingProviderId() == charge.getBillingProviderId()) {
                            apply = true;                      
                        } else {
                            // These lookups run only when the providers differ.
                            Department chargeDept = mgr.getDepartment(charge);
                            Department matchDept = mgr.getDepartment(match);
                            if (isSameDepartment(chargeDept, matchDept)) {
                                // Even within the same department, the match counts only if that
                                // department enforces edits broadly.
                                apply = chargeDept.getEnforceEditsBroadly();
                            }                        
                        }
                    }
                    // checkMatch throws when the edit fails; otherwise the loop goes on to the
                    // next match.
                    if (apply) {
                        checkMatch(match, rangeLow, rangeHigh, edit, mgr, charge, cptTime);
                    }
                }
                // Always true, so the walk continues through every rule value.
                return true;
            }
        });

        

    }

    
    /**
     * If either department is null the answer is false, so a charge with no department never
     * matches another by department.
     */
    private boolean isSameDepartment(Department a, Department b) 
            throws PelteRoException
    {
        return a != null && b != null 
            && a.getId() == b.getId();
    }

    
    /**
     * Here rule is the matched charge and cpt is the charge under edit. Both range ends are
     * inclusive: with a window of 1000 to 2000, a ruleTime of 2000 still falls inside.
     */
    private void checkMatch(Charge rule, long rangeLow, long rangeHigh,
            CodeEdit edit, CodeEditManager mgr, 
            Charge cpt,
            long cptTime) throws PelteRoException
    {
        long ruleTime = getLocalChargeTime(rule);
        if (ruleTime >= rangeLow && ruleTime <= rangeHigh) {

            // A null value means the list has not been expanded yet. Once an array is stored, even
            // an empty one, it is reused.
            long[] expandedExceptTypes = edit.getExpandedExceptTypes();
            if (expandedExceptTypes == null) {
                final ArrayList exceptTypes = new ArrayList();
                long[] etypes = edit.getExceptionTypesArray();
                walkExpandedRuleArray(etypes, mgr, 
                    new RuleVisitor()
                {
                    public boolean visit(long value) 
                        throws PelteRoException 
                    {
                        exceptTypes.add(new Long(value));
                        return true;
                    }
                });
                expandedExceptTypes = PKUtils.toLongArray(exceptTypes);
                edit.setExpandedExceptTypes(expandedExceptTypes);
            }
            // Expanded and cached in the same way as the types, from the exception values array.
            long[] expandedExceptValues = edit.getExpandedExceptValues();
            if (expandedExceptValues == null) {
                final ArrayList exceptValues = new ArrayList();
                long[] evalues = edit.getExceptionValuesArray();
                walkExpandedRuleArray(evalues, mgr, 
                    new RuleVisitor()
                {
                    public boolean visit(long value) 
                        throws PelteRoException 
                    {
                        exceptValues.add(new Long(value));
                        return true;
                    }
                });
                expandedExceptValues = PKUtils.toLongArray(exceptValues);
                edit.setExpandedExceptValues(expandedExceptValues);
            }


            // Types and values pair by index, so lengths that differ cannot be matched up.
            if (expandedExceptTypes.length != expandedExceptValues.length) {
                throw new PelteRoException("Bad data in CodeEditAux: "
                        + "exception types and values not the same size");
            }

            // each exception pairs a type (whose charge must carry the modifier,
            // and how the dates compare) with a modifier id
            for (int i = 0; i < expandedExceptTypes.length; i++) {
                // Cast to int so it can serve as the switch key.
                int etype = (int)expandedExceptTypes[i];
                long mod = expandedExceptValues[i];
                switch (etype) {
                    // The charge under edit carries the modifier and is dated after the matched
                    // charge.
                    case EXCEPT_ON_CPT_FUTURE:
                        if (hasMod(cpt, mod) && futureDay(cptTime, ruleTime)) {
                            return;
                        }
                        break;
                    // The matched charge carries the modifier and is dated after the charge under
                    // edit.
                    case EXCEPT_ON_RULE_FUTURE:
                        if (hasMod(rule, mod) && futureDay(ruleTime, cptTime)) {
                            return;
                        }
                        break;
                    // The charge under edit carries the modifier and both times are exactly equal.
                    case EXCEPT_ON_CPT_SAME_DAY:
                        if (hasMod(cpt, mod) && sameDay(cptTime, ruleTime)) {
                            return;
                        }
                        break;
                    // The charge under edit carries the modifier and is dated before the matched
                    // charge.
                    case EXCEPT_ON_CPT_PREVIOUS:
                        if (hasMod(cpt, mod) && previousDay(cptTime, ruleTime)) {
                            return;
                        }
                        break;
                    // The matched charge carries the modifier and both times are exactly equal.
                    case EXCEPT_ON_RULE_SAME_DAY:
                        if (hasMod(rule, mod) && sameDay(cptTime, ruleTime)) {
                            return;
                        }
                        break;
                    // The matched charge carries the modifier and is dated before the charge under
                    // edit.
                    case EXCEPT_ON_RULE_PREVIOUS:
                        if (hasMod(rule, mod) && previousDay(ruleTime, cptTime)) {
                            return;
                        }
                        break;
                    default:
                        // An unknown type stops the check with an unchecked exception instead of a
                        // failed edit.
                        throw new IllegalStateException("Bad exception type: " + etype);
                }
            }
            // edit failed
            throw exception(edit, mgr, cpt, 
                    new String[] {
                        mgr.getCptString(cpt),
                        mgr.getCptString(rule)
                    }, null);
        }
    }

    /**
     * Returns the charge's cached local date as stored, without converting it.
     */
    private long getLocalChargeTime(Charge charge) {
        return charge.getChachedLocalChargeDate();
    }

    /**
     * Values are compared exactly, so two times in the same day but not equal do not count as the
     * same day.
     */
    private boolean sameDay(long a, long b) {
        return a == b;
    }

    /**
     * True only when a is strictly earlier than b.
     */
    private boolean previousDay(long a, long b) {
        return a < b;
    }

    /**
     * True only when a is strictly later than b.
     */
    private boolean futureDay(long a, long b) {
        return a > b;
    }

    /**
     * Checks whether the modifier id is in the charge's modifier list.
     */
    private boolean hasMod(Charge charge, long modid)
            throws PelteRoException
    {
        ModifierNomenclatureList modlistForCharge = charge.getModifierList();
        return modlistForCharge.contains(modid);

    }



}
