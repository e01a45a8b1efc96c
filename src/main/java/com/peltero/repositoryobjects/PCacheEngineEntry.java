/*
 * Describes a cached entry: a short TYPE, an XML payload stored as a BLOB, patient and encounter
 * ids, an event time and a file name. Most of these are flagged as id fields and indexed. The
 * definition drops the deleted field and replaces existing unique constraints with one over
 * SYNCID, PATIENTID, ENCOUNTERID and TYPE. The accessors read fields by name and turn repository
 * errors into IllegalArgumentException. constructKey joins type, patient id, sync id and version
 * into one string.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;

import java.sql.Types;
import java.util.Vector;

public class PCacheEngineEntry extends PKPersistentObject
{
   private static Definition definition = new Definition();

   public final static String TYPE = "TYPE";
   public final static String XMLDATA = "XMLDATA";
   public final static String PATIENTID = "PATIENTID";
   public final static String ENCOUNTERID = "ENCOUNTERID";
   public final static String EVENTTIME = "EVENTTIME";
   public final static String FILENAME = "FILENAME";

   static
   {
      definition.setName("cacheengineentry");

      PKFieldDefinition fld;

      fld = new PKFieldDefinition(TYPE);
      fld.setType(Types.VARCHAR);
      fld.setSize(32);
      fld.setIdField(true);
      fld.setIndexed(true);
      definition.addField(fld);
      
      fld = new PKFieldDefinition(XMLDATA);
      fld.setType(Types.BLOB);
      definition.addField(fld);
      definition.addLongField(PATIENTID).setIdField(true).setIndexed(true);
      definition.addLongField(ENCOUNTERID).setIdField(true).setIndexed(true);
      definition.addTimestampField(EVENTTIME).setIdField(true).setIndexed(true);
      fld = new PKFieldDefinition(FILENAME);
      fld.setType(Types.VARCHAR);
      fld.setSize(256);
      fld.setIdField(true);
      definition.addField(fld);

      definition.setDeletedField(false);
      
      // Clearing first leaves the constraint added next as the only one on the definition.
      definition.clearUniqueConstraints();
      definition.addUniqueConstraint(new PKFieldDefinition[]{definition.getField("SYNCID"),definition.getField(PATIENTID),definition.getField(ENCOUNTERID),definition.getField(TYPE)});
   }

   public PCacheEngineEntry()
   {
      super(definition);
   }

    protected Vector getIdListByMatch(Transaction trans, PCacheEngineEntry entry)throws PKRepositoryException 
    { 
       // Each call builds a fresh entry and runs populateIdFields on it. That entry is then
       // passed, together with the caller's entry, to getMatchingPersistentObjects, and the result
       // comes back as a raw Vector.
       PCacheEngineEntry fields = new PCacheEngineEntry();
       fields.populateIdFields();
       return PKPersistentObject.getMatchingPersistentObjects(trans, entry, fields);
    }

   public byte[] getXmlData()
   {
      try
      {
         return (byte[])getValue(XMLDATA);
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }

   public String getType()
   {
      try
      {
         return (String)getValue(TYPE);
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }

   public String getFilename()
   {
      try
      {
         return (String)getValue(FILENAME);
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }
   
   public long getPatientId()
   {
      try
      {
         // A null PATIENTID fails the unboxing with a NullPointerException, which the catch does
         // not convert; getEncounterId behaves the same way.
         return ((Long)getValue(PATIENTID)).longValue();
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }

   public long getEncounterId()
   {
      try
      {
         return ((Long)getValue(ENCOUNTERID)).longValue();
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }

   public byte[] getXml()
   {
      try
      {
         // Reads the same XMLDATA value as getXmlData.
         return (byte[])getValue(XMLDATA);
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }
   
   public void setXmlData(byte[] x)
   {
      try
      {
         setValue(XMLDATA, x);
      } 
      catch (PKRepositoryException e)
      {
         throw new IllegalArgumentException(e.toString());
      }
   }

   public String constructKey()
   {
      // Fields are joined with single spaces. For example, TYPE "LAB", patient 12, sync id 7 and
      // version 3 give "LAB 12 7 3". A null patient id makes this throw, as noted above for
      // getPatientId.
      return getType() + " " + getPatientId() + " " + getSyncId() + " "+getVersion();
   }

}
