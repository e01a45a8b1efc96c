package com.peltero.pkutils.hibernate;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

/**
 * super class for a single expression in a query, eg:
 *  name like "John%"
 */
public abstract class QueryExpr {

  /**
   * Returns the expression text; null or empty means it contributes nothing.
   */
  public abstract String evaluate();

  public abstract void populate(Query query) throws HibernateException;

}
