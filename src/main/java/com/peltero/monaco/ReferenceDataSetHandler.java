/*
 * For each requested ReferenceDataSet, uses its name as a code-set alias key and builds a result
 * set holding the requested id plus the code set's name and version. When codeValuesToo is set,
 * each code is also attached as a ReferenceDataValue. fetch drives execCallBack through exec and
 * returns the results. Names with no alias are skipped, so the result list can be shorter than the
 * request list.
 */
package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.monaco.jbr.JbrCode;
import com.peltero.monaco.jbr.JbrCodeSet;
import com.peltero.monaco.jbr.JbrCodeSetAlias;
import com.peltero.utils.Logic;

import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class ReferenceDataSetHandler extends MonacoHandler implements MonoExec {

    private ReferenceDataSetList results = new ReferenceDataSetList();
    /**
     * Its initial empty list is replaced by the constructor argument, whose elements supply the
     * names and ids to resolve.
     */
    private ReferenceDataSetList idList  = new ReferenceDataSetList();
    /**
     * Chooses between set headers only and headers with every code value attached.
     */
    boolean codeValuesToo;

    public ReferenceDataSetHandler (BackendSession bsess, ReferenceDataSetList idList, boolean codeValuesToo) {
        super (bsess);
        this.idList = idList;
        this.codeValuesToo = codeValuesToo;
    }

    public void execCallBack (Session hsess, SemanticStack ss) 
        throws PelteRoException, HibernateException
    {
        Iterator iter = idList.iterator();
        while (iter.hasNext()) {
            ReferenceDataSet dataSet = (ReferenceDataSet) iter.next();
            JbrCodeSetAlias codeSetAlias = 
                (JbrCodeSetAlias) hsess.get(JbrCodeSetAlias.class, dataSet.getName());
            
            if (codeSetAlias != null) {
                JbrCodeSet codeSet = codeSetAlias.getCodeSet();
                
                ReferenceDataSet root = new ReferenceDataSet();
                // Checked before the set's name and version are read below.
                Logic.assertTrue(codeSet != null);
                // The id comes from the request rather than the code set, so callers can match
                // each result to what they asked for.
                root.setId(dataSet.getId());
                
                root.setName(codeSet.getName());
                root.setSyncKey(String.valueOf(codeSet.getVersion()));
                // The abbreviation keeps the alias name that was used for the lookup.
                root.setAbbrevName(dataSet.getName());
                
                results.add(root);
                
                if (codeValuesToo)
                    addCodeValues(root, codeSet);
            }
        }
    }


    /**
     * Adds one value per code, each stamped with the set's version as its sync key, matching the
     * key on the parent set.
     */
    private void addCodeValues(ReferenceDataSet dataSet, JbrCodeSet codeSet) throws PelteRoException {
        Iterator iter = codeSet.getValues().iterator();
        while (iter.hasNext()) {
            JbrCode code = (JbrCode) iter.next();
            ReferenceDataValue def = new ReferenceDataValue();
            def.setId(code.getId());
            
            def.setName(code.getName());
            def.setSyncKey(String.valueOf(codeSet.getVersion()));
            def.setAbbrevName(code.getName());

            dataSet.addReferenceDataValue(def);
        }
    }

        
    public ReferenceDataSetList fetch(SemanticStack ss) throws PelteRoException {
        exec(this, ss);
        return results;
    }

}
