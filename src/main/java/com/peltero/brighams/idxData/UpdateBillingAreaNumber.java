/*
 * Updates the abbreviated names of billing areas in the database from a CSV file. process loads
 * every billing area and sorts them by name, ignoring case. For each CSV row it strips any prefix
 * up to the first dash, binary-searches that name and, on a match, sets the abbreviated name and
 * marks the area changed. All areas are then passed to persistChanged in one transaction, which is
 * committed at the end.
 */
package com.peltero.brighams.idxData;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.PKList;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpdateBillingAreaNumber {

    static Class baClass;
    
    public UpdateBillingAreaNumber() {
    }

    
    public void process() throws PelteRoException, IOException, IllegalAccessException {
        PBillingAreaClient client = new PBillingAreaClient();
        PKList list = client.getAll();
        System.out.println("Got "+list.size()+" biilling areas from db");
        ArrayList baList = list.toArrayList();
        
        // The sort and binarySearch must use this same comparator, because the search relies on
        // the list being ordered by it.
        Comparator nameComp = new Comparator () {
            public int compare(Object o1, Object o2) {
                return PKUtils.safeCompareIgnoreCase(((BillingArea) o1).getName(), ((BillingArea) o2).getName());
            }
        };
        Collections.sort(baList,nameComp);
        CsvParser csvParser = new CsvParser(new File("C:/v2/customer/billing/PKbillingarealist.csv"),baClass==null?(baClass = classForName("com.peltero.brighams.idxData.BA")):baClass);
        BA ba = null;
        while ((ba=(BA) csvParser.nextRow()) != null) {
            String name = ba.name;
            String abbName = ba.abbrevName;
            
            // This BillingArea is only a search key built from the CSV row; it is never stored.
            BillingArea billingArea = new BillingArea();
            // drop any prefix up to the first dash
            int dashIndex = name.indexOf("-");
            if (dashIndex != -1) {
                // Only the first dash counts, so X-Y-Z becomes Y-Z.
                name = name.substring(dashIndex+1);
            }
            
            billingArea.setName(name);
            billingArea.setAbbrevName(abbName);
            
            int index = Collections.binarySearch(baList,billingArea,nameComp);
            // If the database holds duplicate names, binarySearch finds one of them and only that
            // one is updated; rows with no match are skipped.
            if (index >= 0 ) {
                BillingArea baPersist = (BillingArea) baList.get(index);
                baPersist.setAbbrevName(abbName);
                baPersist.setChanged(true);
                System.out.println(name + "\t"+baPersist.getName()+"\t"+abbName);
            }
        }
        
        BillingAreaList baL = new BillingAreaList();
        baL.addAll(baList);
        
        Transaction tran = new Transaction();
        tran.start();
        // If persistChanged throws, commit is skipped and the exception leaves process.
        client.persistChanged(tran,baL);
        tran.commit();
        
   
        
    }
    
    public static void main(String[] args) {
        try {
            Mobilizer.getInstance().initialize( args ) ;
            UpdateBillingAreaNumber uba = new UpdateBillingAreaNumber();
            uba.process();
        } catch (Exception e) {
            e.printStackTrace();
        }
        

    }
    
    static Class classForName( String className ) {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // The ClassNotFoundException is rethrown as a NoClassDefFoundError with the same
            // message, which is an Error that callers need not declare.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

}
