package com.peltero.pkapiweb;

import com.peltero.pkapi.PkPrintable;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
  This interface lets PkPrintable objects be displayed within the context of a table
  or list.
  */
public interface HtmlDisplayer {
  /**
    Returns the HTML text to display for the given object in the column with the given label.
    extraArgs may supply values that take precedence over those taken from the object.
    */
  String getHtml(HttpSession httpsession, PkPrintable obj,
    String label, Object args, HashMap extraArgs);
}
