/*
 * Holds DSRecords by string key in a HashMap. Every method locks the instance, so reads, writes
 * and file saves never overlap. The whole map is saved to a file and loaded back with Java
 * serialization.
 */
package com.peltero.syncengine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Synchronized map of DSRecords that can be persisted to a file.
 */
class StandardMap
{
    private HashMap map = new HashMap();

    synchronized void remove(String key)
    {
        map.remove(key);
    }

    synchronized void put(String key, DSRecord ds)
    {
        map.put(key, ds);
    }

    synchronized DSRecord get(String key)
    {
        return (DSRecord)map.get(key);
    }

    synchronized int size()
    {
        return map.size();
    }

    synchronized DSRecord[] toArray()
    {
		Collection values = map.values();
        int size = values.size();
		// The array is sized to the map, so toArray fills it in place. It is a snapshot and does
		// not change when the map later changes.
		return (DSRecord[])values.toArray(new DSRecord[size]);
	}

    /**
     * persistToFile
     */
    synchronized void persistToFile(File f)
    {
         try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                ObjectOutputStream out  = new ObjectOutputStream(fos);
                // The whole HashMap is written as one object, so every stored DSRecord must be
                // serializable.
                out.writeObject(map);
                out.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Failures are only printed and never thrown, so the caller cannot tell whether the
            // file was written.
            System.out.println("ERROR: SyncEngineCache.persistToFile: "+e);
        }
    }

    /**
     * restoreFromFile
     */
    synchronized void restoreFromFile(File f)
    {
        try {
            FileInputStream fin = new FileInputStream(f);
            Object obj;
            try {
                ObjectInputStream in = new ObjectInputStream(fin);
                obj = in.readObject();
                in.close();
            } finally {
                fin.close();
            }
            // The map read from the file replaces the current contents entirely rather than
            // merging with them.
            this.map = (HashMap)obj;
        } catch (Exception e) {
            System.out.println("ERROR: SyncEngineCache.restoreFromFile: "+e);
            System.out.println("ERROR:  Clearing SynceEngineCache");
            // Any failure, such as a missing file, an unreadable stream or a file holding some
            // other type, leaves the cache empty and discards what was there before.
            this.map = new HashMap();
        }

    }

    synchronized void dump()
    {
        Iterator iter = map.values().iterator();

        while (iter.hasNext())
        {
            DSRecord record = (DSRecord)iter.next();
            System.out.println("CACHE: "+record);
        }
    }
}
