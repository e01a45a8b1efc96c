/*
 * Template for upgrade programs that apply admin records from a tab-separated dbinit file to every
 * parent object. run loads all parents, takes the file's first line as the header for a
 * RecordMaker, and then builds a record for each data line and each parent. Each record goes to
 * the subclass's updateAdminObj. The static run instantiates a subclass by reflection and executes
 * it in one transaction, committing on success and aborting on any exception.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentAdminObject;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
  * Base for programs that read admin records from a tab separated file in the
  * dbinit directory (first line is the header) and apply each record to every
  * parent object.
  */

abstract class UpgradeAdminData
{
    /**
     * Loads the parent objects.
     */
    protected LightweightClient client;
    /**
     * Handles the admin record type, so subclasses can look up existing records through it.
     */
    protected LightweightClient adminClient;
    private PKPersistentAdminObject adminObj;
    private String fileName;
	
    public UpgradeAdminData(String fileName, PKPersistentObject obj, PKPersistentAdminObject adminObj)
    {
        // The "/" separator is literal, unlike the file.separator lookup used elsewhere.
        this.fileName = new StringBuffer().append(Const.path).append("dbinit/")
        .append(fileName).toString();
        client = new LightweightClient(obj);
        this.adminObj = adminObj;
        adminClient = new LightweightClient(adminObj);
    }
    public void run(Transaction trans) throws PelteRoException, IOException
    {		
        // Parents are loaded before the file is opened, and the same set is used for every line.
        Vector parents = client.getAll(trans);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));   
        try {
        // In an empty file the header is null and no data lines follow, so nothing is applied.
        String header = reader.readLine();
        RecordMaker recordMaker = new RecordMaker(adminObj, header);
        String line = null;
        while ((line = reader.readLine()) != null)  {
            // create an admin record for each parent.
            Iterator iter = parents.iterator();
            while (iter.hasNext())  {                
                PKPersistentObject parent = (PKPersistentObject)iter.next();
                // A new record is built for each parent, so a subclass can change it for one
                // parent without affecting the next. Three lines and four parents give twelve
                // calls.
                updateAdminObj(trans, parent, (PKPersistentAdminObject)recordMaker.makeRecord(line));
            }
        }
        } finally {
            reader.close();
        }
    }
    public abstract void updateAdminObj(Transaction trans, PKPersistentObject parent, PKPersistentAdminObject adminObj) throws PelteRoException;
    
    
    public static void run(Class clazz, String[] args)
    {
        Transaction trans = null;
        try
        {                        
            Mobilizer.getInstance().initialize(args, 33L);
            trans = new Transaction();
            trans.start();
            // Needs a public no-argument constructor. A failure here is caught like any other, so
            // the transaction is aborted.
            UpgradeAdminData upgrader = (UpgradeAdminData)clazz.newInstance();
            upgrader.run(trans);
            trans.end();
            trans = null;
            Log.systemDebugln("Changes commited");
        } catch (Exception ex) {
            ex.printStackTrace();					
        } finally {
            if (trans != null) {
                trans.abort();
                Log.systemDebugln("Errors detected; changes rolled back");
            }
        }
    }
}
