/*
 * Describes a per-user alert on the personal-object base: its patient, module and type, priority,
 * seen flag, text, link, and event and expiry times. The static block first builds each field
 * definition, then adds them all. It then links MODULEID to the module inventory and adds an index
 * over the user and deleted sync fields. All of this goes into one static definition shared by
 * every PAlert.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PAlert extends PKPersistentPersonalObject
{
   private static Definition definition = new Definition();

   public final static String TIME = "TIME";
   public final static String PATIENTID = "PATIENTID";
   public final static String LABEL = "LABEL";
   public final static String MODULEID = "MODULEID";

   public final static String USERNAME = "USERNAME";
   public final static String TYPEID = "TYPEID";

   public final static String MESSAGE = "MESSAGE";
   public final static String USERFULLNAME = "USERFULLNAME";
   public final static String PRIORITY = "PRIORITY";
   public final static String SEEN = "SEEN";
   
   public final static String LINKID = "LINKID";
   public final static String LINKTYPE = "LINKTYPE";
   
   public final static String EXPIRATIONTIME = "EXPIRATIONTIME";
   
   /**
    * The MESSAGE column below is sized from this constant, so changing it changes that column's
    * declared size.
    */
   public final static int    MESSAGE_SIZE = 1024;


   static
   {
      definition.setName("alert");

      PKFieldDefinition patientId = new PKFieldDefinition(PATIENTID);
      patientId.setType(Types.INTEGER);
      // PATIENTID and MODULEID are the only fields flagged as id fields; TYPEID and LINKID are
      // plain integers.
      patientId.setIdField(true);

      PKFieldDefinition typeId = new PKFieldDefinition(TYPEID);
      typeId.setType(Types.INTEGER);

      PKFieldDefinition moduleId = new PKFieldDefinition(MODULEID);
      moduleId.setType(Types.INTEGER);
      moduleId.setIdField(true);

      PKFieldDefinition priority = new PKFieldDefinition(PRIORITY);
      priority.setType(Types.INTEGER);

      PKFieldDefinition seen = new PKFieldDefinition(SEEN);
      seen.setType(Types.BIT);

      PKFieldDefinition label = new PKFieldDefinition(LABEL);
      label.setType(Types.VARCHAR);
      label.setSize(255);

      PKFieldDefinition userName = new PKFieldDefinition(USERNAME);
      userName.setType(Types.VARCHAR);
      userName.setSize(255);

      PKFieldDefinition message = new PKFieldDefinition(MESSAGE);
      message.setType(Types.VARCHAR);
      message.setSize(MESSAGE_SIZE);

      PKFieldDefinition userFullName = new PKFieldDefinition(USERFULLNAME);
      userFullName.setType(Types.VARCHAR);
      userFullName.setSize(255);

      PKFieldDefinition linkId = new PKFieldDefinition(LINKID);
      linkId.setType(Types.INTEGER);

      PKFieldDefinition linkType = new PKFieldDefinition(LINKTYPE);
      linkType.setType(Types.VARCHAR);
      linkType.setSize(255);

      PKFieldDefinition time = new PKFieldDefinition(TIME);
      time.setType(Types.TIMESTAMP);

      PKFieldDefinition expirationTime = new PKFieldDefinition(EXPIRATIONTIME);
      expirationTime.setType(Types.TIMESTAMP);
      
      // The fields built above only become part of the definition here. A field left out of this
      // list would not be in the definition at all.
      definition.addField(patientId);
      definition.addField(typeId);
      definition.addField(moduleId);
      definition.addField(priority);
      definition.addField(seen);
      definition.addField(label);
      definition.addField(userName);
      definition.addField(message);
      definition.addField(userFullName);
      definition.addField(time);
      definition.addField(expirationTime);
      definition.addField(linkId);
      definition.addField(linkType);
      
      // link the module id to the module inventory's sync id
      PModuleInventory m = new PModuleInventory();
      // The foreign key is set after moduleId has joined the definition and points at the module
      // inventory's sync id field. Its final argument is false here, while the parent links in the
      // other classes pass true.
      moduleId.setForeignKey(m, definition, m.getSyncIdField(), false);
      
      // USERID_DEL indexes SYNCUSERID together with SYNCDELETED; neither field is added by this
      // class. Queries that filter one user's alerts by deleted state can use this index.
      definition.addIndex("USERID_DEL", new PKFieldDefinition[] {
                          definition.getField("SYNCUSERID"),
                          definition.getField("SYNCDELETED")
                          });
   }

   public PAlert()
   {
      super(definition);
   }
}
