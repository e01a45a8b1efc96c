package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;

public abstract class HpickerHandler extends PClientHandler
{
    /**
     * This is final, so subclasses cannot change the reserved-id handling.
     */
    protected final boolean preprocess(Transaction trans, PKSyncObject syncObject, Action action, PClient client)
        throws PelteRoException
    {
        Hpicker picker = (Hpicker)syncObject;

         // Special-case owner type for the reserved id 2147483646
         // and for read-only pickers.
         if (picker.getId() == Hpicker.SPECIAL_RECENTLY_USED_ID)
             picker.setOwnerType(Owner.TYPE_PERSONNEL);
         // Otherwise the result depends only on the parent id and the read-only flag.
         else if (picker.getParentId() == Hpicker.SPECIAL_RECENTLY_USED_ID)
             picker.setOwnerType(Owner.TYPE_PERSONNEL);
         else if(picker.getReadOnly()==0)
             picker.setOwnerType(Owner.TYPE_PERSONNEL);
         else picker.setOwnerType(Owner.TYPE_DEPARTMENT_JOIN);

        // The reserved id 2147483647 is not processed.
        if (picker.getId() == Hpicker.SPECIAL_ROOT_ID) {
            // Returning true stops PClientHandler from storing the picker. The delete flag and the
            // status are still applied.
            return true;
        }
        // A picker under the reserved id is moved to the root.
        if (picker.getParentId() == Hpicker.SPECIAL_ROOT_ID) {
            // A parent id of 0 puts the picker at the root.
            picker.setParentId(0);
        }
        return false;
    }
}
