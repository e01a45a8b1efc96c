/*
 * Turns a CSV of panel and component codes into an SQL script written to eventcodes.sql. buildMaps
 * fills shared maps of panels and components keyed by code, and buildTree links them under a root
 * node. Only then does process emit the delete statements and the inserts for W_NOMENCLATURE and
 * W_TREE_RELATION. buildTree adds dummy panels to the panels map, so it must run before genPanels
 * for those rows to be written too.
 */
package com.peltero.wellogic;

import com.peltero.utils.CsvParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CreateEventSet {
  /**
   * Opened by process, and println writes here, so every gen method needs process to have run
   * first.
   */
  Writer out = null;
  
  /**
   * Panels are keyed by zero-padded panel code and components by trimmed component code; nodes
   * below are keyed by node id.
   */
  HashMap panels = new HashMap();
  HashMap components = new HashMap();
  
  HashMap nodes = new HashMap();
  
  /**
   * Written as the destination id for children of the root node, whose nomen stays null.
   */
  public static final String NOMEN_ROOT = "-= Root =-";
  public static final String TREE_ROOT_ID = "PK-LTR-ROOT";
  public static final String TREE_CATEGORY_ID = "PK-LTR-CAT1";
  public static class Row {
    public String panelname;
    public String panelcode;
    public String compname;
    public String compdesc;
    public String compcode;
  }
  
  
  
  /**
   * Reads the file named by the first argument, or codes.csv when none is given; any failure is
   * only printed.
   */
  public static void main (String [] args) {
    try {
      String fname = null;
    
      if (args.length > 0) {
        fname = args [0];
      }
      else {
        fname = "codes.csv";
      }
      
      new CreateEventSet ().process (new File (fname));
    }
    catch (Exception ex) {
      ex.printStackTrace ();
    }
  }
  

  void process (File file) throws Exception {
    out = new FileWriter ("eventcodes.sql");
    
    buildMaps (file);
    buildTree ();
    
    println ("set escape \\");
    
    // panels
    println ("-- panels");
    println ("delete from w_nomenclature where nom_typ_cd = -2016;");
    println ("delete from w_nomenclature_alias where nom_typ_cd = -2016;");
    genPanels ();
    
    println ("-- components");
    println ("delete from w_nomenclature where nom_typ_cd = -2014;");
    println ("delete from w_nomenclature_alias where nom_typ_cd = -2014;");
    genComponents ();
    println ("-- hiearchy");
    println ("delete from w_tree_relation where own_entity_id = '-2016';");
    genTree ((Node) nodes.get (TREE_ROOT_ID), 0);
    
    out.close ();
  }
  

  /**
   * Left-pads to four characters: "7" becomes "00007" and keeps the last four, "0007". Codes
   * longer than four throw.
   */
  String zeroPad (String code) {
    if (code.length () > 4) {
      throw new IllegalStateException ("Code must be less than four digits");
    }
    
    code = "0000" + code;
    return code.substring (code.length () - 4);
  }
  
  /**
   * Each row is trimmed, its panel and component are looked up or created, and the component is
   * appended to the panel. Any failure is rethrown as a RuntimeException naming the file.
   */
  public void buildMaps (File file) {
    try {
      System.out.println ("Processing " + file);
      CsvParser parser = new CsvParser (file, com.peltero.wellogic.CreateEventSet.Row.class);
      
      Row row = null;
      while ((row = (Row) parser.nextRow ()) != null) {
        row.compcode = row.compcode.trim ();
        row.compname = row.compname.trim ();
        row.compdesc = row.compdesc.trim ();
        
        row.panelcode = zeroPad (row.panelcode.trim ());
        row.panelname = row.panelname.trim ();
       
        // Name and description come from the first row seen for a code; later rows with the same
        // code reuse that object unchanged.
        Panel panel = obtainPanel (row);
        Component component = obtainComponent (row);
        
        panel.add (component);
      }
    }
    catch (Exception e) {
      e.printStackTrace ();
      throw new RuntimeException ("Failed to read " + file, e);
    }
  }
  

  void println (String s) throws IOException {
    out.write (s);
    out.write ("\n");
  }
  
  
  void genComponents () throws IOException {
    ArrayList values = new ArrayList ();
    values.addAll (components.values ());
    
    Iterator iter = values.iterator ();
    while (iter.hasNext ()) {
      Nomen nomen = (Nomen) iter.next ();
      String nom_id = nomen.getMangledId ();
      String nom_abbr = nomen.code;
      String nom_disp = nomen.name;
      String nom_desc = nomen.desc;
  
  
      println (
             "INSERT INTO W_NOMENCLATURE (DATA_DOMAIN_ID, NOM_ID, NOM_TYP_CD, NOM_ABBR, NOM_DISP, NOM_DESC, STS_CD, CRTE_PERS_ID, CRTE_DTTM, UPDT_PERS_ID, UPDT_DTTM, UPDT_SEQ_NUM)" +
             "VALUES ('4','" +
             nom_id +
             "','-2014','" +
             nom_abbr +
             "','" + esc (nom_disp) + "','" + esc (nom_desc) + "'," +
             "(SELECT cd_id FROM W_CODE WHERE cd_set_cd = -44 AND CD_TITLE ='Active')," +
             "'Default',sysdate,'Default',sysdate,1);"
             );
    }
  }


  /**
   * Quotes and backslashes are doubled, and an ampersand gets a backslash before it, so O'Neil &
   * Co becomes O''Neil \& Co.
   */
  String esc (String s) {
    StringBuffer buf = new StringBuffer ();
    
    for (int i = 0; i < s.length (); i++) {
      final char c = s.charAt (i);

      // escape single quote by doubling it
      if (c == '\'') {
        buf.append (c);
      }
      // escape backslash by doubling it
      else if (c == '\\') {
        buf.append (c);
      }
      // escape ampersand with a backslash
      else if (c == '&') {
        buf.append ('\\');
      }
      
      buf.append (c);
    }
    
    return buf.toString ();
  }

  
  void genPanels () throws IOException {
    // Panel rows use id PK-LNP-<code> and repeat the name as description. HashMap order means row
    // order can differ between runs.
    Iterator iter = panels.values ().iterator ();
    while (iter.hasNext ()) {
      Panel panel = (Panel) iter.next ();
      String nom_id = panel.id;
      String nom_abbr = panel.code;
      String nom_disp = panel.name;
      String nom_desc = panel.name;
      
      println ("INSERT INTO W_NOMENCLATURE " +
             "(DATA_DOMAIN_ID, NOM_ID, NOM_TYP_CD, NOM_ABBR, NOM_DISP, NOM_DESC, STS_CD, CRTE_PERS_ID," +
             " CRTE_DTTM, UPDT_PERS_ID," +
             "UPDT_DTTM, UPDT_SEQ_NUM)" +
             "VALUES ('4','" + nom_id + "','-2016','" + nom_abbr + "','" + esc (nom_disp) + "','" + esc (nom_desc) + "'," +
             "(SELECT cd_id FROM W_CODE WHERE cd_set_cd = -44 AND CD_TITLE ='Active')," +
             "'Default'," +
             "SYSDATE,'Default',SYSDATE,1);");
    }
  }

  Panel obtainPanel (Row row) {
    Panel panel = (Panel) panels.get (row.panelcode);
    if (panel == null) {
      panel = new Panel ();
      panel.name = row.panelname;
      panel.desc = row.panelname;
      panel.code = row.panelcode;
      panel.id = "PK-LNP-" + panel.code;
      panels.put (row.panelcode, panel);
    }
    
    return panel;
  }
  
  Component obtainComponent (Row row) {
    Component comp = (Component) components.get (row.compcode);
    if (comp == null) {
      comp = new Component ();
      comp.name = row.compname;
      comp.desc = row.compdesc;
      comp.code = row.compcode;
      comp.id = "PK-LNC-" + comp.code;
      components.put (row.compcode, comp);
    }
    
    return comp;
  }

  Node obtainNode (String id) {
    Node node = (Node) nodes.get (id);
    if (node == null) {
      node = new Node ();
      node.id = id;

      nodes.put (id, node);
    }
    
    return node;
  }

  
  /**
   * Builds the root, then a TOP10 category, then one node per panel. Under each panel node sits a
   * node per component holding a dummy panel, and under that a leaf holding the component itself.
   * Panels are copied to a list first because dummyPanel adds entries to the panels map while the
   * loop runs, which would break iteration over the map's values.
   */
  void buildTree () {
    ArrayList panelsCopy = new ArrayList ();
    panelsCopy.addAll (panels.values ());
    
    Node root = obtainNode (TREE_ROOT_ID);
    Node category = obtainNode (TREE_CATEGORY_ID);
    category.nomen = dummyPanel ("TOP10", "Top 10 Panels");
    root.add  (category);
    
    Iterator iter = panelsCopy.iterator ();
    while (iter.hasNext ()) {
      Panel panel = (Panel) iter.next ();
      
      Node node = obtainNode ("PK-LTP-" + panel.code);
      node.nomen = panel;
      
      category.add (node);
      
      Iterator comps = panel.children.iterator ();
      while (comps.hasNext ()) {
        Component component = (Component) comps.next ();
        // The id keeps only the letters and digits of the component name. Names that reduce to the
        // same text under one panel therefore share a node, and the later dummy panel replaces the
        // earlier one.
        Node child = obtainNode ("PK-LTC-" + panel.code + "-" + uniqueId (component.name));
        child.nomen = dummyPanel (panel.code + "-" + component.code, component.name);
        
        node.add (child);
        
        // Leaf ids depend only on component code, so a component used by several panels is one
        // node added under each of their children.
        Node leaf = obtainNode ("PK-LTE-" + component.code);
        leaf.nomen = component;
        
        child.add (leaf);
      }
    }
  }
  
  
  /**
   * For example, "Na+ (serum)" gives "Naserum".
   */
  String uniqueId (String name) {
    StringBuffer buf = new StringBuffer ();
    
    for (int i = 0; i < name.length (); i++) {
      char a = name.charAt (i);
      if (Character.isLetterOrDigit (a)) {
        buf.append (a);
      }
    }
    
    return buf.toString ();
  }
  
  
  /**
   * The D prefix forms both the map key and the id: TOP10 gives key DTOP10 and id PK-LNP-DTOP10.
   * An existing panel with that key is returned as is.
   */
  Panel dummyPanel (String panelCode, String panelName) {
    Row row = new Row ();
    row.panelname = panelName;
    row.panelcode = "D" + panelCode;
    
    return obtainPanel (row);
  }
  
  
  void genTreeDebug (Node node, int level) {
    System.out.println ("                                          ".substring (0, (level+1)*3) 
        + (node.nomen == null ? "ROOT" : node.nomen.name)
        + ": " + node.id + ": " + node.nomen);
    
    Iterator iter = node.children.iterator ();
    while (iter.hasNext ()) {
      Node child = (Node) iter.next ();
      genTreeDebug (child, level+1);
    }
  }
  
  
  /**
   * Writes one W_TREE_RELATION row per parent-child link, depth first. The tree built here reaches
   * level 4, and recursion past level 5 throws.
   */
  void genTree (Node parent, int level) throws IOException {
    if (level > 5) {
      throw new IllegalStateException ("too many levels. possible infinite recursion");
    }
    
    Iterator iter = parent.children.iterator ();
    while (iter.hasNext ()) {
      Node child = (Node) iter.next ();
      
      // Both ids come from the nomen id field, not from getMangledId.
      String destId = parent.nomen == null ? NOMEN_ROOT : parent.nomen.id;
      String srcId = child.nomen.id;
      
      println ("INSERT INTO W_TREE_RELATION " +
              "( DATA_DOMAIN_ID, TREE_REL_ID, OWN_ENTITY_TYP_CD, OWN_ENTITY_ID, CHILD_REL_FLAG," +
              " SOURCE_ENTITY_TYP_CD, SOURCE_ENTITY_ID, DEST_ENTITY_TYPE_CD, DEST_ENTITY_ID," +
              " STS_CD, CRTE_PERS_ID, CRTE_DTTM, UPDT_PERS_ID, UPDT_DTTM, UPDT_SEQ_NUM," +
              " CRTE_SRC_ID, UPDT_SRC_ID ) " +
              "VALUES (" +
              "'4', '" + child.id + "', 19, '-2016', 'Y',"+
              " NULL, '" + srcId + "', NULL, '" + destId + "',"+
              " 1, 'Unknown',  SYSDATE, 'Unknown',  SYSDATE, 1,"+
              " NULL, NULL" + ");");
      
      genTree (child, level+1);
    }
  }

  
  /**
   * add compares by identity since equals is not overridden, so a node returned again by
   * obtainNode is linked only once per parent.
   */
  static class Node {
    String id;
    Node parent;
    ArrayList children = new ArrayList ();
    
    Nomen nomen;
    
    void add (Node child) {
      if (! children.contains (child)) {
        children.add (child);
      }
    }
  }
  
  /**
   * Panel overrides getMangledId to give PK-LABP-<code>. genComponents calls it only on
   * components, and the other generators read id directly.
   */
  public static class Nomen {
    String id;
    String code;
    String name;
    String desc;
    
    String getMangledId () {
      return id;
    }
    
    public String toString () {
      return id + "::" + code;
    }
  }
  
  
  /**
   * children keeps every appended component, repeats included; buildTree collapses repeats through
   * obtainNode and Node.add.
   */
  public static class Panel extends Nomen {
    ArrayList children = new ArrayList ();
    
    void add (Component comp) {
      children.add (comp);
    }
    
    String getMangledId () {
      return "PK-LABP-" + code;
    }
  }
  
  
  public static class Component extends Nomen {
  }
}
