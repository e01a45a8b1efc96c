package com.peltero.pkapiweb;

/**
  Information about a single column in a table.
  */
public class WebColumnDescriptor {
  /**
    Creates a column for specified label and text.
    */
  public WebColumnDescriptor(String label, String text) {
    this(label, text, null, null, null);
  }

  /**
    Creates a column for specified label. Text is set to ${label} with spaces removed.
    */
  public WebColumnDescriptor(String label) {
    // For example, label "First Name" gives text "${FirstName}", which StringHtmlDisplayer expands
    // by calling getFirstName.
    this(label, "${"+WebUtil.removeSpacesFromLabel(label)+"}",
      null, null, null);
  }

  /**
    Creates a column for specified label. If link is not null, then a link
    is used for this column.
    */
  public WebColumnDescriptor(String label, String text, WebCustomLink link,
    String targetPage, String targetTitle)
  {
    // Only link decides whether the column becomes a link. targetPage and targetTitle become the
    // link's page name and title format. A null text gives a column with no displayer, which shows
    // "" or, when linked, the label.
    this.label = label;
    this.text = text;
    this.link = link;
    this.targetPage = targetPage;
    this.targetTitle = targetTitle;
  }

  /**
    Clones a column descriptor.
    */
  public WebColumnDescriptor(WebColumnDescriptor that) {
    // Shallow copy: the clone shares the same WebCustomLink instance.
    this.label = that.label;
    this.text = that.text;
    this.link = that.link;
    this.targetPage = that.targetPage;
    this.targetTitle = that.targetTitle;
  }

  /**
    Sets the label of this column.  This is the text that will appear in the
    column header.
    */
  public void setLabel(String label) { this.label = label; }

  /**
    Returns the label currently in use by this object.
    */
  public String getLabel() { return label; }

  /**
    Sets the text for this column; ${Name} references are expanded from the displayed object.
    */
  public void setText(String text) { this.text = text; }

  /**
    Gets the text for this column.
    */
  public String getText() { return text; }

  /**
    Sets the link used if this column gives a link.
    */
  public void setLink(WebCustomLink link) { this.link = link; }

  /**
    Returns the link in use by this column if it gives a link.
    */
  public WebCustomLink getLink() { return link; }

  /**
    Sets the page that is used for this column.
    */
  public void setTargetPage(String targetPage) { this.targetPage = targetPage; }

  /**
    Gets the page used for this column.
    */
  public String getTargetPage() { return targetPage; }

  /**
    Sets the title used for this column.
    */
  public void setTargetTitle(String targetTitle) { this.targetTitle = targetTitle; }

  /**
    Gets the title used for this column.
    */
  public String getTargetTitle() { return targetTitle; }

  private String label;
  private String text;
  private WebCustomLink link = null; // if this is present, use it
  private String targetPage = null; // name of target page
  private String targetTitle = null; // title to set for the target page
}
