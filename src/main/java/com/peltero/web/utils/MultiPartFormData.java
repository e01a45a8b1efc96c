package com.peltero.web.utils;

import com.peltero.central.PelteRoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Helper class to read MultiPartFormData
 *
 * - characterEncoding is hardcoded to ISO-8859-1
 **/
public class MultiPartFormData {

  // Input stream to read data from
  private ServletInputStream inputStream;

  // Content type of request
  private String contentType;

  // Boundary string identifying request
  private String boundary;

  // Number of characters in data
  private int contentLength;

  // Number of characters read
  private int totalLength;

  // Map (String -> MultiPartFormElement) of form elements
  private Map formElements;

  // Character encoding of the request
  private static final String ENCODING = "ISO-8859-1";

  // Max line size
  private static final int MAX_LINE_SIZE = 4096;

  /**
   * Builds a new multi part form data object
   **/
  public MultiPartFormData (HttpServletRequest request)
    throws PelteRoException
  {
    this.formElements = new HashMap ();

    try {
      this.inputStream = request.getInputStream ();
      this.contentType = request.getContentType ();
      this.boundary = getBoundary (this.contentType);
      if ( null == this.boundary) {
        throw new PelteRoException ("MultiPartFormData: no boundary specified in request");
      }
      this.contentLength = request.getContentLength ();
      this.totalLength = 0;

      // first line should be a boundary
      String firstLine = readLineString ();
      if ((null == firstLine) || ! firstLine.startsWith (this.boundary)) {
        throw new PelteRoException ("MultiPartFormData: Invalid request - does not start with boundary");
      }

      // read form elements until we reach the end
      for (MultiPartFormElement element = getNextElement ();
           null != element;
           element = getNextElement ()) {
        this.formElements.put (element.getName (),
                               element);
      }
    }
    catch (IOException ioe) {
      throw new PelteRoException ("MutliPartFormData: error reading request",
                                        ioe);
    }
  }

  /**
   * Get value of specified form element as a String under
   * the current encoding
   *
   * Could be a textField, textArea or file
   *
   * @param name the name of the element to get
  **/
  public String getValue (String name) {
    MultiPartFormElement element = getFormElement (name);
    if (null == element) {
      return null;
    }

    return element.getValue ();
  }

  /**
   * Get byte array
   *
   * Usually used for files
   *
   * @param name the name of the element to get
  **/
  public byte [] getContents (String name) {
    MultiPartFormElement element = getFormElement (name);
    if (null == element) {
      return null;
    }

    return element.getContents ();
  }

  /**
   * Get form element by name
   *
   * @param name the name of the element to get
   **/
  public MultiPartFormElement getFormElement (String name) {
    return (MultiPartFormElement) this.formElements.get (name);
  }

  /**
   * Names of all form elements
   **/
  public java.util.Set getNames () {
    return this.formElements.keySet ();
  }

  /**********************************
   * Private helpers
   ***********************************/

  /**
   * Get the next form element
   *
   *
   * Form data looks something like:
   *
   *   \------boundry \n
   *   Content-Disposition: form-data; name="file1"; filename="log.txt" \n
   *   Content-Type: application/octet-stream \n
   *   \n
   *   <data> [\n]
   *   \------boundary \n
   *   Content-Disposition: form-data; name="name" \n
   *   \n
   *   <data> [\n]
   *   \------boundary \n
   *   Content-Disposition: form-data; name"telephone" \n
   *   \n
   *   <data> [\n]
   *   \------boundary \n
   *   ...
   *   \-----boundary- \n
   **/
  private MultiPartFormElement getNextElement () throws IOException, PelteRoException
  {
    MultiPartFormElement nextElement = new MultiPartFormElement ();
    
    // read content disposition line
    String contentDisposition = readLineString ();
    if (null == contentDisposition) {
      return null;
    }

    if (! contentDisposition.startsWith ("Content-Disposition")) {
      return null;
    }
    nextElement.setContentDisposition (contentDisposition);

    // get name from content disposition
    String name = getAttribute ("name", contentDisposition);

    if ( null == name ) {
      throw new PelteRoException ("MultiPartFormData.getNextElement: no name specified");
    }
    nextElement.setName (name);

    // Get filename from content disposition if present
    String fileName = getAttribute ("filename", contentDisposition);
    nextElement.setFileName (fileName);

    // optionally read content type if this is a file
    if (null != fileName) {
      String contentType = readLineString ();
      contentType = getContentType (contentType);
      nextElement.setContentType (contentType);
    }

    // if it is a file, read byte contents to end, otherwise read
    // one string to end. if contentType is null, then it is
    // a two component file, so the blank line is not skipped.
    if ((!nextElement.isFile ()) || null != nextElement.getContentType ()) {
      readLine ();
    }

    if (nextElement.isFile ()) {
      byte [] fileContents = getFileContents ();
      nextElement.setContents (fileContents);
    }
    else {
      StringBuffer sbuf = new StringBuffer ();
      String currentLine = readLineString ();
      while (null != currentLine) {
        if (currentLine.startsWith (this.boundary)) {
          break;
        }
        else {
          sbuf.append (currentLine);
        }
        
        currentLine = readLineString ();
      }

      // chomp last newline character. Note: this means we can't tell if someone
      // entered a string that ended with a newline.
      if ((sbuf.length () > 0) && ('\n' == sbuf.charAt (sbuf.length () - 1))) {
        sbuf.setLength (sbuf.length () - 2);
      }

      nextElement.setValue (sbuf.toString ());
    }

    return nextElement;
  }

  /**
   * Utility method to read data from current position to
   * next boundary
   **/ 
  private byte [] getFileContents () throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream ();
    byte [] lineBuf = readLine ();
    int bytesRead = lineBuf.length;

    byte [] boundaryBytes = this.boundary.getBytes (ENCODING);

    // keep reading until hit a line of boundary or end of stream
    while ((bytesRead > 0)
           && (! equals (lineBuf, boundaryBytes, 0, boundaryBytes.length))) {
      bout.write (lineBuf);
      lineBuf = readLine ();

      if (null == lineBuf) {
        throw new IOException ("MultiPartFormData.getFileContents: unexpected end of file");
      }

      bytesRead = lineBuf.length;
    }

    byte [] result = bout.toByteArray ();
    
    if (result [result.length - 1] == '\n') {
      byte [] small = new byte [result.length - 2];
      System.arraycopy (result, 0,
                        small, 0, result.length - 2);
      result = small;
    }
    
    return result;
  }


  /**
   * Utility method for reading a line into a byte []
   *
   * @return null if there are no more characters to be read
   */
  private byte [] readLine () throws IOException
  {
    if ((this.contentLength >= 0) && (this.totalLength >= this.contentLength)) {
      return null;
    }
    
    ByteArrayOutputStream bout = new ByteArrayOutputStream ();
    int chr = this.inputStream.read ();
    while ((-1 != chr)
           && ('\n' != chr)) {
      bout.write (chr);
      // longer lines are returned in pieces of at most MAX_LINE_SIZE bytes
      if (bout.size () >= MAX_LINE_SIZE) {
        break;
      }
      chr = this.inputStream.read ();
    }

    if ('\n' == chr) {
      bout.write (chr);
    }

    if ((-1 == chr) && (0 == bout.size ())) {
      // stream ended before the announced content length
      return null;
    }

    byte [] bbuf = bout.toByteArray ();
    int bytesRead = bbuf.length;
    this.totalLength += bytesRead;
    
    return bbuf;
  }

  /**
   * Read in a string line. This most likely won't work for
   * files, so to be safe we don't use it to read in file contents
   **/
  private String readLineString () throws IOException
  {
    byte [] bbuf = readLine ();

    if (null == bbuf) {
      return null;
    }

    return new String (bbuf, 0, bbuf.length, ENCODING);
  }


  /************************************************
   * Static utility methods
   ************************************************
   */
  
  /**
   * Looks for attr="data" in String parse and returns data
   * without the double quotes
   **/
  private static String getAttribute (String attribute, String parse)
  {
    int attributeIndex = parse.indexOf (attribute + "=\"");
    if (-1 != attributeIndex) {
      int beg = attributeIndex + attribute.length () + "=\"".length ();
      int endQuote = parse.indexOf ("\"", beg);

      if (-1 != endQuote) {
        return parse.substring (beg, endQuote);
      }
    }

    return null;
  }

  /**
   * Looks for Content-Type: <type> and returns just
   * type part
   **/
  private static String getContentType (String contentTypeString)
  {
    // looks for substring "Content-Type: "
    int beg = contentTypeString.indexOf ("Content-Type: ");

    if (-1 != beg) {
      // look for substring newline
      int end = contentTypeString.indexOf ('\n', beg);
      if (-1 == end) {
        end = contentTypeString.length () - 1;
      }
      if ((end > beg) && ('\r' == contentTypeString.charAt (end - 1))) {
        end--;
      }

      return contentTypeString.substring (beg + "Content-Type: ".length (),
                                          end);
    }

    return null;
  }

  /**
   * Extracts boundary from boundary="-----boundary" 
   **/
  private static String getBoundary (String contentType)
  {
    int lastIndex = contentType.lastIndexOf ("boundary=");
    if (-1 != lastIndex) {
      return "--" + contentType.substring (lastIndex + "boundary=".length ());
    }
    else {
      return null;
    }
  }

  /**
   * Checks if a byte [] comp is equal to byte [] source
   * starting at off for len bytes
   **/
  private static boolean equals (byte [] comp,
                                 byte [] source,
                                 int off,
                                 int len)
  {
    if (len != source.length) {
      return false;
    }
    else if (comp.length - off < len) {
      return false;
    }
    else {
      for (int i = 0; i < len; i++) {
        if (comp [i + off] != source [i]) {
          return false;
        }
      }
      return true;
    }
  }
}
