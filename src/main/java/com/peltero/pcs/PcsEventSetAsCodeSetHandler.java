/*
 * Turns fetched code sets into a SetDefinitionList tree with one root node, for subclasses that
 * supply the list type and a callback. A detail request has two layouts. It can make one entry per
 * code value under the root, or, in flat mode, one entry per code set that carries its values as
 * event codes. An id request makes only the root. In each case the root's sync key joins every
 * code set's sync key in order, and each entry gets that key. Subclasses can filter values through
 * shouldAdd and change the root through createRoot.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SetDefinition;
import com.peltero.datamodel.SetDefinitionList;

import java.util.Iterator;

public abstract class PcsEventSetAsCodeSetHandler extends PcsCodeSetHandler
    implements XmlOperation, PcsExec {

    PcsEventSetAsCodeSetHandler(PcsBackend backend, int[] codeSetNumbers, boolean keyCall) {
        super(backend, codeSetNumbers,keyCall);
    }

    /**
     * Passes this handler as the XmlOperation, casts the result to ReferenceDataSetList, and lets
     * the flatten flag choose the layout.
     */
    public SetDefinitionList createResultsForDetailHandler(String name, boolean flatten, SemanticStack ss)
        throws PelteRoException {
        ReferenceDataSetList codeSetList =
            (ReferenceDataSetList)getListForXmlRequest(name, this, true, ss);
        SetDefinitionList ret = createResultList();
        if (flatten) {
            addCodeSetsAsSetDefinitionsFlat(ret, codeSetList);
        } else {
            addCodeSetsAsSetDefinitions(ret, codeSetList);
        }
        return ret;
    }

    /**
     * Each value that passes shouldAdd becomes one SetDefinition, with its id, its name as the
     * label and its abbreviated name as the meaning, all on a single level under the root.
     */
    private void addCodeSetsAsSetDefinitions(SetDefinitionList list, ReferenceDataSetList codeSetList)
        throws PelteRoException {
        StringBuffer rootKeyBuffer = new StringBuffer();
        long rootId = 0;

        Iterator i = codeSetList.iterator();
        while (i.hasNext()) {
            ReferenceDataSet dataSet = (ReferenceDataSet)i.next();
            // Keeps the first nonzero code set id, but the default createRoot replaces it with 1,
            // so only an overriding createRoot sees this value.
            if (rootId == 0) {
                rootId = dataSet.getId();
            }
            rootKeyBuffer.append(dataSet.getSyncKey());
            Iterator j = dataSet.getReferenceDataValueList().iterator();
            while (j.hasNext()) {
                ReferenceDataValue value = (ReferenceDataValue)j.next();
                if (shouldAdd(value)) {
                    SetDefinition code = (SetDefinition)list.generateSyncObject();
                    code.setId(value.getId());
                    code.setLabel(value.getName());
                    code.setMeaning(value.getAbbrevName());
                    list.add(code);
                }
            }
        }
        String rootKey = rootKeyBuffer.toString();

        ReferenceDataSet fakeCodeSet = new ReferenceDataSet();
        fakeCodeSet.setId(rootId);
        fakeCodeSet.setSyncKey(rootKey);
        fakeCodeSet.setName("ROOTNODE");
        // The root is added after the values, so it sits last in the list and the loop below also
        // visits it.
        rootId = createRoot(list, fakeCodeSet);

        // For example, code sets with keys "A" and "B" give every entry the key "AB", and with the
        // default root id 1, each entry whose id is not 1 gets parent 1.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            SetDefinition code = (SetDefinition) iter.next();
            code.setSyncKey(rootKey);

            //don't set parent id for root
            if (rootId == 0 || rootId == code.getId()) {
                continue;
            }
            code.setParentId(rootId);
        }
    }

    private void addCodeSetsAsSetDefinitionsFlat(SetDefinitionList list, ReferenceDataSetList codeSetList)
        throws PelteRoException {
        StringBuffer rootKeyBuffer = new StringBuffer();

        Iterator i = codeSetList.iterator();
        while (i.hasNext()) {
            ReferenceDataSet codeSet = (ReferenceDataSet)i.next();
            log.debugln(Log.SUBMIT, 1, "MARTIN: addCodeSetsAsSetDefinitions: " + codeSet.getId());
            // Each code set becomes one entry whose event codes are its accepted values, so the
            // sets form a single level under the root.
            rootKeyBuffer.append(codeSet.getSyncKey());
            SetDefinition set = (SetDefinition)list.generateSyncObject();
            set.setId(codeSet.getId());

            // labels are hardcoded by code set id
            System.out.println("MARTIN: Get rid of this nasty hack.");
            String name;
            switch ((int)codeSet.getId()) {
                case 4: name = "MedOrders"; break;
                case 5: name = "Radiology"; break;
                case 6: name = "Medical Reports"; break;
                case 7: name = "Pathology"; break;
                case 8: name = "Microbiology"; break;
                case 9: name = "Clinical Notes"; break;
                default: name = "Unknown"; break;
            }
            set.setLabel(String.valueOf(name));
            set.setMeaning(String.valueOf(name));
            Iterator j = codeSet.getReferenceDataValueList().iterator();
            while (j.hasNext()) {
                ReferenceDataValue value = (ReferenceDataValue)j.next();
                if (shouldAdd(value)) {
                    set.addEventCode(new EventCode(value.getId()));
                }
            }
            list.add(set);
        }
        String rootKey = rootKeyBuffer.toString();

        ReferenceDataSet fakeCodeSet = new ReferenceDataSet();
        // The default createRoot also sets 1, so an override receives 1 here rather than a code
        // set id.
        fakeCodeSet.setId(1);
        fakeCodeSet.setSyncKey(rootKey);
        fakeCodeSet.setName("ROOTNODE");
        long rootId = createRoot(list, fakeCodeSet);

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            SetDefinition code = (SetDefinition) iter.next();
            code.setSyncKey(rootKey);

            //don't set parent id for root
            if (rootId == 0 || rootId == code.getId()) {
                continue;
            }
            code.setParentId(rootId);
        }
    }

    /**
     * Hook that lets subclasses drop values; the default accepts every value.
     */
    protected boolean shouldAdd(ReferenceDataValue rdv)
        throws PelteRoException {
        return true;
    }

    /**
     * Forces the root id to 1 before the root is added, so by default the root id does not depend
     * on the fetched data; createResultsForIdHandler calls createRootInternal directly and keeps
     * the code set id.
     */
    protected long createRoot(SetDefinitionList list, ReferenceDataSet codeSet)
        throws PelteRoException {
        codeSet.setId(1);
        return createRootInternal(list, codeSet);
    }

    protected abstract SetDefinitionList createResultList();

    public SetDefinitionList createResultsForIdHandler(String name, SemanticStack ss)
        throws PelteRoException
    {
        ReferenceDataSetList codeSetList =
            (ReferenceDataSetList)getListForXmlRequest(name, this, true, ss);

        // Takes the first nonzero code set id as the root id; an empty list leaves it at 0.
        long codeSetNumber = 0;
        StringBuffer key = new StringBuffer();

        Iterator i = codeSetList.iterator();
        while (i.hasNext()) {
            ReferenceDataSet codeSet = (ReferenceDataSet)i.next();
            key.append(codeSet.getSyncKey());
            if (codeSetNumber == 0) {
                codeSetNumber = codeSet.getId();
            }
        }
        ReferenceDataSet codeSet = new ReferenceDataSet();
        codeSet.setId(codeSetNumber);
        codeSet.setSyncKey(key.toString());
        codeSet.setName("Results");

        SetDefinitionList ret = createResultList();
        // The returned list holds only this root node, which carries the combined key of all code
        // sets.
        createRootInternal(ret, codeSet);

        return ret;
    }

    /**
     * Adds a node with parent 0 and meaning PKROOT, labelled with the code set's name, and returns
     * its id so callers can make it the parent of the other entries.
     */
    private long createRootInternal(SetDefinitionList list, ReferenceDataSet codeSet)
        throws PelteRoException {
        SetDefinition root = (SetDefinition)list.generateSyncObject();
        long rootId = codeSet.getId();
        String rootKey = codeSet.getSyncKey();
        root.setLabel(codeSet.getName());
        root.setId(rootId);
        root.setParentId(0);
        root.setSyncKey(rootKey);
        root.setMeaning("PKROOT");
        list.add(root);
        return rootId;
    }

    public abstract void execCallBack(SemanticStack ss)
        throws PelteRoException;

}
