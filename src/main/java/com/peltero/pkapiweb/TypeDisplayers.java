package com.peltero.pkapiweb;

import java.util.Hashtable;

/**
  An object that stores within it various HtmlDisplayer objects to be used
  for different data types. Lookup walks up through the class and interface
  hierarchy; null is returned if nothing is found.
  */

public class TypeDisplayers {
  /**
   * Class entries and collection entries share one table. Collection keys are strings, for example
   * "Coll-class java.lang.String", so they never collide with Class keys.
   */
  public void registerDisplay(Class cl, String format) {
    displayers.put(cl, new StringHtmlDisplayer(format, this));
  }

  public void registerCollectionDisplay(Class cl, String format) {
    String key = "Coll-"+cl;
    displayers.put(key, new StringHtmlDisplayer(format, this));
  }

  /**
   * Checks the exact class first, then its interfaces depth-first in declaration order, then the
   * superclass. An interface registration therefore beats one on a superclass.
   */
  public StringHtmlDisplayer lookupDisplayerForClass(Class cl) {
    while(cl != null) {

      StringHtmlDisplayer shd = (StringHtmlDisplayer)(displayers.get(cl));
      if (shd != null) return shd;

      Class classes[] = cl.getInterfaces();
      for(int i = 0; i < classes.length; i++) {
        if ((shd = lookupDisplayerForClass(classes[i])) != null) return shd;
      }

      cl = cl.getSuperclass();
    }

    return null;
  }

  public StringHtmlDisplayer lookupCollectionDisplayerForClass(Class cl) {
    while(cl != null) {

      String key = "Coll-"+cl;
      StringHtmlDisplayer shd = (StringHtmlDisplayer)(displayers.get(key));
      if (shd != null) return shd;

      Class classes[] = cl.getInterfaces();
      for(int i = 0; i < classes.length; i++) {
        if ((shd = lookupCollectionDisplayerForClass(classes[i])) != null) return shd;
      }

      cl = cl.getSuperclass();
    }

    return null;
  }

  private Hashtable displayers = new Hashtable();
}
