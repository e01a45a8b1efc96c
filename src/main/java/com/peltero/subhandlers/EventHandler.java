package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.persistencemodel.PChargeTransactionFastClient;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PEventClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.utils.Logic;

import java.util.Iterator;

/**
 * SyncObject handler for the Event persistence client. It logs the events it
 * knows about and merges place holder patients on merge events.
 */
public class EventHandler extends PClientHandler {
    /**
     * A new PEventClient is made on every call, including when preprocess asks it for a sync id.
     */
    public PClient newClient() { return new PEventClient(); }
    /**
     * With false, PClientHandler stores events through persistIt, so every event is reported as
     * "new".
     */
    protected boolean useSubmitIt() { return false; }

    /**
     * preprocess
     * This method takes action on events that it knows how to handle, e.g. log events.
     * @param trans The transaction context.
     * @param syncObject The object from the data model, in this case it will always be an Event.
     * @param action The action.
     * @param client The PClient that will be used for persistence.
     * @return Always returns false.
     * @throws PelteRoException
     */
    protected boolean preprocess(Transaction trans,
                                 PKSyncObject syncObject,
                                 Action action,
                                 PClient client) throws PelteRoException
    {
        // The cast fails with ClassCastException for anything but an Event.
        Event event = (Event) syncObject;
        
        // Only labelled events are logged. The sync id, merge and log id steps below run whether
        // or not there is a label.
        if (event.getLabel() != null)
        {
            if (event.getTypeId() == Event.TYPE_BATTERY)
            {
                //get battery threshold
                long threshold = session.getUser().getMergedPreferenceList().getLongPreference("BatteryReqAttnThreshold");
                session.getLog().entry("Battery Level", event.getMessage());

                //if battery level is below threshold
                String level = event.getMessage();
                // The message must be a decimal int; anything else throws NumberFormatException
                // out of preprocess.
                int batteryLevel = Integer.parseInt(level);
                if (batteryLevel < threshold)
                {
                    //log battery warning
                    session.getLog().entry("Battery Warning", "Battery Level Low: " + level + ", Threshold is: " + threshold);
                }
            }

            if (event.getTypeId() == Event.TYPE_MEMORY)
            {
                ClientType cl = session.getClientType();
                session.getLog().entry("Memory Level", event.getMessage());
                String level = event.getMessage();
                // The memory message must be a decimal long, or parsing throws.
                long memoryLevel = Long.parseLong(level);

                // For platforms other than PALMOS and WINCE the threshold stays 0, so a warning is
                // logged only for a negative level.
                long threshold = 0;
                if (cl.getPlatform() == ClientType.Platform.PALMOS)
                {
                    threshold = session.getUser().getMergedPreferenceList().getLongPreference("MemoryReqAttnThreshold");
                }
                else if (cl.getPlatform() == ClientType.Platform.WINCE)
                {
                    threshold = session.getUser().getMergedPreferenceList().getLongPreference("MemoryReqAttnThresholdPpc");
                }
                //if memory is below threshold
                if (memoryLevel < threshold)
                {
                    //log memory warning
                    session.getLog().entry("Memory Warning", "Memory Low: " + level + ", Threshold is: " + threshold);
                }
            }

            if (event.getTypeId() == Event.TYPE_SERIAL)
            {
                session.getLog().entry("Serial Number", event.getMessage());
            }

            if (event.getTypeId() == Event.TYPE_LOG)
            {
                session.getLog().entry("Handheld Log", event.getMessage(), event.getLogId());
            }

            if (event.getTypeId() == Event.TYPE_SYSTEM)
            {
                session.getLog().entry("System Type", event.getMessage(), event.getLogId());
            }

            if (event.getTypeId() == Event.TYPE_ERRORS)
            {

                // A log id of 0 marks an error carried over from an earlier sync. The label is
                // prefixed before logBody is built, so the prefix reaches the log too.
                if (event.getLogId() == 0)
                {
                    event.setLabel("From previous sync: " + event.getLabel());
                }
                // For example, label "X" and message "Y" give "X: Y"; a null message gives "X"
                // alone.
                String logBody = event.getLabel() + ((event.getMessage() != null)? (": " + event.getMessage()) : "");
                //cancellations are logged as fatal
                if (event.getLabel().indexOf("Cancel") >= 0)
                {
                    // The match is case-sensitive, so "cancel" in lower case is logged as an
                    // ordinary handheld error.
                    session.getLog().fatal(null, event.getLabel(), logBody, event.getLogId());
                }
                else
                {
                    session.getLog().entry("Handheld Error", logBody, event.getLogId());
                }
            }
        }

        //get a sync id
        event.setSyncId(newClient().getUniqueId(trans));

        // The merge runs after the sync id is assigned and before the log id is defaulted.
        if (isMergeEvent(event))
            mergePatients(trans, event);

        //use the current log id if the event has none
        if (event.getLogId() == 0)
        {
            event.setLogId(session.getLogId());
        }
        return false;
    }

    private boolean isMergeEvent(Event event)
    {
        if (event.getTypeId() == Event.TYPE_ID_PATIENT_MERGE) return true;
        return false;
    }

    /**
     * mergePatients
     * This method will merge two patients based on the information in the event message it is
     * given.
     * @param trans Transaction.
     * @param event The event to examine.
     */
    private void mergePatients(Transaction trans, Event event) throws PelteRoException
    {
        //get the objectIds for the patient records
        String message = event.getMessage();
        // The placeholder id is read after the first '=' and the patient id after the last. For
        // example, "a=123 b=456" gives 123 and 456. With a single '=', both ids are read from the
        // same number.
        long tmpPhpId = getLongFromString(message.substring(message.indexOf('=')+1));
        long patId = getLongFromString(message.substring(message.lastIndexOf('=')+1));
        long phpId = 0;

        // The id is cut to its low 32 bits. For example, -2 becomes 4294967294.
        if (tmpPhpId < 0)
        {
            //treat a negative id as an unsigned 32-bit value
            phpId = ((int)tmpPhpId) & 0xFFFFFFFFL;
        }
        else
        {
            phpId = tmpPhpId;
        }
        //get the patients by the objectIds
        PPatientClient patClient = new PPatientClient();
        // Both patients are looked up only among the current user's records.
        Patient php = (Patient) patClient.getByUserAndSyncID(trans, session.getUser().getId(), phpId);
        Patient pat = (Patient) patClient.getByUserAndSyncID(trans, session.getUser().getId(), patId);
        AlertList alertList = new AlertList();
        //create an alert to tell the user whether this was a success or failure
        PAlertClient client = new PAlertClient();
        Alert alert = new Alert();
        alert.setSyncUserId(session.getUser().getId());
        alert.setId(client.getUniqueId(trans));
        // Priority 4 marks success; every failure path lowers it to 1.
        alert.setPriority(Alert.ALERT_PRIORITY_LOW);
        String success = "Successfully resolved ";
        String failure = "Failed to resolve ";

        if (php != null && pat != null)
        {
            //Merge any associations to the placeholder
            try
            {
                //merge the patients
                patClient.mergeRecords(trans, php, pat);
                mergeCharges(trans, php, pat);
                //delete the place holder
                patClient.remove(trans, php);
                //persist the actual patient so that its placeholder attribute is removed
                pat.setPlaceHolder(false);
                patClient.persistIt(trans, pat);
                //create success alert
                alert.setLabel(success);
                alert.setMessage(success + message);
            }
            catch (Exception ex)
            {
                // Any failure in the merge steps rolls back the transaction. The failure alert is
                // then persisted through the same trans.
                trans.rollback();
                //create failure alert
                alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
                alert.setLabel(failure);
                alert.setMessage(failure + message);
                //add stack trace to log
                session.getLog().error(ex, failure, alert.getMessage());
            }
        }
        else
        {
            //something is missing
            alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
            alert.setLabel(failure);
            // With no placeholder, nothing is logged or stored, and the priority and label set
            // above are dropped.
            if (php == null)
            {
                //no place holder found: no alert is sent
                return;
            }
            else
            {
                // Here the placeholder exists but the target patient does not.
                alert.setMessage(failure + message + ": Patient with ID of " + patId + " was not found to merge."); //id that was not found
                session.getLog().error(null, failure, alert.getMessage());
            }
        }
        alertList.add(alert);
        //store alert
        client.persistIt(trans, alertList);
    }

    /**
     * Moves the placeholder's draft charges onto the real patient before the placeholder is
     * removed.
     */
    private void mergeCharges(Transaction trans, Patient php, Patient pat)
    throws PelteRoException
    {
        PChargeTransactionFastClient client = new PChargeTransactionFastClient(session, false);
        User user = session.getUser();

        PKList drafts = client.getPlaceHolderDrafts(trans, user.getId(), php);

        Iterator iter = drafts.iterator();
        while (iter.hasNext())
        {
            ChargeTransaction chargeTransaction = (ChargeTransaction)iter.next();
            // Each draft returned must belong to the placeholder patient.
            Logic.assertTrue(chargeTransaction.getPatientId() == php.getId());  //should always be place holder patient
            client.mergeRecords(trans, chargeTransaction, pat);
        }

    }

    /**
     * Collects digits and '-' from the string and stops at the first whitespace after a digit.
     * Other characters are skipped without stopping. For example, "12a3 x" gives 123. A '-' is
     * kept wherever it appears. A string with no digits makes parseLong throw
     * NumberFormatException.
     */
    public static long getLongFromString(String mess)
    {
        StringBuffer nums = new StringBuffer();
        boolean foundNum = false; //once we find a number, don't stop at anything but whitespace
        for (int i = 0; i < mess.length(); i++)
        {
            char c = mess.charAt(i);

            if (foundNum && Character.isWhitespace(c))
                break;

            if (Character.isDigit(c) || c == '-')
            {
                nums.append(c);
                foundNum = true;
            }
        }
        return Long.parseLong(nums.toString().trim());
    }

}
