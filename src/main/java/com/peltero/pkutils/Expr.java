/*
 * Base type for string-clause expressions; each subclass renders itself through eval.
 */
package com.peltero.pkutils;

public abstract class Expr
{
    abstract public String eval();
}
