/*
 * Per-position switches for creating placeholders and sending or receiving patients, plus a
 * threshold. The switches are read from the position's preference list or set by hand.
 * rememberSettings sets all three switches at once and marks them remembered.
 */
package com.peltero.web;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PreferenceList;

public class PosSettings {
    private boolean createPlaceholder;
    private boolean canSendPats;
    private boolean canRecievePats;
    /**
     * Only rememberSettings or setRemembered turn this on; the single setters leave it unchanged.
     */
    public boolean remembered = false;
    /**
     * Stays -1 until set, since neither constructor reads it from preferences.
     */
    private long requiresAttnThreshold = -1L;

    public PosSettings() {
    }

    /**
     * Reads the three switches by preference name; the threshold and remembered keep their
     * defaults.
     */
    public PosSettings(Position currPosition) throws PelteRoException {
        PreferenceList prefList = currPosition.getPreferenceList();
        createPlaceholder = prefList.getBooleanPreference("CreatePlaceholder");
        canSendPats = prefList.getBooleanPreference("SendPatients");
        canRecievePats = prefList.getBooleanPreference("ReceivePatients");
    }

    public boolean isCanRecievePats() {
        return canRecievePats;
    }

    public long getRequiresAttnThreshold() {
        return requiresAttnThreshold;
    }

    public void setRequiresAttnThreshold(long requiresAttnThreshold) {
        this.requiresAttnThreshold = requiresAttnThreshold;
    }

    public boolean isCanSendPats() {
        return canSendPats;
    }

    public boolean isCreatePlaceholder() {
        return createPlaceholder;
    }

    public boolean isRemembered() {
        return remembered;
    }

    /**
     * Arguments come in the order placeholder, send, receive, though the fields are assigned in a
     * different order.
     */
    public void rememberSettings(boolean placeHolder, boolean canSend, boolean canRecieve) {
        createPlaceholder = placeHolder;
        canRecievePats = canRecieve;
        canSendPats = canSend;
        remembered = true;
    }

    public void setCanRecievePats(boolean newCanRecievePats) {
        canRecievePats = newCanRecievePats;
    }

    public void setCanSendPats(boolean newCanSendPats) {
        canSendPats = newCanSendPats;
    }

    public void setCreatePlaceholder(boolean newCreatePlaceholder) {
        createPlaceholder = newCreatePlaceholder;
    }

    public void setRemembered(boolean newRemembered) {
        remembered = newRemembered;
    }
}
