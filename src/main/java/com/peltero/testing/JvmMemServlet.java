/*
 * Logs JVM memory use to jvmmem.log in the system temp directory from one background thread, and
 * lets the servlet report on that thread and change its sampling interval. Both init and service
 * call initThread. Because initThread is synchronized and checks startTime, only the first call
 * starts a thread. The static volatile fields are how request threads and the logging thread share
 * state: service writes sleepInterval and reads file and threadRunning, and the logging thread
 * does the reverse.
 */
package com.peltero.testing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Log jvm memory usage in a file
 * 
 */
public class JvmMemServlet extends HttpServlet
{
	/**
	 * Null until the logging thread has opened the log, so an early request prints null for the
	 * file.
	 */
	private static volatile File			file				= null;
	/**
	 * Seconds between samples; the logging thread reads it on every pass, so a new value takes
	 * effect after the current sleep ends.
	 */
	private static volatile long			sleepInterval		= 5;

	private static long			startTime			= 0;
	private static volatile boolean		threadRunning		= false;
	private static NumberFormat	formatter = new DecimalFormat("0.00");
	
	// Static methods
	
	private static synchronized void initThread()
	{
		// check if we have already started the logging thread
		if (startTime != 0) return;
		
		// Setting startTime before the thread starts serves as the started flag and also as the
		// zero point for elapsed time. It is never reset, so a thread that has ended is not
		// restarted.
		startTime = System.currentTimeMillis();
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					BufferedWriter writer = null;
					try
					{
						// FileWriter is opened without append, so each start truncates the
						// previous log.
						JvmMemServlet.file = new File(System.getProperty("java.io.tmpdir"), "jvmmem.log").getAbsoluteFile();
						writer = new BufferedWriter(new FileWriter(JvmMemServlet.file));
						writer.write(new Date() + ": Memory monitoring thread started\n");
						threadRunning = true;
						while(true) {
							double meg = 1024*1024;
							double free = Runtime.getRuntime().freeMemory()/meg;
							double total = Runtime.getRuntime().totalMemory()/meg;
							// Each line holds elapsed whole seconds, total MB and free MB. For
							// example, after 30 s with 256 MB total and 112.5 MB free, the line is
							// "30,256.00,112.50".
							writer.write((System.currentTimeMillis()-startTime)/1000 + "," + formatter.format(total) + "," + formatter.format(free) + "\n");
							writer.flush();
							Thread.sleep(sleepInterval*1000);
						}
					}
					finally
					{
						// Runs on any exit from the loop, so the status page then shows Running:
						// false.
						threadRunning = false;
						if (writer != null)
						{
							writer.write(new Date() + ": thread terminating\n");
							writer.close();
						}
					}
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
				catch(InterruptedException ex) { }
			}
		};
		new Thread(runnable).start();
	}
	
	// Servlet methods

	public void init(ServletConfig servletConfig) throws ServletException
	{
		initThread();
	}
	
	/**
	 * Returns 0 for a null or non-numeric parameter.
	 */
	private long toLong(String s) {
		long v = 0;
		try {
			v = Long.parseLong(s);
		}
		catch(Exception e) {}
		
		return v;
	}
	
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		response.setContentType("text/html");
		long interval = toLong(request.getParameter("interval"));
		// Only values above 1 are taken, so a missing, unparsable, 0 or 1 interval leaves the
		// current setting unchanged.
		if (interval > 1) sleepInterval = interval;
		initThread();
		PrintWriter writer = response.getWriter();
		writer.println("<pre>");
		writer.println("Running: " + threadRunning);
		writer.println("Logging interval: " + sleepInterval + " seconds");
		writer.println("Logging file: " + file);
		writer.println("");
		writer.println("To change interval, invoke with parameter: ?interval=X");
		writer.println("</pre>");
	}

}
