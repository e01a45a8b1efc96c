package com.peltero.codigent;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.PKList;
import com.peltero.utils.ArrayIterator;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fetches the EventSets by names, parses and stores them into memory to
 * be returned by this handler.
 */
public abstract class CodigentEventSetHandler extends CernerHandler implements BackendIdHandler, AbstractBackendHandler.IdIteratorCreator {
  /**
   * Subclasses supply the event set names. Each name drives one hierarchy request.
   */
  private String queryDefinitionFileName;
  private String currUrl = null;

  public CodigentEventSetHandler(String baseName, Class listClass, String queryDefinitionFileName, String currUrl) throws PelteRoException
  {
    super(baseName,1,listClass);
    this.queryDefinitionFileName = queryDefinitionFileName;
    this.currUrl = currUrl; 
    
    // Registering itself means createIdIterator supplies the iteration objects passed to
    // createIdRequest.
    setIdIteratorCreator(this);
  }

  public Iterator createIdIterator(BackendArgs args) throws PelteRoException
  {
    return new ArrayIterator(getEventSetNames());
  }

  protected abstract String[] getEventSetNames();

  public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
    throws PelteRoException
  {
    // The iteration object must be one of the String names from getEventSetNames.
    String eventSetName = (String)iterobj;
    BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
    request.setPathValue("Payload/EventSets/EventSet/Name", eventSetName);
    request.setUrl(currUrl);

    return request;
  }

  public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
      PKList outList, BackendArgs args, Object iterobj) throws PelteRoException
  { 
    XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname(queryDefinitionFileName));
    SemanticStack sst = bsess.getLog().getStack();
    SemanticStack sstop = sst.start("converting result definitions");
    ArrayList list = xmlConverter.generateList(response.getElement(), true, new EmptyModifier());
    
    sstop.end("resultDefinitionList Size:" + list.size());
    translated(bsess, args, list, outList, iterobj);
  }

  /**
   * When iterObj is non-null it is used as the event code type. Otherwise the list's allowed class
   * name is used.
   */
  protected void translated(BackendSession bsess, BackendArgs args, ArrayList list, PKList outList, Object iterObj)
    throws PelteRoException
  {
    SemanticStack ss = bsess.getLog().getStack();
    SemanticStack sst = ss.start("translated");
    UniqueIdGenerator uid = UniqueIdGenerator.getGlobalInstance();
    Iterator iter = list.iterator();
    while(iter.hasNext()) {
      EventSet eventSet = (EventSet) iter.next();
      // get the event code type
      String eventCodeType;
      if(iterObj != null) {
        eventCodeType = (String) iterObj;
      }
      else {
        eventCodeType = outList.getAllowedClassName();
      }
      // build the event code for this event set
      EventCode ec = new EventCode();
      ec.setType(eventCodeType);
      ec.setEventSetId(eventSet.getId());
      // old id for parent is to be used
      ec.setParentEventSetId((eventSet.getOldParentId() <= 0) ? eventSet.getParentId() : eventSet.getOldParentId());
      ec.setDisplay(eventSet.getAbbrevName());
      // add it to the list
      eventSet.addEventCode(ec);

      // get unique id for this event set
      long newId = uid.getUniqueId(bsess.getSession().getLog(),
        new EventSetAux(eventSet.getId(),eventSet.getParentId(), eventCodeType));
      // we need to preserve the old id
      long oldId = eventSet.getId();
      // The backend id must be saved before setId overwrites it.
      eventSet.setOldId(oldId);
      // set the new id
      eventSet.setId(newId);
      changeChildren(list, newId, oldId);
      // check if the eventSet is already on the list
      if(outList.getObjectById(eventSet.getId()) == null) {
        outList.add(eventSet);
      }
    } // while we got more eventSets
    sst.end("with size :" + outList.size());
  } // translate result definitions
  /**
   * points the children of the old parent id to the new parent id
   * @param list ArrayList
   * @param newId long
   * @param oldId long
   * @throws PelteRoException
   */
  public void changeChildren(ArrayList list, long newId, long oldId) throws PelteRoException {
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      EventSet es = (EventSet) iter.next();
      if (es.getParentId() == oldId) {
        es.setParentId(newId);
        es.setOldParentId(oldId);
      }
    }
  }
} // CodigentEventSetHandler
