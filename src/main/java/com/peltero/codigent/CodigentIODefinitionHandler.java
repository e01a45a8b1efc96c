/*
 * Fetches the event set hierarchy under the configured I/O event set and turns it into
 * IODefinition objects marked as intake, output or ignored. createIdRequest asks for the hierarchy
 * by the root name. getResponseToRequest trims the response so that it starts at that root.
 * translate converts what remains and sets each definition's action by comparing its category with
 * the configured intake and output names. All three configuration values are read into fields when
 * the handler is constructed.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.cerner.CernerNameMap;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This handler fetches the contents of the AppVitalsKeeperIOEventSet 
 * for the sync section, for I/O.
 */
class CodigentIODefinitionHandler extends CernerHandler implements BackendIdHandler {

  /**
   * Read once at construction. getResponseToRequest calls getEventSetRoot again, so both read the
   * same configuration entry.
   */
  private String eventSetName = getEventSetRoot();
  /**
   * The intake and output names are matched against each definition's category, ignoring case.
   */
  private String intake       = Configuration.AppVitalsKeeperIOIntake.getValue();
  private String output       = Configuration.AppVitalsKeeperIOOutput.getValue(); 

 /**
   * Name mapping adapter for IODefinition objects
   */
  private static final CernerNameMap.Adapter IODefinitionAdapter = new CernerNameMap.Adapter() {
    // Definitions map by their IODefinition name. Parent ids are always reported as 0 and setting
    // one is ignored, so the mapping treats definitions as a flat set.
    public String getName(PKSyncObject obj) throws PelteRoException {
      return ((IODefinition)obj).getName();
    }

    public long getParentId(PKSyncObject obj) throws PelteRoException {
      return 0;
    }

    public void setParentId(PKSyncObject obj, long parentId) throws PelteRoException {
      // Do nothing
    }
  };


  public CodigentIODefinitionHandler() throws PelteRoException {
    super("IODefinition",
      1,IODefinitionList.class);
    setXsltPropertyNames(3L, "IODefinition");
  }

  /**
   * Return the name of the eventset over which the intakes and outputs
   * are grouped.
   *
   * @return String
   */
  public String getEventSetRoot() {
    return Configuration.AppVitalsKeeperIOEventSet.getValue();
  }


  public BackendRequest createIdRequest(
    BackendSession bsess,
    BackendArgs args,
    Object iterobj)
    throws PelteRoException
  {
    BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
    request.setExistingPathValue("Payload/EventSets/EventSet/Name", eventSetName);
    return request;
  }

  public BackendResponse getResponseToRequest(BackendSession backendSession,
                                              BackendRequest request,
                                              Object iterobj,
                                              SemanticStack ss)
      throws PelteRoException
  {
    BackendResponse beresp = super.getResponseToRequest(backendSession,
        request,
        iterobj,
        ss);
    Element rootElement = beresp.getElement();
    Vector elements = DOMHelper.getElements(rootElement,
                                                       "Payload/EventSetHierarchy/EventSet");
    Element parentElement = DOMHelper.getElement(rootElement,
                                                 "Payload/EventSetHierarchy");
    Iterator iter = elements.iterator();
    boolean found = false;
    Element element;
    String name;
    // drop the event sets ahead of the configured root
    while (iter.hasNext()) {
      // The loop removes siblings until it meets the first element named like the root, then
      // stops. For a response listing A, B, root, C, only A and B are removed; the root and C
      // stay.
      element = (Element) iter.next();
      name = DOMHelper.getElementValue(element, "Name");
      if(name != null && name.equals(getEventSetRoot())) {
        found = true;
        break;
      }
      parentElement.removeChild(element);
    }
    // If no element matches the root name, the whole response text is put into the exception
    // message.
    if (!found) {
      throw new PelteRoException("Can not find " + getEventSetRoot() + " element in the hierarchy response " + DOMHelper.element2String(beresp.getElement()) );
    }
    return beresp;
  }

  public void translate(
      BackendSession bsess,
      BackendRequest request,
      BackendResponse response,
      PKList list,
      BackendArgs args,
      Object iterobj)
      throws PelteRoException {
    SemanticStack sst = bsess.getLog().getStack();
    SemanticStack sstp = sst.start("translate");

    Element rootElement = response.getElement();
    //Translate the response document

    XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname("CodigentIODefinition.xml"));
    // generate the IODefinition list out of EventSetHierarchy from response rootElement
    IODefinitionList tempIODefListList = (IODefinitionList)xmlConverter.generatePKList(request.getString(),rootElement, true, true,this);
    // The converted definitions are appended to list, and the loop below visits every entry of
    // list, including any that were already there.
    list.addAll(tempIODefListList);

    // do processing for intake and output
    IODefinitionList defList = (IODefinitionList) list;
    Iterator defIter = defList.iterator();
    while(defIter.hasNext()){
      IODefinition def = (IODefinition) defIter.next();
      String category = def.getCategory();
      // A definition without a category is logged under its id, and its action is left unset here.
      if(category == null) {
        SemanticStack categoryStack =  sstp.start("Category not found for EventSet "+ def.getId());
        categoryStack.end();
        continue; 
      }
      if (category.equalsIgnoreCase(intake)){
        def.setAction(IODefinition.ACTION_INTAKE);
      }else if (category.equalsIgnoreCase(output)){
        def.setAction(IODefinition.ACTION_OUTPUT);
      }
      else{
        // Any category that matches neither configured name, ignoring case, marks the definition
        // as ignored.
        def.setAction(IODefinition.ACTION_IGNORE);
      }

    }
   
    sstp.end();
  }


} // CodigentIODefinitionHandler
