/*
 * Joins the results of child expressions with an operator word and wraps them in parentheses,
 * building nested clauses. Children are added in order through add, which drops nulls. eval
 * renders each child, skips null or empty results, and returns null when none remain, so a parent
 * ExprOp skips that whole branch in turn.
 */
package com.peltero.pkutils;

import java.util.ArrayList;
import java.util.Iterator;

public class ExprOp extends Expr
{
    private String operand;
    /**
     * Children in insertion order; never holds null, since add filters it out.
     */
    private ArrayList expr = new ArrayList();

    public ExprOp( String operand )
    {
        this.operand = operand;
    }

    public ExprOp( String operand, Expr a )
    {
        this.operand = operand;
        add( a );
    }

    public ExprOp( String operand, Expr a, Expr b )
    {
        this.operand = operand;

        add( a );
        add( b );
    }

    public ExprOp( String operand, Expr a, Expr b, Expr c )
    {
        this.operand = operand;

        add( a );
        add( b );
        add( c );
    }

    public ExprOp( String operand, Expr a, Expr b, Expr c, Expr d )
    {
        this.operand = operand;

        add( a );
        add( b );
        add( c );
        add( d );
    }

    public ExprOp( String operand, Expr a, Expr b, Expr c, Expr d, Expr e )
    {
        this.operand = operand;

        add( a );
        add( b );
        add( c );
        add( d );
        add( e );
    }

    public ExprOp( String operand, Expr[] exprs )
    {
        this.operand = operand;
        for ( int i = 0; i < exprs.length; i++ )
        {
            add( exprs[i] );
        }
    }

    public void add( Expr e )
    {
        if ( e != null )
        {
            expr.add( e );
        }
    }

    public String eval()
    {
        ArrayList args = new ArrayList();
        Iterator i = expr.iterator();
        String ret;
        Expr e;

        while ( i.hasNext() )
        {
            e = (Expr) i.next();

            ret = e.eval();
            if ( ( ret != null ) && ( ret.length() > 0 ) )
            {
                args.add( ret );
            }
        }

        // Returning null rather than "()" lets an empty group vanish from its parent.
        if ( args.size() == 0 )
        {
            return null;
        } else {
            // Operand "AND" with children giving "a=1", "" and "b=2" yields "(a=1 AND b=2)"; a
            // single surviving child still gets parentheses, as in "(a=1)".
            return "(" + StringUtil.implode(args, " " + operand + " ") + ")";
        }
    }
}
