/*
 * Describes the historic account record in a static definition named accounthistoric. Its fields
 * hold visit details: location, physicians, arrival, discharge and injury times, and coded names.
 * The static block also ties each row to a charge transaction. It looks up the SYNCPARENTID field
 * rather than adding it, then makes that field a required, indexed foreign key onto
 * PChargeTransaction's SYNCREPOSITORYID.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PAccountHistoric extends PKPersistentObject
{
   private static Definition definition = new Definition();

   public static final String LOCATION = "LOCATION";
   public static final String FINANCIALNUMBER = "FINANCIALNUMBER";
   public static final String REASONFORVISIT = "REASONFORVIST";
   public static final String REFERRINGPHYSICIAN = "REFERRINGPHYSICIAN";
   public static final String ADMITTINGPHYSICIAN  = "ADMITTINGPHYSICIAN"; 
   public static final String ATTENDINGPHYSICIAN = "ATTENDINGPHYSICIAN";
   public static final String PRIMARYCAREPRSNLNAME = "PRIMARYCAREPRSNLNAME";
   public static final String ARRIVEDATE = "ARRIVEDATE";
   public static final String DISCHARGEDATE = "DISCHARGEDATE";
   public static final String SENDINGFACILITY = "SENDINGFACILITY";
   public static final String PATIENTTYPE = "PATIENTTYPE";
   public static final String INJURYDATE = "INJURYDATE";
   public static final String REFERRALCODE = "REFERRALCODE";
   public static final String MEDICALSERVICENAME = "MEDICALSERVICENAME";
   public static final String FINANCIALCLASSNAME = "FINANCIALCLASSNAME";


   static
   {
      definition.setName("accounthistoric");

      definition.addStringField(LOCATION, 255);
      definition.addStringField(FINANCIALNUMBER, 255);
      definition.addStringField(REASONFORVISIT, 255);
      definition.addStringField(REFERRINGPHYSICIAN, 255);
      definition.addStringField(ADMITTINGPHYSICIAN, 255);
      definition.addStringField(ATTENDINGPHYSICIAN, 255);
      definition.addStringField(PRIMARYCAREPRSNLNAME, 255);
      definition.addTimestampField(ARRIVEDATE);
      definition.addTimestampField(DISCHARGEDATE);
      definition.addStringField(SENDINGFACILITY, 255);
      definition.addStringField(PATIENTTYPE, 255);
      definition.addTimestampField(INJURYDATE);
      // The last three text fields take 40 characters, unlike the 255 used for the other text
      // fields above.
      definition.addStringField(REFERRALCODE, 40);
      definition.addStringField(MEDICALSERVICENAME, 40);
      definition.addStringField(FINANCIALCLASSNAME, 40);

      // The instance is created only to reach the charge transaction's definition and its
      // SYNCREPOSITORYID field for the foreign key. Creating it also runs PChargeTransaction's own
      // static setup first.
      PChargeTransaction ct = new PChargeTransaction();
      // link the sync parent id to the charge transaction's repository id
      PKFieldDefinition field;
      field = definition.getField("SYNCPARENTID");
      // Both setters return the field, which is why they chain. The parent id must be present and
      // is indexed for lookups by parent.
      field.setNotNull(true).setIndexed(true);
      field.setForeignKey(ct, definition, ct.getDefinition().getField("SYNCREPOSITORYID"), true);
   }
   

   public PAccountHistoric()
   {
      super(definition);
   }

}
