/*
 * Reads code sets as reference data through the inherited handler. The ids to fetch come from
 * ReferenceDataSetManager at construction. Replies are translated with DukeCodeSet.xml, through a
 * separate converter call whenever a magic code set id or no id list is involved. For detail
 * requests, each set is then enriched with the manager's display name and terms, and each of its
 * values is stamped with the set's id.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.wellogic.WellogicReferenceDataSetHandler;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;

public class DukeReferenceDataSetHandler extends WellogicReferenceDataSetHandler {

// Constructors

    static Class referenceDataSetListClass;

    public DukeReferenceDataSetHandler() throws PelteRoException {
        // Delegates to the three-argument constructor, passing the unadorned name
        // ReferenceDataSet, the cached list class and the manager's current code set ids.
        this(
            "ReferenceDataSet",
            referenceDataSetListClass == null ?
        			(referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList")) :
        			referenceDataSetListClass,
            readCodeSetIds());
        // Registers the XSLT property name ReadPelteRoCodeSets for this handler.
        setXsltPropertyNames(3L, "ReadPelteRoCodeSets");
    }

    /**
     * Copies the manager's list of ids to retrieve into a String array. Any element that is not a
     * String makes toArray throw ArrayStoreException.
     */
    private static String[] readCodeSetIds() throws PelteRoException {
        ArrayList array = ReferenceDataSetManager.getInstance().getReferenceDataSetsToRetrieve();
        return (String[])array.toArray(new String[array.size()]);
    }


    public DukeReferenceDataSetHandler(String unadornedName, Class listClass, String[] codeSetIds)
        throws PelteRoException {
        super(unadornedName, listClass, codeSetIds);
    }

// Methods
    @Override
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
                           PKList list, BackendArgs args, Object iterObj) throws PelteRoException {
        // If the requested ids include a magic code set id, translate
        // while ignoring errors.
        if (containsMagicCode(args))
            translatorIgnoreError(bsess, request, response, "DukeCodeSet.xml", list, true);
        else
            defaultTranslator(bsess, request, response, "DukeCodeSet.xml", list, true);

        if (args.isDetailRequest()) {
            // Take the display name and terms of each code set
            // from the ReferenceDataSetManager.
            ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                ReferenceDataSet codeset = (ReferenceDataSet)iter.next();
                long codesetId = codeset.getId();
                // When a lookup returns null, the translated name or terms are left as they are.
                String name = manager.lookupDisplay(codesetId);
                if (name != null)
                    codeset.setName(name);
                ArrayList terms = manager.lookupTerms(codesetId);
                if (terms != null)
                    codeset.addTerms(terms);
                
				long rdsId= new Long(codesetId).longValue();
                // give every value the id of its code set
                for (Iterator valIter = codeset.getReferenceDataValueList().iterator();
                	 valIter.hasNext();) {
                   ReferenceDataValue val =(ReferenceDataValue) valIter.next();
                   // Every value in the set receives that set's id. For a set with id 7, all of
                   // its values get reference data set id 7.
                   val.setReferenceDataSetId(rdsId);
                }
            }   
        }
    }

    /**
     * Returns true when the id list is null or any listed id is magic. If an id is invalid, the
     * check returns false and the default translator is used. Casting assumes args is
     * ReferenceDataArgs.
     */
    private boolean containsMagicCode(BackendArgs args) {
        try {
            if (((BackendArgsDef.ReferenceDataArgs)args).idList == null)
                return true;
            for (Iterator iter = ((BackendArgsDef.ReferenceDataArgs)args).idList.iterator(); iter.hasNext(); ) {
                if (ReferenceDataSetManager.isMagicCodeSetId(((ReferenceDataSet)iter.next()).getId()))
                    return true;
            }
        } catch (PelteRoInvalidIdException ex) {
            return false;
        }

        return false;
    }


    /**
     * Parses with its own converter and passes an extra true argument to generatePKList. The
     * parsed items are appended to outputList rather than replacing its contents.
     */
    private void translatorIgnoreError(BackendSession bsess, BackendRequest request,
        BackendResponse response, String queryDefFileName, PKList outputList, boolean isByTagName)
        throws PelteRoException {
        XmlToObjectConverter xmlConverter =
            new XmlToObjectConverter(
                bsess.getLog(),
                converterPathname(queryDefFileName),
                null);

        PKList tempList = xmlConverter.generatePKList(
            request.getString(),
            response.getElement(),
            isByTagName,
            true,
            this);
        outputList.addAll(tempList);
    }

    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
        // Maps mnemonics only for objects with id 0, and only while the active backend name
        // matches.
        if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0) 
            DukeBackend.mapMnemonicsToIds(log, o);   

    }
    
	/**
	 * Rethrows a missing class as NoClassDefFoundError, which is an Error, so the constructor that
	 * calls it need not declare ClassNotFoundException.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	

}
