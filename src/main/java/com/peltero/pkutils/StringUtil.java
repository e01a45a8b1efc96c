package com.peltero.pkutils;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class StringUtil
{
    // simulate PHP join() with ArrayList
    static public String implode(ArrayList a, String sep)
    {
        int a_size;
        int i;
        StringBuffer ret = new StringBuffer();

        a_size = a.size();

        for ( i = 0; i < a_size; i++)
        {
            // Checks the buffer, not the index, so leading empty strings get no separator: ["",
            // "a"] joined by "," gives "a". An empty list gives "".
            if ( ret.length() > 0 )
            {
                ret.append(sep);
            }

            ret.append( a.get(i).toString() );
        }

        return ret.toString();
    }

    // returns the part of arg after the first separator, or "" if there is none
    static public String rightStr(String arg, char separator)
    {
        String              ret;
        int                 index;

        ret = "";
        index = arg.indexOf(separator);

        if ( index > -1 )
        {
            ret = arg.substring(index + 1);
        }

        return ret;
    }

    static public int safeCompare( String a, String b )
    {
        // empty strings are equivalent to nulls
        if ( ( a == null ) && ( b == null) )
        {
            return 0;
        }
        if ( a == null )
        {
            // null therefore compares equal to "" and before any non-empty string.
            a = "";
        }
        if ( b == null )
        {
            b = "";
        }

        return a.compareTo( b );
    }
}
