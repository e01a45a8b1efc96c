/*
 * Backend that can fetch the home patient list and the user's patient list through SQL readers
 * instead of the inherited path. A static factory registers creators for the two reader classes
 * once at class load. Each lookup asks the factory for a reader. When none comes back, or the user
 * has an HPL filter, the superclass method runs instead. Reader results arrive as parallel patient
 * and account lists. They are then marked as HPL or HUPL.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.User;

public class WellogicSqlBackend extends WellogicBackend {

    static Class sqlReadHplClass;
    static Class sqlReadHuplClass;

    /**
     * Shared by all instances and filled only in the static block, so both readers are registered
     * before any constructor or lookup can run.
     */
    private static SqlNugget.Factory factory;
    static {
        factory = new SqlNugget.Factory();
        factory.registerNugget(
            (sqlReadHplClass == null ? (sqlReadHplClass = classForName("com.peltero.wellogic.SqlReadHpl")) : sqlReadHplClass),
            SqlReadHpl.creator);
        factory.registerNugget(
            (sqlReadHuplClass == null ? (sqlReadHuplClass = classForName("com.peltero.wellogic.SqlReadHupl")) : sqlReadHuplClass),
            SqlReadHupl.creator);
    }

    public WellogicSqlBackend() throws PelteRoException {
    }

    protected PatientList getHplIdsWithProfile(
        User user,
        BackendArgsDef.PatientArgs args,
        BackendIdHandler handler,
        SemanticStack ss
    ) throws PelteRoException {
        PatientList ret = null;
        SqlReadHpl sqlReadHpl =
            (SqlReadHpl)factory.createNugget((sqlReadHplClass == null ? (sqlReadHplClass = classForName("com.peltero.wellogic.SqlReadHpl")) : sqlReadHplClass));
        // The SQL bypass is used only when the user has no HPL filter and the factory returned a
        // reader. For example, a user whose profile carries a filter always takes the superclass
        // path, even when a reader exists.
        if (!needsOverRide(user) && sqlReadHpl != null) {
            //Only override if config exists; backwards compatible.
            AccountPatientCacheToken token = (AccountPatientCacheToken)this.getBackendToken();
            SemanticStack sstt = log.getStack().start("Getting HPL using bypass");
            PatientList list = new PatientList();
            AccountList accList = new AccountList();
            // The reader fills both lists in one call. makeHPL then marks the patient list before
            // it is returned.
            sqlReadHpl.getHPL(list, accList);
            list.makeHPL();
            // Now, attach any accountlist to the args object.
            AccountList acctsMergedResult = args.getAccountListResult();
            // The args' account list is updated under that list's own monitor. Other writers that
            // also lock it cannot interleave with this addAll.
            synchronized(acctsMergedResult) {
                acctsMergedResult.addAll(accList);
            }
            ret = list;
            sstt.end("plist :" + list.size() + " aList :"+ accList);
            System.out.println(sstt.toString());
        } else {
            SemanticStack sstt = log.getStack().start("Getting HPL without using bypass");
            ret = super.getHplIdsWithProfile(user, args, handler, ss);
            sstt.end();
            System.out.println(sstt.toString());
        }
    
        return ret;
    }

    /**
     * Returns true only when the user has a profile and that profile has a non-null HPL filter. A
     * missing profile or a missing filter both give false.
     */
    private boolean needsOverRide(User user) {
        PlProfile profile = user.getPlProfile();
        if (profile == null) {
            return false;
        }
        PlDataFilter filter = profile.getHplFilter();
        if (filter == null) {
            return false;
        }
        //exists
        return true;
    }

    protected DefaultBackend.AccountPatientPair getHuplIds(
        User user,
        BackendArgsDef.PatientArgs args,
        BackendIdHandler patientHandler,
        SemanticStack ss
    ) throws PelteRoException {
        SqlReadHupl sqlReadHupl =
            (SqlReadHupl)factory.createNugget((sqlReadHuplClass == null ? (sqlReadHuplClass = classForName("com.peltero.wellogic.SqlReadHupl")) : sqlReadHuplClass));
        // Unlike the HPL path, no profile check is made here, so the only fallback is the factory
        // returning no reader.
        if (sqlReadHupl == null) {
            return super.getHuplIds(user, args, patientHandler, ss);
        } else {
            DefaultBackend.AccountPatientPair pair = new DefaultBackend.AccountPatientPair();
            pair.accountList = new AccountList();
            pair.patientList = new PatientList();

            // The reader is keyed by the user's id and fills both lists of the pair. makeHUPL then
            // marks the patients before the pair is returned.
            sqlReadHupl.getHupl(user.getId(), pair.patientList, pair.accountList);
            pair.patientList.makeHUPL();

            return pair;
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
