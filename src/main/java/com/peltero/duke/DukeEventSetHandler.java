/*
 * Base class for handlers that load an event set hierarchy one named event set at a time.
 * createIdIterator wraps the subclass's getEventSetNames, so each id request receives one name as
 * iterobj and asks for that set's hierarchy key. Each detail request takes exactly one EventSet
 * and asks for its full hierarchy. translate passes id replies to the subclass's translateIdList
 * and detail replies to the query-definition translator, resolves parent ids for details, calls
 * the subclass's translated hook, and then stamps every resulting EventSet with the reply's
 * hierarchy key.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.cerner.CernerNameMap;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.utils.ArrayIterator;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;

import org.w3c.dom.Element;

    /**
     * Handler implementation for  EventSets.
     */

    public abstract class DukeEventSetHandler extends CernerHandler implements 
                BackendIdHandler, BackendDetailHandler,
             AbstractBackendHandler.IdIteratorCreator {

        /**
         * Mapping file used to translate detail replies; it is fixed for each instance.
         */
        private String queryDefinitionFileName;
        
        public DukeEventSetHandler(String baseName, Class listClass, String queryDefinitionFileName) 
                    throws PelteRoException {
            super(baseName, 1, listClass);
            this.queryDefinitionFileName = queryDefinitionFileName;
            // The handler supplies its own id iterator, so the iterator objects seen by
            // createIdRequest and translate during id passes are the name strings from
            // getEventSetNames.
            setIdIteratorCreator(this);
        }
        
        /**
         * @see BackendIdHandler#createIdRequest(BackendSession, BackendArgs, Object)
         */
        public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) 
                        throws PelteRoException {
            // This cast holds because createIdIterator yields String names.
            String eventSetName = (String)iterobj;
            // Get the PelteRoEventSet hierarchy key
            BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchyKey");
            request.setPathValue("Payload/EventSet/Name", eventSetName);
            System.out.println(request.getString());
            return request;
        }
        
        public final BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, 
                        PKList idList, Object iterobj, SemanticStack ss) 
                        throws PelteRoException {         
            // Each detail chunk must hold exactly one EventSet, whose name selects the hierarchy;
            // any other size throws instead of dropping or merging names.
            if (idList.size() != 1) {
                throw new PelteRoException("Unexpected id list size; must be 1 as chunking is 1");
            }
            EventSet eventSet = (EventSet)idList.iterator().next();
            String eventSetName = eventSet.getName();           
            
            // Get the PelteRoEventSetHierarchy
            BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
            request.setPathValue("Payload/EventSet/Name", eventSetName);
                        
            return request;

        }
         
        public final void translate(BackendSession bsess, BackendRequest request, 
                 BackendResponse response, PKList outList, BackendArgs args,
                 Object iterobj) throws PelteRoException {
            
            String eventSetName;
            // For id requests iterobj is the name string; for detail requests it is the id list,
            // whose single EventSet supplies the name.
            if (args.isIdRequest())
                eventSetName = (String) iterobj;
            else {
                EventSet eventSet = (EventSet)((PKList)iterobj).iterator().next();
                eventSetName = eventSet.getName();
            }
            
            if (args.isIdRequest()) {
                translateIdList(response, bsess, eventSetName, outList);
            } else {
                defaultTranslator(bsess, request, response,
                              queryDefinitionFileName,
                              outList, true);
            }

            // Parent ids are resolved only for detail results; id results stay as translateIdList
            // produced them.
            if (args.isDetailRequest())
                fixParentId(outList, bsess);
            
            // The subclass hook runs before key stamping, so the key set below overwrites any sync
            // key the hook assigns.
            translated(bsess, args, outList);
            
            // Get the Event Key
            Element root = response.getElementReadOnly();

            // Every object in outList, for both id and detail replies, gets this same key from
            // Payload/EventSetHierarchy/Key.
            String key = DOMHelper.getElementValue(root, "Payload/EventSetHierarchy/Key");
            Iterator iter = outList.iterator();
            while(iter.hasNext())
            {
            	EventSet eventSet = (EventSet) iter.next();
            	eventSet.setSyncKey(key);
            }
        }
        
        protected abstract void translateIdList(BackendResponse response, 
                        BackendSession bsess, String eventSetName, PKList outList) throws PelteRoException ;
                        
        // fix the Parent Id 
        private void fixParentId(PKList outList, BackendSession bsess) throws PelteRoException {
            // A parent definition code of "0" marks a top-level set and gives parent id 0. Any
            // other code, for example "42", is mapped to a local id under the ResultDefinition
            // type.
            for(Iterator iterator = outList.iterator(); iterator.hasNext();) {
                EventSet eventSet = (EventSet) iterator.next();
                if (eventSet.getParentDefinitionCode().equals("0")) {
                    eventSet.setParentId(0L);
                } else {
                long parentId = UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(),
                                    DukeBackend.remapType(new ResultDefinition()),
                                    eventSet.getParentDefinitionCode());
                eventSet.setParentId(parentId);
                }
            }
        }
                        
        protected abstract void translated(BackendSession bsess, BackendArgs args, PKList outList) throws PelteRoException;
        
        /**
         * Lets subclasses rewrite names in outList through CernerNameMap under the given
         * namespace.
         */
        protected void remap(CernerNameMap.Adapter adapter, String nameSpace, PKList outList) throws PelteRoException {
            CernerNameMap.remap(adapter, nameSpace, outList);
        }
        
        /**
         * @see AbstractBackendHandler.IdIteratorCreator#createIdIterator(BackendArgs)
         */
        public final Iterator createIdIterator(BackendArgs args) throws PelteRoException {
            // Each name in the array returned by getEventSetNames becomes the iterobj of one id
            // request.
            return new ArrayIterator(getEventSetNames());
        }
        
        protected abstract String[] getEventSetNames();
        
        /**
         * Gives CernerNameMap access to an EventSet's name and parent id, and lets it reassign the
         * parent.
         */
        public static final CernerNameMap.Adapter eventSetAdapter = new CernerNameMap.Adapter() {
            public String getName(PKSyncObject obj) throws PelteRoException {
                return ((EventSet)obj).getName();
            }
        
            public long getParentId(PKSyncObject obj) throws PelteRoException {
                return ((EventSet)obj).getParentId();
            }
        
            public void setParentId(PKSyncObject obj, long id) throws PelteRoException {
                ((EventSet)obj).setParentId(id);
            }            
        };

    
        public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
            // Unlike the other two handlers, this one does not check the backend name; any object
            // still without an id (0) has its ids resolved from its mnemonics.
            if (o.getIdNoException() == 0L) {
                DukeBackend.mapMnemonicsToIds(log, o);
            }
        }
        
    }
