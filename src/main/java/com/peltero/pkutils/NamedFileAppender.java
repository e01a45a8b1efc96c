/*
 * Log4j file appender that picks its output file per event from the MDC value stored under
 * NAME_KEY by setLog. subAppend compares that name with the file now open and reopens on a change;
 * with no name the writer discards output and the event is not written. Because the MDC is per
 * thread, each thread writes to the file it named, but the appender holds one open file, so
 * alternating names reopen it each time. main runs testLogging once as a JUnit test.
 */
package com.peltero.pkutils;

import java.io.IOException;
import java.io.Writer;

import junit.framework.TestCase;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.QuietWriter;
import org.apache.log4j.spi.LoggingEvent;

public class NamedFileAppender extends FileAppender
{
	public  static String  NAME_KEY              = "NamedFileAppender.filename";
	public  static String  DEFAULT_NULL_FILE_NAME= "/dev/null";
	public  static String  WINDOWS_NULL_FILE_NAME= "nul";
	/**
	 * Name of the file now open, or null while the discarding writer is in place; changed only in
	 * subAppend.
	 */
	protected String       currentFilename       = null;

	public NamedFileAppender()
	{
		setAppend( true );
		setNullFile();
		// Closes any file and installs the discarding writer, so events before setLog go nowhere.
		reopen( null );
	}

	public NamedFileAppender( Layout layout )
		throws IOException
	{
		setLayout( layout );
		setNullFile();
		setAppend( true );
		reopen( null );
	}

	// Ignored: the target file is chosen per event from the MDC.
	public void setFile( String s )
	{
		return;
	}

	public void setNullFile()
	{
		String nullFile = DEFAULT_NULL_FILE_NAME;
		if ( isWindows() )
		{
			nullFile = WINDOWS_NULL_FILE_NAME;
		}
		// Goes to FileAppender directly because this class's own setFile(String) ignores its
		// argument.
		super.setFile( nullFile );
	}

	public static boolean isWindows()
	{
		String osname = System.getProperty( "os.name" );

		return ( ( osname != null ) && osname.startsWith( "Windows" ) );
	}

	public void reopen( String name )
	{
		if ( name == null )
		{
			closeFile();
			setNullfile();
		}
		else
		{
		    try
		    {
				// Append mode is forced, so reopening a name adds to its file instead of
				// truncating it; an open failure is reported only through LogLog.
				setFile( name, true, bufferedIO, bufferSize );
			}
			catch (IOException e)
			{
				LogLog.error(name + ": reopen to new file failed.", e);
			}
		}
	}

	public void setNullfile()
	{
		// writer that discards all output
		Writer nofile = new Writer()
		{
		    public void close() {}
		    public void write( char cbuf[], int off, int len ) {}
		    public void flush() {}
		};

		// Replaces the writer FileAppender writes through, keeping the inherited error handler.
		qw = new QuietWriter( nofile, errorHandler );
	}

	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	private static boolean safeEquals( String x, String y )
	{
		if ( x == y )
		{
			return true;
		}
		if ( x == null || y == null )
		{
			return false;
		}
		return x.equals( y );
	}

    protected void subAppend(LoggingEvent event)
    {
		String filename = (String) event.getMDC( NAME_KEY );

		if ( !safeEquals( filename, currentFilename ) )
		{
			reopen( filename );
			// Recorded even when reopen failed, so the same name is not tried again until it
			// changes.
			currentFilename = filename;
		}

		// Events without a name are dropped here rather than passed to the writer.
		if ( currentFilename != null )
		{
			super.subAppend( event );
		}
	}

    public static void setLog( String lognum )
    {
    	// The MDC is per thread, so this names the file only for events logged from the calling
    	// thread.
    	MDC.put( NAME_KEY, lognum );
	}

	public static void endLog()
	{
		MDC.remove( NAME_KEY );
	}

	public static void testLogging()
		throws Exception
	{
		try
		{
			Logger root = Logger.getRootLogger();
			PatternLayout layout = new PatternLayout( "%m%n" );

			root.addAppender( new NamedFileAppender( layout ) );

			Logger cat1 = Logger.getLogger( NamedFileAppender.class );
			Logger cat2 = Logger.getLogger( Class.class );

			setLog( "smith.log" );
			cat1.error( "smith's very first error" );
			setLog( "jones.log" );
			cat1.error( "this one is jones' first" );
			cat1.error( "second message for jones" );
			cat2.error( "third message for jones" );
			// After endLog the next message has no file name and is dropped.
			endLog();
			cat1.error( "THIS MESSAGE SHOULD NOT APPEAR IN A NAMED LOG FILE" );
			setLog( "smith.log" );
			cat2.error( "here's a second one for smith" );
			cat1.error( "third message for smith" );
		}
		finally
		{
			endLog();
		}
	}

	public static void main( String args[] )
	{
		try
		{
			new TestCase( "testLogging" )
			{
				protected void runTest()
					throws Exception
				{
					testLogging();
				}
			}.runBare();
		}
		catch ( Throwable t )
		{
			// rethrow lets main pass on a checked Throwable without declaring it.
			throw rethrow( t );
		}
	}

	// rethrows t unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow( Throwable t )
		throws T
	{
		// The cast to T is unchecked and erased, so the original Throwable is thrown as is.
		throw (T) t;
	}
}
