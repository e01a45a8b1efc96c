/*
 * Gives data-access classes a result cache layered over the shared CacheablePool. A single object
 * is stored in the bucket of its runtime class under its Long id. A query result is stored in
 * bucket 0 under a CacheableKey string as an encoded list of class ids and object ids, and each
 * member is also stored on its own. Reading a result decodes that string and rebuilds a PKList;
 * one missing member makes the whole read return null, so the caller loads it instead, and without
 * an access policy every read returns null.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkObject;
import com.peltero.utils.PKSimpleList;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class AccessBase extends Base
{
    
    public AccessBase(Session sess, PkAccessPolicy policy)
    {
        super(sess, policy);
    }

    /**
     * Initialized after the Base constructor runs; registers the concrete access subclass with the
     * pool, so each subclass gets its own number for createKey to prefix.
     */
    protected int accessCid = CacheablePool.getInstance().getCid(getClass());

    public void putCacheable(CacheableKey ckey, PkObject obj, boolean populated)
        throws PelteRoException
    {
        PKSyncObject syncobj = ((ObjectBase)obj).getPKSyncObject();
        // With no key the object is cached as a single object; with a key it goes to the
        // string-keyed bucket 0, where encoded results also live.
        if (ckey == null || ckey.length() == 0)
        {
            putCacheable(syncobj, populated);
        }
        else
        {
            CacheablePool cacheablepool = CacheablePool.getInstance();
            cacheablepool.put(policy, 0, ckey.toString(), syncobj, populated);
        }
    }

    public void putCacheable(PKSyncObject obj, boolean populated)
        throws PelteRoException
    {
        Long key = new Long(obj.getId());
        CacheablePool cacheablepool = CacheablePool.getInstance();
        // The bucket follows the object's runtime class, so getCacheable finds it only when called
        // with that exact class.
        int mycid = cacheablepool.getCid(obj.getClass());
        cacheablepool.put(policy, mycid, key, obj, populated);
    }
    
    public void putCacheableList(PKList ids, boolean populated)
        throws PelteRoException
    {
        // Remembering the last class skips a synchronized getCid call while consecutive items
        // share a class, the usual case for a list of one type.
        Class lastclass = null;
        int   lastcid = -1;

        CacheablePool cacheablepool = CacheablePool.getInstance();
        Iterator iter = ids.iterator();
        while (iter.hasNext())
        {
            PKSyncObject syncobj = (PKSyncObject)iter.next();
            Long         key = new Long(syncobj.getId());
            Class        thisclass = syncobj.getClass();
            int          thiscid;

            if (thisclass == lastclass)
                thiscid = lastcid;
            else
            {
                thiscid = cacheablepool.getCid(thisclass);
                lastcid = thiscid;
                lastclass = thisclass;
            }
            cacheablepool.put(policy, thiscid, key, syncobj, populated);
        }
    }

    /**
     * Terms:
     *    Encoded list       <listtype>[<cid>:<ids>,...]  "Collection[3:1,2,3,]"
     *    cid                <integer>  i.e. "0","1", or "2"
     *    ids                <comma-separated list>  "1,2,3"
     */
    public void putCacheableResult(CacheableKey ckey, Collection col, boolean populated)
        throws PelteRoException
    {
        if (col == null)
            return;

        CacheablePool cacheablepool = CacheablePool.getInstance();

        StringBuffer result;
        // A wrapped PKList records its concrete class name so decoding can recreate the same list
        // type by reflection; anything else is recorded as Collection.
        if (col instanceof ThinListWrapper)
        {
            PKList pklist = ((ThinListWrapper)col).getPkList();
            result = new StringBuffer(pklist.getClass().getName());
        }
        else
        {
            result = new StringBuffer("Collection");
        }
        result.append('[');

        int lastcid = -1;

        Iterator iter = col.iterator();
        while (iter.hasNext())
        {
            PkObject pkobj = (PkObject)iter.next();
            long     id = pkobj.getId();

            int thiscid = cacheablepool.getCid(((ObjectBase)pkobj).getSyncObject().getClass());
            cacheablepool.put(policy, thiscid, Long.valueOf(id), 
                              ((ObjectBase)pkobj).getSyncObject(), populated);
            // A cid is written only when it changes: ids 1 and 2 of cid 3 followed by id 7 of cid
            // 4 encode as Collection[3:1,2,4:7,]. The trailing comma yields no token when decoded.
            if (thiscid != lastcid)
            {
                result.append(thiscid);
                result.append(':');
                lastcid = thiscid;
            }
            
            result.append(id);
            result.append(',');
        }

        result.append(']');
        cacheablepool.put(policy, 0, ckey.toString(), result.toString(), true);
    }

    public PkObject getCacheable(Class cl, CacheableKey ckey, boolean populated)
        throws PelteRoException
    {
        return null;
    }
    
    public PKSyncObject getCacheable(Class cl, long id, boolean populated)
        throws PelteRoException
    {
        if (policy == null)
            return null;
            
        CacheablePool cacheablepool = CacheablePool.getInstance();
        int thiscid = cacheablepool.getCid(cl);
        return (PKSyncObject)cacheablepool.get(policy, thiscid, Long.valueOf(id), populated);
    }

    public PKList getCacheableList(PKList ids, boolean populated)
        throws PelteRoException
    {
        if (policy == null)
            return null;

        CacheablePool.getInstance();
        // Every member is looked up under the list's allowed class, so members cached under a
        // different runtime class miss.
        Class            cl = ids.getAllowedClass();
        PKList           result;

        try
        {
            // A shallow clone emptied by removeAll gives an empty list of the same type; if
            // cloning is unsupported the call reports a miss.
            result = (PKList)ids.shallowClone();
        }
        catch (CloneNotSupportedException cnse)
        {
            return null;
        }

        result.removeAll();

        Iterator         iter = ids.iterator();

        while (iter.hasNext())
        {
            PKSyncObject idobj   = (PKSyncObject)iter.next();
            PKSyncObject syncobj = getCacheable(cl, idobj.getId(), populated);
            // All or nothing: one uncached member discards the partial list, so the caller reloads
            // all of it.
            if (syncobj == null)
                return null;
            result.add(syncobj);
        }
        
        return result;
    }

    public Collection getCacheableResult(CacheableKey ckey, boolean populated)
        throws PelteRoException
    {
        PKList list = getCacheableResultList(ckey, populated);
        if (list == null)
            return null;
            
        return UtilBase.toPkCollection(list, getSession(), policy);
    }

    public void cacheableFlush(String key)
    {
        // The key argument is not used; every bucket of the shared pool is cleared, including the
        // entries of all access classes.
        CacheablePool.getInstance().flushAll();
    }
    
    public PKList getCacheableResultList(CacheableKey ckey, boolean populated)
        throws PelteRoException
    {
        if (policy == null)
            return null;
            
        CacheablePool cacheablepool = CacheablePool.getInstance();

        String key = ckey.toString();
        String code = (String)cacheablepool.get(policy, 0, key, true);
        if (code == null)
            return null;

        // Class names and numbers hold no brackets, so the first '[' and the first ']' delimit the
        // encoded ids.
        int lbrace = code.indexOf('[');
        int rbrace = code.indexOf(']');

        if (lbrace < 0 || rbrace < 0)
        {
            throw new PelteRoIllegalArgumentException(
                "bad code string for for cacheable result: " + code);
        }

        PKList list = null;
        String listtype = code.substring(0, lbrace);
        try
        {
            // "Collection" names no class; any other collection comes back as a PKSimpleList.
            list = listtype.equals("Collection") ? new PKSimpleList()
                : (PKList)Class.forName(listtype).newInstance();
        }
        catch (Exception ex)
        {
            throw new PelteRoIllegalArgumentException(
                "cannot create PKList(" + listtype + " for cacheable result", ex);
        }

        code = code.substring(lbrace+1, rbrace);

        int    curcid = -1;
        Class  curclass = null;

        StringTokenizer tokenizer = new StringTokenizer(code, ",");
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            int colon = token.indexOf(':');
            // A colon opens a new cid group: token 3:1 sets cid 3 and id 1. A plain token 2 has
            // colon -1, so substring(0) reads the whole token as an id under the current cid.
            if (colon > 0)
            {
                curcid = Integer.parseInt(token.substring(0, colon));
                curclass = cacheablepool.cidToClass(curcid);
                if (curclass == null)
                {
                    throw new PelteRoIllegalArgumentException(
                        "expected valid cid in encoded list: " + curcid);
                }
            }

            // A first token without a cid prefix means the string is malformed.
            if (curcid < 0)
            {
                throw new PelteRoIllegalArgumentException(
                    "expected cid in encoded list: " + code);
            }

            long objid = Long.parseLong(token.substring(colon+1));
            PKSyncObject syncobj = null;
            
            // Unpopulated results need only ids, so a fresh instance of the group's class carries
            // just the id; populated results must still be in the pool as populated objects.
            if (!populated)
            {
                try
                {
                    syncobj = (PKSyncObject)curclass.newInstance();
                    syncobj.setId(objid);
                }
                catch (Exception ex)
                {
                    throw new PelteRoIllegalArgumentException(
                        "cannot create PKSyncObject of type " + curclass, ex);
                }
            }
            else
            {
                syncobj = (PKSyncObject)cacheablepool.get(policy, curcid, Long.valueOf(objid), true);                                              
            }                                              
            
            if (syncobj == null)
                return null;
            list.add(syncobj);
        }
        
        return list;
    }

    public CacheableKey createKey(String initialKey)
        throws PelteRoException
    {
        // Prefixing the access class number keeps equal query keys of different access classes
        // apart in bucket 0. With accessCid 5 and findAll the key is 5:findAll:, since the key
        // constructor adds a colon.
        return new CacheableKey(new StringBuffer()
            .append(String.valueOf(accessCid))
            .append(":")
            .append(initialKey)
            .toString());                
    }

}
