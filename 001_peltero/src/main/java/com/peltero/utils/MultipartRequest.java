package com.peltero.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Parses a multipart/form-data body into its parts. Parts that carry a file name go into files
 * (part name to byte[]), the others are read as parameters.
 */
public class MultipartRequest
{
	/** part name -> byte[] of every file part */
	public Hashtable files = new Hashtable();

	/** part name -> String of every other part */
	private Hashtable parameters = new Hashtable();

	/**
	 * Reads the body of the request, dumping the raw bytes to dumpFile when stream dumping is on.
	 */
	public MultipartRequest(HttpServletRequest request, String dumpFile)
	throws IOException
	{
		String type = request.getContentType();
		int index = (type == null) ? -1 : type.indexOf("boundary=");
		if (index < 0)
		{
			throw new IOException("Separation boundary was not specified");
		}
		String boundary = type.substring(index + 9);
		if (boundary.startsWith("\"") && boundary.endsWith("\""))
		{
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		parse(new MultipartInputStreamHandler(request.getInputStream(), "--" + boundary,
											  request.getContentLength(), dumpFile), "--" + boundary);
	}

	/**
	 * Reads a whole multipart body held in memory; its first line is the boundary.
	 */
	public MultipartRequest(byte[] body)
	throws IOException
	{
		int end = 0;
		while (end < body.length && body[end] != '\r' && body[end] != '\n')
		{
			end++;
		}
		final ByteArrayInputStream bin = new ByteArrayInputStream(body);
		ServletInputStream in = new ServletInputStream()
		{
			public int read()
			{
				return bin.read();
			}
		};
		String boundary = new String(body, 0, end, "ISO-8859-1");
		parse(new MultipartInputStreamHandler(in, boundary, body.length, null), boundary);
	}

	private void parse(MultipartInputStreamHandler in, String boundary)
	throws IOException
	{
		String line = in.readLine();
		if (line == null || !line.startsWith(boundary))
		{
			throw new IOException("Corrupt form data: no leading boundary");
		}
		while (!line.startsWith(boundary + "--"))
		{
			line = readPart(in, boundary);
			if (line == null)
			{
				throw new IOException("Corrupt form data: premature ending");
			}
		}
	}

	/**
	 * Reads one part and returns the boundary line that ends it, or null at the end of the stream.
	 */
	private String readPart(MultipartInputStreamHandler in, String boundary)
	throws IOException
	{
		String name = null;
		String fileName = null;
		String line;
		// headers up to the blank line
		while ((line = in.readLine()) != null && line.length() > 0)
		{
			if (line.toLowerCase().startsWith("content-disposition:"))
			{
				StringTokenizer st = new StringTokenizer(line.substring(20), ";");
				while (st.hasMoreTokens())
				{
					String token = st.nextToken().trim();
					int eq = token.indexOf('=');
					if (eq < 0)
					{
						continue;
					}
					String key = token.substring(0, eq).trim().toLowerCase();
					String value = token.substring(eq + 1).trim();
					if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1)
					{
						value = value.substring(1, value.length() - 1);
					}
					if (key.equals("name"))
					{
						name = value;
					}
					else if (key.equals("filename"))
					{
						fileName = value;
					}
				}
			}
		}
		if (line == null)
		{
			return null;
		}

		// The contents run up to the CRLF before the next boundary line.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		boolean lineStart = true;
		int result;
		line = null;
		while ((result = in.readLine(buf, 0, buf.length)) != -1)
		{
			if (lineStart && result >= boundary.length()
				&& new String(buf, 0, result, "ISO-8859-1").startsWith(boundary))
			{
				line = new String(buf, 0, result, "ISO-8859-1").trim();
				break;
			}
			out.write(buf, 0, result);
			lineStart = (result > 0 && buf[result - 1] == '\n');
		}
		if (line == null)
		{
			return null;
		}
		byte[] all = out.toByteArray();
		byte[] contents = new byte[Math.max(all.length - 2, 0)];
		System.arraycopy(all, 0, contents, 0, contents.length);

		if (name != null)
		{
			if (fileName != null)
			{
				files.put(name, contents);
			}
			else
			{
				parameters.put(name, new String(contents, "ISO-8859-1"));
			}
		}
		return line;
	}

	/**
	 * Returns null when there is no such parameter.
	 */
	public String getParameter(String name)
	{
		return (String) parameters.get(name);
	}

	/**
	 * The part names of the file parts.
	 */
	public Enumeration getFileNames()
	{
		return files.keys();
	}

	/**
	 * The TableIds listed one a line ("[moduleId]_[storeId]") in the "new_tables" part: the
	 * tables the client does not have yet. Null when the part is missing.
	 */
	public Set getNewTableSet()
	{
		String tables = getParameter("new_tables");
		if (tables == null)
		{
			return null;
		}
		Set ret = new HashSet();
		StringTokenizer st = new StringTokenizer(tables, "\r\n");
		while (st.hasMoreTokens())
		{
			String table = st.nextToken().trim();
			if (table.length() > 0)
			{
				ret.add(TableId.fromString(table));
			}
		}
		return ret;
	}
}
