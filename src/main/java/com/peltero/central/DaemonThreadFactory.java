package com.peltero.central;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so pooled threads never keep the server from shutting down.
 */
public class DaemonThreadFactory implements ThreadFactory
{
	public Thread newThread(Runnable command)
	{
		Thread thread = new Thread(command);
		thread.setDaemon(true);
		return thread;
	}
}
