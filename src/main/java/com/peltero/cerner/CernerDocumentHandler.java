/*
 * Reads clinical documents in two stages for a subclass. The id stage walks event set and patient
 * chunks from the iterator built in createIdIterator, sending a sync mark request per chunk and
 * translating the reply into clinical events. Each detail stage then covers one of those events,
 * sending ReadDocumentByKey to the clinical event servlet URL; the subclass's translateComplexDoc
 * builds the result, which then takes the id of the event from the id stage.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

abstract class CernerDocumentHandler extends CernerSyncMarkHandler
implements BackendIdHandler, BackendDetailHandler,
AbstractBackendHandler.IdIteratorCreator, AbstractBackendHandler.DetailIteratorCreator
{
  /**
   * Built once when the class loads, from the configured clinical event servlet, and shared by
   * every instance.
   */
  private static String clinicalEventUrl =
    XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue());

  public CernerDocumentHandler(String unadornedName, Class listClass, QueryDefinition qd)
    throws PelteRoException
  {
    // A default chunk size of 1 matches getEventFromIdList, which accepts exactly one id per
    // detail call.
    super(unadornedName, 1, listClass, qd);
    setReturnEmptyDetailsForMissingIds(true);
    // Registering itself makes this handler's createIdIterator and createDetailIterator the
    // sources of iteration objects.
    setIdIteratorCreator(this);
    setDetailIteratorCreator(this);
  }

  public final BackendRequest createIdRequest(BackendSession bsess,
                                              BackendArgs args,
                                              Object iterObj)
    throws PelteRoException
  {
    // The iteration object must be an EventSetPatientChunk from the id iterator; anything else
    // fails the cast.
    EventSetPatientChunk chunk = (EventSetPatientChunk) iterObj;
    String eventSetName = chunk.eventSetName;
    PatientList patients = chunk.patients;
    return super.createSyncMarkRequest(bsess, args, eventSetName, patients);
  }

  public final BackendRequest createDetailRequest(BackendSession bsess,
                                                  BackendArgs args,
                                                  PKList idlist,
                                                  Object iterobj,
                                                  SemanticStack ss)
    throws PelteRoException
  {
    SastClinicalEvent event = getEventFromIdList(idlist);
    return getDocumentsByKeyRequest(bsess, args, event);
  }

  private BackendRequest getDocumentsByKeyRequest(BackendSession bsess, BackendArgs args,
                                                  SastClinicalEvent event)
    throws PelteRoException
  {
    BackendRequest request = getBasicRequest(bsess, args, "ReadDocumentByKey");
    // Event id, view level and parent event id are all written as text through String.valueOf.
    request.setExistingPathValue("Payload/EventId", String.valueOf(event.getId()));
    request.setExistingPathValue("Payload/ViewLevel", String.valueOf(event.getViewLevel()));
    request.setExistingPathValue("Payload/ParentEventId",
                                 String.valueOf(event.getParentEventId()));
    request.setUrl(clinicalEventUrl);
    return request;
  }

  protected abstract void translateComplexDoc(BackendSession session,
                                              BackendRequest request,
                                              BackendResponse response,
                                              PKList list,
                                              SastClinicalEvent event)
    throws PelteRoException;

  /**
   * Hook called after each id chunk is translated, with that chunk's event set name; it does
   * nothing by default.
   */
  protected void translatedIdList(String eventSetName, PKList list)
    throws PelteRoException
  {
  }

  public final void translate(BackendSession bsess,
                              BackendRequest request,
                              BackendResponse response,
                              PKList outList,
                              BackendArgs args,
                              Object iterobj)
    throws PelteRoException
  {
    if (args.isIdRequest()) {
      EventSetPatientChunk chunk = (EventSetPatientChunk) iterobj;
      String eventSetName = chunk.eventSetName;
      PatientList patients = chunk.patients;
      super.translateSyncMark(bsess, (BackendArgsDef.ClinicalEventArgs) args, request, response,
                               outList, eventSetName, patients);
      translatedIdList(eventSetName, outList);
    } else {
      // In the detail stage the iteration object is taken as the single-event id list.
      SastClinicalEvent eventFromIdCall = getEventFromIdList((PKList) iterobj);

      translateComplexDoc(bsess, request, response, outList, eventFromIdCall);

      // Translation must yield zero or one object; more fails the assertion.
      Logic.assertTrue(outList.size() <= 1, "No support for one-to-many id call to data call mapping");
      // just take the first object, or none if there's none
      // we don't allow chunking to more than one element.
      if (outList.size() == 1) {
        SastClinicalEvent dataObj = (SastClinicalEvent) outList.iterator().next();
        // The id from the id stage overwrites whatever id translation set, so the detail object
        // lines up with its id list entry.
        dataObj.setId(eventFromIdCall.getId());
      }
    }
  }

  private SastClinicalEvent getEventFromIdList(PKList idlist) throws PelteRoException {
    // A null list, an empty list or one with two or more entries is a chunking error and raises a
    // critical exception naming the list.
    if (idlist == null || idlist.size() != 1)
      throw new PelteRoCriticalException("bad chunking size: " + idlist);
    return (SastClinicalEvent) idlist.iterator().next();
  }

  protected abstract String[] getEventSetNames();

  public final Iterator createIdIterator(BackendArgs args)
    throws PelteRoException
  {
    String[] eventSetNames = getEventSetNames();
    // Only null is rejected here; the names and getIdChunkingSize then shape the chunks.
    if (eventSetNames == null)
      throw new PelteRoException("CernerDocmentHandler: Event set names not set");
    return createEventSetPatientChunkIterator(args, eventSetNames, getIdChunkingSize());
  }

  public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist)
    throws PelteRoException
  {
    return null;
  }
}
