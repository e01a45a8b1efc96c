/*
 * Builds a name-to-target index from an XML file in the Const.path directory. The file is
 * converted into PtTargetConfig objects through a QueryDefinition built from a second XML file.
 * loadFromConfigFile is the only way to construct an instance; a missing file gives an empty index
 * and a duplicate name aborts loading. main loads the file and prints the count and each target.
 */
package com.peltero.passthrough;

import com.peltero.central.Const;
import com.peltero.central.PelteRoException;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** This class loads and holds the pkTargets.xml file configuration info */
public class PtConfig {

  private static final String PTCONFIG_FILE_NAME = "pkTargets.xml";
  /**
   * Describes how the config XML maps onto objects; the converted list elements are cast to
   * PtTargetConfig, so this definition must produce that type.
   */
  private static final String QDFILE_NAME = "PtTarget.xml";

  public static class PtTargetConfig {
    private String name;
    private String handlerClassName;

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void setHandlerClassName(String name) {
      handlerClassName = name;
    }

    public String getHandlerClassName() {
      return handlerClassName;
    }

    public String toString() {
      StringBuffer output = new StringBuffer("Target: name=\"" + name + "\"");
      output.append("\n\thandler=\"" + handlerClassName + "\"");
      return output.toString();
    }
  }

  /**
   * Keyed by target name and fixed after construction.
   */
  private final Map targetHash;

  private PtConfig(Map targetHash) {
    this.targetHash = targetHash;
  }

  /**
   * Returns null for a name not in the file, and for every name when the file was missing.
   */
  public PtTargetConfig getTargetForName(String targetName) {
    return (PtTargetConfig) targetHash.get(targetName);
  }

  /**
   * Targets appear in HashMap key order, not file order.
   */
  public String toString() {
    StringBuffer output = new StringBuffer();
    Iterator i = targetHash.keySet().iterator();

    while (i.hasNext()) {
      PtTargetConfig target = (PtTargetConfig) targetHash.get((String) i.next());

      output.append(target.toString() + "\n");
    }
    return output.toString();
  }

  /** Returns an empty configuration if the config file is missing. */
  public static PtConfig loadFromConfigFile() throws PelteRoException {
    // Built before the file is opened, so problems with the definition arise even when the config
    // file is absent.
    QueryDefinition queryDef = new QueryDefinition(QDFILE_NAME);
    FileReader configReader;
    Map targetHash = new HashMap();

    try {
      String filename = Const.path + "/" + PTCONFIG_FILE_NAME;
      configReader = new FileReader(filename);
    } catch (FileNotFoundException e) {
      return new PtConfig(targetHash);
    }
    ArrayList list;
    try {
      list = queryDef.convertSource(configReader, false, new EmptyModifier());
    } finally {
      try {
        configReader.close();
      } catch (IOException e) {
        // Nothing useful to do if close fails.
      }
    }

    Iterator i = list.iterator();
    while (i.hasNext()) {
      PtTargetConfig target = (PtTargetConfig) i.next();
      // Two entries named "x" throw here, so no partial configuration is returned.
      if (targetHash.containsKey(target.getName())) {
        throw new PelteRoException("Bad pkTarget.xml: multiple targets with same name: "
            + target.getName());
      }
      targetHash.put(target.getName(), target);
    }

    return new PtConfig(targetHash);

  }

  public static void main(String argv[]) {
    // Sets the base directory before loading, because the file path is built from Const.path.
    Const.path = "/Users/devuser/mobilizer/etc/pkConfig";

    PtConfig testConfig = null;
    try {
      testConfig = loadFromConfigFile();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    System.out.println("Num of targets: " + testConfig.targetHash.size());

    System.out.println(testConfig.toString());

  }

}
