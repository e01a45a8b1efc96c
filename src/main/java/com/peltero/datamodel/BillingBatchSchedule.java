/*
 * Describes when a billing batch runs: either at a fixed five-minute interval, or daily or weekly
 * at the time of day and weekday taken from startTime. getInterval gives the repeat length in
 * milliseconds for the type. getNextRuntime builds the next run time by combining the current
 * clock with fields copied from startTime, then adds one interval if that time has already passed.
 * toString calls both methods and falls back to the parent's text if the type is unknown.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BillingBatchSchedule extends PKSyncObject {

    public static final int TYPE_CONSTANT  =  1;       // constant interval
    public static final int TYPE_DAILY     =  2;       // daily at the same time
    public static final int TYPE_WEEKLY    =  3;       // weekly at the same time
    /**
     * 300,000 ms is 5 × 60 × 1000. Weekly is 604,800,000 ms, which still fits in the int that
     * getInterval returns.
     */
    public static final int CONSTANT_INTERVAL = 300000; // every 5 minutes when type is constant

    private int type;
    private PKTimestamp startTime;

    public int getType() {return type;}
    public void setType(int type) {this.type = type;}

    /**
     * @return interval in milliseconds
     */
    public int getInterval() throws PelteRoException {
        // Any type other than the three constants, including the default 0 of a new object, throws
        // rather than returning a length.
        switch (type) {
            case TYPE_CONSTANT:
                return CONSTANT_INTERVAL;
            case TYPE_DAILY:
                return 1000 * 60 * 60 * 24;
            case TYPE_WEEKLY:
                return 1000 * 60 * 60 * 24 * 7;
            default :
                throw new PelteRoException("Unknown schedule type: " + type);
        }
    }

    public PKTimestamp getStartTime() { return startTime; }
    public void setStartTime(PKTimestamp startTime) {this.startTime = startTime;}

    /**
     * The next runtime for this schedule
     */
    public PKTimestamp getNextRuntime() throws PelteRoException {
        // Starts from the current time. Daily and weekly then overwrite only the weekday, AM/PM,
        // hour and minute, so the seconds and milliseconds of now are kept.
        Calendar result = Calendar.getInstance();
        Calendar startTimeCal = null;
        // Daily and weekly types need startTime set: copyField reads from startTimeCal, and a null
        // value there fails with a NullPointerException.
        if (null != startTime) startTimeCal = startTime.getCalendar();
        switch (type) {
            case TYPE_CONSTANT : {
                result.add(Calendar.MILLISECOND, CONSTANT_INTERVAL);
                break;
            }
            case TYPE_WEEKLY : {
                // There is no break here on purpose: weekly sets the weekday and then falls into
                // the daily case to copy the time of day.
                copyField(result, startTimeCal, Calendar.DAY_OF_WEEK);
            }
            case TYPE_DAILY : {
                copyField(result, startTimeCal, Calendar.AM_PM);
                copyField(result, startTimeCal, Calendar.HOUR);
                copyField(result, startTimeCal, Calendar.MINUTE);
                break;
            }
            default : {
                throw new PelteRoException("Unknown schedule type: " + type);
            }
        }

        // Moves a time already in the past forward by one interval. Example: daily at 2:30 PM,
        // checked at 4:00 PM; result is today at 2:30 PM, which is before now, so 24 hours are
        // added and the result is tomorrow at 2:30 PM.
        if (result.before(Calendar.getInstance())) {
            result.add(Calendar.MILLISECOND, getInterval());
        }

        return new PKTimestamp(result);
    }

    // copy a date/time element from one Calendar to another
    private void copyField(Calendar to, Calendar from, int field) throws PelteRoException {
        to.set(field, from.get(field));
    }

    public String toString() {
        SimpleDateFormat formatter = new SimpleDateFormat("E MM-dd-yyyy hh:mm a");
        try {
            // A type that getInterval rejects raises PelteRoException here, and the catch returns
            // only the parent's text. Next Runtime is computed only when getNextRuntime has the
            // data it needs.
            return "(BillingBatchSchedule with: "
               + "Type: " + type
               + " Interval:" + getInterval()
               + " StartTime: " + ((null != startTime) ? formatter.format(startTime) : "N/A")
               + " Next Runtime: " + ((null != startTime || type == TYPE_CONSTANT) ? formatter.format(getNextRuntime()) : "N/A")
               + " Super: " + super.toString();
        } catch (PelteRoException pke) {
            return super.toString();
        }
    }
}
