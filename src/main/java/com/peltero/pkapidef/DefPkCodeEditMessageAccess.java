/*
 * Finds and saves CodeEditMessage records through a DefCodeEditMessageAccess storage object and
 * returns them as PkCodeEditMessage wrappers for one session and policy. Single messages are
 * looked up by a reference id. Both find methods consult the AccessBase cache first and store only
 * non-null results.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCodeEditMessage;
import com.peltero.pkapi.PkCodeEditMessageAccess;
import com.peltero.storage.DefCodeEditMessageAccess;

import java.util.Collection;

public class DefPkCodeEditMessageAccess
    extends
        AccessBase
    implements
        PkCodeEditMessageAccess
{
    final DefCodeEditMessageAccess codeeditmessageaccess;

    public DefPkCodeEditMessageAccess(
        DefCodeEditMessageAccess codeeditmessageaccess, Session asession,
            PkAccessPolicy policy
            )
    {
        super(asession, policy);

        this.codeeditmessageaccess = codeeditmessageaccess;
    }

    DefCodeEditMessageAccess fromPk()
    {
        return codeeditmessageaccess;
    }

    public Session getSession()
    {
        return asession;
    }

    public Collection findCodeEditMessages()
        throws PelteRoException
    {
        CacheableKey ckey = createKey("findCodeEditMessages");

        // A cached collection is returned at once; storage is asked only when no entry exists for
        // this key.
        Collection _ret_ = getCacheableResult(ckey, true);
        if (_ret_ != null) return _ret_;

        _ret_ =
            UtilBase.toPkCollection(
                codeeditmessageaccess.findCodeEditMessages(), asession, policy
                );
        if (_ret_ != null) putCacheableResult(ckey, _ret_, true);

        return _ret_;
    }

    /**
     * Resolved by loadClass on first use and kept for later findCodeEditMessageByRefId calls,
     * which pass it to getCacheable.
     */
    static Class pkCodeEditMessageClass;

    public PkCodeEditMessage findCodeEditMessageByRefId(long id)
        throws PelteRoException
    {
        // The key joins the method name with the reference id, so ref 5 and ref 6 get separate
        // cache entries.
        CacheableKey ckey =
            createKey("findCodeEditMessageByRefId").add(
                id
                );

        PkCodeEditMessage _ret_ =
            (PkCodeEditMessage) getCacheable(
                pkCodeEditMessageClass != null
                    ? pkCodeEditMessageClass 
                    : (pkCodeEditMessageClass =
                        loadClass(
                            "com.peltero.pkapi.PkCodeEditMessage" 
                            )),
                ckey, true
                );
        if (_ret_ != null) return _ret_;

        _ret_ =
            DefPkUtil.toPkCodeEditMessage(
                codeeditmessageaccess.findCodeEditMessageByRefId(id), asession,
                    policy
                );
        // When the converted result is null nothing is cached, so the next call with this id goes
        // to storage again.
        if (_ret_ != null) putCacheable(ckey, _ret_, true);

        return _ret_;
    }

    public void saveCodeEditMessage(PkCodeEditMessage message)
        throws PelteRoException
    {
        // Converts the wrapper back through DefPkUtil.fromPkCodeEditMessage before handing it to
        // storage; the cache is not touched.
        codeeditmessageaccess.saveCodeEditMessage(
            DefPkUtil.fromPkCodeEditMessage(message)
            );
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(
                e.getMessage()
                );
        }
    }


}
