/*
 * Holds named mappings whose computation is a sum or difference of other mappings' names. verify
 * checks that every name a computation refers to belongs to a mapping in the same list. Expression
 * splits the computation at '+' and '-', and equals matches mappings on their trimmed names.
 */
package com.peltero.utils;

import com.peltero.codigent.EventSetAux;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class VitalMapping {
    private String name;
    private ArrayList eventSets = new ArrayList();
    private int hours;
    private long value;
    private String computation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEventSets(ArrayList eventSets) {
        this.eventSets = eventSets;
    }

    public ArrayList getEventSets() {
        return eventSets;
    }

    public void addEventSet(EventSetAux eventset) {
        eventSets.add(eventset);
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getHours() {
        return hours;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setComputation(String computation) {
        this.computation = computation;
    }

    public String getComputation() {
        return computation;
    }

    /**
     * Only trimmed names count, so " HR" equals "HR". obj must be a VitalMapping, and both names
     * must be non-null.
     */
    public boolean equals(Object obj) {
        return this.getName().trim().equals(((VitalMapping)obj).getName().trim());
    }

/**
 * Returns false at the first operand that has no mapping of that name, and skips mappings without
 * a computation. For example, "HR + RR" passes only if the list holds mappings named HR and RR.
 */
public static boolean verify(ArrayList list) {
    for (Iterator iter = list.iterator(); iter.hasNext(); ) {
        VitalMapping vm = (VitalMapping)iter.next();
        String currCompu = vm.getComputation();
        if (currCompu == null)
            continue;
        for (Enumeration enumeration = new Expression(vm.getComputation()); enumeration.hasMoreElements(); ) {
            String str = (String)enumeration.nextElement();
            // A probe holding only the name is enough for contains, which relies on equals.
            VitalMapping vmt = new VitalMapping();
            vmt.setName(str);
            if (!list.contains(vmt))
                return false;
        }
    }
    return true;
}

/**
 * Splits a string at '+' and '-' into trimmed operands. count is set up front to the number of
 * operators found plus one and drops by one per element. For "A+B-C", the operators at 1 and 3
 * give count 3 and the elements A, B and C.
 */
public static class Expression implements Enumeration {
    private String str;
    private int offset = 0;
    private int count;

    public Expression(String s) {
        str = s.trim();
        if (str.length() != 0) {
            count = 1;
            int offset1 = str.indexOf('+');
            int offset2 = str.indexOf('-');
            // This local offset shadows the field, which must stay 0 until nextElement runs.
            for (int offset = min(offset1, offset2); offset >= 0; offset = min(offset1, offset2)) {
                count++;
                offset1 = str.indexOf('+', offset + 1);
                offset2 = str.indexOf('-', offset + 1);
            }
        } else count = 0;
    }

     public int length() {
        return count;
    }

    public boolean hasMoreElements()
    {
        return (count > 0);
    }

    public Object nextElement()
    {
        int oldoffset = offset;
        int offset1 = str.indexOf('+', offset);
        int offset2 = str.indexOf('-', offset);
        offset = min(offset1, offset2);
        count--;

        if (offset < 0)
        {
            return str.substring(oldoffset).trim();
        }
        else
        {
            // The post-increment stores the position just past the operator as the next start.
            return str.substring(oldoffset, offset++).trim();
        }
    }
}

/**
 * Treats any index at or below 0 as not found, so an operator at position 0, as in "-5", is not a
 * split point: min(0, -1) is -1.
 */
public static int min (int a1, int a2) {
    if (a1 <= 0 && a2 <= 0)
        return -1;
    else if (a1 <= 0)
        return a2;
    else if (a2 <= 0)
        return a1;
    return Math.min(a1, a2);
}



}
