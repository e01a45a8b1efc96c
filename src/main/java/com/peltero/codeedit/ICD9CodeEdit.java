package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class applies to either NOM or DEL edit rules involving ICD-9.
 * Error messages name the diagnosis required (on delete), or the diagnosis entered
 * and the one suggested instead (on suggest).
 *
 */
public class ICD9CodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        // Type 8 fails when a listed diagnosis is present. Type 6 fails when none of them is
        // present. Any other type is unchecked.
        if (edit.getEditType() == TYPE_ICD9_SUGGEST_OTHER) {
            suggestOther(edit, charge, ctrans, chargeLookup, mgr);
        } else if (edit.getEditType() == TYPE_ICD9_REQUIRED) {
            required(edit, charge, ctrans, chargeLookup, mgr);
        } else {
            throw new IllegalStateException("Bad  icd edit type:" + edit.getEditType());
        }

    }


    public void suggestOther(CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr)
        throws CodeEditException, PelteRoException
    {
        // A one-element array lets the anonymous visitor hand back the id it hit.
        long[] offendingNomenId = new long[1];
        boolean nomatch = nomatch(edit, ctrans, mgr, offendingNomenId);
        if (!nomatch) {
            throw exception(edit, mgr, charge, 
                new String[] {
                    mgr.getIcdString(offendingNomenId[0]), 
                    suggestIcd(edit, mgr)
                }, null);
        }
    }

    /**
     * @return the first exception value as an ICD string, or "?" if there is none
     */
    private String suggestIcd(CodeEdit edit, CodeEditManager mgr) 
        throws PelteRoException
    {
        long[] values =  edit.getExceptionValuesArray();
        // Falls back to "?" when the exception values are null or empty.
        if (values != null && values.length > 0) {
            return mgr.getIcdString(values[0]);
        }
        return "?";
    }

    /**
     * @return true if no nomenclature matches any ICD entered on the transaction
     */
    private boolean nomatch(CodeEdit edit, ChargeTransaction ctrans,
            CodeEditManager mgr, final long[] offendingNomenId)
            throws PelteRoException
    {
         long[] rules = edit.getRuleArray();

        ChargeDiagnosisList diagnoses = ctrans.getDiagnosisList();

        // this is linear time, regardless of algorithm, so just linear search it.
        final int len = diagnoses.size();
        // Copies the transaction's nomenclature ids into a final array so the visitor can scan
        // them.
        final long[] diagarray = new long[len];
        int idx = 0;
        Iterator iter = diagnoses.iterator();
        while (iter.hasNext()) {
            ChargeDiagnosis cd = (ChargeDiagnosis)iter.next();
            diagarray[idx++] = cd.getNomenclatureId();
        }

        // The visitor records the first rule found among the diagnoses and returns false. The
        // walk's result is taken as "no match".
        boolean nomatch = walkExpandedRuleArray(rules, mgr, new RuleVisitor() {
            public boolean visit(long rule) throws PelteRoException {
                for (int i = 0; i < len; i++) {
                    if (rule == diagarray[i]) {
                        offendingNomenId[0] = rule;
                        return false;
                    }
                }
                return true;
            }
        });
        return nomatch;
    }

    /**
     * ICD-9 edits on delete: at least one of the rule's diagnoses
     * must be present on the transaction as a Dx
     *
     */
    public void required(CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        long[] offendingNomenId = new long[1];
        boolean nomatch = nomatch(edit, ctrans, mgr, offendingNomenId);
        if (nomatch) {
            throw exception(edit, mgr, charge, 
                new String[] {
                    mgr.getCptString(charge), 
                    codesFromRule(edit, mgr)
                }, null);
        }
    }

    private String codesFromRule(CodeEdit edit, final CodeEditManager mgr) 
            throws PelteRoException 
    {
        final ArrayList list = new ArrayList();
        // Lists every expanded rule code, joined with ", ", for the failure message.
        walkExpandedRuleArray(edit.getRuleArray(), mgr, new RuleVisitor() {
            public boolean visit(long rule) throws PelteRoException {
                list.add(mgr.getIcdString(rule));
                return true;
            }
        });
        return PKUtils.implode(list, ", ");
    }


}
