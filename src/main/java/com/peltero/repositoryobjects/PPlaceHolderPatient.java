/*
 * Defines the "placeholderpatient" table for personal-scope objects, building most columns by hand
 * as PKFieldDefinition objects with an explicit SQL type and, for text, a size. Thirteen text
 * columns are capped at 30 characters and MEDICALRECORDNUMBER and INSURANCETYPE at 40; six columns
 * are INTEGER, three TIMESTAMP and HIDDEN a BIT, while INJURYDATE and REFERRALCODE come from the
 * shorthand helpers. Once every column exists, the row's own SYNCID becomes a foreign key to a
 * PPatient row's sync id, and SYNCUSERID is attached to that same key as a second column pair.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

/**
 * The place holder of the Patient table
 *
 */
public class PPlaceHolderPatient extends PKPersistentPersonalObject
{
	/**
	 * One Definition shared by every instance; declared above the static block so it is non-null
	 * when the block starts.
	 */
	private static Definition definition = new Definition(); 
	
	public static final String LOCATION = "LOCATION";
	public static final String MIDDLENAME = "MIDDLENAME";
	public static final String MOTHERSMAIDENNAME = "MOTHERSMAIDENNAME";
	public static final String EXTRA = "EXTRA";
	public static final String FINANCIALNUMBER = "FINANCIALNUMBER";
	public static final String FIRSTNAME = "FIRSTNAME";
	public static final String GENDER = "GENDER";
	public static final String LASTNAME = "LASTNAME";
	public static final String PREFIX = "PREFIX";
	public static final String RACE = "RACE";
	public static final String REASONFORVISIT = "REASONFORVISIT";
	public static final String SOCIALSECURITYNUMBER = "SOCIALSECURITYNUMBER";
	public static final String SUFFIX = "SUFFIX";
	
	public static final String MEDICALRECORDNUMBER = "MEDICALRECORDNUMBER";
	public static final String INSURANCETYPE = "INSURANCETYPE";
	public static final String UNITID = "UNITID";
	public static final String REFERRINGPHYSICIAN = "REFERRINGPHYSICIAN";
	public static final String RELATIONSHIP = "RELATIONSHIP";
	public static final String ADMITTINGPHYSICIAN = "ADMITTINGPHYSICIAN";
	public static final String ATTENDINGPHYSICIAN = "ATTENDINGPHYSICIAN";

	public static final String CURRENTACCOUNTID = "CURRENTACCOUNTID";
	public static final String ARRIVEDATE = "ARRIVEDATE";
	public static final String BIRTHDATE = "BIRTHDATE";
	public static final String DISCHARGEDATE = "DISCHARGEDATE";
	public static final String HIDDEN = "HIDDEN";
	
	public static final String INJURYDATE = "INJURYDATE";
	public static final String REFERRALCODE = "REFERRALCODE";
	
	
	static
	{
		definition.setName("placeholderpatient");
		// Each field object is only configured here; none belongs to the table until the addField
		// calls further down, so a field that is created but never added is left out.
		PKFieldDefinition locationField = new PKFieldDefinition(LOCATION);
		locationField.setType(Types.VARCHAR);
		// Every text column from LOCATION through SUFFIX gets size 30, while the two built next
		// get 40.
		locationField.setSize(30);
		PKFieldDefinition middleNameField = new PKFieldDefinition(MIDDLENAME);
		middleNameField.setType(Types.VARCHAR);
		middleNameField.setSize(30);
		PKFieldDefinition mothersMaidenNameField = new PKFieldDefinition(MOTHERSMAIDENNAME);
		mothersMaidenNameField.setType(Types.VARCHAR);
		mothersMaidenNameField.setSize(30);
		PKFieldDefinition extraField = new PKFieldDefinition(EXTRA);
		extraField.setType(Types.VARCHAR);
		extraField.setSize(30);
		PKFieldDefinition financialNumberField = new PKFieldDefinition(FINANCIALNUMBER);
		financialNumberField.setType(Types.VARCHAR);
		financialNumberField.setSize(30);
		PKFieldDefinition firstNameField = new PKFieldDefinition(FIRSTNAME);
		firstNameField.setType(Types.VARCHAR);
		firstNameField.setSize(30);
		PKFieldDefinition genderField = new PKFieldDefinition(GENDER);
		genderField.setType(Types.VARCHAR);
		genderField.setSize(30);
		PKFieldDefinition lastNameField = new PKFieldDefinition(LASTNAME);
		lastNameField.setType(Types.VARCHAR);
		lastNameField.setSize(30);
		PKFieldDefinition prefixField = new PKFieldDefinition(PREFIX);
		prefixField.setType(Types.VARCHAR);
		prefixField.setSize(30);
		PKFieldDefinition raceField = new PKFieldDefinition(RACE);
		raceField.setType(Types.VARCHAR);
		raceField.setSize(30);
		PKFieldDefinition reasonForVisitField = new PKFieldDefinition(REASONFORVISIT);
		reasonForVisitField.setType(Types.VARCHAR);
		reasonForVisitField.setSize(30);
		PKFieldDefinition socialSecurityNumberField = new PKFieldDefinition(SOCIALSECURITYNUMBER);
		socialSecurityNumberField.setType(Types.VARCHAR);
		socialSecurityNumberField.setSize(30);
		PKFieldDefinition suffixField = new PKFieldDefinition(SUFFIX);
		suffixField.setType(Types.VARCHAR);
		suffixField.setSize(30);
		
		PKFieldDefinition medicalRecordNumberField = new PKFieldDefinition(MEDICALRECORDNUMBER);
		medicalRecordNumberField.setType(Types.VARCHAR);
		// MEDICALRECORDNUMBER and INSURANCETYPE get 40 characters, the same length REFERRALCODE
		// receives through the helper at the end.
		medicalRecordNumberField.setSize(40);
		PKFieldDefinition insuranceTypeField = new PKFieldDefinition(INSURANCETYPE);
		insuranceTypeField.setType(Types.VARCHAR);
		insuranceTypeField.setSize(40);
		PKFieldDefinition unitIdField = new PKFieldDefinition(UNITID);
		// The integer columns carry no size, are not flagged as id fields and get no foreign key,
		// unlike INSTITUTIONID in PPosition, so they hold plain numbers.
		unitIdField.setType(Types.INTEGER);
		PKFieldDefinition referringPhysicianField = new PKFieldDefinition(REFERRINGPHYSICIAN);
		referringPhysicianField.setType(Types.INTEGER);
		PKFieldDefinition relationshipField = new PKFieldDefinition(RELATIONSHIP);
		relationshipField.setType(Types.INTEGER);
		PKFieldDefinition admittingPhysicianField = new PKFieldDefinition(ADMITTINGPHYSICIAN);
		admittingPhysicianField.setType(Types.INTEGER);		
		PKFieldDefinition attendingPhysicianField = new PKFieldDefinition(ATTENDINGPHYSICIAN);
		attendingPhysicianField.setType(Types.INTEGER);
		PKFieldDefinition currentAccountIdField = new PKFieldDefinition(CURRENTACCOUNTID);
		currentAccountIdField.setType(Types.INTEGER);
		PKFieldDefinition arriveDateField = new PKFieldDefinition(ARRIVEDATE);
		arriveDateField.setType(Types.TIMESTAMP);
		PKFieldDefinition birthDateField = new PKFieldDefinition(BIRTHDATE);
		birthDateField.setType(Types.TIMESTAMP);
		PKFieldDefinition dischargeDateField = new PKFieldDefinition(DISCHARGEDATE);
		dischargeDateField.setType(Types.TIMESTAMP);
		
		PKFieldDefinition hiddenField = new PKFieldDefinition(HIDDEN);
		// HIDDEN is declared with the JDBC BIT type by hand, where other tables use
		// addBooleanField for their flags.
		hiddenField.setType(Types.BIT);
		
		// All hand-built fields are added in one run here, after which the helper calls append the
		// last two columns.
		definition.addField(locationField);
		definition.addField(middleNameField);
		definition.addField(mothersMaidenNameField);
		definition.addField(extraField);
		definition.addField(financialNumberField);
		definition.addField(firstNameField);
		definition.addField(genderField);
		definition.addField(lastNameField);
		definition.addField(prefixField);
		definition.addField(raceField);
		definition.addField(reasonForVisitField);
		definition.addField(socialSecurityNumberField);
		definition.addField(suffixField);
		definition.addField(medicalRecordNumberField);
		definition.addField(insuranceTypeField);
		definition.addField(unitIdField);
		definition.addField(referringPhysicianField);
		definition.addField(relationshipField);
		definition.addField(admittingPhysicianField);
		definition.addField(attendingPhysicianField);
		definition.addField(currentAccountIdField);
		definition.addField(arriveDateField);
		definition.addField(birthDateField);
		definition.addField(dischargeDateField);
		definition.addField(hiddenField);
		// The helpers add INJURYDATE as a timestamp and REFERRALCODE as a 40-character string
		// without building a PKFieldDefinition by hand.
		definition.addTimestampField(INJURYDATE);
		definition.addStringField(REFERRALCODE,40);
		
		// link SYNCID and SYNCUSERID to the matching patient row
		PPatient pPatient = new PPatient();
		// SYNCID and SYNCUSERID are fetched, not added, so the definition must already hold them
		// when the block reaches this point.
		PKFieldDefinition local_syncid = definition.getField("SYNCID");
		PKFieldDefinition local_syncuserid = definition.getField("SYNCUSERID");
		// setForeignKey returns the key object, which lets further column pairs be attached to
		// this same key instead of declaring a second key.
		PKDefinition.ForeignKey fk = local_syncid.setForeignKey(pPatient, definition, pPatient.getSyncIdField(), true);
		PKFieldDefinition fk_Userid = pPatient.getDefinition().getField("SYNCUSERID");
		// Pairs PPatient's SYNCUSERID with this table's SYNCUSERID on that key, so a placeholder
		// row refers to its patient by SYNCID and SYNCUSERID together.
		fk.addAdditionalField(fk_Userid, local_syncuserid);
	}
	

	public PPlaceHolderPatient()
	{
		super(definition);
	}

}
