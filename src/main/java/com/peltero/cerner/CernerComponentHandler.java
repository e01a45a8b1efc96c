/*
 * Retrieves lab components as clinical events under the lab keeper configuration, and after the
 * inherited translation trims each component's comments to the configured comment types. When sync
 * marks are on, the translated list is then pruned by patient, age window, instance count and
 * important ids, or emptied when no days of data are asked for.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CernerComponentHandler extends CernerClinicalEventHandler
implements BackendIdHandler, BackendDetailHandler
{

	public CernerComponentHandler()
	throws PelteRoException
	{	
		// Each call kind gets its own Component.xml query definition; the stylesheet names go in
		// object, id, sync mark order, and the default chunk size is 5000.
		super("Component", ComponentList.class, 
				Configuration.AppLabKeeper.getName(), 
				Configuration.AppLabKeeperEventSet.getValue(),
				new QueryDefinition("Component.xml"),
				new QueryDefinition("Component.xml"),
				"ReadPelteRoClinicalEvents", 
				"ReadPelteRoClinicalEventsKey",
				"ReadPelteRoClinicalEventsSyncMark",
				5000);
	}

	/**
	 * Constructor allows the ability to override the query definitions for the
	 * id call and detail call.
	 * 
	 * @param qdId
     * @param qdData
	 * @throws PelteRoException
	 */
	public CernerComponentHandler(
	    QueryDefinition qdId,
	    QueryDefinition qdData)
	throws PelteRoException
	{
	  // The superclass takes the detail definition before the id definition, so qdData is passed
	  // ahead of qdId; no stylesheet names are set here.
	  super("Component", ComponentList.class, 
	      Configuration.AppLabKeeper.getName(), 
	      Configuration.AppLabKeeperEventSet.getValue(),
	      qdData,
	      qdId,
	      null,
	      null,
	      null,
	      5000);
	}
	
	public boolean getUsingSyncMarks() {
      return Configuration.AppLabKeeperSyncMarks.getValue();
	}
	
    private Set getCommentTypes() {
        String[] types = Configuration.AppLabKeeperCommentTypes.getValue();
        // A missing setting yields an empty set, which makes pruneComments drop every comment.
        if (null == types) {
            return new HashSet(0);
        }
        Set results = new HashSet(types.length);
        for (int i = 0; i < types.length; ++i) {
            String type = types[i];
            results.add(type);
        }
        return results;
    }

	public void translate(BackendSession bsess, BackendRequest request,
			BackendResponse response, PKList list, BackendArgs args,
			Object iterobj) throws PelteRoException {
		super.translate(bsess, request, response, list, args, iterobj);
		
		// Comment pruning runs for both id and detail responses, before any sync mark pruning.
		pruneComments(list);
		 
		if (useSyncMark) {
		    int daysData = ((BackendArgsDef.ClinicalEventArgs) args).daysData;
		    int maxInstances = ((BackendArgsDef.ClinicalEventArgs) args).maxInstances;
		    PKList importantIds = ((BackendArgsDef.ClinicalEventArgs) args).importantIds;
	        PatientList hupl = args.getPatientList();

	        // With daysData 7, the cutoff is the end of today moved back seven days; components
	        // are then pruned against the request's patients, that cutoff, maxInstances and the
	        // important ids, which must be a ComponentList for the cast to succeed. Zero or
	        // negative days empties the list.
	        if (daysData > 0) {
	            PKTimestamp past = PKTimestamp.generateEndOfToday();
	            past.add(Calendar.DAY_OF_MONTH, -daysData);
	            ((ComponentList) list).prune(hupl, past, maxInstances, (ComponentList) importantIds);
	        } else {
	        	list.removeAll();
	        }
        }
	}

    private void pruneComments(PKList list) {
        Set wantedTypes = getCommentTypes();
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Component comp = (Component) i.next();
            CommentList comments = comp.getCommentList();
            for (Iterator j = comments.iterator(); j.hasNext();) {
                Comment comment = (Comment) j.next();
                // Matching uses the comment type's abbreviated name, and removal goes through the
                // iterator so the comment list can be changed while it is walked.
                if (!wantedTypes.contains(comment.getType().getAbbrevName())) {
                    j.remove();
                }
            }
        }
    }
}
