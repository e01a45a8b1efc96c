/*
 * Exposes a model EventCode as a PkEventCode: the display and type strings are read straight
 * through and written only after checkWriteAccess.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.EventCode;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventCode;

/**
 * Extends Base rather than ObjectBase and defines no getPKSyncObject, unlike the event and filter
 * wrappers.
 */
public class DefPkEventCode extends Base implements PkEventCode {
    final EventCode eventcode;

    public DefPkEventCode(final EventCode eventcode, final Session asession, final PkAccessPolicy policy) {
        super(asession, policy);
        this.eventcode=eventcode;
    }

    EventCode fromPk() { return this.eventcode; }

    public Session getSession() { return this.asession; }

    /**
     * The access check runs before the write, so a check that throws leaves the display unchanged.
     */
    public void setDisplay(final String display)
        throws PelteRoException {
        checkWriteAccess();
        this.eventcode.setDisplay(display);
    }

    public String getDisplay()
        throws PelteRoException {
        final String result = this.eventcode.getDisplay();
        return result;
    }

    public String getType()
        throws PelteRoException {
        final String result = this.eventcode.getType();
        return result;
    }
    
    public void setType(final String type)
        throws PelteRoException {
        checkWriteAccess();
        this.eventcode.setType(type);
    }
}
