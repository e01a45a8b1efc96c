/*
 * Fetches event set hierarchies from the backend one named event set at a time and turns each
 * response into EventSet records. Because the class registers itself as its own id iterator
 * creator, the names that subclasses return from getEventSetNames become the iteration objects.
 * Each name drives one id request, and each detail request carries a single EventSet whose name is
 * sent again. Both kinds of response go through translate, which runs the shared query definition,
 * remaps names against the current event set, calls the subclass hook translated, and then stamps
 * every output record with the hierarchy key read from the response.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.ArrayIterator;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This is an abstract backend handler for simple EventSet entities.
 */
public abstract class CernerEventSetHandler extends CernerHandler
    implements BackendIdHandler,
               BackendDetailHandler,
               AbstractBackendHandler.IdIteratorCreator
{

    /**
     * Query definition that translate uses for both id and detail responses.
     */
    private String queryDefinitionFileName;

    public CernerEventSetHandler(String objectName, 
                            Class listClass,
                            String queryDefinitionFileName) 
        throws PelteRoException
    {
        // Disable chunking since we _must_ have only 1 EventSet per chunk
        super(objectName, 1, listClass);

        this.queryDefinitionFileName = queryDefinitionFileName;
        
        // Registering this instance makes createIdIterator the source of iteration objects, so
        // each string from getEventSetNames reaches createIdRequest as iterobj.
        setIdIteratorCreator(this);
    }


    public BackendRequest createIdRequest(BackendSession bsess,
                                          BackendArgs bargs,
                                          Object iterobj) throws PelteRoException 
    {
        // The iteration object is one of the names produced by createIdIterator, hence the String
        // cast.
        String eventSetName = (String) iterobj;

        BackendRequest req = getBasicRequest(bsess, 
                                         bargs,
                                         "ReadPelteRoEventSetHierarchyKey");
        req.setPathValue("Payload/EventSet/Name", eventSetName );

        return req;
    }

    
    public final BackendRequest createDetailRequest(BackendSession bsess,
                                                   BackendArgs bargs,
                                                   PKList idList,
                                                   Object iterobj,
                                                   SemanticStack ss)
        throws PelteRoException
    {
        // With a chunk size of 1, each detail request must carry exactly one EventSet. An empty or
        // longer list is rejected instead of quietly using only the first entry.
        if ( idList.size() != 1 )
            throw new PelteRoException("Unexpected id list size; must be 1 as chunking is 1");
        
        EventSet es = (EventSet)idList.iterator().next();
        String esn = es.getName();

        BackendRequest req = getBasicRequest(bsess, 
                bargs,
                "ReadPelteRoEventSetHierarchy");
        req.setPathValue("Payload/EventSet/Name", esn);

        return req;
    }


    /**
     * Translates the response, then remaps the translated names using the
     * current event set name (the id iterator object for id requests, the
     * requested EventSet otherwise) and stamps each record with the
     * hierarchy key as its sync key.
     */
    public final void translate (BackendSession bsess,
                           BackendRequest request,
                           BackendResponse response, 
                           PKList outList,
                           BackendArgs args,
                           Object iterobj )
        throws PelteRoException
    {
        // Generic translation
        defaultTranslator(bsess, request, response, queryDefinitionFileName, outList, true);

        // Now fix the name mapping
        String eventSet = null;
        // Id requests iterate over plain names. Detail requests pass the PKList of ids, and its
        // single EventSet supplies the name.
        if ( args.isIdRequest() ) 
            eventSet = (String)iterobj;
        else {
            EventSet es = (EventSet)((PKList)iterobj).iterator().next();
            eventSet = es.getName();
        }

        remap(eventSetAdapter, eventSet, outList);

        // The subclass hook runs before the sync key loop below, so the loop overwrites any sync
        // key the hook sets on records still in outList.
        translated(bsess, args, outList);
        
        // Add the syncKey from the hierarchy key onto each of the
        // record we just translated
        Element root = response.getElementReadOnly();
        // One key is read per response and shared by every record, since chunking limits each
        // request to one event set.
        String hierarchyKey =
            DOMHelper.getElementValue(root, "Payload/EventSetHierarchy/Key");
        
        for (Iterator iter = outList.iterator(); iter.hasNext(); ) {
            EventSet es = (EventSet)iter.next();
            es.setSyncKey(hierarchyKey);
        }
    }


    /**
	 * Subclasses implement this to do special processing
	 * where needed.
	 */
    
	protected abstract void translated ( BackendSession bsess, BackendArgs args, PKList outList ) 
        throws PelteRoException ;


    /**
     * The default delegates unchanged to CernerNameMap.remap. Subclasses can override it to change
     * how translated names are resolved against the event set.
     */
    protected void remap(CernerNameMap.Adapter adapter, String eventSet, PKList outList)
        throws PelteRoException
    {
        CernerNameMap.remap(adapter, eventSet, outList);
    }

    public final Iterator createIdIterator ( 
            BackendArgs args ) throws PelteRoException 
    {
        // Walks the subclass's names in array order.
        return new ArrayIterator ( getEventSetNames() );
    }

    /**
     * Names of the event sets whose hierarchies are read; each becomes the iteration object of one
     * id request.
     */
    protected abstract String[] getEventSetNames ();

    /**
     * For translating EventSets
     */
    public static final CernerNameMap.Adapter eventSetAdapter = new CernerNameMap.Adapter () {
        // Lets CernerNameMap read names and parent ids of EventSet records. Any other object type
        // fails the cast with ClassCastException.
        public String getName ( PKSyncObject obj ) throws PelteRoException {
            return ((EventSet)obj).getName();
        }

        public long getParentId ( PKSyncObject obj ) throws PelteRoException {
            return ((EventSet)obj).getParentId();
        }

        public void setParentId ( PKSyncObject obj, long id ) throws PelteRoException {
            ((EventSet)obj).setParentId(id);
        }
    };
}
