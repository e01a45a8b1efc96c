/*
 * Manages an external executable at a given path and port through the inherited
 * ExternalExecutableManager, adding a /PKPORT option and any configured transport arguments to
 * each request. getInstance always builds a new manager, and handleRequest is synchronized, so
 * only calls on the same instance are serialized. The remaining code drives test requests against
 * a fixed local script, serially or from a thread that gets interrupted. main takes the
 * executable, port and /PK options from configuration, lets command-line flags override them, and
 * sends one request.
 */
package com.peltero.meditech;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;
import com.peltero.utils.StopWatch;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class to manage a VMagic process.  Requests are sent to the process
 * over a socket, and each instance handles one request at a time.
 */

public class VmagicManager extends ExternalExecutableManager
{

  private static final String FILEURL = "file://";


  /**
   * Returns a fresh manager on each call; nothing is cached or shared between instances here.
   */
  public static VmagicManager getInstance(String path, int port)
  {
    return new VmagicManager(path, port);
  }

  private VmagicManager(String path, int port)
  {
    // Passes the path and port on, together with the base class's socket and wait-for-end mode
    // flags.
    super(path, port, SEND_REQUEST_VIA_SOCKET, WAIT_FOR_END);
  }

  public synchronized String handleRequest(String request, Log log, String logPrefix, StopWatch ld, StopWatch sd)
    throws PelteRoException
  {
    // Options come from the inherited port number plus the configured transport arguments, and are
    // rebuilt on every call.
    String options = getVmagicOptions(portNumber);
    return handleRequest(request, options, log, logPrefix, ld, sd);
  }

  private static String getVmagicOptions(int port)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("/PKPORT:"+port);
    String args = Configuration.BackendTransportArgs.getValue();
    // Null or empty settings add nothing, so port 8888 alone gives "/PKPORT:8888", while arguments
    // "/PKDB:X" give "/PKPORT:8888 /PKDB:X".
    if (args != null && args.length() > 0) {
      sb.append(" " + args);
    }
    return sb.toString();
  }

  // Test that sends requests one after another
  public static void serialCheck() throws PelteRoException, NumberFormatException
  {
    // Ten separate managers on the same path and port; the same two stopwatches, with a null log
    // and prefix, are passed to every request.
    VmagicManager v[] = new VmagicManager[10];
    StopWatch ld = new StopWatch("Lock Duration");
    StopWatch sd = new StopWatch("Startup Duration");

    for (int i = 0; i < v.length; i++) {
      v[i] = VmagicManager.getInstance("/Users/testuser/vtest/magic/magic.pl", 8888);
    }

    for (int i = 0; i < v.length; i++) {
      v[i].handleRequest("this is a test" + i + "\n", null, null, ld, sd);
      try {
        // The one-second pause between requests ignores any interruption.
        Thread.sleep(1000);
      }
      catch (Exception e) {}
    }
  }

  public static class CheckThread implements Runnable
  {
    int     index;
    Thread  t;

    public CheckThread(int index)
    {
      this.index       = index;
      // The thread starts inside the constructor, so run may begin before the caller holds the
      // reference.
      t               = new Thread(this);
      t.start();
    }

    public synchronized void interrupt()
    {
      t.interrupt();
    }

    public void run()
    {
      System.out.println("thread " + index + " started");

      StopWatch ld = new StopWatch("Lock Duration");
      StopWatch sd = new StopWatch("Startup Duration");

      try {
        VmagicManager v = VmagicManager.getInstance("/Users/testuser/vtest/magic/magic.pl", 8888);

        // Only reports the interrupt flag; the request runs whether or not the thread was
        // interrupted.
        if (t.isInterrupted()) {
          System.out.println("interrupted early");
        }

        System.out.println(v.handleRequest("this is a test: " + index + "\n", null, null, ld, sd));

        if (t.isInterrupted()) {
          System.out.println("we were interrupted tho'");
        }
      }
      catch (Exception e) {
        System.out.println("exception in checkthread: " + e);
      }
    }
  }

  public static class ShutdownThread implements Runnable
  {
    Date            startTime;

    public ShutdownThread()
    {
      // Start time is the moment of construction, not when run is called.
      startTime = new Date();
    }

    public void run()
    {
      Date endTime = new Date();

      // Whole seconds by integer division, so 2500 ms prints 2.
      System.out.println("elapsed time: " + ((endTime.getTime() - startTime.getTime()) / 1000));
    }
  }

  // Test that starts request threads and interrupts them
  public static void parallelCheck()
  {
    int i = 0;
    // With a bound of 1, this starts a single thread, interrupts it after about 2.5 seconds and
    // returns without waiting for it.
    for (i = 0; i < 1; i++) {
      CheckThread ct = new CheckThread(i);

      try {
        Thread.sleep(2500);
      } catch (InterruptedException e) {
      }

      ct.interrupt();
    }
  }

  private static String parsePath(String in ) throws PelteRoException
  {
    int start = in.indexOf(FILEURL);

    if (start < 0)
      throw new PelteRoException("Could not find '" + FILEURL +
                                        "' at head of URL: " + in);

    start += FILEURL.length();

    return in.substring(start ,in.lastIndexOf(':'));
  }

  private static int parsePort(String in) throws PelteRoException
  {
    String port = in.substring(in.lastIndexOf(':') + 1, in.length());

    return Integer.parseInt(port);
  }

  /**
   * Command line entry point that sends a single request
   */
  public static void main(String[] args) throws PelteRoException, NumberFormatException
  {
    Mobilizer.getInstance().initialize(args, 1L);

    ExternalProcessPool.setDebug(false);
    ExternalProcessPool.setReplyTimeout(0);

    for (int i = 0; i < args.length; i++) {
      System.out.println("arg #" + i + ":" + args[i]);
    }

     String unv = null;
     String db = null;
     String hcis = null;
     String ipl = null;

    String urlString = Configuration.BackendServletSecurity.getValue();
    // The prefix is added so that parsePath and parsePort can split the configured value into
    // executable path and port.
    String exe = parsePath(FILEURL + urlString);
    int port = parsePort(FILEURL + urlString);
    String defaultArgs = Configuration.BackendTransportArgs.getValue();
    System.out.println("default Args="+ defaultArgs);
    if (defaultArgs != null && defaultArgs.length() > 0) {
      // Transport arguments are split on spaces: the recognized /PK options become defaults, and
      // every other token is appended to ipl in order, separated by spaces. Integer.decode also
      // accepts hex forms such as 0x22B8.
      StringTokenizer st = new StringTokenizer(defaultArgs, " ");
      while (st.hasMoreTokens()) {
        String opt = st.nextToken();
        if (opt.startsWith("/PKPORT:")) {
          port = Integer.decode(opt.substring("/PKPORT:".length()));
        } else if (opt.startsWith("/PKUNV:")) {
          unv = opt.substring("/PKUNV:".length());
        } else if (opt.startsWith("/PKDB:")) {
          db = opt.substring("/PKDB:".length());
        } else if (opt.startsWith("/PKHCIS:")) {
          hcis = opt.substring("/PKHCIS:".length());
        } else {
          if (ipl == null) {
            ipl = opt;
          } else {
            ipl += " " + opt;
          }
        }
      }
    }
    String request = null;
    String badOption = null;
    // Flags match case-insensitively, and each one except -skipkeycheck consumes the next
    // argument; the value after -configpath is skipped. The first argument that is not a flag
    // becomes the request and stops parsing, so later arguments are ignored. Command-line values
    // override the configured defaults.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("-exe")) {
        i++;
        exe = args[i];
      } else if (args[i].equalsIgnoreCase("-port")) {
        i++;
        port = Integer.decode(args[i]);
      } else if (args[i].equalsIgnoreCase("-unv")) {
        i++;
        unv = args[i];
      } else if (args[i].equalsIgnoreCase("-db")) {
         i++;
        db = args[i];
      } else if (args[i].equalsIgnoreCase("-hcis")) {
        i++;
        hcis = args[i];
      } else if (args[i].equalsIgnoreCase("-skipkeycheck")) {
        // ignored
      } else if (args[i].equalsIgnoreCase("-configpath")) {
        i++;
      } else if (args[i].equals("-")) {
        badOption = args[i];
      } else {
        request = args[i];
        break;
      }
    }
    // Checks run in this order, and each one prints a message and returns without sending
    // anything.
    if (badOption != null) {
     System.out.println("Bad option: ' " + badOption + "'");
     return;
    }
    if (request == null) {
      System.out.println("No request after options");
      return;
    }
    if (unv == null) {
      System.out.println("No -unv option specified and no default");
      return;
    }
    if (db == null) {
      System.out.println("No -db option specified and no default");
      return;
    }
    if (hcis == null) {
      System.out.println("No -hcis option specified and no default");
      return;
    }
    // Port 8888, unv U, db D, hcis H and no extra tokens give "/PKPORT:8888 /PKUNV:U /PKDB:D
    // /PKHCIS:H " with a trailing space.
    String vmagicArgs = "/PKPORT:"+port +
                        " /PKUNV:" + unv +
                        " /PKDB:" + db +
                        " /PKHCIS:" + hcis +
                        " " + (ipl == null ? "" : ipl);
    VmagicManager v = VmagicManager.getInstance(exe, port);
    StopWatch ld = new StopWatch("Lock Duration");
    StopWatch sd = new StopWatch("Stopwatch Duration");

    System.out.println("request="+request+", vmagicArgs="+vmagicArgs);
    // Calls the six-argument handleRequest directly with the assembled arguments, instead of the
    // options that the five-argument overload builds from configuration.
    System.out.println(v.handleRequest(request, vmagicArgs, null, null, ld, sd));
  }
}
