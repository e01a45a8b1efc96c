/*
 * Builds, saves and reports billing batches. A batch is made by finding charge transactions for
 * the given areas or department, creating an empty batch for a department through
 * BillingBatchAccess, and attaching those transactions; callers then save it and can render, route
 * or print its report. Printing writes the report text and a Windows batch script to temp files
 * and runs the script. The script maps LPT2 to the department's billing router printer, prints the
 * file and removes the mapping. The instance also holds a current batch and batch list for the
 * caller.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.billing.BillingInterface;
import com.peltero.billing.BillingManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchList;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class BillingBatchService extends GenericService {
	public static final String SORT_NAME = "N";
	public static final String SORT_CREATOR = "C";
	public static final String SORT_DATE = "D";

	/**
	 * Sort codes for name, creator and date, each mapped to a BillingBatch comparator once at
	 * class load.
	 */
	private static final Map comparators = new HashMap();
	static {
		comparators.put(SORT_NAME, BillingBatch.COMPARATOR_NAME);
		comparators.put(SORT_CREATOR, BillingBatch.COMPARATOR_CREATOR);
		comparators.put(SORT_DATE, BillingBatch.COMPARATOR_DATE);
	}

	protected Map getComparators() {
		return comparators;
	}
	
	
	private BillingBatch currentBatch = null;
	private BillingBatchList currentBatchList = null;

	public BillingBatchList getList(Session loginSession) throws PelteRoException {
		return getAccessor(loginSession).findBillingBatchesAll();
	}

	public BillingBatchList getListByDepartment(Session loginSession, Department dept) throws PelteRoException {
		return getAccessor(loginSession).findBillingBatchesByDepartment(dept);
	}

	public BillingBatch getLastBillingBatch(Session loginSession, Department dept) throws PelteRoException {
		return getAccessor(loginSession).getLastBillingBatch(dept);
	}
	
	public BillingBatch getBillingBatchById(Session loginSession, long id) throws PelteRoException {
		return getAccessor(loginSession).findBillingBatchById(id);
	}
	
	/**
	 * Calls findLastBillingBatch, a different accessor method from the one getLastBillingBatch
	 * uses.
	 */
	public BillingBatch newGetLastBillingBatch(Session loginSession, Department dept) throws PelteRoException {
		return getAccessor(loginSession).findLastBillingBatch(dept);
	}

	
	
	public BillingBatch createBatch(Session loginSession, BillingArea area) throws PelteRoException {
		BillingAreaList areas = new BillingAreaList();
		// Wraps the single area in a one-element list so both overloads share the list logic.
		areas.add(area);
		Log.systemDebugln("Creating batch for "+area.getName());
		return createBatch(loginSession, areas);
	}

	public BillingBatch createBatch(Session loginSession, BillingAreaList areas) throws PelteRoException {
		// Null or empty input returns null and creates no batch.
		if(null==areas || areas.size()<1)
			return null;
		
		// Only the first area decides the batch's department. For example, areas from departments
		// X and Y give a batch for X that holds transactions from both.
		BillingArea first = areas.getBillingAreaByIndex(0);
		
		ChargeTransactionAccess txAccess = Accessors.getInstance().getChargeTransactionAccess(loginSession);
		// The fixed value 4L is passed unchanged as the second argument of the transaction query.
		ChargeTransactionList txList = txAccess.findChargeTransactionsByBillingAreaList(areas, 4L);
		// When no transactions are found, null is returned before any batch is created, so callers
		// must handle a null batch.
		if(null==txList || txList.size()<1) {
			Log.systemDebugln("No transactions to batch.");
			return null;
		}
		
		Log.systemDebugln("Adding "+txList.size()+" transactions to batch");
		BillingBatch newBatch = getAccessor(loginSession).createBillingBatchEmpty(first.getDepartment());
		newBatch.setChargeTransactionList(txList);
		return newBatch;
	}
	
	public BillingBatch createEmptyBatch(Session loginSession, Department dept) throws PelteRoException{
		// Unlike createBatch, the batch is created before the transaction lookup, so it is
		// returned whatever that lookup finds.
		BillingBatch newBatch = getAccessor(loginSession).createBillingBatchEmpty(dept);
		
		//Find transactions that are available for this batch.
		ChargeTransactionAccess txAccess = Accessors.getInstance().getChargeTransactionAccess(loginSession);
		ChargeTransactionList txList = txAccess.findChargeTransactionsByDepartment(dept, 4L);		
		newBatch.setChargeTransactionList(txList);
		return newBatch;
	}
	
	public void saveBatch(Session loginSession, BillingBatch batch) throws PelteRoException {
		BillingBatchAccess batchAccess = Accessors.getInstance().getBillingBatchAccess(loginSession);
		// The logged-in user is passed along with the batch on save.
		batchAccess.saveBillingBatch(batch, loginSession.getUser());
	}

	public BillingBatch getCurrentBatch() {
		return currentBatch;
	}

	public void setCurrentBatch(BillingBatch batch) {
		this.currentBatch = batch;
	}

	public BillingBatchList getCurrentBatchList() {
		return currentBatchList;
	}

	public void setCurrentBatchList(BillingBatchList currentBatchList) {
		this.currentBatchList = currentBatchList;
	}
	
	public String createBatchReport(Session loginSession, BillingBatch billingBatch) throws PelteRoException, IOException {
		BillingInterface billingInterface = 
			BillingManager.getInstance().getBillingInterface();

		StringWriter writer = new StringWriter();
		// The billing interface from the BillingManager singleton writes the report into an
		// in-memory writer, and that text is returned.
		billingInterface.writeBatchReport(writer, billingBatch);
		return writer.toString();
		
	}
	
	public void routeBatchReport(Session loginSession, BillingBatch billingBatch) throws PelteRoException, IOException {
		BillingManager.getInstance().sendBatch(loginSession.getLog(), billingBatch);
	}

    public void printBatchReport(Session loginSession, BillingBatch billingBatch) throws PelteRoException {
        
        try {
            String rep = createBatchReport(loginSession, billingBatch);

            String newline = System.getProperty("line.separator");
            
            
            // The printer share comes from the router info on the billing router of the batch's
            // department.
            BillingRouter bRouter = billingBatch.getDepartment().getBillingRouter();
            String printerName = bRouter.getRouterInfo();
        
            String reportFileBaseName = "ChargeReport";
            File reportFile = File.createTempFile(reportFileBaseName, ".tmp");
            // Both temp files are marked for deletion when the JVM exits, not after printing.
            reportFile.deleteOnExit();
            String reportFileName = reportFile.getCanonicalPath();
            
            File batchFile = File.createTempFile("PrintChargeReport", ".bat");
            batchFile.deleteOnExit();
            
            RandomAccessFile report = new RandomAccessFile(reportFile.getCanonicalPath(), "rw");
            // writeBytes keeps only the low eight bits of each character of the report text.
            report.writeBytes(rep);
            report.close();
            
            RandomAccessFile batch = new RandomAccessFile(batchFile.getCanonicalPath(), "rw");
            // Script order matters: the port must be mapped before print sends the report file to
            // it, and the mapping is removed last.
            batch.writeBytes("echo "+batchFile.getCanonicalPath()+newline);
            // The printer name is checked and quoted before it goes into the script.
            batch.writeBytes("net use LPT2 "+quoteBatchArgument(printerName)+newline);
            batch.writeBytes("print /d:LPT2 \""+reportFileName+"\""+newline);
            batch.writeBytes("net use /delete LPT2"+newline);
            batch.close();
            
            Runtime runtime = Runtime.getRuntime();
            // Runs the script directly by its path, then echoes its standard output line by line
            // until the stream ends.
            Process process = runtime.exec(new String[] { batchFile.getCanonicalPath() });
            
            BufferedReader inputStuff = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while( (line = inputStuff.readLine())!=null) {
            	System.out.println(line);
            }
            inputStuff.close();
            process.getErrorStream().close();
            process.getOutputStream().close();
            System.out.println("done running process...");
        } catch(FileNotFoundException fex) {
            // Caught before IOException because it is a subclass; both are wrapped in
            // PelteRoException.
            throw new PelteRoException("FileNotFoundException creating BillingBatch report", fex);
        } catch(IOException iex) {
            // Also wraps the IOException that quoteBatchArgument throws for an unusable printer
            // name.
            throw new PelteRoException("IOException creating BillingBatch report", iex);
        }
    }

	/**
	 * Rejects text containing a double quote, carriage return or line feed. Otherwise it wraps the
	 * text in double quotes and doubles each percent sign so the batch interpreter keeps it
	 * literal; for example, Lab%1 becomes "Lab%%1". A null value becomes the text null.
	 */
	private static String quoteBatchArgument(String value) throws IOException {
		String text = String.valueOf(value);
		if(text.indexOf('"') >= 0 || text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0) {
			throw new IOException("Invalid printer name in billing router configuration");
		}
		return "\"" + text.replace("%", "%%") + "\"";
	}

	private BillingBatchAccess getAccessor(Session loginSession)
	throws PelteRoException {

		// Fetches the accessor from the Accessors singleton on each call; nothing is cached.
		return Accessors.getInstance().getBillingBatchAccess(loginSession);
	}
}
