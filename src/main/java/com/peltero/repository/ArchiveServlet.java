package com.peltero.repository;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.web.AsynchronousServlet;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Every request gets the same static Mutex, so runs guarded by it never archive concurrently.
 */
public class ArchiveServlet extends AsynchronousServlet {
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);

		try {
			// Initialize mobilizer
			Mobilizer.getInstance().initialize(getServletConfig());
			// A table tree is built here only to check the configured tables at startup; each
			// request builds its own with a current cutoff.
			new ArchiveDatabase();
		} catch (PelteRoException e) {
			throw new ServletException(
				"Error executing servlet: " + e.getMessage(),
				e);
		}

	}

	protected void execute(Map parameters) throws PelteRoException {
		new ArchiveDatabase().archive();
	}

	private static Mutex lock = new Mutex();
	protected Mutex getLock(HttpServletRequest request) {
		return lock;
	}
}
