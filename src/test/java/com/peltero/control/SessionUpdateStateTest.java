package com.peltero.control;

import com.peltero.central.Const;
import com.peltero.datamodel.User;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;

import junit.framework.TestCase;

public class SessionUpdateStateTest extends TestCase {
    /** As ControllerNew stores an update: the emitter's response goes onto the session. */
    public void testGetUpdateStateReturnsStoredState() throws Exception {
        Const.LOGPATH = "target/test-stores/SessionUpdateStateTest/log/";
        SyncSession session = new SyncSession(false, new User(), null);
        session.stuffOldUpdateStateIntoPlace(new HHUpdateState(true));
        HHUpdateState state = new HHUpdateState();
        HHUpdateEmitter.HHUpdateResponse r = new HHUpdateEmitter(1L, session, true).getResponse(state, false);
        session.setUpdateResponseNew(r);
        assertSame(state, session.getUpdateState());
        assertSame(r.getResponse(), session.getUpdateResponse());
    }
}
