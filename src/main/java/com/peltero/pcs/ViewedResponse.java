/*
 * Holds a record mnemonic and a viewed flag text; isViewed is true when the text starts with Y or
 * y.
 */
package com.peltero.pcs;

public class ViewedResponse
{
  String mnemonic;
  String viewed;
  public String getMnemonic() {return mnemonic;}
  public void setMnemonic(String mnemonic) {this.mnemonic=mnemonic;}
  public boolean isViewed() {return (viewed.startsWith("Y") || viewed.startsWith("y"));}
  public void setViewed(String viewed) {this.viewed=viewed;}
}
