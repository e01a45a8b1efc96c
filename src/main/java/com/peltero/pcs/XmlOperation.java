/*
 * Contract for an operation that turns list entries from index start up to stop into an XML
 * request string.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

import java.util.List;

public interface XmlOperation 
{
  public PKList getIdList();
  public String createXmlRequest(List list, int start, int stop) throws PelteRoException;
  public String getQueryFileName();
  public PKList createPKList();
}
