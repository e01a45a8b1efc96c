package com.peltero.utils;

public class TestPKTimestamp
{

    public static void main(String [] args)
    {
        test1();
        test2();
    }



    /**
     * Empty, although main still calls it before test2.
     */
    public static void test1()
    {
    }

    /**
     * Each pair builds a PKTimestamp, either from date parts or from a parsed string, then copies
     * its HH time into a new instance. Printing both values with getTime lets the round trip be
     * checked by eye.
     */
    public static void test2()
    {
        PKTimestamp ts1 = new PKTimestamp(2002, 8, 1);
        System.out.println("ts1 = " + ts1 + " " + ts1.getTime());

        PKTimestamp ts2 = new PKTimestamp();
        ts2.setHHTime(ts1.getHHTime());

        System.out.println("ts2 = " + ts2 + " " + ts2.getTime());

        ts1 = new PKTimestamp(2002, 7, 1);
        System.out.println("ts1 = " + ts1 + " " + ts1.getTime());

        ts2 = new PKTimestamp();
        ts2.setHHTime(ts1.getHHTime());

        System.out.println("ts2 = " + ts2 + " " + ts2.getTime());
        ts1 = new PKTimestamp();
        // The input is a date-time string ending in "Z"; the result is printed and then copied
        // through setHHTime like the pairs above.
        ts1.parseCernerDateString("2001-07-15T04:00:00.000Z");

        System.out.println("ts1 = " + ts1 + " " + ts1.getTime());

        ts2 = new PKTimestamp();
        ts2.setHHTime(ts1.getHHTime());

        System.out.println("ts2 = " + ts2 + " " + ts2.getTime());

        ts1 = new PKTimestamp();
        ts1.parseCernerDateString("2001-03-30T05:00:00.000Z");

        System.out.println("ts1 = " + ts1 + " " + ts1.getTime());

        ts2 = new PKTimestamp();
        ts2.setHHTime(ts1.getHHTime());

        System.out.println("ts2 = " + ts2 + " " + ts2.getTime());
        
        // The last parsed ts1 is printed three times: as it is, after setUnknownTime, and after
        // setUnknown. The third block therefore shows the object after both calls.
        System.out.println("________________________________________________");
        System.out.println("Known");
        showDateTime(ts1);

        ts1.setUnknownTime();
        System.out.println("Unknown Time");
        showDateTime(ts1);
        
        ts1.setUnknown();
        System.out.println("Unknown");
        showDateTime(ts1);
        
    }



    /**
     * Prints every formatter output under Date, Date/Time and Time headings, so one call shows
     * each format for the same state.
     */
    private static void showDateTime(PKTimestamp ts1)
    {
        System.out.println ("Date");
        System.out.println( ts1.toDateSlashString() );
        System.out.println( ts1.toDateSlashString2DigitYear() );
        System.out.println( ts1.toDateSlashString2DigitYearShort() );
        System.out.println( ts1.toDateString() );
        
        System.out.println ("Date/Time");
        System.out.println( ts1.toDateTimeString() );        
        System.out.println( ts1.toLongDateTimeString() );        
        System.out.println( ts1.toString() );
        
        System.out.println ("Time");
        System.out.println( ts1.toTimeShortString() );        
        System.out.println( ts1.toTimeShortWithAMPMString() );        
        System.out.println( ts1.toTimeString() );
        System.out.println("________________________________________________");
        
    }
}
