package com.peltero.web.utils;

import java.io.UnsupportedEncodingException;

/**
 * One element of a multi part form: a field or a file, as read by MultiPartFormData.
 **/
public class MultiPartFormElement {

  private String name;

  // null unless the element is a file
  private String fileName;

  private String contentType;

  private String contentDisposition;

  // text of a field
  private String value;

  // bytes of a file
  private byte [] contents;

  public String getName () {
    return this.name;
  }

  public void setName (String name) {
    this.name = name;
  }

  public String getFileName () {
    return this.fileName;
  }

  public void setFileName (String fileName) {
    this.fileName = fileName;
  }

  public String getContentType () {
    return this.contentType;
  }

  public void setContentType (String contentType) {
    this.contentType = contentType;
  }

  public void setContentDisposition (String contentDisposition) {
    this.contentDisposition = contentDisposition;
  }

  /**
   * The text of a field, or the contents of a file read as ISO-8859-1
   **/
  public String getValue () {
    if ((null == this.value) && (null != this.contents)) {
      try {
        return new String (this.contents, "ISO-8859-1");
      }
      catch (UnsupportedEncodingException e) {
        return null;
      }
    }
    return this.value;
  }

  public void setValue (String value) {
    this.value = value;
  }

  public byte [] getContents () {
    return this.contents;
  }

  public void setContents (byte [] contents) {
    this.contents = contents;
  }

  public boolean isFile () {
    return null != this.fileName;
  }
}
