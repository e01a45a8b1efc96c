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
 * that end, this main doesn't terminate on the first error, but collects them
 * all and echoes them to stdout.  Also, we will write validated copies of each
 * config file into the current directory, sorted.  The intention is that by
 * comparing these results with the original file, it is easy to find missing
 * or unknown properties.
 */

public class ValidateConfig
{
  public static void
  main(String[] args)
    throws PelteRoException, IOException
  {
    Mobilizer.getInstance().initialize(args, 1);
    try {
      Configuration.loadProperties();
    }
    catch (IllegalArgumentException ex) {
      // A load failure is printed rather than thrown so the validation pass still reports
      // everything.
      System.out.println(ex);
    }

    // err and warn are never reset, so bootstrap problems are printed again with the config file
    // and also block its validated copy.
    StringBuffer err = new StringBuffer();
    StringBuffer warn = new StringBuffer();
    ArrayList clean = new ArrayList();
    HashMap all = new HashMap();


    // Verify keys and values from bootstrap
    Iterator iter = Configuration.getBootstrapProperties().entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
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
      Configuration.validate(key, value, err, warn, clean, all);
    }

    if (err.length() > 0) {
      System.out.println("Problems with config file:\nERRORS:\n"+err);
    }
    if (warn.length() > 0) {
      System.out.println("Problems with config file:\nWARNINGS:\n"+warn);
    }

    // Unlike the bootstrap copy, this one is written whenever there are no errors, even with no
    // warnings.
    if (err.length() == 0) {
      File f = new File("pkConfiguration.properties.validated");
      FileWriter writer = new FileWriter(f);
      // Sorted output lets the copy be compared against the original to spot missing or unknown
      // properties.
      writer.write(Configuration.sortClean(clean));
      writer.close();
    }

    if (err.length() == 0 && warn.length() == 0) {
      System.out.println("No errors or warnings "
          + "found when validating the pkConfiguration.properties");
    }

  }
}
