package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;

/**
 * Diagnosis version of NomenclatureService. The inherited lookups reach diagnosis data through
 * getNomenclatureAccess below, and the casts in each method depend on that.
 */
public class DiagnosisNomenclatureService extends NomenclatureService {

	/**
	 * Convenience method.  Returns a given DiagnosisNomenclature object, based on 
	 * the Code attribute. 
	 */
	public DiagnosisNomenclature findDiagnosisNomenclatureByCode(Session session,
			String code) throws PelteRoException {
		// A result of another type would throw ClassCastException here rather than return null.
		return (DiagnosisNomenclature) findNomenclatureByCode(session, code);
	}

	/**
	 * Convenience method.  Returns a given DiagnosisNomenclature object, based on 
	 * the ObjectId attribute. 
	 */
	public DiagnosisNomenclature findDiagnosisNomenclatureById(Session session,
			long id) throws PelteRoException {
		return (DiagnosisNomenclature) findNomenclatureById(session, id);
	}

	/**
	 * Convenience method.  Returns a list of DiagnosisNomenclature  
	 * objects, whose code strings contain the like parameter.
	 */
	public DiagnosisNomenclatureList findDiagnosisNomenclatureByCodeLike(
			Session session, String like) throws PelteRoException {
		return (DiagnosisNomenclatureList) findNomenclatureByCodeSubstring(
				session, like);
	}

	/**
	 * Convenience method.  Returns a list of DiagnosisNomenclature  
	 * objects, whose description strings contain the like parameter.
	 */
	public DiagnosisNomenclatureList findDiagnosisNomenclatureByDescriptionLike(
			Session session, String like) throws PelteRoException {
		return (DiagnosisNomenclatureList) findNomenclatureByDescriptionSubstring(
				session, like);
	}

	public DiagnosisNomenclatureList findDiagnosisNomenclatureAll(
			Session session) throws PelteRoException {
		return (DiagnosisNomenclatureList) findNomenclatureAll(session);
	}

	/*
	 * @see com.peltero.web.services.NomenclatureService#getNomenclatureAccess(com.peltero.central.Session)
	 */
	public NomenclatureAccess getNomenclatureAccess(Session session) {
		// Every inherited find method reads through this accessor, so changing it changes where
		// all of them look.
		return Accessors.getInstance()
				.getDiagnosisNomenclatureAccess(session);
	}

	public DiagnosisNomenclature createDiagnosisNomenclature(Session session) 
		throws PelteRoException{
		// Creates through the accessor directly, not through getNomenclatureAccess, so overriding
		// that method does not change creation.
		return Accessors.getInstance().getDiagnosisNomenclatureAccess(session).createDiagnosisNomenclature();
	}
}
