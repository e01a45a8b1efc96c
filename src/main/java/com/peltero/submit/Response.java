package com.peltero.submit;

/** 
 * Responses to submission records. Each response is an integer value,
 * encoded here as a "public static final" constant.<p>
 * We encapsulate the integer responses concept as an object and add a description
 * to each of the values.
*/
public class Response {

    public int intValue()
    {
        return val;
    }

    public String description()
    {
        return description;
    }

    public String toString()
    {
        // The text has the form "3(Submission failed)".
        return new StringBuffer().append(val)
                                 .append("(")
                                 .append(description)
                                 .append(")")
                                 .toString();
    }

    /**
     * The constructor is private, so the constants below are the only instances.
     */
    private Response(int val, String description)
    {
        this.val = val;
        this.description = description;
    }

    public static final Response BUSY = new Response(1, "Busy");
    public static final Response SUBMISSION_IN_PROGRESS = new Response(2, "Submission in progress.");
    public static final Response SUBMISSION_FAILED = new Response(3,"Submission failed");
    public static final Response SUBMITTED = new Response(0, "Submitted OK");
    private static final Response DRAFTED = new Response(5, "Drafted");
    public static final Response REJECTED = new Response(0, "Rejected");
    /**
     * This is the same object as SUBMITTED, so it compares identical and writes value 0.
     */
    public static final Response PURGE_RECORD = SUBMITTED;

    private final int val;
    private final String description;
}
