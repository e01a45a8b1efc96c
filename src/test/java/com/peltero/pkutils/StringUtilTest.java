/*
 * Checks that an empty first element adds no leading separator, so "", a, b joins to a,b, and that
 * safeCompare treats null as "".
 */
package com.peltero.pkutils;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

public class StringUtilTest extends TestCase {
    public void testImplodeSkipsSeparatorBeforeFirstNonEmpty() {
        assertEquals("a,b", StringUtil.implode(new ArrayList(Arrays.asList(new String[] {"", "a", "b"})), ","));
    }

    public void testSafeCompareTreatsNullAsEmpty() {
        assertEquals(0, StringUtil.safeCompare(null, ""));
        assertTrue(StringUtil.safeCompare(null, "a") < 0);
    }
}
