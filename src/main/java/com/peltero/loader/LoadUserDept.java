/*
 * Assigns existing users to departments from one or more CSV files named on the command line, each
 * row giving a username and a department name. All departments are read once; each row's user is
 * looked up by username, its department is matched by name, and the pairing is saved through the
 * personnel accessor. Users or departments that cannot be found are reported and skipped. Every
 * file is processed in one transaction, so an exception anywhere aborts all of them.
 */
package com.peltero.loader;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.util.Iterator;

public class LoadUserDept {
    
    public static class Row {
        public String username;
        public String deptname;
    } 
    
    public static void main(String[] args) {
        Transaction trans = null;
        try {
            // Set configuration path.
            Mobilizer.getInstance().initialize(new String[]{"-configpath", "../pkConfig"}, 0x15);
            trans = new Transaction();
            trans.start();
            PPKPersonnelClient client = new PPKPersonnelClient();
            PDepartmentClient deptClient = new PDepartmentClient();
            // Read once up front; getDepartment scans this list for every row.
            DepartmentList deptList = (DepartmentList)deptClient.getAll();
            PKPersonnelAccess accessor = Accessors.getInstance().getPKPersonnelAccess(null);
            for (int i=0; i<args.length; i++) {
                File file = new File(args[i]);
                System.out.println("Loading: " + file.getAbsolutePath());
                CsvParser csvParser = new CsvParser(file, Row.class);
                Row row = null;
                while ((row = (Row)csvParser.nextRow()) != null) {
                    PKPersonnel pkPersonnel = client.getPKPersonnelByUsername(trans, row.username);
                    if (pkPersonnel != null) {
                        Department dept = getDepartment(deptList, row.deptname);
                        if (dept != null) {
                            accessor.savePKPersonnelToDepartment(trans, pkPersonnel, dept);
                        } else {
                            System.out.println("Dept not found: " + row.deptname);
                        }
                    } else {
                        System.out.println("User not found: " + row.username);
                    }
                }
            }
            trans.end();
            trans = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
    
    /**
     * Returns the first department whose name equals name ignoring case, e.g. "cardiology" matches
     * "Cardiology"; returns null when none matches, which includes a null name.
     */
    static Department getDepartment(DepartmentList list, String name) throws PelteRoException {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Department department = (Department)iter.next();
            if (department.getName().equalsIgnoreCase(name))
                return department;
        }
        return null;
    }
}
