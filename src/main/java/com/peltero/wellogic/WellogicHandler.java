/*
 * Wellogic base handler that passes its name, default chunk size and list class unchanged to
 * XmlHandler.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;

public abstract class WellogicHandler extends XmlHandler {

  public WellogicHandler(String baseName, int defaultChunkingSize,
      Class listClass) throws PelteRoException {
    super(baseName, defaultChunkingSize, listClass);
  }

}
