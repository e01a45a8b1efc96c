package com.peltero.loader.refdata;

import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.utils.StringUtil;

import java.util.StringTokenizer;

/**
 * class to hold nomenclature category information.
 */
class CatEntry
{
    /**
     * the category name.
     */
    String name;
    /**
     * the low data.
     */
    String low;
    /**
     * the high data.
     */
    String high;
    /**
     * the nomemclaturecategory that corresponds to this entry.
     */
    NomenclatureCategory nomencat;
    /**
     * this is the high data broken down into parts delimited by a '.' (dot)
     * char.
     */
    String highTuple[];
    /**
     * this is the low data broken down into parts delimited by a '.' (dot)
     * char.
     */
    String lowTuple[];

    /**
     * constructor.
     * 
     * @param n
     *            name of the category.
     * @param l
     *            the lowest value for this nomenclaturecategory.
     * @param h
     *            the highest value for this nomenclaturecategory.
     * @param nc
     *            the nomemclaturecategory that corresponds to this entry.
     */
    CatEntry(
        final String n,
        final String l,
        final String h,
        final NomenclatureCategory nc)
    {
        // A tuple is built only for a non-null bound. If low or high is null, its tuple stays
        // null, and any comparison against that bound throws NullPointerException.
        this.name = n;
        this.low = l;
        this.high = h;
        this.nomencat = nc;

        if (null != this.low)
        {
            this.lowTuple = makeTuple(this.low);
        }

        if (null != this.high)
        {
            this.highTuple = makeTuple(this.high);
        }
    }

    /**
     * getter for the nomenclature category.
     * 
     * @return nomemclaturecategory that corresponds to this entry.
     */
    NomenclatureCategory getNomenclatureCategory()
    {
        return this.nomencat;
    }

    /**
     * check whether the supplied code lies within this category.
     * 
     * @param code
     *            the nomenclature code.
     * @return true if the code is within the range defined by this category.
     */
    public boolean contains(
        final String code[])
    {
        boolean                 ret;

        ret = false;

        // Used as a breakable block. It returns true only if both checks pass, and both bounds are
        // inclusive: a code equal to low or high is contained.
        for(;;)
        {
            if (true != greaterThanLow(code))
            {
                break;
            }
            if (true != lessThanHigh(code))
            {
                break;
            }

            ret = true;

            break;
        }

        return ret;
    }

    /**
     * is supplied code tuple less than the low data for the category?
     * 
     * @param code
     *            code in tuple form.
     * @return true if the code lower than this category.
     */
    public boolean lessThanLow(
        final String code[])
    {
        boolean                 ret;
        String                  cpad;
        String                  lpad;
        int                     len;
        int                     pad;

        ret = false;
        // Only the first min(code, bound) parts are compared, and extra parts on either side are
        // ignored. So "12" against low "12.5" counts as equal, not lower.
        len = Math.min(code.length, this.lowTuple.length);

        for(int i = 0; i < len; i++)
        {
            // Both parts are left-padded with spaces to a common width so that digit parts compare
            // by value. "9" against "10" becomes " 9" against "10", and a space sorts before any
            // digit.
            pad = Math.max(code[i].length(), this.lowTuple[i].length());
            cpad = strPad(pad, code[i]);
            lpad = strPad(pad, this.lowTuple[i]);

            if (cpad.compareTo(lpad) < 0)
            {
                ret = true;
                break;
            }
            if (cpad.compareTo(lpad) > 0)
            {
                break;
            }
        }

        return ret;
    }

    /**
     * is supplied code tuple greater than the low data for the category?
     * 
     * @param code
     *            code in tuple form.
     * @return true if the code greater than the category low.
     */
    public boolean greaterThanLow(
        final String code[])
    {
        boolean                 ret;
        String                  cpad;
        String                  lpad;
        int                     len;
        int                     pad;

        // Starts true, so an equal code, or no parts to compare, counts as at or above low.
        ret = true;
        len = Math.min(code.length, this.lowTuple.length);

        for(int i = 0; i < len; i++)
        {
            pad = Math.max(code[i].length(), this.lowTuple[i].length());
            cpad = strPad(pad, code[i]);
            lpad = strPad(pad, this.lowTuple[i]);

            if (cpad.compareTo(lpad) < 0)
            {
                ret = false;
                break;
            }
            if (cpad.compareTo(lpad) > 0)
            {
                break;
            }
        }

        return ret;
    }

    /**
     * is supplied code tuple less than the high data for this category?
     * 
     * @param code
     *            code in tuple form.
     * @return true if the code is less than high for this category.
     */
    public boolean lessThanHigh(
        final String code[])
    {
        boolean                 ret;
        String                  cpad;
        String                  hpad;
        int                     len;
        int                     pad;

        // Starts true, so an equal code, or no parts to compare, counts as at or below high.
        ret = true;
        len = Math.min(code.length, this.highTuple.length);

        for(int i = 0; i < len; i++)
        {
            pad = Math.max(code[i].length(), this.highTuple[i].length());
            cpad = strPad(pad, code[i]);
            hpad = strPad(pad, this.highTuple[i]);

            if (cpad.compareTo(hpad) > 0)
            {
                ret = false;
                break;
            }
            if (cpad.compareTo(hpad) < 0)
            {
                break;
            }
        }

        return ret;
    }

    /**
     * is supplied code tuple greater than the high data for the category?
     * 
     * @param code
     *            code in tuple form.
     * @return true if the code is greater than the high.
     */
    public boolean greaterThanHigh(
        final String code[])
    {
        boolean ret;
        String cpad;
        String hpad;
        int len;
        int pad;

        ret = false;
        len = Math.min(code.length, this.highTuple.length);

        for(int i = 0; i < len; i++)
        {
            pad = Math.max(code[i].length(), this.highTuple[i].length());
            cpad = strPad(pad, code[i]);
            hpad = strPad(pad, this.highTuple[i]);

            if (cpad.compareTo(hpad) > 0)
            {
                ret = true;
                break;
            }
            if (cpad.compareTo(hpad) < 0)
            {
                break;
            }
        }

        return ret;
    }

    /**
     * pad the supplied string to the specified pad length.
     * 
     * @param pad
     *            the desired length of the string.
     * @param s
     *            the string to pad.
     * @return the string padded to the specified size.
     */
    static String strPad(
        final int pad,
        final String s)
    {
        String                  str;
        int                     len;

        str = s;
        len = s.length();

        // The padding comes from a ten-space literal, so pad - len above 10 throws
        // StringIndexOutOfBoundsException. For example, strPad(3, "7") gives "  7".
        if (len < pad)
        {
            str =
                "          ".substring(0, pad - len) + s;
        }

        return str;
    }

    /**
     * build a string code from the tuple provided.
     * 
     * @param tuple
     *            tuple of code components.
     * @return full code or an empty string if empty tuple.
     */
    static String codeFromTuple(
        final String tuple[])
    {
        String ret;

        ret = "";

        // A null or zero-length tuple gives "". Otherwise the parts are joined with ".", so
        // {"1","2"} gives "1.2".
        if ((null != tuple) && (0 != tuple.length))
        {
            ret = StringUtil.implodeString(tuple, ".");
        }

        return ret;
    }

    /**
     * create a tuple (string[]) from the supplied string.
     * 
     * @param str
     *            the string to tuplize.
     */
    static String[] makeTuple(
        final String str)
    {
        StringTokenizer         tokenizer;
        String[]                tuple;
        int                     i;

        i = 0;
        // StringTokenizer drops empty parts, so "1..2" gives {"1","2"} and "" gives an empty
        // array.
        tokenizer = new StringTokenizer(str, ".");
        tuple = new String[tokenizer.countTokens()];

        while(tokenizer.hasMoreTokens())
        {
            tuple[i++] = tokenizer.nextToken();
        }

        return tuple;
    }

    /**
     * getter for the high code tuple.
     * 
     * @return the high code tuple.
     */
    public String[] getHighTuple()
    {
        return this.highTuple;
    }

    /**
     * getter for the low code tuple.
     * 
     * @return the low code tuple.
     */
    public String[] getLowTuple()
    {
        return this.lowTuple;
    }

    /**
     * setter for the high code tuple.
     * 
     * @param ht
     *            the high code tuple.
     */
    public void setHighTuple(
        final String ht[])
    {
        this.highTuple = ht;
    }

    /**
     * setter for the low code tuple.
     * 
     * @param lt
     *            the low code tuple.
     */
    public void setLowTuple(
        final String lt[])
    {
        this.lowTuple = lt;
    }
}
