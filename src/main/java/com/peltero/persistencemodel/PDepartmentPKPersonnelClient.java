/*
 * Resolves the link between departments and personnel through PClientJoin. It passes a
 * PDepartmentClient as the left side, a PPKPersonnelClient as the right side, and uses
 * PJDepartmentPKPersonnel as the join record. isLhs tells the base class which side a given object
 * sits on. Passing a PKPersonnel therefore yields its departments, and passing a Department yields
 * its personnel.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJDepartmentPKPersonnel;

/**
 * <pre>
 * This class is responsible for finding the departments
 * that a specific user (PKPersonnel) belongs to, and the
 * personnel that belong to a department.
 *
 * </pre>
 */

public class PDepartmentPKPersonnelClient extends PClientJoin {


public PDepartmentPKPersonnelClient () {

	super(new PDepartmentClient(), new PPKPersonnelClient());

}

protected boolean isLhs (PKSyncObject obj) {


	// Anything that is not a Department, null included, is treated as the right-hand personnel
	// side.
	return (obj instanceof Department);
}

protected PKJoinObjectBase generateJoinObject () {

	return (new PJDepartmentPKPersonnel ());
}

public DepartmentList getDepartmentList(
	Transaction trans ,
	PKPersonnel pkpersonnel)
	throws PelteRoException {

	return (DepartmentList)getListByMatch(trans , pkpersonnel);

}

public PKPersonnelList getPKPersonnelList(Transaction trans, Department dept) throws PelteRoException {
	
	return (PKPersonnelList)getListByMatch(trans, dept);
}

public PKPersonnelList getPKPersonnelIdList(Transaction trans, Department dept) throws PelteRoException {
	
	return (PKPersonnelList)getIdListByMatch(trans, dept);
}

}
