package com.peltero.datamodel;

import com.peltero.codeedit.CodeEditConst;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Contains all data for a code edit object.
 */
public class CodeEdit extends PKSyncObject implements CodeEditConst
{
    /**
     * The CPT, rule, exception and insurance fields each keep one list. The list can be set or
     * read either as a long[] or as comma-separated text.
     */
    private long editType;
    private TextArray cpt = new TextArray();
    private TextArray rule = new TextArray();
    private TextArray exceptionValues = new TextArray();
    private TextArray exceptionTypes = new TextArray();
    private TextArray insurance = new TextArray();
    private long messageRef;
    private String message;
    
    public long getEditType() {
    	return editType;
    }
    public long[] getCPTArray() {
        return cpt.getValues();
    }
    public String getCPTText() {
        return cpt.getString();
    }
    public Enumeration getCPTEnum() {
        return cpt.getEnum();
    }
    public long[] getRuleArray() {
        return rule.getValues();
    }
    public String getRuleText() {
        return rule.getString();
    }
    public Enumeration getRuleEnum() {
        return rule.getEnum();
    }
    public long[] getExceptionValuesArray() {
        return exceptionValues.getValues();
    }
    public String getExceptionValuesText() {
        return exceptionValues.getString();
    }
    public Enumeration getExceptionValuesEnum() {
        return exceptionValues.getEnum();
    }
    public long[] getExceptionTypesArray() {
        return exceptionTypes.getValues();
    }
    public String getExceptionTypesText() {
        return exceptionTypes.getString();
    }
    public Enumeration getExceptionTypesEnum() {
        return exceptionTypes.getEnum();
    }
    public long[] getInsuranceArray() {
        return insurance.getValues();
    }
    public String getInsuranceText() {
        return insurance.getString();
    }
    public long getMessageRef() {
    	return messageRef;
    }
    /**
     * Throws UnsupportedOperationException instead of returning null when no message is held, so
     * callers must be ready for that exception.
     */
    public String getMessage() {
        if (null != message) {
            return message;
        } else {
            throw new UnsupportedOperationException("getMessage not implemented");
        }
    }
    public void setEditType(long newType) { editType = newType; }
    public void setCPTArray(long[] newCPT) { cpt.setValues(newCPT); }
    public void setCPTText(String newCPT) { cpt.setString(newCPT); }
    public void setRuleArray(long[] newRule) { rule.setValues(newRule); }
    public void setRuleText(String newRule) { rule.setString(newRule); }
    public void setExceptionValuesArray(long[] newExceptionValues) { exceptionValues.setValues(newExceptionValues); }
    public void setExceptionValuesText(String newExceptionValues) { exceptionValues.setString(newExceptionValues); }
    public void setExceptionTypesArray(long[] newExceptionTypes) { exceptionTypes.setValues(newExceptionTypes); }
    public void setExceptionTypesText(String newExceptionTypes) { exceptionTypes.setString(newExceptionTypes); }
    public void setInsuranceArray(long[] newInsurance) { insurance.setValues(newInsurance); }
    public void setInsuranceText(String newInsurance) { insurance.setString(newInsurance); }
    public void setMessageRef(long newMsg) {messageRef = newMsg; }
    /**
     * These start null and are stored and returned by reference. They are separate from the
     * exceptionTypes and exceptionValues lists.
     */
    private long[] expandedExceptTypes = null;
    private long[] expandedExceptValues = null;
    public long[] getExpandedExceptTypes() {
		return expandedExceptTypes;
	}
	public void setExpandedExceptTypes(long[] expandedExceptTypes) {
		this.expandedExceptTypes = expandedExceptTypes;
	}
	public long[] getExpandedExceptValues() {
		return expandedExceptValues;
	}
	public void setExpandedExceptValues(long[] expandedExceptValues) {
		this.expandedExceptValues = expandedExceptValues;
	} 
        

/** Class designed to store string-to-array and array-to-string information efficiently. */
public static class TextArray implements Serializable
{
    /**
     * Only one of str and vals is stale at a time. strDirty means str must be rebuilt from vals.
     * arrDirty means vals must be parsed from str.
     */
    String str = null;
    long[] vals = null;
    boolean strDirty = false, overDirty = false, arrDirty = false;
    public TextArray() { }
    public TextArray(String commaDelimitedString) {
        this.setString(commaDelimitedString);  // uses the set method to avoid duplicating constructor.
    }
    public TextArray(long[] values) {
        this.setValues(values);  // uses array[] set method to avoid duplicating constructor.
    }
    /**
     * Puts t0 and t1 in front of values. For example, (7, 8, {1, 2}) holds {7, 8, 1, 2}, whose
     * text is "7,8,1,2".
     */
    public TextArray(long t0, long t1, long[] values) {
        long[] v = new long[2 + values.length];
        v[0] = t0; v[1] = t1;
        System.arraycopy(values, 0, v, 2, values.length);
        this.setValues(v);  // uses array[] set method to avoid duplicating constructor.
    }
    /**
     * start must be between 0 and values.length. When start equals values.length, the result is an
     * empty array.
     */
    public TextArray(long[] values, int start) {
        long[] v = new long[values.length - start];
        System.arraycopy(values, start, v, 0, values.length - start);
        this.setValues(v);  // uses array[] set method to avoid duplicating constructor.
    }

    /**
     * The text is not parsed here. A bad number raises NumberFormatException only at the next
     * getValues call.
     */
    public void setString(String newStr) throws NumberFormatException {
        str = newStr;
        strDirty = false; /* our string is up-to-date */
        arrDirty = true; /* assume our array values are no longer valid */
    }
    public String getString() {
        // Builds the text only when it is needed. {3, 45} gives "3,45", an empty array gives "",
        // and a null array gives null.
        if (strDirty) {
            if (vals != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0, len = vals.length; i < len; i++) {
                    if (i != 0) {
                        sb.append(',');
                    }
                    long val = vals[i];
                    sb.append(val);
                }
                str = sb.toString();
            } else {
                str = null;
            }
            strDirty = false;  // our string is no longer dirty
        }
        return str;
    }

    public void setValues(long[] newVals) {
        vals = newVals;
        strDirty = true; /* our string is no longer valid/up-to-date */
        arrDirty = false; /* assume our array values are up-to-date*/
    }
    public long[] getValues() {
        /* convert to an array */
        if (arrDirty) {
            long[] newvals; /*  array of values to be replaced */
            // A null string gives a null array. An empty or blank string gives a zero-length
            // array. Spaces around items are trimmed, but an empty item, as in "1,,2", fails in
            // Long.parseLong.
            if (str != null) {
                String complete = "";
                if (str != null) { complete += str;}
                CommaStringEnum csenum = new CommaStringEnum(complete);
                int len = csenum.length();
                newvals = new long[len];
                len = 0;
                while (csenum.hasMoreElements()) {
                    newvals[len++] = Long.parseLong((String)csenum.nextElement());
                }
            } else {
                newvals = null;
            }
            vals = newvals;
            arrDirty = false; /* vals is clean */
        }
        return vals;
    }
    /**
     * Counts vals as currently held. A string set since the last getValues is not parsed here.
     */
    public int size() {
        return (vals == null) ? 0 : vals.length;
    }
    public CommaStringEnum getEnum() {
        // Goes through getString, so it works whichever form was set last. Null text gives an
        // enumeration with no elements.
        String str = getString();
        if (str == null) {str = "";}
        return new CommaStringEnum(str);
    }
} /* end primary object class TextArray */

public static class CommaStringEnum implements Enumeration
{
    private String str;
    private int offset; /* reset to 0 */
    private int count; /* this stores how many elements are left or zero */
    /**
     * count is the number of commas plus one. "a, b" gives 2, "a," gives 2 with an empty last
     * item, and "" or blanks give 0.
     */
    public CommaStringEnum(String s) {
    	offset = 0;
        count = 1; /* every comma signifies a new element */
        /* string is scanned only (and always) once at the beginning and never again */
        /* drop leading and trailing spaces */
        this.str = s.trim();
        if (str.length() != 0) {
            int pos = 0;
            // first element starts at 0 position; this count will tell us how
            //  many elements until we're out of the string
            while (0 <= (pos = str.indexOf(',', pos))) {
                count++;
                pos++;
            }
        } else {
            // actual empty string = 0 elements
            count = 0;
        }
    }

    public int length() {
        return count;
    }

    public boolean hasMoreElements() {
        return count > 0;
    }

    /**
     * Callers must check hasMoreElements first, because no bound is checked here.
     */
    public Object nextElement() {
        int oldoffset = offset;
        offset = str.indexOf(',', offset);
        count--;
        if (offset < 0) {
            return str.substring(oldoffset).trim();
        } else {
            // offset++ skips the comma, so the next element starts just after it.
            return str.substring(oldoffset, offset++).trim();
        }
    }
} /* end helper class CommaStringEnum */
}
