package com.peltero.billing;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.io.IOException;
import java.util.Iterator;

/**
 *  <pre>
 *     Sends the billing file for the charge transactions that are contained in the batch.
 * 
 *     Command Arguments:
 *     java SendBatch
 *        -configpath <PathToConfig.file>
 * 
 *        [(--batch <batchNumber>) |
 *        (--routername <routerName> [--batchname <batchName>])]
 *        [--filename <fileName>]
 * 
 *      For existing batches, use --batch and specify ID.
 * 
 *      For new batches, use --routername (that must be a valid billing router name)
 *      and, optionally, --batchname.  If batchname is not specified, then the default name is
 *      "batch_xxxx_router_yyyy" (where xxxx is the batch id, yyyy is name of the router).
 *      
 *      To Run from Ant: 
 *      
 *      To make a new batch:
 *      
 *          ant -DROUTERNAME=<router name> runBillingFile
 *          
 *          ant -DROUTERNAME=Michigan runBillingFile
 *          
 * </pre> 
 */
public class SendBatch extends MobilizerTestCase {

    /**
     * Read only when --batch is given.
     */
    private long batchNumber;

    /**
     * Stays true unless --batch appears, which switches to recreating an existing batch.
     */
    private boolean newBatch = true;

    private String routerName = null;
    private String batchName = null;
    private String fileName = null;

    private BillingBatchAccess billingBatchAccess;    
    private User user;
    
    private Log log;
    
    private Session session;


    public SendBatch(String name) {
        super(name);
    }

    /**
     * Logs the error and prints the usage.
     */
    protected void handleError(Exception ex) throws Exception  {
        Log.rawDebugln("Error in billing file: " + ex);
        log.error(ex);
        usage();

    }
    
    
    public void initialize(String[] commands) throws PelteRoException
    {
        // A single argument is rejected here; no arguments at all fail later on the missing
        // -configpath.
        if (commands.length == 1) 
        {
            usage ();
            throw new PelteRoIllegalArgumentException("BillingFile: Invalid Number of Arguments"); 
        }
        
        String configPath = null;
        
        int cnt = 0;
        // Arguments are read as flag/value pairs, and a later repeat of a flag overwrites the
        // earlier one. An unrecognized token is skipped alone, so the token after it is then
        // examined as a flag. When --batch is given, any --routername is ignored.
        while (cnt < commands.length - 1) 
        {
            String command = commands[cnt];
            cnt++;

            if (cnt >= commands.length) 
            {
                usage ();
                throw new PelteRoIllegalArgumentException("BillingFile: Invalid number of arguments"); 
            }

            if (command.equals("--batch"))
            {
                command = commands[cnt++];
                newBatch = false;
                
                String batchNumStr = command;
                
                // A non-numeric value throws NumberFormatException.
                batchNumber = Long.parseLong(batchNumStr);
               
                continue;
            }

            if (command.equals("--routername")) 
            {
                command = commands[cnt++];
                routerName = command;
                
                continue;
            }

            if (command.equals("--batchname")) 
            {
                command = commands[cnt++];
                batchName = command;
                
                continue;
            }

            if (command.equals("--filename"))
            {
                command = commands[cnt++];
                fileName = command;
                
                continue;
            }
            
            // The flag is matched exactly: one dash, all lower case.
            if (command.equals("-configpath"))
            {
                command = commands[cnt++];
                configPath = command;
                continue;
            }
        }

        if ( configPath == null)
            throw new RuntimeException("-configpath must be specified");
        // Only the config path is forwarded to Mobilizer.
        String[] legacy_args = new String[]{"-configpath", configPath};
        // database, backend, applications, verification and billing
        Mobilizer.getInstance().initialize(legacy_args, 1077L);

        // Gives handleError a log before login; after login it is replaced by the session's log.
        log = new Log(false, "SendBatch");

        //  Here we get the session we will pass to the mobilizer to do its work.
        session = defaultLogin();
        log = session.getLog();
        user = session.getUser();
        log.setUser(user);
        
        //  Get references to some of the access objects we need. 
        billingBatchAccess = Accessors.getInstance().getBillingBatchAccess(session);
    }
    
    /**
     * A new batch needs a router name and is created, named and saved inside the caller's
     * transaction. Otherwise the batch is looked up by --batch id.
     */
    protected BillingBatch getBillingBatch(Transaction trans) throws PelteRoException {
        BillingBatch batch = null;

        if (newBatch)
        {
            log.entry("Billing File", "Making new batch for router: " + routerName);
            
            if (null == routerName)
            {
                throw new PelteRoIllegalArgumentException("Billing router is null - can't create batch");
            }
            
            batch = billingBatchAccess.createBillingBatchPopulated(trans, routerName);
            //  The transactions as the accessor gives them, with their charge and diagnosis codes.
            ChargeTransactionList populated = new ChargeTransactionList();
            for (Iterator i = batch.getChargeTransactionList().iterator(); i.hasNext(); )
                populated.add(Accessors.getInstance().getChargeTransactionAccess(session).findChargeTransactionById(((ChargeTransaction) i.next()).getId()));
            batch.setChargeTransactionList(populated);


            //  If a batch name was specified on the command line, use that...
            //  otherwise, set a default batch name.
            if (null != batchName)
            {
                batch.setName(batchName);
            }
            else
            {
                // The name is set after creation so the id is available, e.g. id 42 with router
                // Michigan gives "batch_42_router_Michigan".
                batch.setName(
                    "batch_" + batch.getId() 
                    + "_router_" + routerName
                );
            }
            
            
            //  Explicitly save the new BillingBatch.
            if (null != batch)
            {
                billingBatchAccess.saveBillingBatch(trans, batch, user);
            }
            
            log.entry("Billing File", "New batch: " + batch.getId());
        }
        else
        {
            log.entry("Billing File", "Recreating batch: " + batchNumber);

            batch = billingBatchAccess.findBillingBatchById(trans, batchNumber);
            //  fetch the charge transactions separately
            batch.setChargeTransactionList(Accessors.getInstance().getChargeTransactionAccess(session).findChargeTransactionsByBatchId(batchNumber));
        }

        return batch;
    }
    
    
    /**
     * Batch creation and sending share one transaction. trans is cleared only after end succeeds,
     * so any earlier exception, or one from end itself, leads to abort.
     */
    protected long generateBatchFile() throws PelteRoException, IOException 
    {
        Transaction trans = null;
        
        try
        {
            trans = TransactionPool.getInstance().getTransaction();

            //  All the work associated with a given batch is done in a single transaction.
            trans.start();
            BillingBatch bb = getBillingBatch(trans);

            BillingManager.getInstance().sendBatch(log, bb);
            trans.end(); //  make the changes to the db appear.
            trans = null;
        
            // Returns the id of the created or recreated batch.
            return bb.getId();

        } finally {
            if (trans != null) trans.abort();
        }
    }

   
  public void usage() 
  {
      Log.rawDebugln("Usage:");
      Log.rawDebugln("SendBatch [--routername <routername>] [--batch <batchnumber>] [--batchname <batchname>] [--filename <filename>]");
  }

  /**
   * Errors are printed to standard error and main returns normally.
   */
  public static void main(String[] args) {
    
      try
      {
        SendBatch sb = new SendBatch("SendBatch");

        sb.initialize(args);

        sb.generateBatchFile();
          
      }
      catch (Exception ex)
      {
          ex.printStackTrace(); 
      }
      

  }
    
}
