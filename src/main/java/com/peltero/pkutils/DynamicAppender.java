/*
 * A console appender whose filter accepts an event only when an enclosing package of the event's
 * class has a minimum Level in a static table and the event's Level is at or above it. Levels are
 * set and cleared through setFiltering and are shared by every instance, so one call changes
 * filtering for all of them.
 */
package com.peltero.pkutils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class DynamicAppender extends ConsoleAppender
{
	/**
	 * Maps a package or class name to its minimum Level; Hashtable synchronizes each single get or
	 * put.
	 */
	private static           Hashtable packages = new Hashtable();

	public static void setFiltering( String pkg, Level lvl )
	{
		// OFF is never stored: it removes the entry, so the name falls back to its enclosing
		// packages' levels.
		if ( lvl.equals( org.apache.log4j.Level.OFF ) )
		{
			packages.remove( pkg );
		}
		else
		{
			packages.put( pkg, lvl);
		}
	}

	/**
	 * Checks the exact name first, then its enclosing packages unless neverRecurse is set.
	 */
	public static Level getFiltering( String category, boolean neverRecurse )
	{
		Level lvl;
		lvl = (Level) packages.get( category );
		if ( lvl != null )
		{
			return lvl;
		}
		if ( neverRecurse )
		{
			return null;
		}
		return getFilteringRecursive( category );
	}

	// walk up the enclosing packages of category and return the most specific
	// logging Level that matches.
	public static Level getFilteringRecursive( String category )
	{
		int    pi;
		String str;
		Level  lvl;

		// For "com.a.b.C" the prefixes tried are "com.a.b", then "com.a", then "com"; the full
		// name itself is not looked up here, and a name with no dot returns null at once.
		pi = category.lastIndexOf( '.' );
		while ( pi >= 0 )
		{
			str = category.substring( 0, pi );

			lvl = (Level) packages.get( str );
			if ( lvl != null )
			{
				return lvl;
			}
			pi = category.lastIndexOf( '.', pi - 1 );
		}
		return null;
	}

	public static Set getFilteredPackageSet( )
	{
		// A live view of the table's keys, so later setFiltering calls change it.
		return packages.keySet();
	}

	public static int isFiltered( String loc, Level lvl )
	{
		// With "com.a" at WARN, an ERROR event from com.a.X is accepted and an INFO one denied; a
		// class with no registered enclosing package is denied.
		Level test_lvl = getFilteringRecursive( loc );
		if ( test_lvl == null )
		{
			return Filter.DENY;
		}
		if ( lvl.isGreaterOrEqual( test_lvl ) )
		{
			return Filter.ACCEPT;
		}
		else
		{
			return Filter.DENY;
		}
	}

	public DynamicAppender()
	{
		addFilters();
	}

	public DynamicAppender( Layout layout )
		throws IOException
	{
		super( layout );
		addFilters();
	}

	public void addFilters()
	{
		Filter filter = new Filter()
		{
			public int decide( LoggingEvent e )
			{
				// If location lookup reports "?" as the class name, it has no dot and the event is
				// denied.
				return isFiltered( e.getLocationInformation().getClassName(), e.getLevel() );
			}
		};

		addFilter( filter );
	}
}
