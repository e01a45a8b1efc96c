/*
 * Declares the "privateproblem" table for a per-person persistent object. A static block runs once
 * when the class loads and fills one shared Definition. It adds flag, version and ordering
 * columns, then patient, description, date and status columns. Every instance passes that same
 * Definition to its superclass, so the column set is fixed before the first instance exists.
 * PProblemRelationship creates an instance of this class during its own static setup, to use its
 * sync id as a foreign-key target.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

public class PPrivateProblem extends PKPersistentPersonalObject
{
   /**
    * Shared by every instance and filled only by the static block below. Changing it after class
    * load would change the schema seen by all existing and future objects.
    */
   private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition(); // Column definitions

   public static final String HIDDEN = "HIDDEN";
   public final static String VIEWED ="VIEWED"; 
   public final static String VIEWEDVERSION ="VIEWEDVERSION";
   public final static String SORTORDER ="SORTORDER";
   public final static String OUTOFSYNC ="OUTOFSYNC";

   public final static String PRIVATE            = "PRIVATE";  
   public final static String PATIENTID          = "PATIENTID";
   public final static String NOMENCLATUREID     = "NOMENCLATUREID";
   public final static String CODE               = "CODE";
   public final static String DESCRIPTION        = "DESCRIPTION";
   public final static String ONSETDATE          = "ONSETDATE";
   /**
    * The constant name and the stored column name differ: code that reads or writes this value
    * must use COURSE, which resolves to "COURSEID".
    */
   public final static String COURSE             = "COURSEID";
   public final static String RESOLVEDATE        = "RESOLVEDATE";
   public final static String CREATIONDATE       = "CREATIONDATE";
   public final static String LASTMODIFIEDDATE   = "LASTMODIFIEDDATE";
   public final static String CLASSIFICATIONID   = "CLASSIFICATIONID";
   public final static String LIFECYCLESTATUSID  = "LIFECYCLESTATUSID";
   public final static String CANCELREASONID     = "CANCELREASONID";
   public final static String CONFIRMATIONSTATUSID = "CONFIRMATIONSTATUSID";
   public final static String PERSISTENCESTATUSID  = "PERSISTENCESTATUSID";
   public final static String RANKINGSTATUSID      = "RANKINGSTATUSID";
   public final static String CERTAINTYSTATUSID    = "CERTAINTYSTATUSID";
   
   static
   {
      definition.setName( "privateproblem" );
      
      // The typed helpers create and register a column in one call. The fields further down are
      // instead built as PKFieldDefinition objects and registered separately.
      definition.addBooleanField( HIDDEN );
      definition.addBooleanField( VIEWED );
      definition.addStringField( VIEWEDVERSION, 128 );
      definition.addLongField( SORTORDER );
      definition.addLongField(OUTOFSYNC);
      
      // PRIVATE is a BIT column marked as an id field, so it becomes part of the key that
      // identifies a row, alongside PATIENTID.
      PKFieldDefinition privatefield = new PKFieldDefinition(PRIVATE);
      privatefield.setType(Types.BIT);
      privatefield.setIdField(true);
      definition.addField(privatefield);     
      
      // Marked as an id field like PRIVATE. It is built here but registered with the definition
      // only in the batch of addField calls at the end of the block.
      PKFieldDefinition patientId = new PKFieldDefinition(PATIENTID);
      patientId.setType(Types.INTEGER);
      patientId.setIdField(true);
      
      PKFieldDefinition nomenclatureId = new PKFieldDefinition(NOMENCLATUREID);
      nomenclatureId.setType(Types.INTEGER);
      PKFieldDefinition description = new PKFieldDefinition(DESCRIPTION);
      description.setType(Types.VARCHAR);
      // Descriptions hold up to 2000 characters; a larger size here must also fit what the
      // underlying database allows for VARCHAR.
      description.setSize(2000);      

      PKFieldDefinition code = new PKFieldDefinition(CODE);
      code.setType(Types.VARCHAR);
      code.setSize(128);            

      PKFieldDefinition onsetDate = new PKFieldDefinition(ONSETDATE);
      onsetDate.setType(Types.TIMESTAMP);
      
      PKFieldDefinition resolveDate = new PKFieldDefinition(RESOLVEDATE);
      resolveDate.setType(Types.TIMESTAMP);
      
      PKFieldDefinition creationDate = new PKFieldDefinition(CREATIONDATE);
      creationDate.setType(Types.TIMESTAMP);
      
      PKFieldDefinition lastModifiedDate = new PKFieldDefinition(LASTMODIFIEDDATE);
      lastModifiedDate.setType(Types.TIMESTAMP);
      
      PKFieldDefinition course = new PKFieldDefinition(COURSE);
      course.setType(Types.INTEGER);
      
      PKFieldDefinition classification = new PKFieldDefinition(CLASSIFICATIONID);
      classification.setType(Types.INTEGER);
      
      PKFieldDefinition lifeCycleStatus = new PKFieldDefinition(LIFECYCLESTATUSID);
      lifeCycleStatus.setType(Types.INTEGER);
      
      PKFieldDefinition cancelReasonId = new PKFieldDefinition(CANCELREASONID);
      cancelReasonId.setType(Types.INTEGER);
      
      PKFieldDefinition confirmationStatus = new PKFieldDefinition(CONFIRMATIONSTATUSID);
      confirmationStatus.setType(Types.INTEGER);
      
      PKFieldDefinition persistenceStatus = new PKFieldDefinition(PERSISTENCESTATUSID);
      persistenceStatus.setType(Types.INTEGER);
      
      PKFieldDefinition rankingStatus = new PKFieldDefinition(RANKINGSTATUSID);
      rankingStatus.setType(Types.INTEGER);
      
      PKFieldDefinition certaintyStatus = new PKFieldDefinition(CERTAINTYSTATUSID);
      certaintyStatus.setType(Types.INTEGER);
      
      // Definitions built above are registered here, in this order. A PKFieldDefinition only
      // affects the table once it is passed to addField.
      definition.addField(patientId);
      definition.addField(nomenclatureId);
      definition.addField(description);
      definition.addField(onsetDate);
      definition.addField(course);
      definition.addField(resolveDate);
      definition.addField(creationDate);
      definition.addField(lastModifiedDate);
      definition.addField(classification);
      definition.addField(lifeCycleStatus);
      definition.addField(confirmationStatus);
      definition.addField(persistenceStatus);
      definition.addField(rankingStatus);
      definition.addField(certaintyStatus);

   }

   /**
    * Each instance uses the shared definition populated by the static block.
    */
   public PPrivateProblem()
   {
      super( definition );
   }
}
