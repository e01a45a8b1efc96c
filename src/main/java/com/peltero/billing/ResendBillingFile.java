/*
 * Command-line tool that resends existing billing batches. main initializes the Mobilizer from the
 * arguments, then run logs in as the setup admin, loads each listed batch with its charge
 * transactions and passes it to BillingManager.sendBatch. Batches are sent one at a time, in the
 * order given.
 */
package com.peltero.billing;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.utils.Configuration;

import java.io.IOException;
import java.util.StringTokenizer;

public class ResendBillingFile {

	/**
	 * Builds a session for the setup admin user from configuration values and the Mobilizer's
	 * domain, tags the log with the logged-in user and sets the session type to this tool's name.
	 */
	private Session defaultLogin() throws PelteRoException {
		String user = Configuration.SetupAdminUser.getValue();
		String password = Configuration.SetupAdminPassword.getValue();
		String domain = Mobilizer.getInstance().getDomain();
		Session session = Mobilizer.getInstance().createSession(user);
		session.login(user,
					  password,
					  domain,
					  session.getLog().getStack());
		session.getLog().setUser(session.getUser());

		session.setType("ResendBillingFile");

		return session;
	}


    public static void main(String[] args) {
		try {
			
			String[] expectedArgs = {"-configPath",
									"<configPathValue>",
									 "<batchid>[,<batchid2>,<batchid3>...]"};

			// Exactly three arguments are required: -configPath, its value and the batch id list.
			// The whole array goes to the Mobilizer, and only the last element is read here.
			if (args.length != expectedArgs.length) {
				System.out.println(usage());
				System.exit(-1);
			}

			Mobilizer.getInstance().initialize(args);

			new ResendBillingFile().run(args[args.length-1]);

			
		}    catch (Exception e) {
			// Failures are only logged and printed; System.exit is not called on this path.
			Log.systemDebugln("Error rebuilding header sequence: " + e.getMessage());
			e.printStackTrace();
		}

    }


	private static String usage() {
        return "USAGE: ant -DBATCHID=<batchid> resendbillingfile";
	}


	private void run(String sbatchids) throws PelteRoException, IOException {

        //  Here we get the session we will pass to the mobilizer to do its work.
        Session session = defaultLogin();

        //  Get references to some of the access objects we need.
        BillingBatchAccess requestBillingAccess = Accessors.getInstance().getBillingBatchAccess(session);
		// Ids are comma-separated, e.g. "12,15" sends batch 12 and then batch 15. A non-numeric
		// token throws NumberFormatException, and an unknown id throws, which leaves the earlier
		// batches already sent.
		StringTokenizer st = new StringTokenizer(sbatchids, ",");
		while (st.hasMoreTokens()) {
			long batchid = Long.parseLong(st.nextToken());
			BillingBatch request = requestBillingAccess.findBillingBatchById(batchid);
			if (null == request)
			{
				throw new PelteRoException("Batch ID not found: " + batchid);
			}
			//  fetch the charge transactions separately
			ChargeTransactionAccess cta = Accessors.getInstance().getChargeTransactionAccess(session);
			// Charge transactions are loaded by batch id and attached to the batch before it is
			// sent.
			ChargeTransactionList list = cta.findChargeTransactionsByBatchId(batchid);
			request.setChargeTransactionList(list);
			
			System.out.println("Sending batch with " + list.size() + " transactions...");
			// send the batch
			BillingManager.getInstance().sendBatch(session.getLog(), request);
			System.out.println("Done.");
		}
	}
    
}
