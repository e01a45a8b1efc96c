package com.peltero.pkapidef;

import com.peltero.datamodel.PKList;

/** 
 * A helper interface for implicit casting of APK ListWrappers.
 */
public interface ThinListWrapper {
  /**
   * Returns the wrapped core list, so callers can unwrap without knowing the concrete wrapper.
   */
  public PKList getPkList();
}
