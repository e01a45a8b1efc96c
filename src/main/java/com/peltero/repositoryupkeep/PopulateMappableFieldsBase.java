/*
 * Upserts master mappable fields from a text file of id,name,abbreviation lines. run reads the
 * existing fields first. For each line it reuses the stored field with that id or creates a new
 * one, then sets its name and abbreviation. The collected list is persisted in a single call, and
 * existing fields not named in the file are not touched here.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class PopulateMappableFieldsBase  extends PopulateBase
    {
      public void run(Transaction trans, String shortFileName, PHHMappableFieldsClient hhMapClient) throws Exception
      {
        initialize(trans, shortFileName);

        ReferenceDataValueList existList = (ReferenceDataValueList)hhMapClient.getAll(trans);

        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String s = null;
        ReferenceDataValueList masterList = new ReferenceDataValueList();
        try {
        while ( ((s=reader.readLine()) != null) )
        {
            long id = 0;
            String name = null;
            String abbrevname = null;

            // StringTokenizer skips empty fields, so a line like 5,,X yields only two tokens and
            // the third nextToken throws NoSuchElementException. Names therefore cannot contain
            // commas.
            StringTokenizer tokenizer = new StringTokenizer(s, ",");
            id = Long.parseLong(tokenizer.nextToken());
            name = tokenizer.nextToken();
            abbrevname = tokenizer.nextToken();

            Log.rawDebugln("Loading: " + name);
            masterList.add(processExisting(id, name, abbrevname, existList, masterList));
        }//end while
        } finally {
            reader.close();
        }

        // Persisting happens only after the whole file has been read, so a bad line throws before
        // anything is written here.
        hhMapClient.persistIt(trans, masterList);
    }//end run()

    private ReferenceDataValue processExisting(long id, String name, String abbrevname,
                   ReferenceDataValueList existList, ReferenceDataValueList newList) throws PelteRoException
    {
        // The lookup is by id in the list read at the start, so an existing field is updated in
        // place rather than duplicated.
        ReferenceDataValue field = (ReferenceDataValue)existList.getObjectById(id);
        if (field == null)
        {
            Log.rawDebugln("    New Field: " + name);
            field = new ReferenceDataValue();
        } else {
            Log.rawDebugln("   Updating: " +  name);
        }//end if
        field.setId(id);
        field.setName(name);
        field.setAbbrevName(abbrevname);
        return field;
    }//end processExisting()
}
