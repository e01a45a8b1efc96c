/*
 * Binds one value to a named parameter of a Hibernate Query, choosing the binding call by the
 * value's runtime type. getInjector hands out one of four shared stateless instances, and the
 * caller then passes the query, parameter name and value to inject.
 */
package com.peltero.pkutils.hibernate;

import java.util.Collection;
import java.util.Date;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public abstract class Injector {
  
  private static final Injector defaultInjector = new Injector() {
    public void inject(Query query, String paramName, Object param) throws HibernateException {
      query.setParameter(paramName,param);
    }
  };

  private static final Injector arrayInjector = new Injector() {
    public void inject(Query query, String paramName, Object param) throws HibernateException {
      // Object arrays are bound as a list of values, as needed for an "in (:name)" clause.
      query.setParameterList(paramName,(Object[])param);
    }
  };

  private static final Injector collectionInjector = new Injector() {
    public void inject(Query query, String paramName, Object param) throws HibernateException {
      query.setParameterList(paramName,(Collection)param);
    }
  };

  private static final Injector dateInjector = new Injector() {
    public void inject(Query query, String paramName, Object param) throws HibernateException {
      // Dates are bound with setTimestamp, so the time of day is kept.
      query.setTimestamp(paramName,(Date)param);
    }
  };

  public abstract void inject(Query query, String paramName, Object param) throws HibernateException;

  /**
   * Checks run in this order: arrays, then Date, then Collection, and anything else uses
   * setParameter. A java.sql.Timestamp is a Date, so it gets dateInjector. A null value gets no
   * injector, and QueryArg then leaves the clause out.
   */
  public static Injector getInjector(Object param) {
    if (param == null) return null;
    if (param instanceof Object[]) return arrayInjector;
    if (param instanceof Date) return dateInjector;
    if (param instanceof Collection) return collectionInjector;
    return defaultInjector; 
  }

}
