package com.peltero.brighams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers meant to be called from XSL stylesheets.
 */
public class DateUtilsForXsl {
	
	  /**
	   * Method that returns current time, to be used as a global parameter in an xsl stylesheet.
	   */
	  public  static  Date getDate()
	  {
		  return new Date();
	  }
	  
	  	/**
		 * Method to get diff of days between a time and now.
		 * Input time format has to be "YYYY-MM-DDTHH:mm:ss.SSSZ"
		 */
		public static int getDiffInDays(String admitDate)
		{
			SimpleDateFormat dfcerner = null; Date calDate = null;
			try {
				// 'Z' is a quoted literal, so the trailing Z is matched but the time is read in
				// the JVM default zone. Unparseable input returns 0.
				dfcerner = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				
				calDate = dfcerner.parse(admitDate);
				
			 Date now = new Date();
			 return (int) ((now.getTime()-calDate.getTime())/86400000L);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			return 0;
		}

}
