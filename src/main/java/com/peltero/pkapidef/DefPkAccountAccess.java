/*
 * Gives API callers account lookups backed by a DefAccountAccess, converting arguments to
 * datamodel types on the way in and results to API wrappers on the way out. Each find method first
 * builds a cache key from its own name and its converted argument, and returns a cached hit if
 * there is one. On a miss it queries storage and caches the wrapped result. Null results are never
 * cached, so a lookup that finds nothing reaches storage again on the next call.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccount;
import com.peltero.pkapi.PkAccountAccess;
import com.peltero.storage.DefAccountAccess;

public class DefPkAccountAccess extends AccessBase implements PkAccountAccess
{
    /**
     * The storage-side object every find method delegates to; fromPk lets code in this package
     * reach it directly.
     */
    final DefAccountAccess accountaccess;

    public DefPkAccountAccess( DefAccountAccess accountaccess, Session asession, PkAccessPolicy policy )
    {
        super(asession, policy);
        this.accountaccess = accountaccess;
    }

    DefAccountAccess fromPk()
    {
        return accountaccess;
    }

    public com.peltero.central.Session getSession()
    {
        return asession;
    }

    public com.peltero.pkapi.PkAccount createAccount(long id)
        throws com.peltero.central.PelteRoException
    {
        PkAccount result;
        // Builds a new wrapper around a fresh Account with the given id; nothing is looked up,
        // stored or cached.
        result = new DefPkAccount(new Account(id), asession, policy);
        return result;
    }

    public com.peltero.pkapi.PkAccount findAccountById(com.peltero.pkapi.PkAccount accountId,com.peltero.pkapi.PkContext context)
        throws com.peltero.central.PelteRoException
    {
        // The key holds the method name and the account argument but not the context, so a later
        // call with the same account and a different context gets the cached result.
        CacheableKey ckey = createKey("findAccountById")
                                .add(accountId);

        PkAccount result =
            (PkAccount)getCacheable(PkAccount.class, ckey, true);
        if (result != null) return result;

        result = com.peltero.pkapidef.DefPkUtil.toPkAccount(accountaccess.findAccountById(com.peltero.pkapidef.DefPkUtil.fromPkAccount(accountId),com.peltero.pkapidef.DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) putCacheable(ckey, result, true);
        return result;
    }

    public java.util.Collection findAccountsByIds(java.util.Collection accountIdList,com.peltero.pkapi.PkContext context)
        throws com.peltero.central.PelteRoException
    {
        AccountList accountList =
                com.peltero.pkapidef.DefPkUtil.toAccountList(accountIdList);

        CacheableKey ckey = createKey("findAccountsByIds")
                                .add(accountList);

        java.util.Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;

        result = com.peltero.pkapidef.UtilBase.toPkCollection(accountaccess.findAccountsByIds(accountList,com.peltero.pkapidef.DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);
        return result;
    }

    public java.util.Collection findAccountsByUser(com.peltero.pkapi.PkUser user,com.peltero.pkapi.PkContext context)
        throws com.peltero.central.PelteRoException
    {
        // Converted once and then used both in the cache key and in the storage query.
        User userRecord = com.peltero.pkapidef.UtilBase.toUser(user);

        CacheableKey ckey = createKey("findAccountsByUser")
                                .add(userRecord);

        java.util.Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;

        result = com.peltero.pkapidef.UtilBase.toPkCollection(accountaccess.findAccountsByUser(userRecord,com.peltero.pkapidef.DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);
        return result;
    }

    public java.util.Collection findAccountsUsingCache(java.util.Collection accountIds,com.peltero.pkapi.PkContext context)
        throws com.peltero.central.PelteRoException
    {
        AccountList accountIdList = com.peltero.pkapidef.DefPkUtil.toAccountList(accountIds);

        // Its own key name keeps these cache entries apart from those of findAccountsByIds, even
        // when the ids are the same.
        CacheableKey ckey = createKey("findAccountsUsingCache")
                                .add(accountIdList);

        java.util.Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;

        result = com.peltero.pkapidef.UtilBase.toPkCollection(accountaccess.findAccountsUsingCache(accountIdList,com.peltero.pkapidef.DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) putCacheableResult(ckey, result, true);
        return result;
    }

}
