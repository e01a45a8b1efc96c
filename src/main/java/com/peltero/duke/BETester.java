/*
 * Each reqToResp call builds its own HttpClient and HttpState, so the returned cookie string is
 * the only state carried from the first request to the second, and getFileContents supplies each
 * request body. Only IOException is caught, so fewer than two arguments ends in
 * ArrayIndexOutOfBoundsException.
 */
package com.peltero.duke;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Security;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/*
Posts the contents of two request files to the backend listener, passing the
session cookie from the first response on to the second request.
*/
public class BETester
{
    public static final String cookieHeader = "Set-Cookie";

    public static void main(String args[])
    {
        try
        {
            // The JSSE provider and the protocol handler package are registered before any HTTPS
            // request is made.
            Security.addProvider(Security.getProvider("SunJSSE"));
            System.getProperties().setProperty(
                        "java.protocol.handler.pkgs",
                                "com.sun.net.ssl.internal.www.protocol");
            String strURL = "https://backend-test.example:8081/pktest/pklistener.asp";
            String responseBodyAsString = null;
            String cookie = "";
            String arg = args[0];
            cookie = reqToResp(strURL,arg,cookie);
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // The cookie returned by this second call is discarded, and the next line prints the
            // one from the first call.
            reqToResp(strURL,args[1],cookie);
            System.out.println(cookie);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Returns the value of the last Set-Cookie response header, or the given cookie unchanged when
     * the response has none; an exception from executeMethod propagates after the connection is
     * released.
     */
    private static String reqToResp(String strURL, String arg,String cookie) throws IOException
    {
        PostMethod post = new PostMethod(strURL);
        String s = null;
        s = getFileContents(arg);
        if(cookie != null && cookie.length() > 0)
            post.setRequestHeader("Cookie",cookie);
        System.out.println("After setting the header cookie..");
        post.setRequestBody(s);
        HttpState initialState = new HttpState();
        if(cookie != null && cookie.length() > 0) 
        {
            // The cookie is sent twice: once as a raw Cookie header and once as a state cookie
            // whose value is everything after the first '=', e.g. "A=xyz" gives "xyz".
            Cookie mycookie = new Cookie("backend-test.example", "ASPSESSIONIDCCDDRBTR", cookie.substring(cookie.indexOf("=") + 1), "/", null, false);
            initialState.addCookie(mycookie);
        }
        initialState.setCookiePolicy(0);
        post.setRequestContentLength(s.getBytes().length );
        HttpClient httpclient = new HttpClient();
        httpclient.setState(initialState);
        Cookie[] kks = httpclient.getState().getCookies();
        for(int i =0;i<kks.length;i++)
        {
            Cookie kk = kks[i];
            System.out.println(kk.toString());
        }
        try
        {
        int result= httpclient.executeMethod(post);    
        System.out.println("Response status code: " + result);
        System.out.println("Response body: ");
        String responseBodyAsString = post.getResponseBodyAsString();
        Header[] heads= post.getResponseHeaders();
        for(int i=0;i<heads.length;i++)
        {
            Header head = heads[i];
            System.out.println("Name :" + head.getName()
                + " Value : " + head.getValue());
            // Header names are matched ignoring case, and when there are several Set-Cookie
            // headers the last one wins.
            if(head.getName().equalsIgnoreCase(cookieHeader))
            {
                cookie = head.getValue();
            }
        }

        System.out.println(responseBodyAsString);

        }
        finally
        {
            // Runs even when executeMethod throws, so the connection is always released.
            post.releaseConnection();
        }
        return cookie;
    }

    public static String getFileContents(String fileName) throws IOException 
    {
        FileInputStream in = new FileInputStream(new File(fileName));
        int charRead = 0;
        StringBuffer tempBuffer = new StringBuffer();
        // Reads one byte per call and appends it as a char with the same value from 0 to 255, so
        // no charset decoding is applied.
        while( ( charRead = in.read() ) != -1 ) 
        {
            tempBuffer.append((char)charRead);
        }
        in.close();
        return tempBuffer.toString();
    }
}
