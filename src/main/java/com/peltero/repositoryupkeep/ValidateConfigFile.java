package com.peltero.repositoryupkeep;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * When validating configs, we want to report ALL errors in a single pass.  To
 * that end, the validation pass doesn't terminate on the first error, but
 * collects them all and echoes them to stdout.  Also, we will write validated
 * copies of each config file into the current directory, sorted.  The
 * intention is that by comparing these results with the original file, it is
 * easy to find missing or unknown properties.
 */



public class ValidateConfigFile
{
  public static void
  main(String[] args)
    throws PelteRoException, IOException
  {
    Mobilizer.getInstance().initialize(args, 0);
    try {
      // A load failure is printed rather than thrown so validation still runs.
      System.out.println(Configuration.loadPropertiesFromFile());
    }
    catch (IllegalArgumentException ex) {
      System.out.println(ex);
    }

    StringBuffer err = new StringBuffer();
    StringBuffer warn = new StringBuffer();
    Configuration.loadFromFile();

    if (err.length() > 0) {
      throw new IllegalArgumentException("Errors in pkConfiguration.properties:\n"
          + err+"\n"+warn);
    }
    if (warn.length() > 0) {
      System.out.println("Warnings in pkConfiguration.properties:\n"
          + err+"\n"+warn);
    }

    // These collect validated entries for the bootstrap pass only.
    ArrayList clean = new ArrayList();
    HashMap all = new HashMap();
    // Verify keys and values from bootstrap
    Iterator iter = Configuration.getBootstrapProperties().entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      // Problems are appended to err and warn, and each entry goes into clean for the sorted copy.
      Configuration.validate(key, value, err, warn, clean, all);
    }
    if (err.length() > 0) {
      System.out.println("Problems with bootstrap file:\nERRORS:\n"+err);
    }
    if (warn.length() > 0) {
      System.out.println("Problems with bootstrap file:\nWARNINGS:\n"+warn);
    }
    // The bootstrap copy is written only when there are warnings and no errors; a clean bootstrap
    // gets no file.
    if (err.length() == 0 && warn.length() > 0) {
      File f = new File("pkBootstrap.properties.validated");
      FileWriter writer = new FileWriter(f);
      writer.write(Configuration.sortClean(clean));
      writer.close();
    }
    if (err.length() == 0 && warn.length() == 0) {
      System.out.println("No errors or warnings "
          + "found when validating pkBootstrap.properties");
    }


    // Verify keys and values from general properties file
    clean = new ArrayList();
    all = new HashMap();
    Iterator propIter = Configuration.getProperties().entrySet().iterator();
    while (propIter.hasNext()) {
      Map.Entry entry = (Map.Entry)propIter.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      // err and warn still hold bootstrap problems, so they are printed again here and any
      // bootstrap error blocks the copy below.
      Configuration.validate(key, value, err, warn, clean, all);
    }

    if (err.length() > 0) {
      System.out.println("Problems with config file:\nERRORS:\n"+err);
    }
    if (warn.length() > 0) {
      System.out.println("Problems with config file:\nWARNINGS:\n"+warn);
    }
    // Written whenever there are no errors, even with no warnings.
    if (err.length() == 0) {
      File f = new File("pkConfiguration.properties.validated");
      FileWriter writer = new FileWriter(f);
      // Sorted so the copy can be compared against the original file.
      writer.write(Configuration.sortClean(clean));
      writer.close();
    }

    if (err.length() == 0 && warn.length() == 0) {
      System.out.println("No errors or warnings "
          + "found when validating the pkConfiguration.properties");
    }

  }
}
