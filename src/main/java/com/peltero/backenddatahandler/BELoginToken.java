/*
 * A subtype of BackendToken with no members of its own.
 */
package com.peltero.backenddatahandler;

public interface BELoginToken extends BackendToken {

}
