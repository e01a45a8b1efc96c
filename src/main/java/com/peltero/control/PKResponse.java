/*
 * Holds a response body as a ByteBuffer together with an HTTP status code, cookies, a
 * sync-finished flag and optional request and retry ids. Subclasses choose the content type and
 * decide how the stored buffer becomes the bytes and length that are sent. Status codes go through
 * setErr, which accepts only the five listed codes. Appends go through appendContent, so a
 * subclass can rebuild derived content after each one. toString and toShortString summarise the
 * response for logging.
 */
package com.peltero.control;

import com.peltero.handheld.ByteBuffer;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;

import javax.servlet.http.Cookie;

/**
 * This class represents an HTTP response sent from the server to the client.
 */
public abstract class PKResponse {
    
    public static final int ERR_OK = 200;

    public static final int ERR_INVALID_LOGIN = 401;
    public static final int ERR_SERVER = 500;
    public static final int ERR_FORBIDDEN = 403;

    public static final int ERR_UNAVAILABLE = 503;

    protected ByteBuffer content;
    protected int err = ERR_OK;
    
    protected boolean syncFinished = false;
    
    private ArrayList cookies = new ArrayList();

    protected String errorClass = null;
    
    /** Id of the request.  This value is optional */
    private String requestId = null;
    private String retryRequesetId = null;

    /**
     * Leaves content null and err at ERR_OK, so getContentLengthPrivate reports -1 until
     * setContent is called.
     */
    protected PKResponse() {
    }

    public PKResponse(ByteBuffer data, int err) {
        setContent(data);
        setErr(err);
    }
    
    /**
     * The text is turned into bytes with String.getBytes(), which uses the platform default
     * charset.
     */
    public PKResponse(String text, int err) {
        this(new ByteBuffer(text.getBytes()), err);
    }
    
    abstract public byte[] getContent();
    abstract public int getContentLength();
    abstract public String getType();
    
    protected void setErrorClass(String errorClass) {
	this.errorClass = errorClass;
    }

    public String getErrorClass()
    {
	return(this.errorClass);
    }// getErrorClass()

    protected ByteBuffer getContentPrivate() {
        return content;
    }
    
    /**
     * This sets the content.
     */
    public void setContent(ByteBuffer b) {
        this.content = b;
    }
    
    /**
     * Takes the other response's stored buffer, not its getContent(). For a compressed response
     * this is the compressed bytes without the 4-byte length prefix.
     */
    public void appendResponse(PKResponse that) {
        appendContent(that.getContentPrivate());
    }
    
    public void appendContent(ByteBuffer b) {
        // Requires content to be set. A response built with the no-argument constructor has no
        // buffer to append to.
        this.content.append(b);
    }
    
    protected int getContentLengthPrivate() {
        // -1 marks missing content, which keeps it apart from an empty buffer of length 0.
        return (content == null ? -1 : content.getLength());
    }
    
    public int getErr() {
        return err;
    }
    
    /**
     * Any other code throws IllegalArgumentException and leaves err unchanged. For example, 404 is
     * rejected.
     */
    public void setErr(int code) {
        switch(code) {
        case ERR_OK:
        case ERR_INVALID_LOGIN:
	case ERR_SERVER:
	case ERR_FORBIDDEN:
        case ERR_UNAVAILABLE:
            this.err = code;
            break;
        default: throw new IllegalArgumentException("Unknown HTTP Error: " + code);
        }
    }
    
    public ArrayList getCookies() {
        return cookies;
    }
   
    public void addCookie(Cookie c) {
        cookies.add(c);
    }
    
    public void setSyncFinished(boolean b) {
        syncFinished = b;
    }
    
    public boolean getSyncFinished() {
        return syncFinished;
    }

    /** Return the RequestID.  null is the default value. */
    public String getRequestId() {
	return(this.requestId);
    }// getRequestId()

    public void setRequestId(String requestId)
    {
	this.requestId = requestId;
    }// setRequestId()
    
    public String getRetryRequestId() {
	return(this.retryRequesetId);
    }// getRetryRequestId()
	
    public void setRetryRequestId(String retryRequestId) {
	this.retryRequesetId = retryRequestId;
    }// setRetryRequestId()

	
    public String toString()
    {
	// Summary line ends with a newline; when content exists, a hex dump of its start follows.
	String ret = "Type=" + getType() +
			    " Err=" + err +
			    " SyncFinished=" + syncFinished +
			    " Cookies=" + cookies +
			    "\n";

        if (content!=null) {
            ret += "Content[" + getContentLengthString() + "]=\n" +  
                PKUtils.byteArrayToHexString(content.getBytes(0, 20), 20);
        }
        else {
            ret += "NO CONTENT";
        }

        return ret;
    } // toString()

    
    public String toShortString()
    {
        String ret = "Type=" + getType();

        if (content!=null) {
            ret += " Content[" + getContentLengthString() + "]";
        }
        else {
            ret += "NO CONTENT";
        }

        return ret;
    } // toShortString()
    
    public String getContentLengthString()
    {
        // Subclasses may override this. The compressed response reports "sent/uncompressed".
        return "" + this.getContentLength();
    }// getContentLengthString()
    
} // PKResponse
