/*
 * Checks that eval joins its arguments with the operator in parentheses, skipping ExprArgs built
 * with null or false, and returns null when none remain.
 */
package com.peltero.pkutils;

import junit.framework.TestCase;

public class ExprOpTest extends TestCase {
    public void testEmptyArgsDropOut() {
        assertEquals("(a=1 and (b=2 or c=3))", new ExprOp("and", new ExprArg("a=1"), new ExprArg(null, "x=9"),
            new ExprOp("or", new ExprArg(true, "b=2"), new ExprArg("c=3"))).eval());
        assertNull(new ExprOp("and", new ExprArg(false, "a=1")).eval());
    }
}
