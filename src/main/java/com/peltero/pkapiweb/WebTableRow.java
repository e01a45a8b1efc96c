package com.peltero.pkapiweb;

import com.peltero.pkapi.PkPrintable;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
  Given an object and a table layout, provides an iterator over the
  displayable HTML of each column of that object's row.
  */
public class WebTableRow implements Iterator {
  /**
    Create a web table row object given a table layout to apply to the object.
    An optional args object is passed on to displayers and links.
  */
  public WebTableRow(HttpSession httpsession, WebTableLayout layout,
      PkPrintable printable, Object args)
  {
    this.httpsession = httpsession;
    this.layout = layout;
    this.printable = printable;
    this.args = args;
  }

  public boolean hasNext() { return curcol < layout.getColumnCount(); }

  private String makeLink(String text, Object obj, String title, String pagename) {
    String attrname = WebUtil.getUniqueAttributeName();
    // The link carries only the attribute name; the target object stays in the session under it.
    httpsession.setAttribute(attrname, obj);
    return "<a href=\""+pagename+"?obj="+attrname+"&title="+(title == null ? "" : urlizeTitle(title))+"\">"+
      text+"</a>";
  }

  private static String urlizeTitle(String title) {
    String s = WebUtil.urlizeString(title);
    return s.replace("&", "%26").replace("#", "%23").replace("\"", "%22");
  }

  /**
    Returns the HTML for the next column of this row, as a link if the
    column defines one.
    */
  public Object next() {
    // The index advances before rendering, so a failing column is not retried on the next call.
    // Calling past hasNext throws from the array access.
    int thiscol = curcol++;

    WebTableColumnDefinition def = layout.getColumnDefinition(thiscol);
    String txt = null;
    String title = null;
    String label = def.getLabel();
    HtmlDisplayer displayer = def.getDisplayer();

    if (displayer != null) {
      try {
        txt = displayer.getHtml(httpsession, printable, label, args, null);
      } catch(Exception e) {
        // A failing body displayer turns the whole cell into an error link, skipping any column
        // link.
        return makeLink("ERROR", new WebProcessingException(e),
          "Exception", "generic.jsp");
      }
    }

    displayer = def.getTitleDisplayer();
    if (displayer != null) {
      try {
        // A failing title displayer is ignored, and the link then carries an empty title.
        title = displayer.getHtml(httpsession, printable, label, args, null);
      } catch(Exception e) {
        // title stays null
      }
    }

    if (def.getLink() != null) {

      // A link with no text uses the column label as its visible text.
      if (txt == null) txt = label;
      return makeLink(txt, new LinkFollower(def.getLink(), printable, label, args),
        title, def.getPageName());
    }

    if (txt == null) {
      return "";
    }

    return txt;
  }

  public void remove() {
    throw new UnsupportedOperationException("WebTableRow.remove not supported");
  }

  private WebTableLayout layout;
  private int curcol;
  private HttpSession httpsession;
  private PkPrintable printable;
  private Object args;
}
