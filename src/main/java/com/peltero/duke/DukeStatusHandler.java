package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.wellogic.WellogicStatusHandler;

import java.util.ArrayList;

/**
 * Login status handler for the Duke backend. After the login it keeps the user's lists in the
 * session cookie as the provider's lists, which the account handlers search by meaning.
 */
public class DukeStatusHandler extends WellogicStatusHandler {

    public DukeStatusHandler() throws PelteRoException {
        super();
    }

    public void translate(BackendSession bsess,
                          BackendRequest request,
                          BackendResponse response,
                          PKList list,
                          BackendArgs args,
                          Object iterobj)
        throws PelteRoException
    {
        super.translate(bsess, request, response, list, args, iterobj);

        // args now holds the detailed user.
        ArrayList providerList = ((HttpsCookie) bsess.getBackendCookie()).getProvidersLists();
        providerList.clear();
        providerList.addAll(args.getUser().getNplList().toArrayList());
    }

    /**
     * The user's lists take their ids from their meanings (NplModifier). Otherwise maps mnemonics
     * to ids only on the "Duke" backend and only for objects whose id is still 0.
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
        if (o instanceof Npl) new NplModifier().fixupObjectBeforeAddingToPKList(log, o);
        else if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0)
           DukeBackend.mapMnemonicsToIds(log, o);
    }
}
