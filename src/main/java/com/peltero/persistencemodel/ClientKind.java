/*
 * Keeps a fixed registry of three datamodel item classes, each paired with its list class and an
 * integer kind 0, 1 or 2. The static block loads the classes by name and registers them, and class
 * initialisation fails unless all three register. After that, lookupByKind and lookupByClass read
 * the two shared tables and throw PelteRoException for anything outside the registry.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;

import java.util.HashMap;

class ClientKind {
    Class cl;
    Class listcl;
    int kind;

    static HashMap byClass = new HashMap();
    static ClientKind[] byKind = new ClientKind[3];

    static int initCount = 0;

    static Class hpickerChargeClass;
    static Class hpickerChargeListClass;
    static Class hpickerProblemClass;
    static Class hpickerProblemListClass;
    static Class hpickerProcedureFieldClass;
    static Class hpickerProcedureFieldListClass;

     static {
        // Runs after byClass, byKind and initCount are set up, because static initialisers execute
        // in textual order. The cached class fields are still null here, so each ternary loads its
        // class by name.
        addClientKind(hpickerChargeClass == null ? (hpickerChargeClass = loadClass("com.peltero.datamodel.HpickerCharge")) : hpickerChargeClass, hpickerChargeListClass == null ? (hpickerChargeListClass = loadClass("com.peltero.datamodel.HpickerChargeList")) : hpickerChargeListClass, 0);
        addClientKind(hpickerProblemClass == null ? (hpickerProblemClass = loadClass("com.peltero.datamodel.HpickerProblem")) : hpickerProblemClass, hpickerProblemListClass == null ? (hpickerProblemListClass = loadClass("com.peltero.datamodel.HpickerProblemList")) : hpickerProblemListClass, 1);
        addClientKind(hpickerProcedureFieldClass == null ? (hpickerProcedureFieldClass = loadClass("com.peltero.datamodel.HpickerProcedureField")) : hpickerProcedureFieldClass, hpickerProcedureFieldListClass == null ? (hpickerProcedureFieldListClass = loadClass("com.peltero.datamodel.HpickerProcedureFieldList")) : hpickerProcedureFieldListClass, 2);

        // Reaching 3 requires one addClientKind per kind. Throwing from the static block makes the
        // JVM report an ExceptionInInitializerError, and ClientKind stays unusable.
        if (initCount != 3)
            throw new RuntimeException("config error for PHpickerClient");

    }

    ClientKind(Class cl, Class listcl, int kind) {
        this.cl = cl;
        this.listcl = listcl;
        this.kind = kind;
    }

    static void addClientKind(Class cl, Class listcl, int kind) {
        ClientKind clientKind = new ClientKind(cl, listcl, kind);
        // A kind registered twice is rejected before either table is changed. This keeps byKind
        // and byClass consistent.
        if (byKind[kind] != null) {
            throw new RuntimeException("config error for PHpickerClient");
        }
        byKind[kind] = clientKind;
        // Only the item class is indexed here. Looking up a list class through lookupByClass
        // throws.
        byClass.put(cl, clientKind);
        initCount++;
    }

    static ClientKind lookupByKind(int kind) throws PelteRoException {
        // Accepts 0 through byKind.length - 1, which is 0 to 2. Any other value throws rather than
        // causing an ArrayIndexOutOfBoundsException.
        if (kind < 0 || kind >= byKind.length) {
            throw new PelteRoException("PHpickerClient: illegal kind");
        }
        return byKind[kind];
    }

    static ClientKind lookupByClass(Class cl) throws PelteRoException {
        ClientKind result = (ClientKind) byClass.get(cl);
        if (result == null) {
            throw new PelteRoException("PHpickerClient: illegal class");
        }
        return result;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the static block can call this
     * without a try. A missing class aborts initialisation of ClientKind.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
