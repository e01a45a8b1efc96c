/*
 * Holds a named code range with a NomenclatureCategory and tests whether a dotted code, split into
 * components, lies inclusively between its low and high bounds.
 */
package com.peltero.repositorytesters;

import com.peltero.datamodel.NomenclatureCategory;

import java.util.StringTokenizer;

class CatEntry {

    CatEntry(String xname
             , String xlow
             , String xhigh
             , NomenclatureCategory xnomencat) {
        name=xname;
        low=xlow;
        high=xhigh;
        nomencat=xnomencat;
        // Bounds are split once here, so each contains call reuses the same tuples.
        lowTuple = makeTuple(low);
        highTuple = makeTuple(high);
    }

    NomenclatureCategory getNomenclatureCategory() {
        return nomencat;
    }

    /**
     * Example: low 1.5, high 2.9, code {"2","3"}: 2 beats 1, so the low test passes at once; 2
     * ties 2, then 3 is below 9, so the high test passes and the result is true.
     */
    public boolean contains(String[] tuple) {
        if (greaterThanLow(tuple) && lessThanHigh(tuple)) {
            return(true);
        } else {
            return(false);
        }
    }
    /**
     * Only components up to the shorter tuple are checked, in order; the first differing component
     * decides: code 2.3 against low 1.5 passes. Padding makes "9" sort below "10" (" 9" vs "10").
     */
    public boolean greaterThanLow(String[] code) {
        int len = Math.min(code.length,lowTuple.length);
        for (int i=0;i<len;i++) {
            int pad = Math.max(code[i].length(),lowTuple[i].length());
            if (strPad(pad,code[i]).compareTo(strPad(pad,lowTuple[i]))<0) {
                return(false);
            } else if (strPad(pad,code[i]).compareTo(strPad(pad,lowTuple[i]))>0) {
                return(true);
            }
        }
        return(true);
    }
    /**
     * Mirrors greaterThanLow; a code equal to high on all shared components, or longer than it,
     * such as 2.9.7 against 2.9, still passes.
     */
    public boolean lessThanHigh(String[] code) {
        int len = Math.min(code.length,highTuple.length);
        for (int i=0;i<len;i++) {
            int pad = Math.max(code[i].length(),highTuple[i].length());
            if (strPad(pad,code[i]).compareTo(strPad(pad,highTuple[i]))>0) {
                return(false);
            } else if (strPad(pad,code[i]).compareTo(strPad(pad,highTuple[i]))<0) {
                return(true);
            }
        }
        return(true);
    }

    static String strPad(int pad, String value) {
        int len = value.length();
        if (len>=pad) {
            return(value);
        }
        // Left-pads with spaces taken from a ten-space literal, so pad minus len must not exceed
        // ten.
        return new StringBuffer().append("          ".substring(0,pad-len)).append(value).toString();
    }

    static String[] makeTuple(String code) {
        // StringTokenizer drops empty components, so 1..2 yields {"1","2"}, and an empty code
        // yields an empty tuple, which passes both bound tests.
        StringTokenizer tokenizer = new StringTokenizer(code,".");
        String[] tuple = new String[tokenizer.countTokens()];
        int i=0;
        while (tokenizer.hasMoreTokens()) {
            tuple[i++] = tokenizer.nextToken();
        }
        return(tuple);
    }

    String name;
    String low;
    String high;
    NomenclatureCategory nomencat;
    String[] highTuple;
    String[] lowTuple;

}
