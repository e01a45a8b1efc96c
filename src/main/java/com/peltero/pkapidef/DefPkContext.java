/*
 * Wraps a SemanticStack as a PkContext. start passes a message to the stack's start and wraps the
 * stack that call returns as a new PkContext with the same session and policy. end returns the
 * stack's string result as is.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;

public class DefPkContext extends Base
    implements PkContext {
  final SemanticStack context;

  public DefPkContext(SemanticStack context, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.context = context;
    
  }

  SemanticStack fromPk() {
    return context;
  }
  

  public Session getSession() {
    return asession;
  }
  

  public PkContext start(String mess) throws PelteRoException {
    PkContext result = DefPkUtil.toPkContext(context.start(mess                  ), asession, policy);
    return result;
  }
  

  public String end() throws PelteRoException {
    String result = context.end(                  );
    return result;
  }
  

}
