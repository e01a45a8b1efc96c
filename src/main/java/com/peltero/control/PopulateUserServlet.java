/*
 * Handles a GET or POST that carries a comma-separated usernames parameter: both entry points go
 * through process, which uppercases each name, hands the list to UserListConfig.process and writes
 * a text/xml body. On success the body is left empty. A missing or empty parameter, or a
 * PelteRoException from the configuration step, yields a ReplyMessage with Status Error built by
 * generateErrorMessage. Any other failure becomes a ServletException.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.repositoryupkeep.UserListConfig;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
<p>
A servlet class for processing requests to populate user data.
</p>
 */

public class PopulateUserServlet extends HttpServlet
{
    /**
     * Set on every response, including the empty body sent after a successful configuration.
     */
    private static final String CONTENT_TYPE = "text/xml";
    public void doGet (HttpServletRequest request, HttpServletResponse response) 
        throws ServletException
    {
        process(request, response);
    }
    public void doPost (HttpServletRequest request, HttpServletResponse response) 
        throws ServletException
    {
        process(request, response);
    }
    public void process (HttpServletRequest request, HttpServletResponse response) 
        throws ServletException
    {
        try
        {   
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
        
            String userNames = "";
            userNames = request.getParameter("usernames");
            
            UserListConfig userConf = new UserListConfig();
            ArrayList usernames = new ArrayList();
            // A missing parameter and an empty string both take the error branch below; a value
            // made only of commas, such as ",,", passes this check but yields an empty list.
            if (userNames != null && userNames.length() > 0)
            {
                // Empty tokens are skipped, so "ann,,bob" gives two names; spaces are not trimmed,
                // so "ann, bob" gives "ANN" and " BOB".
                StringTokenizer tokens = new StringTokenizer(userNames, ",");
                while (tokens.hasMoreTokens())
                {
                    String username = tokens.nextToken();
                    usernames.add( username.toUpperCase());
                }
                try
                {
                    // Nothing is written when this succeeds, so the client receives an empty XML
                    // body.
                    userConf.process(usernames);
                }
                catch(PelteRoException e)
                {
                    out.print(generateErrorMessage("error configuring the user."));
                    Log.rawDebugln(
                        "error configuring the user :" + userNames);
                    e.printStackTrace();
                }
            }
            else
            {
                out.print(generateErrorMessage("could not find the usernames " + "parameter"));
            }

            // Flush and close run inside the outer try on both the success and error paths, so a
            // failure here is also wrapped as a ServletException.
            out.flush();
            out.close();
        }
        catch(Throwable t)
        {
            // Every failure, including getting the writer, is printed here and rethrown,
            // so the container replies with an error status instead of an empty body.
            t.printStackTrace();
            throw new ServletException(t);
        }
    }
       
    /**
     * For example, "x" yields
     * "<ReplyMessage><Status>Error</Status><StatusDescription>x</StatusDescription></ReplyMessage>".
     */
    private String generateErrorMessage(String message)
    {
        return new StringBuffer()
            .append("<ReplyMessage><Status>Error</Status><StatusDescription>")
            .append(message).append("</StatusDescription></ReplyMessage>").toString();
    }
}
