/*
 * Reuses PStandardCategoryClient for diagnosis nomenclature categories. Records are stored as
 * plain PStandardCategory rows, while results are built as DiagnosisNomenclatureCategory objects
 * inside a DiagnosisNomenclatureCategoryList. The three child hooks return at once and add no
 * child handling.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.DiagnosisNomenclatureCategory;
import com.peltero.datamodel.DiagnosisNomenclatureCategoryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PStandardCategory;

public class PDiagnosisNomenclatureCategoryClient extends PStandardCategoryClient {



protected void removeChildObjects (
	Transaction trans , PKSyncObject pkSectionRow)
	throws PelteRoCriticalException {

	return;
}

protected void persistChildObjects (
	Transaction trans , PKSyncObject pkobj)
	throws PelteRoCriticalException {

	return;

}

protected void populateChildObjects (
	Transaction trans , PKSyncObject pkobj)
	throws PelteRoCriticalException {

	return;

}




public PKSyncObject generatePKSyncObject() {

	return (new DiagnosisNomenclatureCategory());

}

public PKList generatePKList() {

	return (new DiagnosisNomenclatureCategoryList());

}

public PKPersistentObject generatePersistentObject() {

	// Only the data object and list factories are specific to this subclass; the record is a plain
	// PStandardCategory.
	return (new PStandardCategory());

}
}
