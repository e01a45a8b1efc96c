/*
 * Syncs an institution's join records with a text file of field ids. run reads each line as
 * id,sortOrder into a bare value, then walks every existing master field from fieldsClient. Fields
 * whose id appears in the file are related to the user's institution through joinClient, and
 * fields absent from the file are unrelated.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PClientJoin;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PopulateJoinFieldsBase extends PopulateBase
{
    /*
     * PClientJoin is used because the encapsulated joins are different objects
     * in the case of DxKeeper and Demographics.
     */

    public void run(Transaction trans, String shortFileName, PClientJoin joinClient, PHHMappableFieldsClient fieldsClient) throws Exception
    {
        initialize(trans, shortFileName);
            //the fields we will use as a template.
        ReferenceDataValueList existList = (ReferenceDataValueList)fieldsClient.getAll(trans);

        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String s = null;
        ReferenceDataValueList joinList = new ReferenceDataValueList();
        try
        {
        // Each line must hold a long id and an int sort order separated by a comma. Extra tokens
        // are ignored, and a short or non-numeric line throws, leaving the caller to abort.
        while ( ((s=reader.readLine()) != null) )
        {
            long id = 0;
            int sortOrder = 0;

            StringTokenizer tokenizer = new StringTokenizer(s, ",");
            id = Long.parseLong(tokenizer.nextToken());
            sortOrder = Integer.parseInt(tokenizer.nextToken());

            joinList.add(processJoin(id, sortOrder));
        }//end while
        }
        finally
        {
            reader.close();
        }

        Iterator iter = existList.iterator();

        while (iter.hasNext())
        {

            ReferenceDataValue masterField = (ReferenceDataValue)iter.next();
            ReferenceDataValue demoField = joinList.getReferenceDataValueById(masterField.getId());

            if (null != demoField)
            {
                Log.rawDebugln("Include: " + masterField.getName());
                // The file entry carries only an id and a sort order, so it takes the master's
                // sync repository id before being related.
                demoField.setSyncRepositoryId(masterField.getSyncRepositoryId());
                joinClient.relate(trans, user.getInstitution(), demoField);
            } else {
                Log.rawDebugln("Exclude: " + masterField.getName());
                joinClient.unrelate(trans, user.getInstitution(), masterField);
            }
        }//end while
    }//end run()

    private ReferenceDataValue processJoin(long id, int sortOrder) throws PelteRoException
    {
        ReferenceDataValue joinField = new ReferenceDataValue();

        joinField.setId(id);
        joinField.setSortOrder(sortOrder);

        return joinField;
    }
}//end class
