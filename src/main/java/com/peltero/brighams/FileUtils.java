package com.peltero.brighams;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * File helpers for the test hooks of the Brighams handlers.
 */
public class FileUtils
{
  /**
   * Returns the whole text of the file, read in the platform default charset.
   */
  public static String getFileContents(String fileName) throws IOException
  {
    StringBuffer buff = new StringBuffer();
    BufferedReader reader = new BufferedReader(new FileReader(fileName));
    try
    {
      char[] chars = new char[4096];
      int n;
      while ((n = reader.read(chars)) != -1)
      {
        buff.append(chars, 0, n);
      }
    }
    finally
    {
      reader.close();
    }
    return buff.toString();
  }
}
