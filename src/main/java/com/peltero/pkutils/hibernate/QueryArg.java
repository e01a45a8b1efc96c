/*
 * Holds one parameterised clause such as "name like (:name)": evaluate supplies its text and
 * populate binds its value under the parameter name. With no injector, as getInjector gives for a
 * null value, the argument stays inert. evaluate then returns "", which QueryOp drops, and
 * populate binds nothing, so the query never names an unbound parameter.
 */
package com.peltero.pkutils.hibernate;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public class QueryArg extends QueryExpr {

  private Injector injector;
  private String clause;
  private String paramName;
  private Object param;

  public QueryArg(Object param, Injector injector, String clause) { 
    // The name is parsed even when the injector is null, so a clause without "(:" throws here
    // whether or not it would be used.
    this(param,injector,clause,getParamName(clause));
  }

  public QueryArg(Object param, Injector injector, String clause, String paramName) { 
    // Without an injector, paramName and param stay null and only the clause is kept.
    if (injector != null) {
      this.paramName = paramName;
      this.injector = injector;
      this.param = param;
    }
    this.clause = clause;
  }

  public QueryArg(Object param, String clause, String paramName) {
    this(param,Injector.getInjector(param),clause,paramName);
  }

  public QueryArg(Object param, String clause) {
    this(param,Injector.getInjector(param),clause,getParamName(clause));
  }

  // the parameter name is the text between "(:" and the following ")"
  private static String getParamName(String clause) {
    int index = clause.indexOf("(:");
    if (index < 0) throw new IllegalArgumentException("no parameter name specified in clause '"+clause+"'");
    index += 2;
    int end = clause.indexOf(")",index);
    // This rejects "x = (:)", where end equals index, and a clause with no later ")", where end is
    // -1. For "name like (:name)", index becomes 12 and end is 16, which gives "name".
    if (index >= end) throw new IllegalArgumentException("no parameter name specified in clause '"+clause+"'");
    String paramName = clause.substring(index,end).trim();
    if ("".equals(paramName)) throw new IllegalArgumentException("param name was empty in clause '"+clause+"'");
    return paramName;
  }

  public String evaluate() {
    if (injector != null) {
      return clause;
    } else {
      return "";
    }
  }

  public void populate(Query query) throws HibernateException {
    if (injector != null) injector.inject(query,paramName,param); 
  }


}
