package com.peltero.pkapiweb;

/**
  Turns simple values into text for the PK web pages.
  */
public class ObjectStringifier {
  /**
    The text of a null, String, Boolean or Number (see WebUtil.objectAsString), or null
    for any other object.
    */
  public static String stringify(Object o) {
    String result[] = new String[1];
    return WebUtil.objectAsString(o, result) ? result[0] : null;
  }
}
