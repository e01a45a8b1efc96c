/*
 * Finds and saves CodeEditAux records through a DefCodeEditAuxAccess storage object, returning
 * PkCodeEditAux wrappers bound to one session and policy. The two find methods look in the
 * AccessBase cache first, under a key built from the method name and, for the single lookup, the
 * id. On a miss they ask storage and cache the result only if it is non-null. Saving converts the
 * wrapper back through DefPkUtil and skips the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCodeEditAux;
import com.peltero.pkapi.PkCodeEditAuxAccess;
import com.peltero.storage.DefCodeEditAuxAccess;

import java.util.Collection;

public class DefPkCodeEditAuxAccess
    extends
        AccessBase
    implements
        PkCodeEditAuxAccess
{
    final DefCodeEditAuxAccess codeeditauxaccess;

    public DefPkCodeEditAuxAccess(DefCodeEditAuxAccess codeeditauxaccess,
                                  Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);

        this.codeeditauxaccess = codeeditauxaccess;
    }

    DefCodeEditAuxAccess fromPk()
    {
        return codeeditauxaccess;
    }

    public Session getSession()
    {
        return asession;
    }

    public Collection findCodeEditAuxs()
        throws PelteRoException
    {
        CacheableKey ckey = createKey("findCodeEditAuxs");

        Collection _ret_ = getCacheableResult(ckey, true);
        if (_ret_ != null) return _ret_;

        _ret_ =
            UtilBase.toPkCollection(
                codeeditauxaccess.findCodeEditAuxs(), asession, policy
                );
        if (_ret_ != null) putCacheableResult(ckey, _ret_, true);

        return _ret_;
    }

    /**
     * Filled by loadClass on the first findCodeEditAuxById call and reused afterwards; it is the
     * type passed to getCacheable for that lookup.
     */
    static Class pkCodeEditAuxClass;

    public PkCodeEditAux findCodeEditAuxById(long id)
        throws PelteRoException
    {
        // For id 7 the key holds the method name and 7, so each id has its own entry.
        CacheableKey ckey =
            createKey("findCodeEditAuxById").add(
                id
                );

        PkCodeEditAux _ret_ =
            (PkCodeEditAux) getCacheable(
                pkCodeEditAuxClass != null
                    ? pkCodeEditAuxClass 
                    : (pkCodeEditAuxClass =
                        loadClass(
                            "com.peltero.pkapi.PkCodeEditAux" 
                            )),
                ckey, true
                );
        if (_ret_ != null) return _ret_;

        _ret_ =
            DefPkUtil.toPkCodeEditAux(
                codeeditauxaccess.findCodeEditAuxById(id), asession, policy
                );
        if (_ret_ != null) putCacheable(ckey, _ret_, true);

        return _ret_;
    }

    public void saveCodeEditAux(PkCodeEditAux aux)
        throws PelteRoException
    {
        codeeditauxaccess.saveCodeEditAux(
            DefPkUtil.fromPkCodeEditAux(aux)
            );
    }

    static Class loadClass(String className)
    {
        // Class.forName failures are rethrown as NoClassDefFoundError, an unchecked error, keeping
        // the original message.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(
                e.getMessage()
                );
        }
    }


}
