package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerPanelDefinitionHandler;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.w3c.dom.Element;

/**
 * Panel definition handler that translates the event set hierarchy once and keeps the resulting
 * panels and components in static lists shared by every instance.
 */
public class CodigentPanelDefinitionHandler extends CernerPanelDefinitionHandler {
    /**
     * Name of the extra panel, one per category, that lists tests on their own outside the panel
     * they came in.
     */
    final String PANEL_NAME_FOR_INDIVIDUAL_TEST = "Individual Tests";
    /**
     * Nothing in this class clears these static lists, so once filled they answer every later
     * translate call in the process.
     */
    static PanelDefinitionList panelDefList = new PanelDefinitionList();
    static ComponentDefinitionList compDefList = new ComponentDefinitionList();
    private static boolean isDone = false;
    
    public CodigentPanelDefinitionHandler() throws PelteRoException {
        setXsltPropertyNames(1L, "ReadPelteRoEventSetHierarchy");
        setWantNullRequestTranslated(false);
    }
    
    public BackendRequest createIdRequest(BackendSession bsess, 
                                          BackendArgs args,
                                          Object iterobj)
                           throws PelteRoException      {

        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
        request.setExistingPathValue("Payload/EventSets/EventSet/Name", eventSetName);
        return request;
    }
    
    public void translate(BackendSession bsess, 
                          BackendRequest request,
                          BackendResponse response,
                          PKList list,
                          BackendArgs bargs,
                          Object iterobj)
                   throws PelteRoException {
        
        // A non-empty compDefList is the only sign that the cache is filled; the cached lists are
        // then copied into the caller's lists and the reply is not read. A reply that yields no
        // components leaves the cache empty, so the next call translates again.
        synchronized (compDefList) {
            if (compDefList.size() != 0) {
                list.addAll(panelDefList);
                ((BackendArgsDef.PanelDefinitionArgs) bargs).componentDefIdResult.addAll(compDefList);
                return;
            }
        
            synchronized(compDefList) {
                BackendArgsDef.PanelDefinitionArgs args      = (BackendArgsDef.PanelDefinitionArgs) bargs;
                ComponentDefinitionList cdsMerged = new ComponentDefinitionList();
                if(args.isIdRequest()){
                    cdsMerged = args.componentDefIdResult;
                }
                
                ComponentDefinitionList cds = new ComponentDefinitionList();
                // pds is the caller's list itself, so processReply appends to it directly and
                // anything it already held is copied into the panel cache as well.
                PanelDefinitionList pds = (PanelDefinitionList) list;
                
                processReply(bsess, request, response.getElement(), pds, cds);
                
                // The caller's component list and both caches are filled in one block, so the
                // cache holds exactly the set the first caller received.
                synchronized (cdsMerged) {
                    cdsMerged.addAll(cds);
                    panelDefList.addAll(pds);
                    compDefList.addAll(cds);
                }
                isDone = true; 
                
            } 
        }
    }
    
    public void processReply(BackendSession bsess, 
                                 BackendRequest request, 
                                 Element rootElement, 
                                 PanelDefinitionList pdResults, 
                                 ComponentDefinitionList cdResults)             
        throws PelteRoException               
    {	
        Log log = bsess.getLog();
        SemanticStack ss = log.getStack();
        SemanticStack sstop = ss.start("processReply");
        
        XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname("PanelDefinition.xml"));
        // Panels are parsed first because generateIndividualCompDefs looks up each component's
        // panel in this list and adds its Individual Tests panels to it.
        PanelDefinitionList tempPanelDefinitionList = (PanelDefinitionList) xmlConverter.generatePKList(request.getString(), rootElement, true, false, this);
        UniqueIdGenerator uig = UniqueIdGenerator.getGlobalInstance();
        
        xmlConverter = createConverter(bsess, converterPathname("CodigentComponentDefinition.xml"));
        ArrayList aCompDefList = xmlConverter.generateList(rootElement, true, new EmptyModifier());
        
        SemanticStack sstop1 = ss.start("updateCompDefs");
        /** The reply from the backend is slightly modified to fit the PK model */
        ComponentDefinitionList tempCompDefinitionList = updateCompDefs(sstop1, aCompDefList, uig);
        sstop1.end(" size is "+tempCompDefinitionList.size());
        
        sstop1 = ss.start("generateIndividualCompDefs");
        /**
         *This method creates extra entries in the ComponentDefinitionList so tests
         *that are inside a panel are also displayed individually
         */
        tempCompDefinitionList = generateIndividualCompDefs(sstop1, tempCompDefinitionList, tempPanelDefinitionList, uig);
        sstop1.end(" size is "+ tempCompDefinitionList.size());
        
        // Runs after generateIndividualCompDefs, so the Individual Tests panels it added also get
        // their component lists.
        Iterator i = tempPanelDefinitionList.iterator();
        while (i.hasNext()) {
            PanelDefinition pd = (PanelDefinition) i.next();
            ComponentDefinitionList filledCompDefList = tempCompDefinitionList.getComponentDefinitionList(pd.getId());
            pd.setDefinitionList(filledCompDefList);
        }

        pdResults.addAll(tempPanelDefinitionList);
        cdResults.addAll(tempCompDefinitionList);
        
        sstop.end("PanelDefinitionList size: "+tempPanelDefinitionList.size() + " CompDefinitionList size: "+ tempCompDefinitionList.size());
        
    }

    /**
     * This method modifies the values in the returned list to fit the PK model for
     * a ComponentDefinitionList. Duplicate ids might appear for entries in the
     * ArrayList (the same element within different panels). 
     * 
     * The method moves the backend id into the AlternateId and assigns a unique
     * SyncId per test and panel, so the items can be added to PKList objects.
     * 
     * Finally for each ComponentDefinition, an event code is added so
     * each item can be retrieved correctly 
     * 
     * @param ss semantic stack used for tracing
     * @param aCompDefList List of components returned from the reply of the backend
     * @param uig generator of the unique ids
     * @return ComponentDefinitionList Filled with the modified ComponentDefinitions
     * @throws PelteRoException
     */
    private ComponentDefinitionList updateCompDefs(SemanticStack ss, ArrayList aCompDefList, UniqueIdGenerator uig) 
        throws PelteRoException {
        
        ComponentDefinitionList returnList = new ComponentDefinitionList();
        Iterator iter = aCompDefList.iterator();
        ArrayList eventSetAuxList = new ArrayList();
        ComponentDefinition compDef = null;
        
        SemanticStack ssPointer = ss.start("Generating Event Set Aux List");
        /**
         * Each test cannot be displayed without a panel parent, so an auxiliary
         * object pairing the test with its panel is created for every entry and
         * used to get the unique id for each test in each different panel.
         */
        
        while(iter.hasNext()){
            // Pairs are built in the same order as aCompDefList and from the backend SyncId,
            // before the next loop overwrites it.
            compDef = (ComponentDefinition) iter.next();
            eventSetAuxList.add(new EventSetAux(
                    compDef.getSyncId(),
                    compDef.getPanelDefinitionId()));
        }
        ssPointer.end();
        
        iter = aCompDefList.iterator();
        // Both iterators advance together over lists of equal length, so the i-th pair gives the
        // new SyncId of the i-th component.
        Iterator arIter = eventSetAuxList.iterator();
        
        ssPointer = ss.start("Creating Unique IDs");
        while(iter.hasNext()){
            compDef = (ComponentDefinition) iter.next();
            // The backend id is kept in AlternateId before SyncId is replaced; the event codes
            // below and the individual copies read it from there.
            compDef.setAlternateId(compDef.getSyncId());
            compDef.setSyncId(uig.getUniqueId(ss.getLog(), (EventSetAux) arIter.next()));
        }
        ssPointer.end();
        
        /**
         * For each entry in the array of ComponentDefinition elements returned from
         * the XSLT transformation, an EventCode is built so each component can be
         * retrieved later.
         * Notice the PanelDefinition Id is set in the EventCode so now is possible to
         * know the panel to which the object is related to. ( Notice that the SyncId
         * is not being used to generate this list because the value might be repeated
         * several times ).
         */
        ssPointer = ss.start("Creating List");
        iter = aCompDefList.iterator();
        while(iter.hasNext()){
            compDef = (ComponentDefinition) iter.next();
            
            EventCode ec = new EventCode();
            ec.setEventSetId(compDef.getAlternateId());
            ec.setParentEventSetId(compDef.getPanelDefinitionId());
            ec.setType(compDefList.getAllowedClassName());
            compDef.addEventCode(ec);
            
            // Only the first component with a given new SyncId is kept; later ones with the same
            // id are skipped, though each still got an event code.
            if(returnList.getComponentDefinitionById(compDef.getSyncId()) == null){
                returnList.add(compDef);
            }
        }
        ssPointer.end();
        
        return returnList;
    }

    
    /**
     * The parameters compDefList and panelDefList hide the static caches of the same name; here
     * they mean the lists passed in.
     */
    private ComponentDefinitionList generateIndividualCompDefs(SemanticStack ss, ComponentDefinitionList compDefList, PanelDefinitionList panelDefList, UniqueIdGenerator uig) 
        throws PelteRoException {
        
        ArrayList arList = new ArrayList();
        ArrayList list = compDefList.toArrayList();
        ListIterator iter = list.listIterator();
        ComponentDefinitionList individualCompDefs = new ComponentDefinitionList();
        SemanticStack ssPointer = ss.start("Finding individual tests");
        /**
         * Iterator over the list of ComponentDefinition collected in the XSLT transformation
         */
        while (iter.hasNext()) {
            ComponentDefinition compDef = (ComponentDefinition) iter.next();
            ComponentDefinition newCompDef = null;
            try {
                newCompDef = (ComponentDefinition) compDef.clone();
            } catch (CloneNotSupportedException e){
                throw new PelteRoException (e);
            }
            // The clone gets its own empty event code list, so the code added below is its only
            // one.
            newCompDef.setEventCodes(new ArrayList());
            
            /**
             * Check if the panel for the component exists. Components without a panel
             * are dropped from the list.
             */
            PanelDefinition panelDefAux = panelDefList.getPanelDefinitionById(newCompDef.getPanelDefinitionId());
            if (panelDefAux == null) {
                Log.rawDebugln("PanelDefinition with id :" + newCompDef.getPanelDefinitionId()+ 
                            " not found. ComponentDefinition EventSetId : "+
                            newCompDef.getAlternateId());
                // Removing through the iterator drops the component from list, so it is left out
                // of the returned list and gets no individual copy.
                iter.remove();
                continue;
            }
            
            // The first component of a category creates its Individual Tests panel and adds it to
            // panelDefList; later components of that category find and reuse it.
            PanelDefinition panelDef = panelDefList.getPanelDefinitionByCategoryAndName(panelDefAux.getCategory(), PANEL_NAME_FOR_INDIVIDUAL_TEST);
            
            /**
             * If there is no panel inside the list of panels, then create it otherwise get it and set the
             * ComponentDefinition Panel value in order to indicate the GUI which panel the object belong
             */
            if (panelDef == null) {
                panelDef = new PanelDefinition();
                panelDef.setCategory(panelDefAux.getCategory());
                // Parent, abbreviated name and sync key are copied from the first real panel met
                // in the category.
                panelDef.setSyncParentId(panelDefAux.getSyncParentId());
                panelDef.setName(PANEL_NAME_FOR_INDIVIDUAL_TEST);
                panelDef.setAbbrevName(panelDefAux.getAbbrevName());
                panelDef.setSyncKey(panelDefAux.getSyncKey());
                // The SyncId is requested only after the other fields are set on the new panel.
                panelDef.setSyncId(uig.getUniqueId(ss.getLog(), panelDef));
                panelDefList.add(panelDef);
            } 
            
            // The copy now points at the Individual Tests panel, so the pair below combines the
            // backend test id with that panel's SyncId.
            newCompDef.setPanelDefinitionId(panelDef.getSyncId());
            arList.add(newCompDef);
        }
        ssPointer.end();
        
        ssPointer = ss.start("Creating Unique IDs");
        Iterator arIter = arList.iterator();
        while(arIter.hasNext()) {
            ComponentDefinition newCompDef = (ComponentDefinition) arIter.next();
            newCompDef.setSyncId(
                    uig.getUniqueId(ss.getLog(), 
                    new EventSetAux( 
                         newCompDef.getAlternateId(), 
                         newCompDef.getPanelDefinitionId())));
        }
        ssPointer.end();
        
        ssPointer = ss.start("Building List");
        arIter = arList.iterator();
        while(arIter.hasNext()) {
            ComponentDefinition newCompDef = (ComponentDefinition) arIter.next();
            EventCode ec = new EventCode();
            ec.setEventSetId(newCompDef.getAlternateId());
            ec.setParentEventSetId(newCompDef.getPanelDefinitionId());
            ec.setType(compDefList.getAllowedClassName());
            newCompDef.addEventCode(ec);
            
            // Copies whose SyncId is already present, such as a test seen under several panels of
            // one category, are skipped after the first.
            if(individualCompDefs.getComponentDefinitionById(newCompDef.getSyncId()) == null){
                individualCompDefs.add(newCompDef);
            }
        }
        
        // Originals come first; copies are appended only when no entry with the same id is already
        // there.
        ComponentDefinitionList generatedComps = new ComponentDefinitionList();
        generatedComps.addAll(list);
        addIfRequired(generatedComps, individualCompDefs);
        ssPointer.end();
        return generatedComps;
    }
    
    /**
      * Adds ComponentDefinition's from "source" into "target" if they do not already
      * exist there.  (Locates the "missing" objects.) 
     * @param target
     * @param source
     * @throws PelteRoException 
     */
    private static void addIfRequired(ComponentDefinitionList target, ComponentDefinitionList source) throws PelteRoException    {
        Iterator iter = source.iterator ();
        
        while (iter.hasNext ())
        {
            ComponentDefinition curr = (ComponentDefinition) iter.next ();
            // Membership is tested by getId(), not by object identity.
            if (!target.contains(curr.getId() )) target.add (curr);
        }
    }
    
    /**
     * -1 makes the elapsed time larger than the interval, so needsRefresh returns true until
     * START_TIME is set.
     */
    public static long START_TIME = -1;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    public static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000;
    
    static boolean needsRefresh() {
        long timePased = System.currentTimeMillis() - START_TIME;
        if ( timePased > REFRESH_INTERVAL) return true;
        else return false;
    }
}
