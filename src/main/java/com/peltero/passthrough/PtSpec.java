/*
 * Holds the name of a pass-through target, printed quoted by toString.
 */
package com.peltero.passthrough;

public class PtSpec {
 
 
  private String target;
 
  public void setTarget(String s) { target = s; }
  public String getTarget() { return target; }
 
  public String toString() {
    return "target: \"" + target + "\"";
  }
  
}
