/*
 * Keeps one daemon timer per billing area; on each tick it gathers the area's posted charge
 * transactions into a new billing batch, saves the batch and hands it to BillingManager for
 * sending. initialize opens a session, takes its log, loads every billing area in one transaction
 * and calls setTimer for each. setTimer replaces any earlier timer for the same area. Save and
 * send failures raise an admin alert and are rethrown to the task's outer handler, which logs them
 * so later ticks still run.
 */
package com.peltero.billing;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AdminAlertAccess;
import com.peltero.accessmodel.BillingBatchAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AdminAlert;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BillingBatchScheduler {
	private static BillingBatchScheduler instance = new BillingBatchScheduler();
	private boolean initialized = false;
	/**
	 * Maps each BillingArea to its current Timer, so lookups depend on BillingArea's equals and
	 * hashCode.
	 */
	private Map timers = new HashMap();
	/**
	 * Assigned from the session in initialize and used by the timer tasks and sendAdminAlert.
	 */
	Log log;

	private BillingBatchScheduler() { }

	/**
	 * Returns the system-wide BillingBatchScheduler.
	 *
	 * @return the system-wide BillingBatchScheduler.
	 */
	public static BillingBatchScheduler getInstance() {
		return instance;
	}

	/**
	 * Cancels the existing timer for the BillingArea and sets a new timer
	 * according to the billing area's BillingBatchSchedule.
	 */
	public void setTimer(final Session loginSession, final BillingArea area) throws PelteRoException {
		Timer oldTimer = (Timer)timers.get(area);
		BillingBatchSchedule schedule = area.getBillingBatchSchedule();
		// Canceling first keeps two timers from firing for one area; an area whose schedule is now
		// null ends up with no live timer.
		if (null != oldTimer) {
			log.debugln(Log.SYSTEM, 2, "Canceling previous timer for " + area.getName());
			oldTimer.cancel();
		}
		
		if (null == schedule) {
			return;
		}
			
		log.debugln(Log.SYSTEM, 2, "Initializing " + area.getName() + " schedule: " + schedule.toString());
		// A daemon timer thread does not keep the JVM alive at shutdown.
		Timer timer = new Timer(true);
		// Fixed-delay scheduling: the first run is at getNextRuntime, then each later run follows
		// the previous one by getInterval milliseconds.
		timer.schedule(
            new TimerTask() {
                public void run() {
                    try {
                        BillingBatchAccess batchAccess = Accessors.getInstance().getBillingBatchAccess(loginSession);
                        ChargeTransactionAccess txAccess = Accessors.getInstance().getChargeTransactionAccess(loginSession);
                        
                        ChargeTransactionList batchable = txAccess.findChargeTransactionsByBillingArea(area, ChargeTransaction.STATUS_POSTED);
                        // A null or empty list creates no batch.
                        if (null != batchable && batchable.size() > 0) {
                            BillingBatch batch = batchAccess.createBillingBatchEmpty(area.getDepartment());
                            batch.setChargeTransactionList(batchable);

                            try {
                                batchAccess.saveBillingBatch(batch);
                            } catch (Exception e) {
                                sendAdminAlert(e, loginSession, "Failed creating batch for billing area " + area.getName() +"(" + area.getId() + "): " + e.getMessage());
                                // Rethrowing skips the send step for this tick.
                                throw e;
                            }

                            log.debugln(Log.SYSTEM, 2, "Sending batch to billing interface: " + batch);
                            try {
                                BillingManager.getInstance().sendBatch(log, batch);                                
                            } catch (Exception e) {
                                sendAdminAlert(e, loginSession, "Failed sending batch for billing area " + area.getName() +"(" + area.getId() + "): " + e.getMessage());
                                throw e;
                            }

                        } else {
                            log.debugln(Log.SYSTEM, 2, "No transactions to batch for " + area.getName());
                        }
                    } catch (Exception e) {
                        // Catching everything here matters because an exception escaping run would
                        // end the Timer thread and stop all later runs for this area.
                        log.error(e);
                    }
                }
            },
            schedule.getNextRuntime(),
            schedule.getInterval()
        );
		timers.put(area, timer);
	}

    /**
     * Alert failures are only logged, so the caller still rethrows its original exception.
     */
    final void sendAdminAlert(Exception e, final Session loginSession, String msg) {
        AdminAlertAccess alertAccess = Accessors.getInstance().getAdminAlertAccess(loginSession);
        try {
            AdminAlert alert = alertAccess.createAlert();
            alert.setLabel("FAILED BATCH");
            alert.setMessage(msg);
            alertAccess.saveAlert(alert);
        } catch (PelteRoException e1) {
            log.error(e1);
        }
    }

	/**
	 * Loads all BillingAreas from the database and initializes
	 * their schedules.
	 */
	public synchronized void initialize(Log log) throws PelteRoException {
		// Together with the synchronized modifier, this makes repeat calls no-ops once a run has
		// finished.
		if (initialized) {
			return;
		}
        final Session loginSession = Mobilizer.getInstance().createSession("BillingBatchScheduler");
        this.log = loginSession.getLog();
        
		log.debugln(Log.SYSTEM, 4, "Initializing BillingBatchScheduler...");
		
		PBillingAreaClient areaClient = new PBillingAreaClient();
		
		BillingAreaList areas = null;
		Transaction trans = null;
        try {
        	trans = TransactionPool.getInstance().getTransaction();
        	trans.start();
        	areas = (BillingAreaList)areaClient.getAll(trans);
        	trans.end();
        	// Clearing trans marks success; if getAll or end throws, the finally block aborts the
        	// transaction and no timers are set.
        	trans = null;
        } finally {
        	if (trans != null) {
        		trans.abort();
        	}
        }
		Iterator i = areas.iterator();
		while (i.hasNext()) {
			BillingArea area = (BillingArea)i.next();	
            setTimer(loginSession, area);
		}
		
		// Set only after every timer is in place, so if setTimer throws partway, a later call
		// reruns and replaces the timers already set.
		initialized = true;
	}
}
