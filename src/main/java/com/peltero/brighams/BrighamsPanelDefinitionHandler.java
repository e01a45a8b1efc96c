/*
 * Requests the lab panel hierarchy from the Brigham component URL and turns the reply into panel
 * and component definitions. Id and detail requests are built the same way. translate converts the
 * reply, through the BrighamsPanelDefinition.xml mapping, into FOSubPanel objects, makes one
 * PanelDefinition per sub-panel and one ComponentDefinition per group with a positive id, then
 * merges the components into the id-request result and stores both lists in the session's
 * CernerToken.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerPanelDefinitionHandler;
import com.peltero.cerner.CernerToken;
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

import org.w3c.dom.Element;

public class BrighamsPanelDefinitionHandler extends
CernerPanelDefinitionHandler
{

  /**
   * Constructor
   *
   * @throws PelteRoException
   */
  public BrighamsPanelDefinitionHandler() throws PelteRoException
  {
  }

  public BackendRequest createIdRequest(BackendSession bsess,
    BackendArgs args, Object iterobj) throws PelteRoException
  {
    // create a basic get request.
    BackendRequest request = getBasicRequest1(bsess, args,
      "ReadPelteRoEventSetHierarchyKey");
    System.out.println("BrighamsPanelDefinitionHandler.createIdRequest"+ request);
    return request;
  }
  /**
   * Detail requests reuse the id request, so both phases fetch the whole panel list.
   */
  public BackendRequest createDetailRequest(BackendSession bsess
    , BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss)
  throws PelteRoException
  {
    return createIdRequest(bsess, args, iterObj);
  }

  private void forTesting(BackendRequest request)
  {
    try
    {
      request.setString(FileUtils.getFileContents("C:/v2/brighams/lab/GetLabPanels.xml"));
      setPassResponseToRequest(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Translates the panel reply and records the results in the backend token.
   */
  public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
    PKList list, BackendArgs bargs, Object iterobj) throws PelteRoException
  {
    BackendArgsDef.PanelDefinitionArgs args = (BackendArgsDef.PanelDefinitionArgs)bargs;
    ComponentDefinitionList cdsMerged = new ComponentDefinitionList();
    // Only an id request has a componentDefIdResult to merge into; otherwise the merge target is a
    // fresh local list that is dropped when the method returns.
    if (args.isIdRequest())
    {
      cdsMerged = args.componentDefIdResult;
    }
    ComponentDefinitionList cds = new ComponentDefinitionList();
    PanelDefinitionList pds = (PanelDefinitionList) list;
    processReply(bsess, response, pds, cds);

    // Get token, record result and update token:
    synchronized (cdsMerged)
    {
      // Holding the lock on cdsMerged keeps concurrent merges into the shared id result, and the
      // token updates that follow, from interleaving; the id-list setters and the full-list
      // setters all receive the same pds and cds.
      cdsMerged.addAll(cds);
      // update token
      ((CernerToken) bsess.getBackendToken())
      .setPanelDefinitionIdList(pds);
      ((CernerToken) bsess.getBackendToken())
      .setComponentDefinitionIdList(cds);

      ((CernerToken) bsess.getBackendToken()).setPanelDefinitionList(pds);
      ((CernerToken) bsess.getBackendToken())
      .setComponentDefinitionList(cds);

    }
    System.out.println("BrighamsPanelDefinitionHandler.translate... "+ pds.size());

  } // end of translate.

  public BackendRequest getBasicRequest1(BackendSession bsess, BackendArgs bargs,
    String transactionName) throws PelteRoException
  {
    BackendRequest request = null;
    try
    {
      request = new XmlMessageWithParam((String) null, -1, (Element) null);
    }
    catch (Exception e)
    {
      // A failure while constructing the request is rethrown through
      // AbstractBackendHandler.exception, tagged with this method's name.
      throw AbstractBackendHandler.exception("BrighamsPanelDefinitionHandler.getBasicRequest",
	e);
    }
    // create request
    ((XmlMessageWithParam) request).addHttpParam("APP", "CDRXML");
    ((XmlMessageWithParam) request).addHttpParam("OPT", "GetLabPanels2");
    request.setUrl(BrighamsBackend.BwhComponentUrl.getValue());
    return request;
  }

  private void processReply(BackendSession bsess, BackendResponse response,
    PanelDefinitionList pdResults, ComponentDefinitionList cdResults)
  throws PelteRoException
  {
    // convert the result to content class list or other structures
    Element responseElem = response.getElement();
    XmlToObjectConverter conv = createConverter(bsess, converterPathname("BrighamsPanelDefinition.xml"));
    ArrayList list = conv.generateList(responseElem, false, new EmptyModifier());
    UniqueIdGenerator uidGen = UniqueIdGenerator.getGlobalInstance();
    for (int i = 0; i < list.size(); i++)
    {
      FOSubPanel foSubPanel = (FOSubPanel)list.get(i);
      PanelDefinition pd = new PanelDefinition();
      pd.setCategory(foSubPanel.getCategory());
      pd.setName(foSubPanel.getName());
      // The panel's id is set before the group loop, which reads pd.getSyncId() for each component
      // definition it creates.
      pd.setId(uidGen.getUniqueId(bsess.getLog(), pd));
      for (int j = 0; j < foSubPanel.getGroups().size(); j++)
      {
	FOGroup foGroup = (FOGroup)foSubPanel.getGroups().get(j);
	// Groups whose mid is 0 or negative are logged and skipped, so they produce no component
	// definition.
	if (foGroup.getMid() < 1)
	{
	  //  that group has no id
	  bsess.getLog().debugln(Log.BACKEND, 1, "group found with out id" + foGroup.getName() + "Sub Panel :" +pd.getName() );
	}
	else
	{
	  ComponentDefinition comDef = new ComponentDefinition();
	  comDef.setName(foGroup.getName());
	  comDef.setAbbrevName(foGroup.getName());
	  comDef.setPanelDefinitionId(pd.getSyncId());
	  comDef.setId(uidGen.getUniqueId(bsess.getLog(), comDef));
	  // The group's mid is kept as both the alternate id and the definition's single event code,
	  // so a lookup by EventCode with that number can find this definition.
	  comDef.setAlternateId(foGroup.getMid());
	  EventCode ec = new EventCode();
	  ec.setId(foGroup.getMid());
	  comDef.addEventCode(ec);
	  System.out.println("group id..."+foGroup.getMid());
	  cdResults.add(comDef);
	  pd.setComponentDefinition(comDef);
	}
      }
        // The panel is added even when none of its groups had an id.
        pdResults.add(pd);
    }
  }// end of method

}
