package com.peltero.datamodel;

/**
 * Alert that carries a requires-attention flag and a dirty flag.
 */
public class Attention extends Alert
{
  /**
   * Both flags default to false.
   */
  private boolean requiresAttention;
  private boolean dirty;

  public boolean getRequiresAttention ()
  {
    return requiresAttention;
  }
  
  public void setRequiresAttention (boolean reqsAttention)
  {
    requiresAttention = reqsAttention;
  }
  
  public boolean getDirty ()
  {
    return dirty;
  }
  
  public void setDirty (boolean dirt)
  {
    dirty = dirt;
  }
  
}
