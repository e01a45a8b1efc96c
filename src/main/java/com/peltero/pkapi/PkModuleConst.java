/*
 * Five int module type codes, numbered consecutively from 1 to 5; PkModule inherits them by
 * extending this interface.
 */
package com.peltero.pkapi;

public interface PkModuleConst{
  public static final int TYPE_MODULEWITHTAB = 1;
  public static final int TYPE_MODULEWITHOUTTAB = 2;
  public static final int TYPE_MOBILIZER = 3;
  public static final int TYPE_SHAREDLIBRARY = 4;
  public static final int TYPE_NONFRAMEWORK = 5;
}
