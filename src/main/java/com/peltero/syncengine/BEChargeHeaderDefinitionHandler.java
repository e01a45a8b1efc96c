/*
 * Adjusts charge header definitions in place according to the user's personnel preferences, then
 * returns the same list it was given. Each definition gets its short-list items from a preference
 * named by that definition, when such a preference has a value. The approving-doctor definition is
 * dropped unless charge approval is required; when it is kept, it can be renamed from a
 * preference.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

public class BEChargeHeaderDefinitionHandler implements BEClassHandler {

    public PKList assembleList(Transaction trans, Session session,
                               BELists beLists, PKLists alreadyAssembledLists,
                               PKList idList,
                               SemanticStack ss) throws PelteRoException {


        User user = session.getUser();
        PreferenceList prefList = user.getPreferenceListByOwnerType(Owner.TYPE_PERSONNEL);
        Preference pref = prefList.getPreferenceByName("RequireChargeApproval");
        // The approving-doctor header is stripped when the RequireChargeApproval preference is
        // missing or false; only a true value keeps it.
        boolean stripApproval = pref == null ? true : !pref.getBooleanValue();
        pref = prefList.getPreferenceByName("ChargeApprovalHeaderName");
        String approvalName = null;
        if (pref != null) {
            approvalName = pref.getStringValue();
        }

        ChargeHeaderDefinition def;
        String shortList;
        // Mutates idList directly, so the caller's list loses removed entries and carries the new
        // values.
        for (Iterator iter = idList.iterator(); iter.hasNext();) {
            //look for short list items
            def = (ChargeHeaderDefinition)iter.next();
            // The preference is looked up by a name that each definition supplies, and its string
            // is parsed into a long array of short-list items.
            pref = prefList.getPreferenceByName(def.getShortListPreferenceName());
              if(pref != null && (shortList = pref.getStringValue()) != null)
                 def.setShortListItems(PKUtils.parseLongArray(shortList));
             //check to see if approvalName should be used for field name of elem 9
            if (def.getIdNoException() == ChargeHeaderDefinition.CT_APPROVINGDOC) {
               // Removal goes through the iterator so the list can shrink during the loop without
               // a ConcurrentModificationException.
               if(stripApproval)
                 iter.remove();
               else if(approvalName != null)
                 def.setFieldName(approvalName);
            }
        }


        return idList;
    }
}
