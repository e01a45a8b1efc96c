/*
 * Lets an Enumeration be used where an Iterator is expected, passing each call straight through to
 * it.
 */
package com.peltero.utils;

import java.util.Enumeration;
import java.util.Iterator;

/** Adapts an Enumeration to an Iterator.
 *  
 */
public class Enumerator implements Iterator {
  private final Enumeration enum_;

  public Enumerator(Enumeration enum_) {
    this.enum_ = enum_;
  }

  public boolean hasNext() {
    return enum_.hasMoreElements();
  }

  public Object next() {
    return enum_.nextElement();
  }

  /**
   * Removal is always refused, as an Enumeration offers no way to delete elements.
   */
  public void remove() {
    throw new UnsupportedOperationException("Enumerator doesn't support remove");
  }
}
