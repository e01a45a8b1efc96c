/*
 * Wraps a millisecond instant (a java.util.Date) with helpers that convert it to calendar fields
 * in the JVM default zone or in UTC, and to a seconds count read by getHHTime and written by
 * setHHTime. That count is measured from START_DATE after shifting by the local zone offset. Two
 * sentinels mark missing data: a getHHTime value of zero makes the whole value unknown, and a
 * local time of exactly 23:59:58.000 makes only the time of day unknown; the to*String methods
 * test both and print "--" or "UNK" instead. Formatting and parsing go through per-thread
 * SimpleDateFormat holders, and calendar arithmetic works on clones of the shared static
 * calendars. Every parse method sets the unknown value first, so a parse that returns false leaves
 * the instance in that state.
 */
package com.peltero.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Subclasses Date, so the instant itself is the inherited millisecond field; the only extra
 * per-instance state is the autoset flag.
 */
public class PKTimestamp extends Date implements Cloneable {
  /**
   * getHHTime value that marks the whole timestamp as unknown; setUnknown writes it and isUnknown
   * compares against it.
   */
  private static final long UNKNOWN_DATE = 0;
  /**
   * Together with the next three fields, this gives the local time of day 23:59:58.000 that marks
   * "date known, time unknown"; getCalendarDateUnknownTime builds it and isUnknownTime compares
   * exact milliseconds against it.
   */
  private static final int UNKNOWN_TIME_Hour = 23;
  private static final int UNKNOWN_TIME_Minute = 59;
  private static final int UNKNOWN_TIME_Second = 58;
  private static final int UNKNOWN_TIME_Millisecond = 0;
  /**
   * Printed by the time formatters when the time is unknown; toString and the combined date-time
   * formatters compare against it to decide whether to print the date alone.
   */
  private static String UNKNOWN_TIME_STRING = "UNK";
  private static String UNKNOWN_DATE_STRING = "--";
  private static String UNKNOWN_DATETIME_STRING = "--";
  /**
   * Sentinel returned by getHHTime when the shifted instant falls outside START_DATE..END_DATE;
   * isOutOfRange tests for it.
   */
  private static final long OUT_OF_RANGE_DATE = 4294967295L;

  // For thread safety, we have thread local instances of the PKTimestamp class;
  // this thread local instance is simply for efficiency
  private static ThreadLocal threadLocalNow = new ThreadLocal() {
    // Each thread lazily gets its own instance on its first now() call; the constructor's
    // one-millisecond bump does not matter here because now() overwrites the time anyway.
    protected Object initialValue() {
      return new PKTimestamp();
    }
  };


  // start date corresponds to January 1, 1904, 00:00:00 GMT
  public static final long START_DATE = -2082844800000L;
  // end date corresponds to February 25, 2040, 00:00:00 GMT
  public static final long END_DATE = 2213740800000L;

  /**
   * Seconds between START_DATE and the Java epoch: DATE_OFFSET * 1000 equals -START_DATE, so
   * adding it to epoch seconds gives seconds counted from START_DATE, and START_DATE itself maps
   * to 0.
   */
  public static final long DATE_OFFSET = 2082844800L;
  public static final long MILLIS_PER_HOUR = 3600000;
  public static final long MILLIS_PER_DAY = 86400000;

  /**
   * Built once at class load with the default zone of that moment; instance methods clone it
   * rather than mutate it, so the shared copy keeps no per-call state.
   */
  private static GregorianCalendar localTime = new GregorianCalendar();
  private static GregorianCalendar UTCTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

  //ThreadLocal subclass for handling local SimpleDateFormat objects
  public static class ThreadLocalSDF extends ThreadLocal {

    /**
     * Pattern text; isRightLength compares its length with the input, and
     * parseMeditechDateTimeString reads it to split a date prefix from a time suffix.
     */
    private String format;
    private TimeZone tz;

    public ThreadLocalSDF(String format, TimeZone tz) {
      this.format = format;
      this.tz = tz;
    }

    /**
     * Called once per thread on the first get(), so each thread formats and parses with its own
     * SimpleDateFormat, which is not thread-safe when shared.
     */
    protected Object initialValue() {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      sdf.setTimeZone(tz);
      return sdf;
    }

    /**
     * DateFormat.format(Object) treats a Number as epoch milliseconds, which is why callers pass a
     * Long rather than a Date.
     */
    public String format(Long d) {
      SimpleDateFormat sdf = (SimpleDateFormat) get();
      return sdf.format(d);
    }

    /**
     * Returns null instead of throwing on failure and advances pos past the consumed text;
     * trailing characters after a match do not cause failure.
     */
    public Date parse(String text, ParsePosition pos) {
      SimpleDateFormat sdf = (SimpleDateFormat) get();
      return sdf.parse(text, pos);
    }

    /**
     * Hands out the calling thread's own formatter; it must not be passed to other threads.
     */
    public SimpleDateFormat value() {
      return (SimpleDateFormat) get();
    }

    /**
     * A length check only, meaningful for fixed-width numeric patterns: an 8-character pattern
     * accepts any 8-character input regardless of content. Null returns false.
     */
    public boolean isRightLength(String in) {
      if (null == in) {
        return false;
      }
      return format.length() == in.length();
    }
  }


  private static TimeZone UTC = TimeZone.getTimeZone("UTC");
  /**
   * Captured at class initialization; the local-zone formatters below keep this zone even if the
   * JVM default changes later, whereas getCalendar(Date) builds a new calendar that uses the
   * current default.
   */
  private static TimeZone local = TimeZone.getDefault();


  /**
   * Each holder pairs a pattern with a fixed zone; "UTC" holders print and parse wall-clock time
   * in UTC, the rest in the zone captured above.
   */
  private static ThreadLocalSDF dfpkDate = new ThreadLocalSDF("yyyy.MM.dd", local);
  private static ThreadLocalSDF dfpkTime = new ThreadLocalSDF("HH:mm:ss z", local);
  /**
   * The zzz field prints a zone name when formatting; parseISO8601String relies on it to read a
   * zone written in RFC 822 style, such as -0500.
   */
  private static ThreadLocalSDF dfISO8601 =
      new ThreadLocalSDF("yyyy-MM-dd'T'HH:mm:ss.SSSzzz", UTC); // ISO8601 with millisecond
  private static ThreadLocalSDF dfdate = new ThreadLocalSDF("yyyyMMdd", local);
  private static ThreadLocalSDF dfdateSlash = new ThreadLocalSDF("MM/dd/yyyy", local);
  private static ThreadLocalSDF dfdateSlash2Digit = new ThreadLocalSDF("MM/dd/yy",
      local);
  /**
   * Used inside the JDBC timestamp escape by toSqlString; dfsqlLocal is the same pattern in local
   * time for toSqlLocalString.
   */
  private static ThreadLocalSDF dfsql =
      new ThreadLocalSDF("yyyy-MM-dd HH:mm:ss", UTC);
  private static ThreadLocalSDF dfsqlLocal =
      new ThreadLocalSDF("yyyy-MM-dd HH:mm:ss", local);
  public static ThreadLocalSDF dftime = new ThreadLocalSDF("HH:mm:ss", local);
  private static ThreadLocalSDF dfpkUTC =
      new ThreadLocalSDF("yyyy.MM.dd HH:mm:ss z", UTC);
  public static ThreadLocalSDF dfMDate = new ThreadLocalSDF("M/d/yy", local);
  public static ThreadLocalSDF dfTimestamp = new ThreadLocalSDF("M/d/yy h:mm a",
      local);
  public static ThreadLocalSDF dfTimeAP = new ThreadLocalSDF("h:mm a",
      local);
  public static ThreadLocalSDF dfTimeShort = new ThreadLocalSDF("h:mm",
      local);
  public static ThreadLocalSDF dfDateTimeLong = new ThreadLocalSDF("MM/dd/yy hh:mm a",
      local);
  public static ThreadLocalSDF dfDateLong = new ThreadLocalSDF("MM/dd/yy",
      local);
  public static ThreadLocalSDF dfTimeLong = new ThreadLocalSDF("hh:mm a",
      local);
  private static ThreadLocalSDF dfnshimport =
      new ThreadLocalSDF("MM-dd-yyyy HH:mm:ss", local);
  /**
   * The literal 'Z' is matched as text, not read as a zone, so parsing depends entirely on the
   * holder being set to UTC.
   */
  public static ThreadLocalSDF dfcerner =
      new ThreadLocalSDF("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", UTC); // ISO8601 with millisecond
  /**
   * Same pattern as dfISO8601 without the zone field; it serves as the zoneless fallback in
   * parseISO8601String and the output of toISO8601StringLocal.
   */
  private static ThreadLocalSDF dfISO8601Local =
      new ThreadLocalSDF("yyyy-MM-dd'T'HH:mm:ss.SSS", local);
  public static ThreadLocalSDF dfMeditechLocal = new ThreadLocalSDF("yyyyMMddHHmmss", local);


  public static ThreadLocalSDF dfMeditechDateTimeMillis = new ThreadLocalSDF("yyyyMMddHHmmssSSS", local);
  public static ThreadLocalSDF dfMeditechDate = new ThreadLocalSDF("yyyyMMdd", local);
  public static ThreadLocalSDF dfMeditechDateTime = new ThreadLocalSDF("yyyyMMddHHmm", local);
  public static ThreadLocalSDF dfPCSDateTime =
      new ThreadLocalSDF("yyyy-MM-dd'T'HH:mm:ss", local);

  /**
   * When true, getHHTime returns 0, so isUnknown reports true and every formatter that checks it
   * prints the unknown string, whatever the stored instant.
   */
  private boolean autoset = false;

  /**
   * Date() starts at the current time; if that lands exactly on local 23:59:58.000, it is moved
   * one millisecond later so that a fresh "now" never reads as an unknown time.
   */
  public PKTimestamp() {
    if (isUnknownTime()) {
      setTime(getTime() + 1);
    }
  }

  public PKTimestamp(boolean set) {
    if (isUnknownTime()) {
      setTime(getTime() + 1);
    }
    setAutoset(set);
  }

  /**
   * Object.clone already copies the fields; the explicit copies leave the clone with the same
   * instant and flag, and later changes to either object do not affect the other.
   */
  public Object clone() {
    PKTimestamp newP = (PKTimestamp) super.clone();
    newP.autoset = autoset;
    newP.setTime(getTime());
    return newP;
  }

  /**
   * Compares with the UNKNOWN_DATE sentinel through getHHTime, so autoset instances and instants
   * that convert to a count of zero both count as unknown.
   */
  public boolean isUnknown() {
    return (this.getHHTime() == 0);
  }

  /**
   * setHHTime(0) gives millis = -DATE_OFFSET * 1000 = START_DATE, which passes the range check;
   * the stored instant is START_DATE minus the local offset, so getHHTime adds that offset back
   * and returns 0 when both offsets agree.
   */
  public void setUnknown() {
    setHHTime(UNKNOWN_DATE);
  }

  /**
   * Keeps the local calendar date and replaces the time with 23:59:58.000, the marker that the
   * time formatters print as "UNK".
   */
  public void setUnknownTime() {
    Calendar cal = getCalendarDateUnknownTime();
    this.setTime(cal.getTime().getTime());
  }

  /**
   * True only on an exact millisecond match with 23:59:58.000 on this instant's local date;
   * 23:59:58.001 is a known time.
   */
  public boolean isUnknownTime() {
    boolean returnValue = false;

    Calendar cal1 = getCalendarDateUnknownTime();

    returnValue = (cal1.getTime().getTime() == this.getTime());

    return returnValue;
  }

  /**
   * True only for the sentinel that getHHTime returns when the shifted instant falls outside
   * START_DATE..END_DATE.
   */
  public boolean isOutOfRange() {
    return (this.getHHTime() == OUT_OF_RANGE_DATE);
  }

  /**
   * Equality works at whole-second resolution: 1500 ms and 1999 ms are equal, while 999 ms and
   * 1000 ms are not. The argument is cast directly to PKTimestamp.
   */
  public boolean equals(Object o) {
    PKTimestamp t = (PKTimestamp) o;
    if ((this.getTime() / 1000) != (t.getTime() / 1000)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Hashes the same truncated second count that equals compares, so values that are equal always
   * share a hash; the high 32 bits are folded into the low ones.
   */
  public int hashCode() {
    long seconds = this.getTime() / 1000;
    return (int) (seconds ^ (seconds >>> 32));
  }

  /**
   * Compares year, month and day in the current default zone, ignoring the time of day; the
   * argument may be any Date.
   */
  public boolean equalsIgnoreTime(Date date) {
    Calendar c1 = this.getCalendar();
    Calendar c2 = new GregorianCalendar();
    c2.setTime(date);
    return (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
        && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR));
  }

  public PKTimestamp(long date) {
    super(date);
  }

  /**
   * Month is zero-based, as in Calendar.set. clear() zeros the time fields first, so the result is
   * local midnight of that day. Despite its name, the variable holds a local-zone calendar.
   */
  public PKTimestamp(int year, int month, int day) {
    GregorianCalendar UTC = (GregorianCalendar) localTime.clone();
    UTC.clear();
    UTC.set(year, month, day);
    this.setTime(UTC.getTime().getTime());
  }

  /**
   * Copies only the calendar's instant; the calendar's zone is not kept.
   */
  public PKTimestamp(Calendar calendar) {
    this(calendar.getTime().getTime());
  }

  public static PKTimestamp newInstance() {
    return new PKTimestamp();
  }

  /**
   * The instant starts as "now" and is then replaced by the unknown value, so isUnknown() is true.
   */
  public static PKTimestamp newInstanceUnknown() {
    PKTimestamp returnValue = new PKTimestamp();
    returnValue.setHHTime(UNKNOWN_DATE);
    return returnValue;
  }

  /**
   * Sets each time field to its maximum, giving local 23:59:59.999 today. This differs from the
   * 23:59:58.000 marker, so the result does not read as an unknown time.
   */
  public static PKTimestamp generateEndOfToday() {
    //end of today
    GregorianCalendar today = new GregorianCalendar();
    today.set(Calendar.HOUR_OF_DAY, today.getActualMaximum(Calendar.HOUR_OF_DAY));
    today.set(Calendar.MINUTE, today.getActualMaximum(Calendar.MINUTE));
    today.set(Calendar.SECOND, today.getActualMaximum(Calendar.SECOND));
    today.set(Calendar.MILLISECOND, today.getActualMaximum(Calendar.MILLISECOND));
    return new PKTimestamp(today.getTime().getTime());
  }

  /**
   * Local midnight of the given day, built from a calendar in the current default zone;
   * generateEndOfDay gives 23:59:59.999 of the same day.
   */
  public static PKTimestamp generateBeginOfDay(Date day) {
    //begin of the day
    Calendar cal = getCalendar(day);
    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
    cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
    cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
    return new PKTimestamp(cal.getTime().getTime());
  }

  public static PKTimestamp generateBeginOfDayToday() {
    //begin of the day
    Calendar cal = new GregorianCalendar();
    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
    cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
    cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
    return new PKTimestamp(cal.getTime().getTime());
  }


  public static PKTimestamp generateEndOfDay(Date day) {
    //end of the day
    Calendar cal = getCalendar(day);
    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
    cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
    cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
    return new PKTimestamp(cal.getTime().getTime());
  }

  public Calendar getCalendar() {
    return getCalendar(this);
  }

  public static Calendar getCalendar(Date day) {
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(day);
    return gc;
  }

  /**
   * Local midnight of this instant's date, returned as a calendar; the instance itself is not
   * changed.
   */
  public Calendar getCalendarDate() {
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(this);
    gc.set(Calendar.HOUR_OF_DAY, 0);
    gc.set(Calendar.MINUTE, 0);
    gc.set(Calendar.SECOND, 0);
    gc.set(Calendar.MILLISECOND, 0);
    return gc;
  }

  public Calendar getCalendarDateUnknownTime() {
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(this);
    gc.set(Calendar.HOUR_OF_DAY, UNKNOWN_TIME_Hour);
    gc.set(Calendar.MINUTE, UNKNOWN_TIME_Minute);
    gc.set(Calendar.SECOND, UNKNOWN_TIME_Second);
    gc.set(Calendar.MILLISECOND, UNKNOWN_TIME_Millisecond);
    return gc;
  }

  /**
   * Turns the instant into seconds from START_DATE on the local wall clock. For a zone offset of
   * -5 h outside DST, the epoch instant gives -18000 + 2082844800 = 2082826800. Autoset instances
   * return 0 here, which makes them unknown.
   */
  public long getHHTime() {
    int localoffset;
    if (isAutoset()) {
      return 0;
    }
    // get local offset
    localoffset = localTime.get(Calendar.ZONE_OFFSET);
    // Daylight time is counted as exactly one hour on top of the raw zone offset, not as the
    // zone's DST_OFFSET.
    if (localTime.getTimeZone().inDaylightTime(this)) {
      localoffset += 3600000L;
    }

    long date = this.getTime() + (long) localoffset;
    // The range is checked on the shifted local value, so an instant near a bound can land inside
    // or outside depending on the zone offset.
    if (date > END_DATE || date < START_DATE) {
      return OUT_OF_RANGE_DATE;
    } else {
      // Integer division truncates toward zero, so for instants before the Java epoch a fractional
      // second rounds up instead of down.
      long hhdate = date / 1000L;
      hhdate += DATE_OFFSET;
      return hhdate;
    }
  }

  /**
   * Inverse of getHHTime: it converts seconds back to shifted milliseconds and then removes the
   * local offset. Values outside START_DATE..END_DATE throw IllegalArgumentException and leave the
   * instance unchanged.
   */
  public void setHHTime(long hhtime) {
    // convert to millisecond
    hhtime -= DATE_OFFSET;
    hhtime *= 1000;
    // check range
    if (hhtime > END_DATE || hhtime < START_DATE) {
      throw new IllegalArgumentException("Date out of range.");
    } else {
      // It first assumes daylight time (raw offset + 1 h), tests that guess at the resulting
      // instant, and falls back to the raw offset when that instant is not in DST.
      long localoffset = localTime.get(Calendar.ZONE_OFFSET) + 3600000L;
      Date tmpDate = new Date(hhtime - localoffset);
      if (!localTime.getTimeZone().inDaylightTime(tmpDate)) {
        localoffset = localTime.get(Calendar.ZONE_OFFSET);
      }
      // set local time
      this.setTime(hhtime - localoffset);
    }
  }

  public void setAutoset(boolean nset) {
    autoset = nset;
  }

  public boolean isAutoset() {
    return autoset;
  }

  /**
   * Adds in a UTC calendar, so DAY and MONTH steps follow UTC dates and never meet a DST change;
   * addLocal uses the default zone instead.
   */
  public void addUTC(int field, int amount) {
    GregorianCalendar UTC = (GregorianCalendar) UTCTime.clone();
    UTC.setTime(this);
    UTC.add(field, amount);
    this.setTime(UTC.getTime().getTime());
  }

  public void addLocal(int field, int amount) {
    GregorianCalendar loc = (GregorianCalendar) localTime.clone();
    loc.setTime(this);
    loc.add(field, amount);
    this.setTime(loc.getTime().getTime());
  }

  /**
   * wasDST is read before the move; when the add crosses a DST boundary the result is then shifted
   * one hour, forward when leaving DST and back when entering it.
   */
  public void addLocalIgnoreDST(int field, int amount) {
    GregorianCalendar loc = (GregorianCalendar) localTime.clone();
    PKTimestamp orig = (PKTimestamp) this.clone();
    boolean wasDST = localTime.getTimeZone().inDaylightTime(this);
    loc.setTime(this);
    loc.add(field, amount);
    this.setTime(loc.getTime().getTime());

    boolean isDST = localTime.getTimeZone().inDaylightTime(this);

    // Branches:
    // isDST && wasDST -> No change neccessary
    // !isDST && !wasDST -> No change neccessary;
    // !isDST && wasDST -> add 1h
    // isDST && !wasDST -> subtract 1h
    if (isDST && wasDST) {
      return;

    } else if (!isDST && !wasDST) {
      return;

    } else if (!isDST && wasDST) {
      // falling out of DST-
      // should add an hour
      this.setTime(this.getTime() + 60L * 60L * 1000L);

    }
    if (isDST && !wasDST) {
      // going into DST
      // should subtract an hour
      this.setTime(this.getTime() - 60L * 60L * 1000L);

    }
  }

  /**
   * For example, with a -5 h raw offset and a 1 h DST offset in effect, this returns getTime() - 4
   * h, meaning local wall-clock time expressed as milliseconds.
   */
  public long getLocalTimeMillis() {
    // milliseconds shifted by the local zone and DST offsets
    GregorianCalendar loc = (GregorianCalendar) localTime.clone();
    loc.setTime(this);
    long time = this.getTime() + loc.get(Calendar.ZONE_OFFSET) + loc.get(Calendar.DST_OFFSET);
    return time;
  }

  /**
   * Sets one calendar field as read in UTC, such as HOUR_OF_DAY, and keeps the other UTC fields.
   */
  public void setUTC(int field, int amount) {
    GregorianCalendar UTC = (GregorianCalendar) UTCTime.clone();
    UTC.setTime(this);
    UTC.set(field, amount);
    this.setTime(UTC.getTime().getTime());
  }

  public int getUTC(int field) {
    GregorianCalendar UTC = (GregorianCalendar) UTCTime.clone();
    UTC.setTime(this);

    return UTC.get(field);
  }

  /**
   * clear() zeros the time fields, so the result is UTC midnight of that day; the month is
   * zero-based.
   */
  public void setUTC(int y, int m, int d) {
    GregorianCalendar UTC = (GregorianCalendar) UTCTime.clone();
    UTC.clear();
    UTC.set(y, m, d);
    this.setTime(UTC.getTime().getTime());
  }

  public void setUTC(int y, int m, int d, int hour, int min, int sec) {
    GregorianCalendar UTC = (GregorianCalendar) UTCTime.clone();
    UTC.clear();
    UTC.set(y, m, d, hour, min, sec);
    this.setTime(UTC.getTime().getTime());
  }

  /**
   * Like addLocal: it adds a field in the default zone, so DAY steps keep the local wall-clock
   * time across DST changes.
   */
  public void add(int field, int amount) {
    GregorianCalendar UTC = (GregorianCalendar) localTime.clone();
    UTC.setTime(this);
    UTC.add(field, amount);
    this.setTime(UTC.getTime().getTime());
  }

  /**
   * DAY_OF_MONTH addition carries into months and years, for example adding 1 to the last day of a
   * month gives the first day of the next one.
   */
  public void addDays(int days) {
    this.add(Calendar.DAY_OF_MONTH, days);
  }

  public void set(int field, int amount) {
    GregorianCalendar UTC = (GregorianCalendar) localTime.clone();
    UTC.setTime(this);
    UTC.set(field, amount);
    this.setTime(UTC.getTime().getTime());
  }

  /**
   * Reads any Calendar field in the default zone; the calendar is a fresh clone, so concurrent
   * callers do not share field state.
   */
  public int get(int field) {
    GregorianCalendar UTC = (GregorianCalendar) localTime.clone();
    UTC.setTime(this);
    return UTC.get(field);
  }

  public void set(int y, int m, int d) {
    GregorianCalendar UTC = (GregorianCalendar) localTime.clone();
    UTC.clear();
    UTC.set(y, m, d);
    this.setTime(UTC.getTime().getTime());
  }

  public void set(int y, int m, int d, int hour, int min, int sec) {
    GregorianCalendar UTC = (GregorianCalendar) localTime.clone();
    UTC.clear();
    UTC.set(y, m, d, hour, min, sec);
    this.setTime(UTC.getTime().getTime());
  }

  /**
   * Milliseconds from this instant to the current time; negative when this instant is in the
   * future.
   */
  public long elapsed() {
    return System.currentTimeMillis() - this.getTime();
  }

  /**
   * Both getters hand out clones so that callers cannot change the shared static calendars.
   */
  public static synchronized Calendar getUTCCalendar() {
    return (Calendar) UTCTime.clone();
  }

  public static synchronized Calendar getLocalCalendar() {
    return (Calendar) localTime.clone();
  }

  /**
   * Wraps the instant as a Long because ThreadLocalSDF.format takes a Long; see
   * ThreadLocalSDF.format.
   */
  private String formatString(ThreadLocalSDF sdf) {
    Long time = new Long(this.getTime());
    return sdf.format(time);
  }

  public String toUTCString() {
    Long time = new Long(this.getTime());
    return dfpkUTC.format(time);
  }

  /**
   * Produces "--" when unknown, the date alone when the time is unknown, and otherwise "yyyy.MM.dd
   * HH:mm:ss z" in the local zone.
   */
  public String toString() {
    String returnValue = UNKNOWN_DATETIME_STRING;
    if (!this.isUnknown()) {
      String dateComponent = toDatePK();
      String timeComponent = toTimePK();
      // toTimePK returns the UNK marker for both kinds of unknown; the outer check has already
      // excluded the whole-value case, so a match here means date only.
      if (UNKNOWN_TIME_STRING.equals(timeComponent)) {
        //date only
        returnValue = dateComponent;
      } else {
        returnValue = new StringBuffer().append(dateComponent).append(" ").append(timeComponent).toString();
      }
    }
    return returnValue;
  }

  public String toString(ThreadLocalSDF format) {
    return formatString(format);
  }

  public String toISO8601String() {
    return formatString(dfISO8601);
  }

  public String toISO8601StringLocal() {
    return formatString(dfISO8601Local);
  }

  /**
   * An instant of exactly zero milliseconds is treated as absent and gives null rather than a
   * formatted string.
   */
  public String toCernerString() {
    // epoch time yields null
    if (this.getTime() == 0) {
      return null;
    }
    return formatString(dfcerner);
  }

  public String toDatePK() {
    String returnValue;
    if (this.isUnknown()) {
      returnValue = UNKNOWN_DATE_STRING;
    } else {
      returnValue = formatString(dfpkDate);
    }
    return returnValue;
  }

  public String toDateString() {
    String returnValue;
    if (this.isUnknown()) {
      returnValue = UNKNOWN_DATE_STRING;
    } else {
      returnValue = formatString(dfdate);
    }
    return returnValue;
  }

  public String toDateLongString() {
    String returnValue;
    if (this.isUnknown()) {
      returnValue = UNKNOWN_DATE_STRING;
    } else {
      returnValue = formatString(dfDateLong);
    }
    return returnValue;
  }

  /**
   * The zero check uses the unshifted instant; only the formatted value includes
   * millisecondsOffset.
   */
  public String toCernerString(long millisOffset) {
    // epoch time yields null
    if (this.getTime() == 0) {
      return null;
    }
    return dfcerner.format(new Long(this.getTime() + millisOffset));
  }

  /**
   * Wraps the UTC text in the JDBC timestamp escape, giving {ts 'yyyy-MM-dd HH:mm:ss'} without
   * milliseconds.
   */
  public String toSqlString() {
    Long time = new Long(this.getTime());
    return new StringBuffer().append("{ts '").append(dfsql.format(time)).append("'}").toString();
  }

  public String toSqlLocalString() {
    Long time = new Long(this.getTime());
    return new StringBuffer().append("{ts '").append(dfsqlLocal.format(time)).append("'}").toString();
  }

  public String toLongDateTimeString() {
    String returnValue = UNKNOWN_DATETIME_STRING;
    if (!this.isUnknown()) {
      String dateComponent = toDateLongString();
      String timeComponent = toTimeLongString();
      if (UNKNOWN_TIME_STRING.equals(timeComponent)) {
        //date only
        returnValue = dateComponent;
      } else {
        returnValue = new StringBuffer().append(dateComponent).append(" ").append(timeComponent).toString();
      }
    }
    return returnValue;
  }

  /**
   * Combines the "M/d/yy" date with the "h:mm a" time, using the same unknown rules as toString.
   */
  public String toDateTimeString() {
    String returnValue = UNKNOWN_DATETIME_STRING;
    if (!this.isUnknown()) {
      String dateComponent = toDateSlashString2DigitYearShort();
      String timeComponent = toTimeShortWithAMPMString();
      if (UNKNOWN_TIME_STRING.equals(timeComponent)) {
        //date only
        returnValue = dateComponent;
      } else {
        returnValue = new StringBuffer().append(dateComponent).append(" ").append(timeComponent).toString();
      }
    }
    return returnValue;
  }

  /**
   * The time formatters check both sentinels; whole-value unknown and time-only unknown both print
   * "UNK".
   */
  public String toTimeString() {
    String returnValue;
    if (this.isUnknown() || this.isUnknownTime()) {
      returnValue = UNKNOWN_TIME_STRING;
    } else {
      returnValue = formatString(dftime);
    }
    return returnValue;
  }

  public String toTimePK() {
    String returnValue;
    if (this.isUnknown() || this.isUnknownTime()) {
      returnValue = UNKNOWN_TIME_STRING;
    } else {
      returnValue = formatString(dfpkTime);
    }
    return returnValue;
  }

  public String toTimeShortString() {
    String returnValue;
    if (this.isUnknown() || this.isUnknownTime()) {
      returnValue = UNKNOWN_TIME_STRING;
    } else {
      returnValue = formatString(dfTimeShort);
    }
    return returnValue;
  }

  public String toTimeShortWithAMPMString() {
    String returnValue;
    if (this.isUnknown() || this.isUnknownTime()) {
      returnValue = UNKNOWN_TIME_STRING;
    } else {
      returnValue = formatString(dfTimeAP);
    }
    return returnValue;
  }

  public String toTimeLongString() {
    String returnValue;
    if (this.isUnknown() || this.isUnknownTime()) {
      returnValue = UNKNOWN_TIME_STRING;
    } else {
      returnValue = formatString(dfTimeLong);
    }
    return returnValue;
  }

  public String toDateSlashString() {
    String returnValue;
    if (this.isUnknown()) {
      returnValue = UNKNOWN_DATE_STRING;
    } else {
      returnValue = formatString(dfdateSlash);
    }
    return returnValue;
  }

  public String toDateSlashString2DigitYear() {
    String returnValue;
    if (this.isUnknown()) {
      returnValue = UNKNOWN_DATE_STRING;
    } else {
      returnValue = formatString(dfdateSlash2Digit);
    }
    return returnValue;
  }

  public String toDateSlashString2DigitYearShort() {
    String returnValue;
    if (this.isUnknown()) {
      returnValue = UNKNOWN_DATE_STRING;
    } else {
      returnValue = formatString(dfMDate);
    }
    return returnValue;
  }

  /**
   * Returns false and leaves the unknown value in place when the text does not match "MM-dd-yyyy
   * HH:mm:ss"; trailing text after a match is ignored.
   */
  public boolean parseNshImportString(String in) {
    this.setUnknown();
    ParsePosition parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
    Date t = dfnshimport.parse(in, parsePos);
    if (t != null) {
      this.setTime(t.getTime());
      return true;
    } else {
      return false;
    }
  }

  public boolean parsePCSDateString(String in) {
    this.setUnknown();
    ParsePosition parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
    Date t = dfPCSDateTime.parse(in, parsePos);
    if (t != null) {
      this.setTime(t.getTime());
      return true;
    } else {
      return false;
    }
  }

  public String toPCSDateTimeString() {
    return formatString(dfPCSDateTime);
  }

  /**
   * On a mismatch with the literal-'Z' pattern it falls back to parseISO8601String, which sets the
   * unknown value again before trying its own formats.
   */
  public boolean parseCernerDateString(String in) {
    this.setUnknown();
    ParsePosition parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
    Date t = dfcerner.parse(in, parsePos);
    if (t != null) {
      this.setTime(t.getTime());
      return true;
    } else {
      // fall back to ISO8601
      return parseISO8601String(in);

    }
  }

  // parses ISO8601 with a zone, with a colon in the zone offset, or without a zone
  public boolean parseISO8601String(String in) {
    // Clears to unknown first, so each return of false leaves the value unknown.
    this.setUnknown();
    // try ISO8601 with zone
    ParsePosition parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
    Date t = dfISO8601.parse(in, parsePos);
    if (t != null) {
      this.setTime(t.getTime());
      return true;
    } else {
      parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
      // 2006-07-11T07:24:00.000-05:00 becomes 2006-07-11T07:24:00.000-0500
      int len = in.length();
      // Only a third-from-last colon triggers the colon-removal retry; the zoneless local pattern
      // is tried only when that character is not a colon.
      if (len >= 3 && in.charAt(len - 3) == ':') {
        String in2 = new StringBuffer().append(in.substring(0, len - 3)).append(in.substring(len - 2, len)).toString();
        t = dfISO8601.parse(in2, parsePos);
        if (t != null) {
          this.setTime(t.getTime());
          return true;
        }
      } else {
        parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
        // Without a zone field, the text is read as local wall-clock time in the zone captured at
        // class load.
        t = dfISO8601Local.parse(in, parsePos); // try ISO8601 without TZ
        if (t != null) {
          this.setTime(t.getTime());
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Generic form of the specific parsers: unknown first, then one attempt with the given holder;
   * null input is passed on to SimpleDateFormat.parse.
   */
  public boolean parseString(String in, ThreadLocalSDF dateFormat) {
    this.setUnknown();
    ParsePosition parsePos = new ParsePosition(0); // must be a zero-length parse position object for the DateFormat.parse()
    Date t = dateFormat.parse(in, parsePos);
    if (t != null) {
      this.setTime(t.getTime());
      return true;
    } else {
      return false;
    }
  }

  /**
   * After a successful "yyyyMMdd" parse the time is set to the 23:59:58.000 marker, so later
   * output shows the date only.
   */
  public boolean parseMeditechDateString(String in) {
    boolean parseSuccess = this.parseString(in, dfMeditechDate);
    if (parseSuccess) {
      this.setUnknownTime();
    }
    return parseSuccess;
  }

  /**
   * The first 8 characters (the length of "yyyyMMdd") are the date. A longer input is parsed as
   * "yyyyMMddHHmm" only if the rest is an integer: a 12-digit input takes that path, while a
   * suffix of "UNK", any non-numeric suffix, or no suffix at all falls back to a date-only parse.
   * A null input throws NullPointerException.
   */
  public boolean parseMeditechDateTimeString(String in) {
    boolean haveTime = true;
    int dateFmtLength = PKTimestamp.dfMeditechDate.format.length();

    if (in.length() > dateFmtLength) {
      String timeTest = in.substring(dateFmtLength);
      if (timeTest.equalsIgnoreCase("UNK")) {
        haveTime = false;
        System.err.println(new StringBuffer().append("parseMeditechDateTimeString(").append(in)
            .append("), handling UNK").toString());

      } else {
        try {
          // Only checks that the suffix is numeric; the parsed value is discarded, and the actual
          // time parse happens below.
          Integer.parseInt(timeTest);
        } catch (NumberFormatException nfe) {
          System.err.println(new StringBuffer().append("parseMeditechDateTimeString(").append(in)
              .append("), handling bad time value").toString());
          haveTime = false;
        }
      }
    } else {
      System.err.println(new StringBuffer().append("parseMeditechDateTimeString(").append(in)
          .append("), time value missing, handling as date").toString());
      haveTime = false;
    }
    if (haveTime) {
      return this.parseString(in, PKTimestamp.dfMeditechDateTime);
    }
    // Truncates to at most the date length; a shorter input is passed whole and is likely to fail
    // the date parse.
    String justDate = in.substring(0, (in.length() < dateFmtLength ? in.length() : dateFmtLength));
    return this.parseMeditechDateString(justDate);
  }

  /**
   * Null in gives null out; otherwise the result is a copy of the instant with autoset false.
   */
  public static PKTimestamp newInstance(Date d) {
    if (d != null) {
      return new PKTimestamp(d.getTime());
    }
    return null;
  }

  /**
   * Returns null when the value reads back as zero or less, so newInstanceFromHHTime(0) gives
   * null; out-of-range input throws IllegalArgumentException from setHHTime.
   */
  public static PKTimestamp newInstanceFromHHTime(long hhtime) {
    PKTimestamp ts = PKTimestamp.newInstance();
    ts.setHHTime(hhtime);
    if (ts.getHHTime() <= 0) {
      ts = null;
    }
    return ts;
  }

  public static PKTimestamp now() {
    // reuses a per-thread instance, so the returned value is shared within the thread
    PKTimestamp now = (PKTimestamp) threadLocalNow.get();
    // update time
    now.setTime(System.currentTimeMillis());
    // The same one-millisecond bump as the constructor, so now() never returns the unknown-time
    // marker.
    if (now.isUnknownTime()) {
      now.setTime(now.getTime() + 1);
    }
    return now;
  }

  /**
   * Returns an independent copy that callers can keep or modify; the instance returned by now() is
   * overwritten by the next now() call on the same thread.
   */
  public static PKTimestamp nowClone() {
    return (PKTimestamp) now().clone();
  }

}
