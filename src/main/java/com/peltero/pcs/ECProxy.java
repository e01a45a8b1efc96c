package com.peltero.pcs;

/**
 * One event code record as the PCSECProxy query definitions read it from a panel response.
 */
public class ECProxy
{
  String name;
  String display;
  int collatingSequence;
  public String getName() {return name;}
  public void setName(String name) {this.name=name;}
  public String getDisplay() {return display;}
  public void setDisplay(String display) {this.display=display;}
  public int getCollatingSequence() {return collatingSequence;}
  public void setCollatingSequence(int collatingSequence) {this.collatingSequence=collatingSequence;}
}
