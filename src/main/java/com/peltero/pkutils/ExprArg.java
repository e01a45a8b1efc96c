/*
 * A leaf clause kept only when its condition holds: a null argument or false flag makes eval
 * return an empty string, which ExprOp then drops.
 */
package com.peltero.pkutils;

public class ExprArg extends Expr
{
    private String clause = null;

    public ExprArg( Object arg, String clause )
    {
        this( arg != null, clause );
    }

    public ExprArg( boolean expr, String clause )
    {
        if ( expr )
        {
            this.clause = clause;
        }
    }

    public ExprArg( String clause )
    {
        this.clause = clause;
    }

    public String eval()
    {
        if ( clause == null )
        {
            return "";
        } else {
            return clause;
        }
    }
}
