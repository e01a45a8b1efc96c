package com.peltero.pkapiweb;

/**
  Wraps an exception that occurred while processing web output or following a link.
  */
public class WebProcessingException extends RuntimeException {
  WebProcessingException(Exception ex, LinkFollower lf) {
    // The wrapped exception is put only into the message, not set as the cause, so
    // getNestedException is the way to reach it.
    super("Nested exception: "+ex.toString());
    this.ex = ex;
    this.lf = lf;
  }

  /**
   * lf stays null when the failure is not tied to following a link.
   */
  WebProcessingException(Exception ex) {
    this(ex, null);
  }

  /**
    Sets the "summary" for this exception, to be returned by summary().
    */
  void setSummary(String summary) {
    this.summary = summary;
  }

  /**
    Returns the summary set by setSummary, which is a short description
    of the exception that happened.
    */
  public String summary() {
    return summary;
  }
  public LinkFollower getLinkFollower() { return lf; }
  public Exception getNestedException() { return ex; }

  LinkFollower lf;
  String summary = "An error occurred following this link";
  Exception ex;
}
