package com.peltero.pkapiweb;

import com.peltero.pkapi.PkPrintable;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
  HtmlDisplayer that expands ${Name} references in a format string by calling
  the matching getName method of the displayed object.
  */
class StringHtmlDisplayer implements HtmlDisplayer {
  StringHtmlDisplayer(String format, TypeDisplayers displayers) {
    this.format = format;
    this.displayers = displayers;
  }

  StringHtmlDisplayer(String format) {
    this(format, null);
  }

  /**
   * Checks the class, then each interface recursively, then the superclass, but only while the
   * type passes WebUtil.isInPkApi. The first match wins, so a method declared on a class beats one
   * on its interfaces.
   */
  private Method getMethodInPkApiHierarchy(Class cl, String name, Class args[]) {
    while((cl != null) && (WebUtil.isInPkApi(cl))) {
      try {
      return cl.getDeclaredMethod(name, args);
      } catch(NoSuchMethodException ex) {}

      // look in all of its interfaces

      Class interfaces[] = cl.getInterfaces();
      for(int i = 0; i < interfaces.length; i++) {
        Method meth = getMethodInPkApiHierarchy(interfaces[i], name, args);
        if (meth != null) return meth;
      }

      // move up a level

      cl = cl.getSuperclass();
    }

    return null;
  }

  private Method getMethodInHierarchy(Class cl, String name, Class args[]) {
    // backtrack for the lowest level pkapi interface

    Class pkapicl = WebUtil.getPkApiInterface(cl);
    // Starts from the object's lowest PKAPI interface rather than its class, so only getters
    // reachable from that interface can satisfy a ${Name}.
    if (pkapicl == null) return null;

    // now search up at a pkapi level

    return getMethodInPkApiHierarchy(pkapicl, name, args);
  }


  // encodes plain text for inclusion in HTML content or attribute values

  private static String escapeHtml(String s) {
    // The length is only an initial capacity; escaping grows the buffer. For example, a<b"c
    // becomes a&lt;b&quot;c.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // returns the text to substitute for a single ${varname} reference

  private String evalVar(HttpSession httpsession, PkPrintable printable, String varname,
    HashMap extraArgs)
    throws Exception
  {

    String result = null;

    // first look in extra args hashtable; first allows call sites to
    // override other defaults

    if (extraArgs != null) {
      // extraArgs values must be Strings or the cast throws. They are inserted as given, without
      // escaping.
      result = (String)(extraArgs.get(varname));
      if (result != null) return result;
    }

    // get a Java method for this

    Class cl = printable.getClass();
    Method meth = getMethodInHierarchy(cl, "get"+varname, new Class[0]);
    if ((meth != null) && (meth.getReturnType() != null)) {
      Object obj = meth.invoke(printable);

      // if null, then use the empty string

      if (obj == null) {
        // A null getter result expands to nothing, never to "null".
        result = "";
      } else {
        result = ObjectStringifier.stringify(obj);
        if (result != null) {
          result = escapeHtml(result);
        }
      }

      // if unable to simply stringify object, then pull in an HTML display
      // object for it, passing in any custom stuff we might have

      if (result == null) {
        // Values that ObjectStringifier cannot turn into text are rendered through generic.jsp
        // with this displayer's TypeDisplayers, which may be null.
        result = WebUtil.getTextForComplexObject(httpsession, displayers, "generic.jsp", obj);
      }

      // here we have our var, just substitute it in

      return result;
    }

    System.err.println("variable ${"+varname+"}: " +
      "no get method in class "+cl.getName()
    );
    // An unknown name stays visible as ?Name? instead of failing the whole cell.
    return "?"+varname+"?";
  }

  /**
    Have the object generate some text.  The format passed to the constructor of this
    object has its ${something} references expanded into method calls, and then the
    resulting string is returned as the HTML content. If evaluating a reference fails,
    a link to the exception page is returned instead.
    */
  public String getHtml(HttpSession httpsession, PkPrintable obj,
    String label, Object args, HashMap extraArgs)
    {

    String s = format;
    int pos = s.indexOf("${");
    while (pos >= 0) {

      int endpos = s.indexOf("}", pos);
      // A "${" with no closing brace stops expansion, and the rest of the string is returned as
      // is.
      if (endpos < 0) break;

      // evaluate here

      String varname = s.substring(pos+2, endpos);
      try {
        String result = evalVar(httpsession, obj, varname, extraArgs);
        // The next search starts just after the inserted text, so a "${...}" in a
        // substituted value is left as is.
        String rest = s.substring(endpos+1);
        s = s.substring(0,pos) + result + rest;
        pos = s.length() - rest.length();
      } catch (Exception ex) {
        System.err.println("Exception evaluating variable ${"+varname+"}: "+ex);
        // One failing reference discards all partial output and returns a link to the exception,
        // stored under a fresh attribute name.
        return WebUtil.createLinkForObject(httpsession, ex, WebUtil.getUniqueAttributeName(),
          "&lt;EXCEPTION&gt;", "exception.jsp");
      }

      // now, search for the next variable

      pos = s.indexOf("${", pos);
    }

    return s;
  }

  private String format;
  private TypeDisplayers displayers; // can be null
}
