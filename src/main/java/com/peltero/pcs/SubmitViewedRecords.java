/*
 * Builds a MarkViewedRecords XML request for flagged records of one type and records a
 * "type:mnemonic:key" marker for each record placed in a request. The markers fill only as
 * createXmlRequest runs. execCallBack reads them after the request call and passes them to the
 * session's backend cookie only if an element list came back.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKFlagged;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubmitViewedRecords extends PcsHandler implements PcsExec, XmlOperation
{
  final PKList list;
  final String objectType;
  /**
   * Marker strings gathered across every createXmlRequest call; the set drops duplicates.
   */
  final Set markers = new HashSet();

  public SubmitViewedRecords(PcsBackend backend, 
                             PKList list, 
                             String type) 
  {
    super(backend);
    this.list = list;
    this.objectType = type;
  }

  public PKList getIdList() {
    return list;
  }

  public String getQueryFileName() {return null;}

  public PKList createPKList() {return null;}

  /**
   * Covers indices from start inclusive to stop exclusive of the passed list, not the field, so
   * start 0 and stop 2 emit two Record elements. Each element must be both PKFlagged and
   * PKSyncObject for the casts, and each record gets its own current timestamp.
   */
  public String createXmlRequest(List list, int start, int stop) throws PelteRoException {
    UniqueIdGenerator uig = UniqueIdGenerator.getGlobalInstance();
    SimpleXmlBuilder xml = makeEmptyXmlRequest("MarkViewedRecords");
    xml.addTextElement("RecordType", objectType);
    xml.start("Records");
    for (int i = start; i < stop; i++) {
      PKFlagged flagged = (PKFlagged)list.get(i);
      xml.start("Record");
      String mnemonic = uig.mapToString(log, 
                                        PcsBackend.getRemapTypeForObject((PKSyncObject)flagged), 
                                        flagged.getId());
      xml.addTextElement("Mnemonic",mnemonic);
      xml.addTextElement("Key",flagged.getSyncKey());
      PKTimestamp now = PKTimestamp.now();
      xml.addTextElement("ViewedDate",now.toPCSDateTimeString());
      xml.end();
      String marker = makeMarker(objectType, mnemonic, flagged.getSyncKey());
      markers.add(marker);
    }
    xml.end();
    xml.end();
    return xml.toString();
  }


  /**
   * Type "Order", mnemonic "M1" and key "K9" give "Order:M1:K9".
   */
  static String makeMarker(String objectType, String mnemonic,String key) {
    return new StringBuffer().append(objectType).append(":").append(mnemonic).append(":").append(key).toString();
  }


    
  public void execCallBack(SemanticStack ss) throws PelteRoException {
    List els = getElementListForXmlRequest("SubmitViewed=" + objectType,this,ss);
    // A null element list counts as failure, and in that case the markers are never passed to the
    // cookie.
    if (els == null)
      throw new PelteRoException("Failed to submit viewed flags for " + objectType);    
    PcsCookie cookie = (PcsCookie)backend.getSession().getBackendCookie();
    cookie.addViewedRecords(markers);
    for (Iterator i=markers.iterator();i.hasNext();) {
      String marker = (String)i.next();
      log.debugln(Log.SUBMIT,5,"Marking as viewed: " + marker);
    }
  }


  public void exec(SemanticStack ss) throws PelteRoException {
    PcsHandler.exec(this,ss);
  }
}
