/*
 * Joins child expressions with an operator such as "and" or "or" into one parenthesised group.
 * Because it is itself a QueryExpr, groups can nest. evaluate skips children whose text is null or
 * empty and returns null when none remain, so a group of unset arguments vanishes from its parent.
 * populate still visits every child, and inert arguments bind nothing.
 */
package com.peltero.pkutils.hibernate;

import com.peltero.pkutils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public class QueryOp extends QueryExpr {

  private String operand;
  /**
   * Children are kept in insertion order, which sets their order in the generated text. add can
   * append more after construction.
   */
  private ArrayList expr = new ArrayList();

  public QueryOp(String operand) {
    this.operand = operand;
  }

  public QueryOp(String operand, QueryExpr first) {
    this.operand = operand;
    expr.add(first);
  }

  public QueryOp(String operand, QueryExpr first, QueryExpr second) {
    this.operand = operand;
    expr.add(first);
    expr.add(second);
  }

  public QueryOp(String operand, QueryExpr first, QueryExpr second, QueryExpr third) {
    this.operand = operand;
    expr.add(first);
    expr.add(second);
    expr.add(third);
  }

  public QueryOp(String operand, QueryExpr first, QueryExpr second, QueryExpr third, QueryExpr fourth) {
    this.operand = operand;
    expr.add(first);
    expr.add(second);
    expr.add(third);
    expr.add(fourth);
  }

  public QueryOp(String operand, QueryExpr first, QueryExpr second, QueryExpr third, QueryExpr fourth, QueryExpr fifth) {
    this.operand = operand;
    expr.add(first);
    expr.add(second);
    expr.add(third);
    expr.add(fourth);
    expr.add(fifth);
  }

  public QueryOp(String operand, QueryExpr[] expr) {
    this.operand = operand;
    // Elements are copied into the list, so changes to the array afterwards do not affect this
    // group.
    for (int i = 0; i < expr.length; i++) {
      QueryExpr qe = expr[i];
      this.expr.add(qe);
    }
  }

  public void add(QueryExpr expr) { 
    this.expr.add(expr);
  }

  public String evaluate() {
    ArrayList strings = new ArrayList();
    Iterator iter = this.expr.iterator();
    while(iter.hasNext()) {
      QueryExpr query = (QueryExpr)iter.next();
      String string = query.evaluate();
      if (string != null && string.length() > 0) strings.add(string);
    }
    // Returning null instead of "" still counts as absent in a parent QueryOp, but a top-level
    // caller must handle null.
    if (strings.size() == 0) return null;
    // The operand goes in as the separator with a space on each side, and the joined text is
    // wrapped in parentheses to keep precedence when groups nest.
    return "("+StringUtil.implode(strings," "+operand+" ")+")";
  }

  /**
   * Children are visited in list order, but each one binds by parameter name, so the order does
   * not affect the result.
   */
  public void populate(Query query) throws HibernateException {
    Iterator iter = expr.iterator();
    while(iter.hasNext()) {
      QueryExpr qexpr = (QueryExpr)iter.next();
      qexpr.populate(query);
    }
  }

}
