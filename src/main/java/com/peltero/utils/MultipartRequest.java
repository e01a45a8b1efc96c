package com.peltero.utils;

import com.peltero.central.PelteRoException;
import com.peltero.web.utils.MultiPartFormData;
import com.peltero.web.utils.MultiPartFormElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * The parts of a multipart/form-data body, as MultiPartFormData reads them. Parts that carry a
 * file name go into files (part name to byte[]), the others are read as parameters.
 */
public class MultipartRequest
{
	/** part name -> byte[] of every file part */
	public Hashtable files = new Hashtable();

	private MultiPartFormData form;

	/**
	 * Reads the body of the request, dumping the raw bytes to dumpFile when stream dumping is on.
	 */
	public MultipartRequest(HttpServletRequest request, String dumpFile)
	throws IOException
	{
		MultipartInputStreamHandler in = new MultipartInputStreamHandler(request.getInputStream(), null,
																		  request.getContentLength(), dumpFile);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int result;
		while ((result = in.readLine(buf, 0, buf.length)) != -1)
		{
			body.write(buf, 0, result);
		}
		parse(request.getContentType(), body.toByteArray());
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
		parse("multipart/form-data; boundary=" + new String(body, 2, Math.max(end - 2, 0), "ISO-8859-1"), body);
	}

	/**
	 * Hands the body to MultiPartFormData as the request it reads.
	 */
	private void parse(final String contentType, byte[] body)
	throws IOException
	{
		final ByteArrayInputStream bin = new ByteArrayInputStream(body);
		final ServletInputStream in = new ServletInputStream()
		{
			public int read()
			{
				return bin.read();
			}
		};
		final Integer length = new Integer(body.length);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {HttpServletRequest.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				return name.equals("getInputStream") ? in : name.equals("getContentLength") ? (Object) length
					: name.equals("getContentType") ? contentType : null;
			}
		});
		try
		{
			form = new MultiPartFormData(request);
		}
		catch (PelteRoException e)
		{
			throw new IOException(e.toString());
		}
		for (Iterator i = form.getNames().iterator(); i.hasNext();)
		{
			MultiPartFormElement element = form.getFormElement((String) i.next());
			if (element.isFile())
			{
				files.put(element.getName(), element.getContents());
			}
		}
	}

	/**
	 * Returns null when there is no such parameter.
	 */
	public String getParameter(String name)
	{
		MultiPartFormElement element = form.getFormElement(name);
		return element == null || element.isFile() ? null : element.getValue();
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
