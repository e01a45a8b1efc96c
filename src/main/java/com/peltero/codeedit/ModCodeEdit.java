package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Nomenclature;

/**
 * Checks the code edit, to see if any of the rules
 * apply to any entries in the modifier list on a charge.
 * If they do, then fail.
 *
 */
public class ModCodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        long[] rules = edit.getRuleArray();
        // Copied into final locals so the anonymous visitor can read them.
        final long[] modlistForCharge = charge.getModifierIds();

        final int len = modlistForCharge.length;

        // The first expanded rule that equals one of the charge's modifier ids fails the charge.
        // No hit means the charge passes.
        walkExpandedRuleArray(rules, mgr, new RuleVisitor() {
            
            public boolean visit(long rule) throws PelteRoException {
                for (int i = 0; i < len; i++) {
                    if (rule == modlistForCharge[i]) {
                        ModifierNomenclatureList modifiers = 
                                charge.getModifierList();
                        Nomenclature mod = 
                                modifiers.getNomenclatureById(modlistForCharge[i]);
                        // A modifier id with no nomenclature in the charge's list raises
                        // PelteRoException instead of the edit failure, since its code is
                        // needed for the message.
                        if (null == mod) {
                            throw new PelteRoException("ModCodeEdit.applyToCharge: " +
                                "can't find nomenclature " + modlistForCharge[i]);
                        }
                        throw exception(edit, mgr, charge, 
                            new String[] {
                                mod.getCode()
                            }, null);
                    }
                }
                return true;
            }
        });
    }

}
