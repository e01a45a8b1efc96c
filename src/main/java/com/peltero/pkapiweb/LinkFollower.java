package com.peltero.pkapiweb;

import com.peltero.pkapi.PkPrintable;

/**
  LinkFollower takes a description of how to follow a link from one object to another, and then
  when asked, follows it either getting an exception or getting the specified object.
  */
public class LinkFollower {
  /**
   * Only stores its arguments. The link is not followed until getTargetObject is called, so any
   * failure shows up then.
   */
  LinkFollower(WebCustomLink link, PkPrintable obj, String label, Object args) {
    this.link = link;
    this.obj = obj;
    this.label = label;
    this.args = args;
  }

  /**
    Returns the label this object was constructed with.
   */
  public String getLabel() { return label; }

  /**
    Follows the link and returns the target object.
    If an exception occurs, it is returned (not thrown) wrapped in a <I>WebProcessingException</I>.
    */
  public Object getTargetObject() {
    try {
      return link.getTargetObject(obj, label, args);
    } catch(Exception e) {
      // The failure is returned rather than thrown, so callers get it as an ordinary target object
      // with this follower attached.
      return new WebProcessingException(e, this);
    }
  }

  private WebCustomLink link;
  private PkPrintable obj;
  private String label;
  private Object args;
}
