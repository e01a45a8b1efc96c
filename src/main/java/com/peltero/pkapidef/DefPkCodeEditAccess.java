/*
 * Finds and saves CodeEdit records through a DefCodeEditAccess storage object and returns them as
 * Pk wrappers for one session and access policy. Both find methods check the AccessBase cache
 * before calling storage, under a key made from the method name plus the id for the single lookup.
 * They cache only non-null results, so a missing record is looked up again on each call.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCodeEdit;
import com.peltero.pkapi.PkCodeEditAccess;
import com.peltero.storage.DefCodeEditAccess;

import java.util.Collection;

public class DefPkCodeEditAccess
    extends
        AccessBase
    implements
        PkCodeEditAccess
{
    final DefCodeEditAccess codeeditaccess;

    public DefPkCodeEditAccess(DefCodeEditAccess codeeditaccess,
                               Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);

        this.codeeditaccess = codeeditaccess;
    }

    DefCodeEditAccess fromPk()
    {
        return codeeditaccess;
    }

    public Session getSession()
    {
        return asession;
    }

    public Collection findCodeEdits()
        throws PelteRoException
    {
        CacheableKey ckey = createKey("findCodeEdits");

        Collection _ret_ = getCacheableResult(ckey, true);
        if (_ret_ != null) return _ret_;

        _ret_ =
            UtilBase.toPkCollection(
                codeeditaccess.findCodeEdits(), asession, policy
                );
        if (_ret_ != null) putCacheableResult(ckey, _ret_, true);

        return _ret_;
    }

    /**
     * Holds the PkCodeEdit Class once loadClass has resolved it; the first findCodeEditById call
     * loads it and later calls reuse the stored value.
     */
    static Class pkCodeEditClass;

    public PkCodeEdit findCodeEditById(long id)
        throws PelteRoException
    {
        // The id is added to the key, so id 42 and id 43 get separate cache entries.
        CacheableKey ckey =
            createKey("findCodeEditById").add(
                id
                );

        PkCodeEdit _ret_ =
            (PkCodeEdit) getCacheable(
                pkCodeEditClass != null
                    ? pkCodeEditClass 
                    : (pkCodeEditClass =
                        loadClass(
                            "com.peltero.pkapi.PkCodeEdit" 
                            )),
                ckey, true
                );
        if (_ret_ != null) return _ret_;

        _ret_ =
            DefPkUtil.toPkCodeEdit(
                codeeditaccess.findCodeEditById(id), asession, policy
                );
        if (_ret_ != null) putCacheable(ckey, _ret_, true);

        return _ret_;
    }

    public void saveCodeEdit(PkCodeEdit codeEdit)
        throws PelteRoException
    {
        // Converts the Pk wrapper back with DefPkUtil.fromPkCodeEdit and hands it to storage; no
        // cache entry is read or written here.
        codeeditaccess.saveCodeEdit(
            DefPkUtil.fromPkCodeEdit(codeEdit)
            );
    }

    static Class loadClass(String className)
    {
        // Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same
        // message, so callers need not declare it.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(
                e.getMessage()
                );
        }
    }


}
