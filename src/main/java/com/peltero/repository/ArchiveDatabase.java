/*
 * Archives rows older than a configured age from a configured set of root tables into a zip file
 * in a per-date folder, then deletes those rows. The constructor builds one Archiver tree per
 * configured table. archive() opens the zip and starts one transaction. For each tree it then
 * writes the rows as XML and deletes them. The transaction is committed only after the zip is
 * written and closed, so a write failure aborts the deletes too.
 */
package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveDatabase {

	private List tables = new ArrayList();

	/**
	 * Trees are built, archived and deleted in configuration order. An unknown table name stops
	 * construction with an exception from Archiver.
	 */
	public ArchiveDatabase() throws PelteRoException {
		String[] objects = Configuration.FrameworkArchiverTables.getValue();
		for (int i = 0; i < objects.length; i++) {
			String objectName = objects[i];
			addTable(objectName);
		}

	}

	private static final SimpleDateFormat dateFormat =
		new SimpleDateFormat("MM_dd_yyyy");
	private static final SimpleDateFormat timeFormat =
		new SimpleDateFormat("HH_mm_ss");

	public void archive() throws PelteRoException {
        Session loginSession = Mobilizer.getInstance().createSession("ArchiveDatabase");
        Log log = loginSession.getLog();
		ZipOutputStream out = null;
		Transaction trans = null;
		try {
            
			File outputFile = createOutputFile();
			out =
				new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(outputFile)));

			// All tables share the single entry archive.xml, wrapped in one ARCHIVE element.
			out.putNextEntry(new ZipEntry("archive.xml"));
			out.write("<ARCHIVE>".getBytes());

			trans = TransactionPool.getInstance().getTransaction();
			trans.start();

			for (Iterator i = tables.iterator(); i.hasNext();) {
				Archiver archiver = (Archiver) i.next();
				archiver.archive(trans, out, log);
				archiver.delete(trans, log);
				out.flush();
			}

			out.write("</ARCHIVE>".getBytes());
			out.flush();
			out.closeEntry();
			out.close();
			// Setting out and trans to null tells the finally block that the stream is closed and
			// the work committed, so neither is closed or aborted twice.
			out = null;

			trans.commit();
			trans.end();
			trans = null;

		} catch (IOException e) {
			if (null != log) {
				log.error(e);
				throw new PelteRoException(e);
			}
			return;
		} finally {
			// The nested try makes sure the transaction is aborted and the log closed even when
			// closing the stream throws.
			try {
				try {
					if (null != out) {
						try {
							out.closeEntry();
						} finally {
							out.close();
						}
					}
				} catch (IOException e) {
					log.error(e);
					throw new PelteRoException(e);
				}
			} finally {
				if (null != trans) {
					trans.abort();
				}
				if (null != log) {
					log.flush();
					log.setLoggedOut();
					log.closeLog();
				}
			}
		}
	}

	/**
	 * Files are named by time of day inside the per-date folder, for example archive_14_05_09.zip
	 * for a run at 14:05:09.
	 */
	private File createOutputFile() {
		String fileName =
			"archive_"
				+ timeFormat.format(PKTimestamp.newInstance())
				+ ".zip";
		File outputFile =
			new File(createOutputDir() + "/" + fileName);

		return outputFile;
	}

	private File createOutputDir() {
		String outputDirPath = Configuration.FrameworkArchiverPath.getValue();

		PKTimestamp now = PKTimestamp.newInstance();

		File outputDir =
			new File(outputDirPath + "/" + dateFormat.format(now));
		outputDir.mkdirs();

		return outputDir;
	}

	private void addTable(String objectName) throws PelteRoException {
		tables.add(new Archiver(objectName));
	}

	public static void main(String[] args) throws Exception {
        Mobilizer.getInstance().initialize(args);
        ArchiveDatabase archiver = new ArchiveDatabase();
        archiver.archive();
        Mobilizer.finish();
	}
}
