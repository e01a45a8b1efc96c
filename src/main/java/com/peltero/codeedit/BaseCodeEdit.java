package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.utils.PKUtils;

/**
 * Shared helpers of the code edit implementors: building the failure exception and walking a rule
 * array with its aux references expanded.
 */
public abstract class BaseCodeEdit implements CodeEditImplementor, CodeEditConst {

    /**
     * Builds the failure for a charge. The edit's message has ^0, ^1 ... replaced by args[0],
     * args[1] ...; args may be null. data is kept as the exception's data1.
     */
    protected CodeEditException exception(CodeEdit edit, CodeEditManager mgr,
        Charge charge, String[] args, String data)
        throws PelteRoException
    {
        String msg = mgr.getMessageString(edit.getMessageRef());
        if (msg != null && args != null) {
            for (int i = 0; i < args.length; i++) {
                msg = replaceString(msg, "^" + i, args[i]);
            }
        }
        return new CodeEditException(msg, edit, charge, data);
    }

    /**
     * Visits each rule value in order. A value in [AUX_REF_MIN_NUMBER, AUX_REF_MAX_NUMBER) is
     * replaced by the items of that CodeEditAux (an unknown aux is skipped).
     * @return false if the visitor stopped the walk, true otherwise
     */
    protected boolean walkExpandedRuleArray(long[] rules, CodeEditManager mgr,
        RuleVisitor visitor) throws PelteRoException
    {
        for (int i = 0; i < rules.length; i++) {
            long rule = rules[i];
            if (rule >= AUX_REF_MIN_NUMBER && rule < AUX_REF_MAX_NUMBER) {
                CodeEditAux aux = mgr.getCodeEditAux(rule);
                if (aux != null && !walkExpandedRuleArray(aux.getItemsArray(), mgr, visitor)) {
                    return false;
                }
            } else if (!visitor.visit(rule)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces every occurrence of from in s by to.
     */
    public static String replaceString(String s, String from, String to) {
        return PKUtils.replaceSubstring(s, from, to);
    }

    /** Called for each expanded rule value; returning false stops the walk. */
    public interface RuleVisitor {
        boolean visit(long rule) throws PelteRoException;
    }
}
