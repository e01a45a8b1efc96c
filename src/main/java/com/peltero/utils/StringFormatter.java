package com.peltero.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple text formatting library, doing line wrapping and word-wrapping
 * of strings.
 */
public class StringFormatter {
    /**
     * Pad out a string to the specified length.  If the string is too long
     * this method will break the string into multiple separate strings,
     * each of which is the appropriate length.  If the string is shorter than
     * the length specified, it is returned padded as a single-entry list.
     *
     * @param s String to pad
     * @param width Length desired.
     * @return List of Strings, each string being a line of output.  List will be
     * a single object if the string is short.
     */
    public static List pad(String s, int width) {
        return pad(s, width, ' ');
    }

    /**
     * Breaks s into lines of at most width characters, preferring spaces, and pads each with
     * padChar. Null counts as "". width must be positive: at 0 the hard break never advances.
     */
    public static List pad(String s, int width, char padChar) {

        if (null == s) {
            s = "";
        }
        
        List sList = new ArrayList();
        if (null == s)
            s = "";
        // A string exactly width long also takes this path but comes back as a single line.
        if (s.length() >= width) {

            // ok, we need to split
            int nextSpace = 0;  // index of next space
            while (nextSpace < s.length())  // while we have characters, pull off "width" characters
            {
                // ignore leading spaces
                int currIndex = nextSpace;
                // Leading spaces of each line are dropped, so no line after a break starts with a
                // space.
                while (currIndex < s.length() && ' ' == s.charAt(currIndex))
                    currIndex++;

                String nextLine = null;
                
                if ( (s.length() - currIndex) <= width)
                {
                    nextSpace = s.length();
                } else {
                    // The search runs back from the previous break plus width. Example: "aaa bbb
                    // ccc" at width 5 breaks at indexes 3 and 7, giving "aaa  ", "bbb  ", "ccc  ".
                    nextSpace = s.lastIndexOf(' ', nextSpace + width);
                    // no usable space after the start of this line: hard break
                    if (nextSpace < currIndex) {
                        // Width 4 and "abcdefgh" gives "abcd" and "efgh".
                        nextSpace = currIndex + width;
                    }

                }

                // take from the last space .. width
                nextLine = padLine(s.substring(currIndex, nextSpace), width, padChar);
                sList.add(nextLine);
            }
            return sList;
        }

        // string is short so just return it with padding
        sList.add(padLine(s, width, padChar));
        return sList;
    }

    public static String padToString(String s, int width) {
        return padToString(s, width, ' ');
    }
    public static String padToString(String s, int width, char padChar) {
        List sList = pad(s, width, padChar);
        StringBuffer sbuf = new StringBuffer();
        // Lines are joined with the platform line separator, with none after the last line.
        String newline = System.getProperty("line.separator"); // this is a windows, *nix thing
        // start out with flag set to true so no new line is appended.
        // this avoids a trailing new-line in the string
        boolean first = true;
        for (Iterator i = sList.iterator(); i.hasNext();) {
            String currString = (String) i.next();
            if (!first)
                sbuf.append(newline);
            sbuf.append(currString);
            first = false;
        }
        return sbuf.toString();
    }

    /**
     * Left-pads s to width with padChar and cuts a longer s to its first width characters: "42" at
     * width 5 with '0' gives "00042". s must not be null.
     */
    public static String padToStringRJ(String s, int width, char padChar) {

        StringBuffer sbuf = new StringBuffer();

        for (int i=0; i<(width - s.length()); i++) {
            sbuf.append(padChar);
        }
        if (s.length() <= width)
            sbuf.append(s);
        else
            sbuf.append(s.substring(0, width));

        return sbuf.toString();
    }


    /**
     * Pads only; a line longer than width is returned unchanged.
     */
    private static String padLine(String s, int width, char padChar) {
        StringBuffer sbuf = new StringBuffer(s);
        for (int i = s.length(); i < width; i++)
            sbuf.append(padChar);
        return sbuf.toString();
    }
}
