package com.peltero.testing;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;

/** Class to help synchronize collaborating processes that should proceed to
 * a block of code *generally* at the same time.
 * 
 * Limitations:
 * Only a single master should exist and he should have procno = 0.
 */
class ProcessSynchronizer {
	/**
	 * Files are made in the current working directory, so all processes must share it.
	 */
	private static String SYNC_FILE_PREFIX = "procsync.";
	private int procno;
	private int totalprocs;
	private static final String BARRIER_MSG =  "ProcessSynchronizer.barrier: ";
	
	/**
	 * procno ranges from 0 to totalprocs-1, and 0 acts as master.
	 */
	public ProcessSynchronizer(int procno, int totalprocs)
	throws IOException {
		this.procno = procno;
		this.totalprocs = totalprocs;
		
		if (procno >= totalprocs) {
			throw new IllegalArgumentException("ProcessSynchronizer: procno must be < totalprocs");
		}
		
		// Removes leftover procsync.*.go and .ready files so a signal from an earlier run cannot
		// release a barrier.
		cleanup();
	}
	
	private void cleanup() throws IOException {
		File[] files = new File(".").listFiles( new FileFilter() {
				public boolean accept(File file) {
					if (!file.isFile()) {
						return false;
					}
					String name = file.getName();
					return name.startsWith(SYNC_FILE_PREFIX) && (name.endsWith(".go") || name.endsWith(".ready"));
				}
			});
		deleteFiles(files);		
	}

	/**
	 * Interruption is swallowed and polling continues, so barrier never actually throws
	 * InterruptedException.
	 */
	private void sleepfor(int millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException ie) {}
	}
	
	private boolean filesAllExist(File[] files)
	throws IOException {
		int len = files.length;
		for (int i = 0; i < len; i++) {
			if (!files[i].exists()) {
				return false;
			}
		}
		return true;
	}
	
	private void deleteFiles(File[] files) {
		int len = files.length;
		for (int i = 0; i < len; i++) {
			files[i].delete();
		}
	}
	
	private void createFile(File f)
	throws IOException {
		FileWriter fw = new FileWriter(f);
		fw.write("\n");
		fw.close();
	}
	
	/**
	 * Each slave writes its .ready file; the master waits for all of them, writes the shared .go
	 * file, then waits for every slave's own .go before deleting all files. With 3 processes and
	 * name x: procsync.x.1.ready, procsync.x.2.ready, procsync.x.go, procsync.x.1.go,
	 * procsync.x.2.go.
	 */
	public void barrier(String name)
	throws IOException, InterruptedException {
		File mastergo = new File(SYNC_FILE_PREFIX + name + ".go");
		// A go file present at entry means an earlier barrier with the same name did not finish
		// cleanup.
		if (mastergo.exists()) {
			throw new IOException(BARRIER_MSG + "unexpected go file exists");
		}

		if (procno == 0) {
			// With totalprocs 1 the arrays are empty and the master passes straight through.
			File[] procready = new File[totalprocs-1];
			File[] procgo = new File[totalprocs-1];
			for (int i = 1; i < totalprocs; i++) {
				String pre = SYNC_FILE_PREFIX + name + "." + i;
				procready[i-1] = new File(pre + ".ready");
				procgo[i-1] = new File(pre + ".go");
			}
			// wait for slave processes to be ready
			while(!filesAllExist(procready)) {
 				sleepfor(50);
			}
			// okay they're ready, let's create the master go file.
			createFile(mastergo);

			// wait for the slave processes to acknowledge the go signal
			while(!filesAllExist(procgo)) {
				sleepfor(50);
			}
			
			// delete all files
			deleteFiles(procgo);
			deleteFiles(procready);
			mastergo.delete();
			return;
		}
		
		String pre = SYNC_FILE_PREFIX + name + "." + procno;
		File ready = new File(pre + ".ready");
		createFile(ready);

		// wait for master to say "go"; a process started later removes the ready file, so it is made again
		while (!mastergo.exists()) {
			if (!ready.exists())
				createFile(ready);
			sleepfor(50);
		}
		createFile(new File(pre + ".go"));
	}
}
