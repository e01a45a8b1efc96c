/*
 * Reads the application mapping XML file once, at construction, into a list of Entry records, one
 * for each App element that has both an Id and a Filename. Lookups then run over that list. The
 * constructor builds the file path and calls load, which parses the file through DOMHelper and
 * fills the list in document order. The three getAppInfo methods scan the list linearly and return
 * the first match, or null. Entry holds the trimmed text values, and getAppTypeInt turns the type
 * text into a small numeric code.
 */
package com.peltero.utils;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * PkAppMapping
 *
 * The data maintained in PkAppMapping refers to data parsed from
 * PkApplicationMapping.xml.
 *
 */
public class PkAppMapping
{
	// add all "application" to the bowl
	private ArrayList	apps = new java.util.ArrayList();

	/**
	 * Entries kept by load always have an id and a filename; their other fields stay null when the
	 * file leaves them out.
	 */
	public static class Entry
	{
		// one application
		private String appName;
		private String appVersion;
		private String appDescription;
		private String appId;
		private String appType;
		private String appFilename;

		/**
		 * Accessor Methods
		 */
		public String getAppDescription()
		{
			return this.appDescription;
		}

		public String getAppFilename()
		{
			return this.appFilename;
		}

		public String getAppId()
		{
			return this.appId;
		}

		public String getAppName()
		{
			return this.appName;
		}

		public String getAppType()
		{
			return this.appType;
		}

		/**
		 * The type is matched ignoring case, so "mobilizer" gives 3. A null or unlisted type
		 * throws IllegalStateException rather than returning a default.
		 */
		public int getAppTypeInt()
		{
			if( this.appType == null )
				throw new IllegalStateException( "Unkown app type: " + this.appType );
			if( this.appType.equalsIgnoreCase( "ModuleWithTab" ) )
				return 1;
			else if( this.appType.equalsIgnoreCase( "ModuleWithoutTab" ) )
				return 2;
			else if( this.appType.equalsIgnoreCase( "Mobilizer" ) )
				return 3;
			else if( this.appType.equalsIgnoreCase( "SharedLibrary" ) )
				return 4;
			else if( this.appType.equalsIgnoreCase( "NonFramework" ) )
				return 5;
			else
				throw new IllegalStateException( "Unkown app type: " + this.appType );
		}

		public String getAppVersion()
		{
			return this.appVersion;
		}

		/**
		 * Mutator Methods
		 * @param newAppDescription
		 */
		public void setAppDescription( String newAppDescription )
		{
			this.appDescription = newAppDescription;
		}

		public void setAppFilename( String newAppFilename )
		{
			this.appFilename = newAppFilename;
		}

		public void setAppId( String newAppId )
		{
			this.appId = newAppId;
		}

		public void setAppName( String newAppName )
		{
			this.appName = newAppName;
		}

		public void setAppType( String newAppType )
		{
			this.appType = newAppType;
		}

		public void setAppVersion( String newAppVersion )
		{
			this.appVersion = newAppVersion;
		}

	} //end static class Entry

	public PkAppMapping( String path ) throws PelteRoException
	{
		// The path is joined with no separator, so it must already end with one: "conf/" gives
		// "conf/PkApplicationMapping.xml".
		String filename = path + "PkApplicationMapping.xml";
		load( filename );
	}

	/**
	 * Retrieve a single application based on id.
	 *
	 * @return com.peltero.utils.PkAppMapping.Entry
	 * @param appId java.lang.String
	 */
	public Entry getAppInfo( String appId )
	{
		if( this.apps == null )
			return null;

		Iterator appsIterator = this.apps.iterator();
		String curAppId = null;
		Entry currentMapApp;

		while( appsIterator.hasNext() )
		{
			currentMapApp = (Entry)appsIterator.next();
			curAppId = currentMapApp.getAppId();

			// The match is case-sensitive and the first entry in file order wins. curAppId is
			// never null here, because load only adds entries that have an id.
			if( curAppId.equals( appId ) )
			{
				return currentMapApp;
			}
		}

		return null; //if unable to find a matching app
	}

	/**
	 * Retrieve a single application based on file name.
	 *
	 * @return com.peltero.utils.PkAppMapping.Entry
	 * @param fileName java.lang.String
	 */
	public Entry getAppInfoByFileName( String fileName )
	{
		if( this.apps == null )
			return null;

		Iterator i = this.apps.iterator();

		while( i.hasNext() )
		{
			Entry appEntry = (Entry)i.next();

			// The comparison ignores case and is called on the argument, so an entry with no
			// filename simply fails to match.
			if( fileName.equalsIgnoreCase( appEntry.getAppFilename() ) )
				return appEntry;
		}

		return null;
	}

	/**
	 * Retrieve a single application based on name.
	 *
	 * @return com.peltero.utils.PkAppMapping.Entry
	 * @param appName java.lang.String
	 */
	public Entry getAppInfoByName( String appName )
	{
		if( this.apps == null )
			return null;

		Iterator appsIterator = this.apps.iterator();
		String curAppName = null;
		Entry currentMapApp;

		while( appsIterator.hasNext() )
		{
			currentMapApp = (Entry)appsIterator.next();
			curAppName = currentMapApp.getAppName();

			// Unlike the id lookup, this match ignores case and skips entries that have no name.
			if( curAppName != null && curAppName.equalsIgnoreCase( appName ) )
			{
				return currentMapApp;
			}
		}

		return null;
	}

	/**
	 * Any failure opening or parsing the file becomes a PelteRoCriticalException. Each value
	 * is trimmed, and a field whose element is absent stays null.
	 */
	private void load( String fileName ) throws PelteRoException
	{
		String temp = null;
		Element e = null;
		Vector allApps = null;
		int i;

		try
		{
			// A missing file, a read error and a parse error all end up in the catch below.
			e = DOMHelper.createDocumentFromReader( new BufferedReader( new FileReader( fileName ) ) );
			allApps = DOMHelper.getChildElements( e, "App" );
			i = 0;
		}
		catch( Exception ex )
		{
			throw new PelteRoCriticalException( "PkAppMapping : load : DOM problem detected.", ex );
		}

		// The loop is only reached after a successful parse, so allApps and i are set.
		while( i < allApps.size() )
		{
			Element currentApp = (Element)allApps.get( i );
			Entry ma = new Entry();

			temp = DOMHelper.getElementValue( currentApp, "Id" );

			// An App element without an Id is skipped entirely, and none of its other values are
			// read.
			if( temp != null )
			{
				temp = temp.trim();
				ma.setAppId( temp );

				temp = DOMHelper.getElementValue( currentApp, "Name" );
				if( temp != null )
				{
					temp = temp.trim();
					ma.setAppName( temp );
				}

				temp = DOMHelper.getElementValue( currentApp, "Description" );
				if( temp != null )
				{
					temp = temp.trim();
					ma.setAppDescription( temp );
				}

				temp = DOMHelper.getElementValue( currentApp, "Version" );
				if( temp != null )
				{
					temp = temp.trim();
					ma.setAppVersion( temp );
				}

				temp = DOMHelper.getElementValue( currentApp, "Type" );
				if( temp != null )
				{
					temp = temp.trim();
					ma.setAppType( temp );
				}

				temp = DOMHelper.getElementValue( currentApp, "Filename" );
				if( temp != null )
				{
					temp = temp.trim();
					ma.setAppFilename( temp );
					// The entry is added only here, so an App without a Filename is dropped even
					// though its other values were read. Duplicate ids are all kept, but lookups
					// return the first one.
					this.apps.add( ma );
				}
			}
			i++;
		}
	}
}
