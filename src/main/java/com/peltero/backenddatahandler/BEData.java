/*
 * A subtype of Backend with no members of its own; BERepository casts the backends its factory
 * creates to it.
 */
package com.peltero.backenddatahandler;

public interface BEData extends Backend {

}
