package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Iterator;

public class SetDefinitionList extends PKSortedArrayList {
    
    private Class fieldDefClass;
    
    public SetDefinitionList(Class clazz, Class fieldDefClass) {
        super(clazz);
        this.fieldDefClass = fieldDefClass;
    }
    
    /**
     * Child ids are filled in first, then field lists. Fails with PelteRoException when the
     * assembled lists hold no field definition list.
     */
    public final void applyBizLogic(Transaction trans, Session session, PKLists assembled, PKLists applied,
            SemanticStack ss) throws PelteRoException {

        // collect list of child ids
        for (Iterator iter = iterator(); iter.hasNext();) {
            // for each setDefinition, generate a list of set ids that are children
            SetDefinition setDef = (SetDefinition) iter.next();
            generateChildIds(setDef);
        }

        // match up field definitions with set definitions
        FieldDefinitionList fieldDefList = (FieldDefinitionList) assembled.getList(fieldDefClass);
        if (fieldDefList == null) {
            throw new PelteRoException("Field definition list not found: " + fieldDefList);
        }
        for (Iterator iter = iterator(); iter.hasNext();) {
            // for each setDefinition, generate a list of field definitions
            SetDefinition setDef = (SetDefinition) iter.next();
            generateFieldList(setDef, fieldDefList);
        }
    }
    
    /**
     * Scans the whole list for each parent, so a full pass costs n squared steps. Children keep
     * this list's iteration order. A set with no children gets an empty array, never null.
     */
    private void generateChildIds (SetDefinition parent) throws PelteRoException
    {
        // iterate over all set definitions.  For any setDef that has a 
        // parentId equal to the current set, add it as a child.
        ArrayList array = new ArrayList();
        for (Iterator iter = iterator(); iter.hasNext();) {
            SetDefinition setDef = (SetDefinition) iter.next();
            if (setDef.getParentId() == parent.getId()) {
                array.add(new Long(setDef.getId()));
            }
        }
        
        // assign children ids
        long[] longs = new long[array.size()];
        for (int i=0; i<array.size(); i++)
            longs[i] = ((Long) array.get(i)).longValue();
        parent.setChildIds(longs);
    }   
    
    /**
     * Top-level sets (parentId 0) also receive fields whose set definition id is 0. Set 5 with
     * parent 0 thus gets the fields of set 5 plus those of set 0.
     */
    private void generateFieldList (SetDefinition setDef, FieldDefinitionList completeList) throws PelteRoException
    {
        // filter current list to field definitons for just current setDefinition
        FieldDefinitionList list = completeList.filterBySetDefinitionId(setDef.getId());;
    
        // if any field definitions point to the root, then append those onto list
        if (setDef.getParentId() == 0) {
            FieldDefinitionList listRoot = completeList.filterBySetDefinitionId(0);
            list.addAll(listRoot);
        }
        
        setDef.setFieldDefinitionList(list);
    }

    /**
     * Returns the setDefinition that corresponds to the passed-in
     * meaning value, or null if none.
     */
    public SetDefinition getByMeaning(String meaning)
    {
        for (Iterator iter = iterator(); iter.hasNext();) {
            SetDefinition setDef = (SetDefinition) iter.next();
            if (meaning.equals(setDef.getMeaning()))
                	return setDef;
        }
        return null;
    }
}
