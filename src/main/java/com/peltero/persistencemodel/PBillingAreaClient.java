/*
 * Persists billing areas and manages each area's single billing batch schedule, which is stored by
 * a separate client under the area's sync id. Loading attaches the schedule found for that parent
 * id. Saving either writes the current schedule or deletes the stored one when the area has none.
 * It also offers lookups by name, by one department, and in batch over a department list.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingArea;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;
import java.util.Vector;

public class PBillingAreaClient extends PClient {

    public PKPersistentObject generatePersistentObject() { return new PBillingArea(); }
    public PKList generatePKList() { return new BillingAreaList(); }
    public PKSyncObject generatePKSyncObject() { return new BillingArea(); }


        /**
         * Uses the sync id as parent key. If no schedule is stored, the area may end up with a
         * null schedule.
         */
        protected void populateChildObjects( Transaction trans, PKSyncObject pkobj ) throws PelteRoException {
           BillingArea billingArea = (BillingArea)pkobj;
           PBillingBatchScheduleClient scheduleClient = new PBillingBatchScheduleClient();
           BillingBatchSchedule schedule =
             (BillingBatchSchedule)scheduleClient.getByParentId(trans,billingArea.getSyncId());
           billingArea.setBillingBatchSchedule(schedule);
        }

        protected void removeChildObjects( Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        }

        protected void persistChildObjects( Transaction trans, PKSyncObject pkobj ) throws PelteRoException {
        PBillingBatchScheduleClient scheduleClient;

        BillingBatchSchedule schedule = ((BillingArea)pkobj).getBillingBatchSchedule();
        // A missing schedule on the area means any stored schedule for this parent is deleted.
        if (null == schedule) {
          scheduleClient = new PBillingBatchScheduleClient();
          BillingBatchSchedule oldSchedule = (BillingBatchSchedule) scheduleClient.getByParentId(trans, ((BillingArea)pkobj).getSyncId());
          if (null != oldSchedule) {
            scheduleClient.remove(trans, oldSchedule);
          }
        } else {
          // The parent id is set before persistIt, so the stored schedule is linked to this area.
          schedule.setSyncParentId(pkobj.getSyncId());
          scheduleClient = new PBillingBatchScheduleClient();
          scheduleClient.persistIt(trans, schedule);
        }
        }


        public BillingAreaList getListByDepartment(Transaction trans, Department department) throws PelteRoException {
        PBillingArea pBillArea = new PBillingArea();
        // The department must be non-null, since its id is the only match criterion.
        pBillArea.setValue("DEPARTMENTID", department.getId());
        return (BillingAreaList)getListByMatch(trans, pBillArea);
        }

        /**
         * Returns the billing areas of all the departments in the list, matched in batches
         * on the department id.
         */
        public BillingAreaList getListByDepartmentList(Transaction trans, DepartmentList departmentList) throws PelteRoException {
        PBillingArea deptIdSet = new PBillingArea();
        // DEPARTMENTID is set on this object, which is passed as the key template to the batch
        // match.
        deptIdSet.setValue("DEPARTMENTID", 1L);
        PBillingArea matchObj = new PBillingArea();
        Vector selectFields = new Vector();
        BillingAreaList deptBillAreaList = new BillingAreaList();
        Iterator iter = departmentList.iterator();
        int count = 1;
        while (iter.hasNext()) {
          Department dept = (Department)iter.next();
          BillingArea billArea = new BillingArea();
          billArea.setDepartmentId(dept.getId());
          // Numbers the probes 1, 2, 3 and so on in list order, so three departments produce ids
          // 1, 2 and 3.
          billArea.setId(count);
          count++;
          deptBillAreaList.add(billArea);
        }
        // Runs one batch match over the probe list, keyed on department id.
        return (BillingAreaList)getListByBatchMatchIncludeAll(trans, deptBillAreaList, deptIdSet, new Vector());
        }

         public BillingArea getByName(Transaction trans, String name) throws PelteRoException {
         PBillingArea match = new PBillingArea();
         match.setValue("NAME", name);
         // Matches on NAME alone and returns a single BillingArea.
         return (BillingArea)getByMatch(trans,match,false);
        }

}
