/*
 * Holds one table column's label, content displayer, optional link, target page name and title
 * displayer, set only at construction; WebTableLayout creates these in its addColumn calls and
 * WebTableRow reads them to render each cell.
 */
package com.peltero.pkapiweb;

public class WebTableColumnDefinition {
  WebTableColumnDefinition(String label, HtmlDisplayer displayer, WebCustomLink link, String pagename,
    HtmlDisplayer titleDisplayer)
  {
    this.label = label;
    this.displayer = displayer;
    this.link = link;
    this.pagename = pagename;
    this.titleDisplayer = titleDisplayer;
  }

  String getLabel() { return label; }
  HtmlDisplayer getDisplayer() { return displayer; }
  HtmlDisplayer getTitleDisplayer() { return titleDisplayer; }
  String getPageName() { return pagename; }
  WebCustomLink getLink() { return link; }

  /**
   * Copies field by field, so the copy shares the same displayer and link objects as the original.
   */
  WebTableColumnDefinition(WebTableColumnDefinition that) {
    this.label = that.label;
    this.displayer = that.displayer;
    this.link = that.link;
    this.pagename = that.pagename;
    this.titleDisplayer = that.titleDisplayer;
  }

  private String label = null;
  private HtmlDisplayer displayer = null;
  private WebCustomLink link = null;
  private String pagename;
  private HtmlDisplayer titleDisplayer = null;
}
