package com.peltero.pkapiweb;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.pkapidef.Controller;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
  Initialization and debug output for the PK web classes.
  */
public class PkWeb {
  private static boolean commonInitialized = false;
  private static PrintWriter debugwriter;

  public static void debugln(String s) {
    PrintWriter pw = createDebugPrintWriter();

    if (pw == null) {
      System.err.println(s);
    } else {
      pw.println(s);
      pw.close();
    }
  }

  public static void debugstack(Exception e) {
    PrintWriter pw = createDebugPrintWriter();
    e.printStackTrace(pw);
    pw.close();
  }

  static PrintWriter getDebugPrintWriter() {
    return debugwriter;
  }

  /**
   * The file is opened for append with autoflush, anew on every call. If it cannot be opened, the
   * writer falls back to standard error, which closing the writer only flushes.
   */
  static PrintWriter createDebugPrintWriter() {
    try {
      FileWriter fwriter = new FileWriter("/tmp/pkweb.out", true);
      return new PrintWriter(new BufferedWriter(fwriter), true);
    } catch(IOException ioe) {
      System.err.println("Cannot open pkweb.out debug file");
      return new PrintWriter(System.err) { public void close() { flush(); } };
    }
  }

  /**
    Common initialization of the mobilizer and the PKAPI controller. This only
    happens the first time it is called.
    */
  private static void commonInitialize()
    throws PelteRoException
  {
    // The flag is set only after both initializations return, so an exception leaves it false and
    // the next call starts over.
    if (commonInitialized) return;

    debugwriter = createDebugPrintWriter();

    String args[] = new String[2];
    args[0] = "-configpath";
    args[1] = "/Users/devuser/pkv2/mobilizer/etc/pkConfig";

    debugln("Mobilizer initializing...");
    // The mobilizer is initialized before the controller. An exception from either propagates to
    // init().
    Mobilizer.getInstance().initialize(args);
    debugln("Mobilizer running");

    debugln("starting PK web");
    Controller.getInstance().initialize();

    commonInitialized = true;
  }

  public static void init()
    throws PelteRoException
  {
    commonInitialize();
  }
}
