/*
 * Reads IO clinical events through the shared clinical event handler, set up with the IO query
 * definitions and the configured IO event set. When sync marks are enabled, translate then trims
 * the results by the requested number of days.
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
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.QueryDefinition;

class CernerIOHandler extends CernerClinicalEventHandler implements BackendIdHandler, 
                                         BackendDetailHandler
{

	public CernerIOHandler() throws PelteRoException 
	{
	    // The list class is loaded on the first construction and cached in the static field. The
	    // other settings come from IO configuration entries.
	    super("IO", ioListClass == null ? (ioListClass = loadClass("com.peltero.datamodel.IOList")) : ioListClass,
		      Configuration.AppVitalsKeeperIO.getName(),
              Configuration.AppVitalsKeeperIOEventSet.getValue(),
              new QueryDefinition ("IO.xml"),
              new QueryDefinition ("IOId.xml"),
              null,
              null,
              null,
              5000);
	}

	public boolean getUsingSyncMarks ()
    {
        // Reports the configured sync mark setting for IO.
        return Configuration.AppVitalsKeeperIOSyncMarks.getValue();
    }

    /**
	 * Override to prune by the requested number of days when sync marks are used.
	 */
	public void translate (BackendSession bsess,
			BackendRequest request,
			BackendResponse response, 
			PKList list,
			BackendArgs bargs,
			Object iterobj)
    	   throws PelteRoException
    {
	    super.translate(bsess, request, response, list, bargs, iterobj);

	    // If we're using sync marks then we've got to prune here;
	    // without a positive day count the whole list is cleared.
	    if ( useSyncMark ) {
	        // The cast requires clinical event arguments. With daysData 7 the list is pruned by 7
	        // days, while 0 or a negative value empties it.
	        int daysData = ((BackendArgsDef.ClinicalEventArgs)bargs).daysData;
	        if ( daysData > 0 )
	            ((IOList)list).prune(daysData);
	        else
	            list.removeAll();
	    }
    }

    static Class ioListClass = null;
    static Class loadClass(String className) {
        try { 
            return Class.forName(className);
        } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
