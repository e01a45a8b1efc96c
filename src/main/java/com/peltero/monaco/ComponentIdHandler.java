/*
 * Loads lab component results for a list of patient MRNs, turning each JbrComponent row dated
 * after a start-of-day cutoff into a Component. The constructor fixes the cutoff at local midnight
 * minus daysData days. fetch runs the no-list execCallBack through MonacoHandler.exec, and that
 * callback hands the MRNs given at construction to the list form. The list form queries each MRN
 * newest first, can cap the rows kept for each event code, and appends to a shared results list
 * under that list's lock. Patient ids come from MrnMappingHandler's static map, so the MRNs must
 * already have been resolved there.
 */
package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.monaco.jbr.JbrCode;
import com.peltero.monaco.jbr.JbrComponent;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/*
 * FIXME: revisit synchronization in this class
 */

public class ComponentIdHandler extends MonacoHandler implements MonoExec
{
    private ArrayList mrnList;
    private ComponentList results = new ComponentList();
    private int daysData, maxInstances;
    private GregorianCalendar midnight;

    public ComponentIdHandler(BackendSession bsess, ArrayList mrnList, int daysData, int maxInstances)
    {
        super(bsess);
        this.mrnList = mrnList;
        this.daysData = daysData;
        this.maxInstances = maxInstances;

        // set start date boundary (always start of day)
        GregorianCalendar now = new GregorianCalendar();
        // Only year, month and day are passed, so the time of day is zero. For example, at 15:30
        // on day D with daysData 7, the cutoff becomes 00:00 on D-7.
        midnight = new GregorianCalendar(now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH), now.get(GregorianCalendar.DAY_OF_MONTH));
        midnight.add(GregorianCalendar.DAY_OF_MONTH, -daysData);
    }

    @java.lang.Override
    public void execCallBack(Session hsess, SemanticStack ss) throws PelteRoException, HibernateException
    {
        execCallBack(hsess, mrnList, ss);
    }

    public void execCallBack(Session hsess, ArrayList ids, SemanticStack ss) throws PelteRoException, HibernateException
    {
        for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
            String mrn = (String)iterator.next();
            // The strict > leaves out rows stamped exactly at the cutoff. The descending order is
            // what lets the cap below keep the newest rows.
            List list = hsess.find("from JbrComponent c where c.PatientMrn=? and c.EventDate > ? order by c.EventDate desc",
                                        new Object[] { mrn, midnight.getTime() },
                                        new Type[] { Hibernate.STRING, Hibernate.DATE });
            // A maxInstances of zero or less keeps every row.
            if (maxInstances > 0) {
                // Keeps the newest maxInstances of each event code, the limit the other backends send.
                List kept = new ArrayList();
                HashMap counts = new HashMap();
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    JbrComponent j = (JbrComponent)iter.next();
                    Long code = j.getCode().getId();
                    // A one-element int array serves as a mutable counter, so it can be
                    // incremented in place without putting it back into the map.
                    int[] n = (int[])counts.get(code);
                    if (n == null)
                        counts.put(code, n = new int[1]);
                    // With maxInstances 2 and three rows of one code, that code's count reaches 1,
                    // 2 and 3, and only the first two rows, the newest, are kept.
                    if (++n[0] <= maxInstances)
                        kept.add(j);
                }
                list = kept;
            }
            addResults(list);
        }
    }

    private void addResults(List list) throws PelteRoException
    {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            JbrComponent j = (JbrComponent)iter.next();
            Component c = new Component();

            // The row's version becomes the sync key, so any update to the row changes the key.
            c.setSyncKey(String.valueOf(j.getVersion()));
            c.setId(j.getId());
            c.setOrderId(j.getLab().getId());
            c.setPanelDefId(j.getLabCode().getId());
            c.setEventCodeId(j.getCode().getId());
            c.setValue(j.getValue());
            // Units, normal status, completed status and comment are all null when the row has
            // none.
            c.setUnits(safeCodeValue(j.getUnits()));
            c.setNormalLow(j.getNormalLow());
            c.setNormalHigh(j.getNormalHigh());
            c.setNormalStatus(rdv(j.getNormalcyStatus()));
            c.setCompletedStatus(rdv(j.getCompletedStatus()));
            c.setComment(comment(j.getComments()));
            c.setClinicalSignificantTime(new PKTimestamp(j.getEventDate().getTime()));
            // The patient id is read back from the reverse map that MrnMappingHandler filled when
            // it resolved the MRN.
            c.setPatientId(MrnMappingHandler.mrnToId(j.getPatientMrn())); // this won't be null, because MrnMappingHandler already did a lookup.

            // Adds go under the list's own lock, so list-form callbacks running at the same time
            // on one instance don't interleave their adds.
            synchronized (results) {
                results.add(c);
            }
        }
    }

    /**
     * Uses the code's name as both the name and the abbreviated name; a null code gives a null
     * value.
     */
    private ReferenceDataValue rdv(JbrCode code) throws PelteRoException
    {
        if (code != null) {
            ReferenceDataValue rdv = new ReferenceDataValue();
            rdv.setId(code.getId());
            rdv.setName(code.getName());
            rdv.setAbbrevName(code.getName());
            return rdv;
        }
        else {
            return null;
        }
    }

    private Comment comment(String s) throws PelteRoException
    {
        if (s != null) {
            Comment c = new Comment();
            // Every comment built here gets the same id.
            c.setId(1L); // needs to be non-zero
            c.setText(s);
            return c;
        }
        else {
            return null;
        }
    }

    private String safeCodeValue(JbrCode code)
    {
        return (code == null) ? null : code.getName();
    }

    /**
     * Returns the shared list itself; calling fetch again on the same instance appends a second
     * copy of the results.
     */
    public ComponentList fetch(SemanticStack ss) throws PelteRoException
    {
        exec(this, ss);
        return results;
    }
}
