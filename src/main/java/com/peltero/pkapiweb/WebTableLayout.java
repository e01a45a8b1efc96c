package com.peltero.pkapiweb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
  This defines how data for a particular class will be presented as a table.
  */
public class WebTableLayout {
  public WebTableLayout() {
  }

  /**
    Creates a WebTableLayout with default values for all class data fields;
    same as if zero-argument constructor for this class was called followed
    by one addColumns() call. Column labels are taken from method names.
    */
  public WebTableLayout(Class cl, TypeDisplayers displayers) {
    // displayers must be set before addColumns, because each added column captures it in its new
    // StringHtmlDisplayers.
    this.displayers = displayers;
    addColumns(cl);
  }

  public WebTableLayout(Class cl) {
    this(cl, null);
  }

  /**
    Creates a table layout from some array of WebColumnDescriptor objects. WebColumnDescriptor
    objects can also be added later using the addColumn method.
    */
  public WebTableLayout(WebColumnDescriptor[] wcd, TypeDisplayers displayers) {
    this.displayers = displayers;
    for(int i = 0; i < wcd.length; i++) {
      // Descriptors are appended in array order.
      addColumn(-1, wcd[i]);
    }
  }

  public WebTableLayout(WebColumnDescriptor[] wcd) {
    this(wcd, null);
  }

  /**
    Clones a table layout, copying each column definition.
    */
  public WebTableLayout(WebTableLayout that) {
    // Column definitions are copied, but their displayers and links are shared with the source
    // layout.
    int len = that.columndefs.length;

    columndefs = new WebTableColumnDefinition[len];
    for(int i = 0; i < len; i++) {
      columndefs[i] = new WebTableColumnDefinition(that.columndefs[i]);
    }

    this.displayers = that.displayers;
  }

  /**
    Sets the type-based displayers for this table layout. This does not
    change existing columns; it applies to columns added afterwards.
    */
  public void setDisplayers(TypeDisplayers displayers) {
    this.displayers = displayers;
  }

  /**
    Adds a column to this table layout at the given position, or at the end if col is negative.
    If link is not null, then a link is used for this column.
    */
  public void addColumn(int col,
    String label,
    HtmlDisplayer htmlDisplayer,
    WebCustomLink link, String pagename,
    HtmlDisplayer titleDisplayer)
  {
    WebTableColumnDefinition coldef = new WebTableColumnDefinition(label, htmlDisplayer, link, pagename,
      titleDisplayer);

    // The array is copied to a list and back on every add. A col above the current count makes add
    // throw IndexOutOfBoundsException.
    List cols = getColumnDefinitionsAsList();

    if (col < 0) {
      cols.add(coldef);
    } else {
      cols.add(col, coldef);
    }

    setColumnDefinitions(cols);
  }

  /**
    Adds a column whose text and title are StringHtmlDisplayer format strings,
    in which ${Name} references are expanded from the displayed object.
    */
  public void addColumn(int col, String label, String htmlString,
    WebCustomLink link, String pagename, String title)
  {

    StringHtmlDisplayer htmlDisplayer = null;
    StringHtmlDisplayer titleDisplayer = null;

    // A null htmlString leaves the column without a displayer, so WebTableRow shows "" or, if the
    // column links, the label.
    if (htmlString != null) {
      htmlDisplayer = new StringHtmlDisplayer(htmlString, displayers);
    }

    if (title != null) {
      titleDisplayer = new StringHtmlDisplayer(title, displayers);
    }

    addColumn(col, label, htmlDisplayer, link, pagename, titleDisplayer);
  }

  /**
    Adds a column based on this column descriptor.
    */
  public void addColumn(int col, WebColumnDescriptor wcd) {
    addColumn(col, wcd.getLabel(), wcd.getText(), wcd.getLink(),
      wcd.getTargetPage(), wcd.getTargetTitle());
  }

  /**
    Adds all columns that exist for this particular class, by looking for "get" methods
    of its PKAPI interface.
    */
  public void addColumns(Class cl) {

    // back up to the last pkapi interface root

    Class pkiface = WebUtil.getPkApiInterface(cl);
    // A class with no PKAPI interface falls back to all of its own public getters.
    if (pkiface == null) pkiface = cl;

    Collection col = WebColumnDescriptorsCache.getInstance().getDescriptors(pkiface);
    Iterator iter = col.iterator();
    while(iter.hasNext()) {
      addColumn(-1, (WebColumnDescriptor)(iter.next()));
    }
  }

  /**
    Sets the table layout for particular columns, overwriting any existing
    definition.
    */
  public void setColumnDefinitions(List list) {
    // Passing the shared empty array makes toArray allocate a correctly typed array of the list's
    // size, so the shared array itself is never written.
    columndefs = (WebTableColumnDefinition[])(list.toArray(NULL_DEF_ARRAY));
  }

  public List getColumnDefinitionsAsList() {
    List list = new ArrayList();
    for(int i = 0; i < columndefs.length; i++) {
      list.add(columndefs[i]);
    }
    return list;
  }

  /**
    Returns an iterator over the column labels.
    If addSpaces is on, spaces are put into each label via the WebUtil method.
    */
  public Iterator getTitles(boolean addSpaces) {
    ArrayList titles = new ArrayList();
    int len = columndefs.length;

    for(int i = 0; i < len; i++) {
      String s = columndefs[i].getLabel();
      if (addSpaces) {
        s = WebUtil.addSpacesToLabel(s);
      }
      titles.add(s);
    }
    return titles.iterator();
  }

  /**
    Returns the number of columns.
    */
  public int getColumnCount() {
    return columndefs.length;
  }

  /**
    Returns the column definition for a particular column.
    */
  public WebTableColumnDefinition getColumnDefinition(int col) {
    // col must be in 0..getColumnCount()-1, or the array access throws.
    return columndefs[col];
  }

  private String pageName(int col) {
    String name = columndefs[col].getPageName();

    if (name == null) name = "generic.jsp";

    return name;
  }

  /**
    Returns the index of the column whose label, with spaces removed, equals
    the given field name, or -1 if there is none.
   */
  public int mapFieldNameToColumn(String fieldname) {
    // When several labels match after removing spaces, the first column wins.
    for(int i = 0; i < columndefs.length; i++) {
      String label = columndefs[i].getLabel();
      if (WebUtil.removeSpacesFromLabel(label).equals(fieldname)) {
        return i;
      }
    }
    return -1;
  }

  private static final WebTableColumnDefinition[] NULL_DEF_ARRAY = new WebTableColumnDefinition[0];

  private WebTableColumnDefinition[] columndefs = NULL_DEF_ARRAY;
  private TypeDisplayers displayers = null;
}
