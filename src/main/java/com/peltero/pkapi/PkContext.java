package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Specifies a context used to change behavior during the lifetime of query
 * related methods. Contexts maintain a reference to each context to be applied
 * to instances they create. These are context names such as "Orders by Order
 * Type" or "Flowsheet by Panel". A Context is assumed to take effect while that
 * context exists at the Front End.
 */
public interface PkContext 
{
  /**
   * Builds a context inside of the current context given a context name. The
   * inner generated begins execution immediately.
   * @param name The context name.
   * @return PkContext The generated context object.
   * @throws PelteRoException
   */
  public PkContext start(String name) throws PelteRoException;

  /**
   * Ends the context on which this method is called, and returns the name of the 
   * parent context. If this context does not possess a parent context, this 
   * method will return null.
   * @throws PelteRoException
   */
  public String end() throws PelteRoException;

}
