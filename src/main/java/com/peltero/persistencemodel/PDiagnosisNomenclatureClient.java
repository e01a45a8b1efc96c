/*
 * Supplies the diagnosis nomenclature types to the inherited nomenclature persistence logic and
 * adds lookups by sync id, by code, by external id and by a batch of codes. The three factory
 * methods give the base class the repository object, sync object and list type it builds queries
 * and results from. Each lookup fills a fresh repository object with match values before it
 * delegates to an inherited query.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PDiagnosisNomenclature;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;
import java.util.Vector;

public class PDiagnosisNomenclatureClient extends PNomenclatureClient
{
	public PKSyncObject generatePKSyncObject()
	{ 
		return new DiagnosisNomenclature(); 
	}
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject list for these port-syncobjects
	 * @return PKList appropriate Lists of PKSyncObjects
	 */
	public PKList generatePKList()
	{
		return new DiagnosisNomenclatureList();
	}
	
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate repository object
	 * @return PKPersistentObject appropriate repository object
	 */
	public PKPersistentObject generatePersistentObject()
	{
		return new PDiagnosisNomenclature();
	}		
	
	/**
	 * Builds one repository object per entry, each holding only that entry's CODE, and hands the
	 * set to the batch query; the last object built doubles as the field template, so with an
	 * empty codeList the template passed is null.
	 */
	public NomenclatureList getListByCodeList(Transaction trans, NomenclatureList codeList) throws PelteRoException
	 {		 
		 Vector match = new Vector();
		 PKPersistentObject persistObj = null;
		 Iterator iter = codeList.iterator();
		 while (iter.hasNext()){
			 Nomenclature nomen = (Nomenclature)iter.next();
			 persistObj = generatePersistentObject();			
			 persistObj.setValue("CODE", nomen.getCode());			 
			 match.add(persistObj);
		 }
		 return (NomenclatureList) getListByBatchMatch(trans, persistObj, 
				      match, generatePersistentObject(), null);
	 }
		

	
	public DiagnosisNomenclature getById(Transaction trans, long id) throws PelteRoCriticalException
	{
		return (DiagnosisNomenclature) getBySyncID(trans, id);
	}
	
	public DiagnosisNomenclature getDiagnosisNomenclatureByCode(Transaction trans, String code) throws PelteRoException
	{
		return (DiagnosisNomenclature) getByCode(trans, code);
	}
	
	/**
	 * Matches on EXTERNALID alone and casts the single result returned by the inherited
	 * getByMatch.
	 */
	public DiagnosisNomenclature getByExternalId(Transaction trans, long externalid) throws PelteRoException
	{
		PKPersistentObject match = generatePersistentObject();
		match.setValue("EXTERNALID", externalid);
		return (DiagnosisNomenclature) getByMatch(trans, match, false);
	}
	
		
}
