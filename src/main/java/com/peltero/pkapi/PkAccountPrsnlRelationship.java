package com.peltero.pkapi;

/**
 * an account to personnel relationship; an account may have many of these,
 * e.g. admitting doctor, attending doctor, nurse
 * 
 *  
 */
public interface PkAccountPrsnlRelationship extends PkPersonnelRelationship {

}
