/*
 * Value holder for the next page to load, whether a servlet should run and that servlet's name;
 * the three-argument setPageLoad in BrowserBean fills all three.
 */
package com.peltero.web;

public class PageLoadingObj {

    private boolean runServlet;
    private String nextPage;
    private String servlet;

    public String getNextPage() { return nextPage; }

    public String getServlet() { return servlet; }

    public boolean isRunServlet() { return runServlet; }

    public void setNextPage( String newNextPage ) { nextPage = newNextPage; }

    public void setRunServlet( boolean newRunServlet ) { runServlet = newRunServlet; }

    public void setServlet( String newServlet ) { servlet = newServlet; }

}
