/*
 * Turns one reference data set taken from the sync blackboard into a set of definitions under a
 * single root. translate pulls the reference data set list produced by the data-fetch task, picks
 * the set with id 18, and passes it to addCodeSetAsSetDefinition. That method adds one definition
 * per value, then a root definition, and then stamps every entry with the set's sync key and
 * points each non-root entry at the root.
 */
package com.peltero.siemens;

import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SetDefinition;
import com.peltero.datamodel.SetDefinitionList;
import com.peltero.syncengine.BELists;

import java.util.Iterator;

public class SiemensAllergyDefinitionHandler
{
    static Class getDataTaskClass; 
    static Class referenceDataSetListClass;
    static Class referenceDataSetClass;


    public void translate(SyncSession session,
                          AllergyDefinitionList outList) throws PelteRoException {
        
       BlackBoard bboard = session.getBlackBoard(); 
       // Both the task class and the result-list class are resolved once and cached in static
       // fields; the blackboard output is looked up by that pair.
       BELists blackBoardOutput =(BELists) bboard.getOutput(
             getDataTaskClass == null ? 
                   getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask"): getDataTaskClass, 
             referenceDataSetListClass == null ? 
                   referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList"): referenceDataSetListClass);
       // The lists are grouped under a fixed backend key, and the reference data set list is taken
       // from that group by element class.
       ReferenceDataSetList refDataList =(ReferenceDataSetList) blackBoardOutput.getLists("CERNER").getList(
               referenceDataSetClass == null ? 
                   referenceDataSetClass = classForName("com.peltero.datamodel.ReferenceDataSet") : referenceDataSetClass);
       ReferenceDataSet allergyDef = refDataList.getReferenceDataSetById(18);
       addCodeSetAsSetDefinition(outList,allergyDef); 
        
    }

            
    
    void addCodeSetAsSetDefinition(
            SetDefinitionList list,
            ReferenceDataSet codeSet)
               throws PelteRoException
    {
        
        String rootKey =  codeSet.getSyncKey(); 
        for (Iterator codes = codeSet.getReferenceDataValueList().iterator();
                 codes.hasNext(); )
        {
            ReferenceDataValue rdv = (ReferenceDataValue) codes.next();
            if (!shouldAdd(rdv))
                continue;
            // Each value becomes a new definition: its meaning is the id, its name the label and
            // its abbreviated name the meaning.
            SetDefinition code = (SetDefinition) list.generateSyncObject();
            code.setId(rdv.getMeaning());
            code.setLabel(rdv.getName());
            code.setMeaning(rdv.getAbbrevName());
            list.add(code);
        }
           
       // The root is added after all values, so it sits last in the list.
       long rootId = createRoot(list,codeSet);
       //adjust parent ids for rootId
       for (Iterator iter = list.iterator(); iter.hasNext(); )
       {
            SetDefinition code = (SetDefinition) iter.next();
            code.setSyncKey(rootKey);
            if (rootId == 0 || rootId == code.getId())
                continue;
            code.setParentId(rootId);
       }
      
    }


   private long createRoot( SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException
   {
       // Overwrites the id on the code set passed in with 100 before the root is built from it.
       codeSet.setId(100);
       return createRootInternal(list,codeSet);
    }
    private long createRootInternal( SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException
    {
        SetDefinition root = (SetDefinition) list.generateSyncObject();
        long rootId = codeSet.getId();
        String rootKey = codeSet.getSyncKey();
        root.setLabel(codeSet.getName());
        root.setId(rootId);
        root.setParentId(0);
        root.setSyncKey(rootKey);
        // The root gets parent 0 and meaning "PKROOT", unlike the value entries, which take theirs
        // from the data.
        root.setMeaning("PKROOT");
        list.add(root);
        return rootId;
 
   }



    private boolean shouldAdd(ReferenceDataValue rdv) throws PelteRoException
    {
        // Every value passes, so each value in the set becomes a definition.
        return true;

    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
