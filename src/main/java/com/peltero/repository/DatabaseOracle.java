/*
 * Specializes the database layer for Oracle. It maps field types to Oracle column types and Java
 * type names, and reads and writes LONG RAW, BLOB and timestamp columns through the Oracle JDBC
 * extension classes. It also generates DDL for tables, sequences, constraints, one row trigger per
 * table and a PL/SQL orphan-cleanup block. Most DDL builders run their SQL only when a Transaction
 * is passed and always return the text as a script. BLOB contents are written after the row
 * exists: updateBlobs selects the row by SYNCREPOSITORYID, deflates compressed fields and streams
 * into the stored locator, and refreshBLOBField inflates them again on read. Row ids come from
 * each table's sequence, both through retrieveUniqueId and inside the generated trigger.
 */
package com.peltero.repository;

import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.RAW;

/** Specialize database functionality for Oracle
 */
public class DatabaseOracle extends Database {

  /**
   * Package-private, so only code in com.peltero.repository can create an instance.
   */
  DatabaseOracle() {
    // Empty constructor
  }
  /** Oracle has a sysdate function that reveals the time the
      SQL has been executed. */
  public String getSysDateString() { return "SYSDATE"; }

  /**
   * Always true, so updateBlobs in this class never takes its early return.
   */
  public boolean getHandleBLOBs() {
    return true;
  }

  /**
   * Reads the LONG RAW column named by the field through Oracle's getRAW. A null column and a
   * zero-length value are both stored as null, so an empty byte array never reaches the record.
   */
  protected void refreshLongVarField(PKRecord pri, 
                                     PKFieldDefinition fd, ResultSet rs, int i) throws SQLException, PKRepositoryException {
    String name = fd.getName();
    
    RAW r = null;
    
    // The cast needs a result set produced by the Oracle driver; any other implementation throws
    // ClassCastException.
    r = ((OracleResultSet) rs).getRAW(name);
    if (r!=null && r.getBytes().length!=0) {
      pri.setValue(i, r.getBytes());
    } else {
      pri.setValue(i, null);
    }
  }

  /**
   * Loads the whole BLOB into one array sized from blob.length(), then inflates it if the field is
   * compressed. A null or zero-length BLOB stores null.
   */
  protected void refreshBLOBField(PKRecord pri, 
                                 PKFieldDefinition fd, ResultSet rs, int i) throws SQLException, PKRepositoryException {
    String name = fd.getName();
    
    byte[] bytes = null;

    BLOB blob = ((OracleResultSet) rs).getBLOB(name);

    if (blob!=null && blob.length()!=0) {
      long length  = blob.length();
      bytes = new byte[(int) length];

      try {
        InputStream input_stream = blob.getBinaryStream();
        // a single read may return fewer bytes than requested
        long size_read = 0;
        int n;
        // Each read fills from the current offset. For example, a 100-byte blob whose first read
        // returns 60 asks next for 40 bytes at offset 60. The loop also stops if the stream ends
        // early, leaving the unread tail as zeros.
        while (size_read < bytes.length
               && (n = input_stream.read(bytes, (int) size_read, bytes.length - (int) size_read)) != -1) {
          size_read += n;
        }
        input_stream.close();
      } catch (IOException e) {
        throw new PKRepositoryException("Trouble streaming blob : ", e);
      }
      // Compressed fields were deflated by updateBlobs, and InflaterInputStream reverses that. It
      // reads 10240-byte chunks into a growing buffer until it gets -1.
      if (fd.isCompressed()) {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
        InflaterInputStream compIS = new InflaterInputStream(byteIn);
        ByteArrayOutputStream decompOS = new ByteArrayOutputStream();
        byte[] buf = new byte[10240];
        int read = 0;
        try {
          while ((read = compIS.read(buf)) != -1) {
            decompOS.write(buf, 0, read);
          }
          // The inflated array replaces the stored one, so the record only ever holds uncompressed
          // bytes.
          bytes = decompOS.toByteArray();
          decompOS.close();
          compIS.close();
        } catch (IOException e) {
          throw new PKRepositoryException("refreshFields(): Trouble decompressing blob.", e);
        }
      }
      pri.setValue(i, bytes);
    } else {
      pri.setValue(i, null);
    }
  }

  /**
   * Reads the column using the local calendar from PKTimestamp, the same calendar
   * updatePreparedStatementTimestampField uses when binding, so values round-trip in one time
   * zone.
   */
  protected void refreshTimestampField(PKRecord pri, 
                                     PKFieldDefinition fd, ResultSet rs, int i) throws SQLException, PKRepositoryException {
    String name = fd.getName();
    Timestamp t = rs.getTimestamp(name, PKTimestamp.getLocalCalendar());
    if (t!=null) {
      // getTime already includes the milliseconds
      long millis = t.getTime();
      PKTimestamp c = new PKTimestamp(millis);
      pri.setValue(i, c);
    } else {
      // Unlike the binary readers, a null column clears the slot with removeValue instead of
      // storing null.
      pri.removeValue(i);
    }
  }

  /**
   * A null value is bound through setObject. Otherwise the value must be a byte[], which is
   * wrapped in a RAW and bound with Oracle's setRAW; any other type throws ClassCastException.
   */
  protected void updatePreparedStatementLongVarField(Object value, PreparedStatement ps, PKFieldDefinition fd, int matchType, int paramSeq) 
    throws SQLException, PKRepositoryException
  {
    if (value == null) {
      ps.setObject(paramSeq, null);
    } else {
      RAW r = new RAW((byte[]) value);
      ((OraclePreparedStatement) ps).setRAW(paramSeq, r);
    }
  }

  /**
   * A null value is bound as a typed TIMESTAMP null.
   */
  protected void updatePreparedStatementTimestampField(Object value, PreparedStatement ps, PKFieldDefinition fd, int matchType, int paramSeq) 
    throws SQLException, PKRepositoryException
  {
    if (value == null) {
      ps.setNull(paramSeq, Types.TIMESTAMP);
    } else {
      PKTimestamp c = (PKTimestamp) value;
      // A timestamp flagged autoset is refused with an exception rather than being bound as a
      // fixed client-side time.
      if (c.isAutoset()) {
        throw new PKRepositoryException("SysDate snuck through! "+fd.getName()+" "+value);
      }
      // The same local calendar as refreshTimestampField, so the stored DATE reads back as the
      // same instant, up to the whole seconds a DATE holds.
      ps.setTimestamp(paramSeq, new
                      Timestamp(c.getTime()), 
                      PKTimestamp.getLocalCalendar());
    }
  }

  /**
   * The fields list lines up by index with the definition's fields. Each non-null entry whose
   * field is a BLOB is written into the row identified by rep_id. The row must already exist with
   * a non-null locator in each such column, for example one set by Oracle's empty_blob() from
   * getEmptyBlob; a null column raises the 'no existing blob' exception.
   */
  protected void updateBlobs(Transaction trans, 
                           ArrayList fields, PKDefinition definition, long rep_id) 
    throws PKRepositoryException
  {
    if (!getHandleBLOBs()) {
      // do nothing
      return;
    }

    PKRecord pri = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;

    // The flag keeps a comma off the front of the list. Non-null BLOB fields PHOTO and DOC on
    // table T give "select PHOTO, DOC from T where SYNCREPOSITORYID = ?".
    boolean first = true;
    // we only want to get the blob fields
    StringBuffer sql = new StringBuffer("select ");
    for (int i = 0; i < fields.size(); i++) {
      if (fields.get(i) != null) {
        PKFieldDefinition fd = definition.getField(i);
        if (fd.getType() == Types.BLOB) {
          if (!first) {
            sql.append(", ");
          }
          else first = false;
          sql.append(fd.getName());
        }
      }
    }
    sql.append(" from ").append(definition.getName()).append("\n")
      .append("where ").append("SYNCREPOSITORYID").append(" = ? ");
    // Locking trans serializes use of its statements with the other methods here that lock the
    // same object, retrieveUniqueId and getCurrentSysdate.
    synchronized (trans) {
      try {
        pstmt = trans.getPreparedStatement(sql.toString());
        pstmt.setLong(1, rep_id);
        rs = pstmt.executeQuery();
        // Moves to the single row for rep_id; the locators are read from that row below.
        rs.next();


        byte[] bytes = null;

        // The same index addresses fields and definition, which is why the two lists must be
        // parallel.
        for (int i = 0; i < fields.size(); i++) {
          PKFieldDefinition fd = definition.getField(i);
          if (fd.getType() == Types.BLOB && fields.get(i) != null) {
        
            bytes = (byte[]) fields.get(i);
           
            // compress bytes
            if (fd.isCompressed()) {
              ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
              DeflaterOutputStream dOut = new DeflaterOutputStream(byteOut);
              try {
                dOut.write(bytes);
                // close() finishes the deflater and writes its trailing data, so toByteArray must
                // come after it to get a complete stream for refreshBLOBField to inflate.
                dOut.flush();
                dOut.close();
                bytes = byteOut.toByteArray();
              } catch (IOException e) {
                throw new PKRepositoryException("refreshFields(): Trouble compressing blob.", e);
              }
            }
           
            // here is where we put the data into the blob.
            BLOB blob = ((OracleResultSet) rs).getBLOB(fd.getName());

            if (blob == null) {
              throw new PKRepositoryException("updateBlob(): no existing blob found to manipulate");
            }
            try {
              ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
              OutputStream out = blob.getBinaryOutputStream();
              // Copies in chunks of the size the driver reports as its preferred buffer size.
              byte[] buf = new byte[blob.getBufferSize()];
              int read = 0;
              while ((read = bais.read(buf)) != -1) {
                out.write(buf, 0, read);
              }
              // The close() is NECESSARY for the blob data to get passed to the DB.
              // The blob is not contained in the normal update statement.
              out.close();
              bais.close();
            } catch (IOException e) {
              throw new PKRepositoryException("Trouble streaming blob : ", e);
            }
          }
        }
      } catch (SQLException ex) {
        // SQL failures are wrapped together with the generated select text.
        throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("updateBlobs()", toString(), sql.toString(), ex), ex);
      } finally {
        // Only the result set is cleaned up here; the prepared statement was obtained from the
        // transaction.
        PKRecord.cleanup(rs);
      }
    }
  }

  /** Ensure that the sequences exist */
  boolean verifySequences(Transaction trans, PKDefinition def, StringBuffer result) throws PKRepositoryException {
    PKDefinition pri = new PKDefinition();
    boolean ret = false;
    

    // Looks the sequence up in Oracle's user_sequences view. The name is compared as a literal, so
    // it has to match the stored name exactly, case included. A found row returns true; a missing
    // one appends a message to result and returns false.
    String sql = "select sequence_name from user_sequences where sequence_name = '"
      +def.getSequenceName()+"'";
    ResultSet rs = null;
    try {
      rs= trans.getStatement().executeQuery(sql);
      if (rs.next()) {
        ret = true;
      }
      else {
        result.append("Sequence "+def.getSequenceName()+" missing.");
      }
    }
    catch (SQLException ex) {
      // A query failure also returns false but appends nothing to result.
      ret = false;
    }
    finally {
      PKRecord.cleanup(rs);
    }
    return ret;
  }

  /**
   * Joins each field's columnDdl with ",\n" and adds the tablespace clause. Fields ID and NAME on
   * T give "create table T\n ( \n\tID ...,\n\tNAME ...\n)". The statement runs only when trans is
   * non-null, and the returned script holds the table and sequence statements, each ending ";\n".
   */
  protected String createTable(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
    PKFieldDefinition fieldDefs[] = def.getFieldArray();

    String tableSQL = "create table "+def.getName()+"\n ( \n";

    for (int i=0; i<fieldDefs.length; i++) {
      PKFieldDefinition f = fieldDefs[i];
      
      // create the table SQL
      tableSQL = tableSQL +"\t"+f.columnDdl();
      
      // No separator follows the last column.
      if (i<fieldDefs.length-1)
        tableSQL = tableSQL + ",\n";
      
    }
    tableSQL = tableSQL + "\n)"+getTableSpace(def);

    try {
      if (trans != null) {
        trans.getStatement().executeUpdate(tableSQL);
      }
    }
    catch (SQLException ex) {
      throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createTable", def.toString(), 
                                                                             tableSQL, ex), ex);
    }

    // The sequence is created only after the table succeeds, because a table failure throws before
    // this point.
    String seqSQL = createSequence(trans, def);

    String ret = tableSQL + ";\n";
    ret = ret + seqSQL + ";\n";
    // Runs whether or not any DDL was executed, since trans may be null.
    def.updateParentForeignKeys();
    return ret;
  }


  protected String createSequence(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
    // A sequence named T_SEQ with increment 10 gives "create sequence T_SEQ increment by 10".
    String seqSQL = "create sequence "+def.getSequenceName()+
      " increment by "+def.getSequenceIncrement();
    try {
      if (trans != null)
        trans.getStatement().executeUpdate(seqSQL);
      return seqSQL;
    }
    catch (SQLException ex) {
      throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("createTable", def.toString(), 
                                                                             seqSQL, ex), ex);
    }
  }
  
  /**
   * The table and sequence drops are tried independently, with errors collected in errString, so a
   * failed table drop still attempts the sequence drop. The exception is thrown only after both
   * attempts have been made.
   */
  protected String dropTable(Transaction trans, PKDefinition def) throws SQLException, PKRepositoryException {
    //delete all sequence and tables associated with this definition
    String sql = null;
    String seq = null;
    StringBuffer errString = new StringBuffer();

    try {
      sql = "drop table "+def.getName();
      if (trans != null) {
        trans.getStatement().executeUpdate(sql);
      }
    } catch (SQLException ex) {
      errString.append(PKPersistentObjectBase.exceptionFormat("dropTable", def.toString(), sql, ex));
    }
    seq = dropSequence(trans, def, errString);

    if (errString.length() > 0) {
      throw new PKRepositoryException(errString.toString());
    }
    // The script lists the sequence drop first, each statement followed by "\n/\n".
    return seq + "\n/\n" + sql + "\n/\n\n";
  }

  protected String dropSequence(Transaction trans, PKDefinition def, StringBuffer errString) throws SQLException, PKRepositoryException {
    //delete the sequence associated with this definition
    String seq = null;

    try {
      seq = "drop sequence " + def.getSequenceName();
      if (trans != null) {
        trans.getStatement().executeUpdate(seq);
      }
    } catch (SQLException ex) {
      errString.append(PKPersistentObjectBase.exceptionFormat("dropTable", def.toString(), seq, ex));
    }
    return seq;
  }

  /**
   * Builds, without running, an anonymous PL/SQL block. It loops over every SYNCREPOSITORYID in
   * the table, runs a dynamic query for that id and removes the row when the query finds nothing.
   * A table with no parent foreign keys gets an empty string.
   */
  protected String cleanup(PKDefinition def) throws PKRepositoryException {
    String total = "";


    String nuke = "";
    if (def.getForeignKeyParentList().getList().size() == 0) {
      return total;
    }


    // One alias per parent key, so up to ten parent keys fit; an eleventh would index past the
    // array.
    String names[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};

    // With a SYNCDELETED column the orphan is soft-deleted by setting SYNCDELETED to its own id,
    // with both placeholders bound to sync_rec. Without it, the row is deleted outright.
    if (def.hasDeletedField()) {
      nuke =  "update "+def.getName()+" set "+"SYNCDELETED"+
          "=:1 where "+"SYNCREPOSITORYID"+"=:2";
    }
    else {
      nuke = "delete from "+def.getName()+" where "+"SYNCREPOSITORYID"+"=:1";
    }

    /*
      This does the delete by storing the bad syncrep id in a cursor
      then doing an execute immediate to delete only those.
     
      This way, it never does the delete [:1] on more than 1 at a time
     */
    String head =


    "DECLARE\n"+
    "  sql_stmt VARCHAR2(1000);\n"+
    "  TYPE synccurtyp IS REF CURSOR;\n"+
    "  sync_cur synccurtyp;\n"+
    "  error_cur synccurtyp;\n"+
    "  sync_rec NUMBER;\n"+
    "  error_rec NUMBER; \n"+
    "BEGIN \n"+
    "    OPEN sync_cur FOR\n"+
    "                'SELECT syncrepositoryid FROM "+def.getName()+"';\n"+
    "    LOOP\n"+
    "      FETCH sync_cur INTO sync_rec;\n"+
    "      EXIT WHEN sync_cur%NOTFOUND;\n"+
    "      -- This next cursor returns syncrepositoryid from error,log.\n"+
    "      OPEN error_cur FOR\n";
    
    String tail = "\n"+
    "      USING sync_rec;\n"+
    "      FETCH error_cur into error_rec;\n"+
    "      IF error_cur%NOTFOUND THEN\n"+
    "        --no maching records.\n"+
    "        sql_stmt := '" + nuke + "';\n"+
    "EXECUTE IMMEDIATE sql_stmt USING sync_rec"+(def.hasDeletedField() ? ", sync_rec" : "")+";\n"+
    "        close error_cur;\n"+
    "      ELSE\n"+
    "        -- Close cursor and continue loop for next\n"+
    "        close error_cur;\n"+
    "      END IF;\n"+
    "    END LOOP;\n"+
    "    close sync_cur; \n"+
    "End;\n"+
    "/\n";

        
    // Table C with one parent key C.PID to P.ID gives "SELECT C.SYNCREPOSITORYID from C, P a where
    // (a.ID=C.PID OR C.PID is null) and C.SYNCREPOSITORYID=:1". Rows it does not return are the
    // ones the block removes.
    total = total + "SELECT "+def.getName()+"."+"SYNCREPOSITORYID"+" from ";
    String where = " where ";
    String tables = def.getName();

    for (int i=0; i<def.getForeignKeyParentList().getList().size(); i++) {
      PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) def.getForeignKeyParentList().getList().get(i);
      String parent = fk.getOtherTable().getName();
      tables = tables + ", "+parent+" "+names[i];
      for (int j=0; j<fk.numFields(); j++) {
        String parentField = fk.getParentField(j).getName();
        String child = fk.getChildField(j).getName();
        
        // " and " goes before every condition except the first one overall, across both loops.
        if (j>0||i>0) {
          where = where + " and ";
        }
        // a child matches its parent, or has no parent reference at all
        where = where + "("+names[i]+"."+parentField+"="+def.getName()+"."+child+" OR "+
                  def.getName()+"."+child+" is null)";
      }
    }
    where = where + " and "+def.getName()+"."+"SYNCREPOSITORYID"+"=:1";
    // Rows already marked deleted are excluded here, so they also reach the NOTFOUND branch and
    // have the update applied again.
    if (def.hasDeletedField()) {
      where = where + " and "+def.getName()+"."+"SYNCDELETED"+"=0";
    }

    total = total + tables;
    total = total + where;

    // The query becomes a quoted literal after OPEN error_cur FOR, and nuke is embedded the same
    // way in tail, so neither may contain a single quote.
    return head+"'"+total+"'"+tail;
  }
  
  /**
   * Builds one BEFORE INSERT OR UPDATE OR DELETE row trigger and only appends its create and drop
   * text to list. It sets defaults on insert, bumps the version on update, and propagates soft
   * deletes to children. It also refuses deletes or key changes while live children remain and
   * checks that referenced parents exist.
   */
  void addTriggers(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
    // need to add a trigger that will test for foreign key relation
    // on update of original table.
    String trigger = def.getTriggerName();

    ArrayList fkChildrenList = def.getForeignKeyChildList().getList();

    String update = "";
    // For each child key that propagates deletion, this adds an update that soft-deletes matching
    // live children. Child K with PID referencing ID gives "update K set
    // SYNCDELETED=SYNCREPOSITORYID where PID=:new.ID and SYNCDELETED=0;".
    for (int i=0; i<fkChildrenList.size(); i++) {
      PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) fkChildrenList.get(i);
      if (fk.getPropogateDeletion())
      {
        // kid has the SYNCDELETED field.. we update the SYNCDELETED
        // field with the SYNCREPOSITORYID
        String kid = fk.getOtherTable().getName();
        update = update + "\t\tupdate "+kid+" set ";
        update = update +"SYNCDELETED"+"="+"SYNCREPOSITORYID";
        update = update + " where ";
        for (int j=0; j<fk.numFields(); j++) {
          update = update + fk.getChildField(j).getName()+"=";
          update = update + ":new." + fk.getParentField(j).getName();
          // Every key-column condition ends in " and ", which the closing SYNCDELETED=0 test
          // completes.
          update = update + " and ";
        }
        update = update + "SYNCDELETED"+"=0;\n";
      }
    }

    String deletedPropogation = "";
    if (update.length() >0 ) {
      
      // Fires on a physical delete (del=1) or when SYNCDELETED goes from 0 to non-zero, that is, a
      // soft delete.
      deletedPropogation = "\tif del=1 or (:new."+"SYNCDELETED"+" != 0 ";
      deletedPropogation = deletedPropogation + "and :old."+"SYNCDELETED"+" = 0) ";
      deletedPropogation = deletedPropogation + "then\n";
      deletedPropogation = deletedPropogation + update;
      deletedPropogation = deletedPropogation + "\tend if;\n";
    }

    // for the list of ForeignKeys in the FKCHildren list,
    // determine if they are dependencies of the same field list.
    ArrayList fkLists = new ArrayList();
    // Groups child keys that share parent fields, so one IF block tests those parent columns once
    // and holds the checks for every key in the group.
    for (int i=0; i<fkChildrenList.size(); i++) {
      PKDefinition.ForeignKey f = (PKDefinition.ForeignKey) fkChildrenList.get(i);
      boolean newParentField = true;
      for (int j=0; j<fkLists.size() && newParentField; j++) {
        PKDefinition.ForeignKeyList fkl = (PKDefinition.ForeignKeyList) fkLists.get(j);
        if (0 < fkl.size() && fkl.sharesParentFields(f)) {
          fkl.add(f);
          newParentField = false;
        }
      }
      if (newParentField) {
        PKDefinition.ForeignKeyList newFkl = new PKDefinition.ForeignKeyList();
        newFkl.add(f);
        fkLists.add(newFkl);
      }
    }

    String maintainKids = "";

    // this is going to throw foreign key errors on the records that 
    // link to the deleted or modified version of itself.
    // does the dirty work of maintaining the referential integrity
    // in the definition set.
    for (int i=0; i<fkLists.size(); i++) {
      ArrayList fkl = ((PKDefinition.ForeignKeyList) fkLists.get(i)).getList();

      maintainKids = maintainKids + "\tif ";
      for (int j=0; j<fkl.size(); j++) {

        PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) fkl.get(j);

        // Only the first key of a group opens the IF, and its parent columns decide the condition.
        // Parent field ID gives " del=1 OR (:new.ID!=:old.ID) THEN".
        if (0==j) {
          maintainKids = maintainKids + " del=1 OR (";
          for (int k=0; k<fk.numFields(); k++) {
            if (k>0) {
              maintainKids = maintainKids + " OR ";
            }
            String p = fk.getParentField(k).getName();
            maintainKids = maintainKids + ":new."+p+"!=:old."+p;
          }
          maintainKids = maintainKids + ") THEN\n\tdeclare rep number;\n\tBEGIN \n";
        }
        
        String kid = fk.getOtherTable().getName();

        String where = " where ";
        String err = "";
        for (int k=0; k<fk.numFields(); k++) {
          String parentField = fk.getParentField(k).getName();
          String child = fk.getChildField(k).getName();
          
          if (k>0) {
            where = where + " and ";
          }
          where = where+":old."+parentField+"="+fk.getOtherTable().getName()+"."+child;
          if (k>0) {
            err = err + ", ";
          }
          err = err + parentField;
        }

        if (def.hasDeletedField()) {
          where = where + " and "+kid+"."+"SYNCDELETED"+"=0";
        }
       
        // Takes the largest live child id that references the old key values. With no matching
        // rows max returns NULL, and NULL!=0 is not true, so no error is raised.
        maintainKids = maintainKids + "\t\tselect max("+"SYNCREPOSITORYID"+") into rep from "+
                                  kid+where;
        maintainKids = maintainKids + ";\n";
          
        maintainKids = maintainKids + "\t\tif rep!=0 then ";
        maintainKids = maintainKids + "raise_application_error(-20002, ";
        maintainKids = maintainKids + "'Cannot delete record or change "+err +
          " in "+def.getName()+" because children link to it: ";
        for (int k=0; k<fk.numFields(); k++) {
          String parent = def.getName()+"."+fk.getParentField(k).getName();
          String child = fk.getOtherTable().getName()+"."+fk.getChildField(k).getName();
          if (k>0) {
            maintainKids = maintainKids + ", ";
          }
          maintainKids = maintainKids + parent + "="+child;
        }
        
        // '||rep||' splices the found child id into the message when the trigger runs.
        maintainKids = maintainKids + " Record is: "+fk.getOtherTable().getName()+"."+
                "SYNCREPOSITORYID"+"='||rep||";
        maintainKids = maintainKids + "'.');\n\t\tend if;\n";
      }
      // Each group closes its inner block and its IF.
      maintainKids = maintainKids + "\tEND;\n\tEND IF;\n";
    }


    // verify that each parent referenced by a new or updated record exists
    ArrayList fkParentList = def.getForeignKeyParentList().getList();

    String verifyParents = "";
    // For each parent key, the block runs only when some child column is non-null and, with a
    // deleted field, the row is live. A missing parent raises -20001, which the block's own WHEN
    // OTHERS handler turns into -20002 with a readable message; any other error in the select
    // becomes -20002 as well.
    for (int i=0; i<fkParentList.size(); i++) {
      PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) fkParentList.get(i);
      String parent = fk.getOtherTable().getName();

      String ifThen = "\tdeclare rep number;\n\tbegin\n" +
                      "\tif not (";
      String where = " where ";
      String err = "";
     
      
      for (int j=0; j<fk.numFields(); j++) {
        String parentField = fk.getParentField(j).getName();
        String child = fk.getChildField(j).getName();

        if (j>0) {
          ifThen = ifThen + " and ";
        }
        // "not (a is null and b is null)" means the check runs when any key column is set.
        ifThen = ifThen +":new."+child+" is null";
        if (j>0) {
          where = where + " and ";
        }
        where = where + parent+"."+parentField+"=:new."+child;
        if (j>0) {
          err = err + " or ";
        }
        // One column P.ID for child C.PID yields the message "Could not find P.ID matching
        // C.PID=5, C.SYNCREPOSITORYID=12." once the values are spliced in.
        err = err +parent+"."+parentField
                + " matching "+def.getName()
                + "."+child+"='"+
                  "||:new."+child+"||', ";
      }
      ifThen = ifThen +")";

      if (def.hasDeletedField())
        ifThen = ifThen + " and :new."+"SYNCDELETED"+"=0";
      ifThen = ifThen +" then \n";

      verifyParents = verifyParents + ifThen + "\t\tselect max("+"SYNCREPOSITORYID"+
                                    ") into rep from "+
                                  parent+where;   

      // only parents that are not deleted count when deletion propagates
      if (fk.getPropogateDeletion())
        verifyParents = verifyParents + " and "+parent+"."+"SYNCDELETED"+"=0";

      //ADD NEW line and close "select" statement
      verifyParents = verifyParents + ";\n";

      verifyParents = verifyParents + "\tif rep is null then raise_application_error(-20001, 'Bogus error to trigger exception below');\n\tend if;\n";

      //END IF
      verifyParents = verifyParents + "\tend if;\n";
    
      verifyParents = verifyParents + "\tEXCEPTION WHEN OTHERS THEN ";
      verifyParents = verifyParents + "raise_application_error(-20002, ";
      verifyParents = verifyParents+"'Could not find "+err;
      verifyParents = verifyParents+def.getName()+"."+"SYNCREPOSITORYID";
      verifyParents = verifyParents+"='||:new."+"SYNCREPOSITORYID"+"||";
      verifyParents = verifyParents + "'.');\n\tend;\n";

    }
    // The wrapper is added only when parent keys exist, so a table without them adds nothing.
    if (verifyParents.length()>0)
      verifyParents = "IF UPDATING OR INSERTING THEN\n"+verifyParents+"END IF;";

    String delete = "";
    String insertDelete = "";
    // With SYNCDELETED, a delete sets del to 1, which switches on propagation and the child
    // checks, and an insert defaults the column to 0. Without it del stays 0, so the child checks
    // run only on key changes.
    if (def.hasDeletedField())
    {
      delete = "IF DELETING THEN\n\tdel := 1;\nEND IF;\n";
      insertDelete = "\t IF :new."+"SYNCDELETED"+" IS NULL THEN \n\t\t :new."+
                     "SYNCDELETED"+" := 0;\n\t END IF;\n";

    }

    String updateOrDelete = "";
    // if either deletion propogation OR kid verify needs to occur
    if (deletedPropogation.length()+maintainKids.length()>0) {
      // Built only when there is propagation or child-check text to run.
      updateOrDelete = "IF UPDATING OR DELETING THEN\n"+
                      deletedPropogation+
                      maintainKids+
                  "END IF;\n";  // note: the verify parent terminates itself
                                    // just like the delete sub does.
    }

    // On insert it sets SYNCVERSION 0 and fills null created and modified times from sysdate. A
    // null SYNCREPOSITORYID is taken from the sequence, so ids pre-assigned by retrieveUniqueId
    // from the same sequence are kept. Every update bumps the version and resets the modified
    // time.
    String adder = "CREATE OR REPLACE TRIGGER "+def.getTriggerName()+"\n"+
      "BEFORE UPDATE OR INSERT OR DELETE ON "+def.getName()+"\n"+
      "FOR EACH ROW\n"+
      "declare del number;\n"+
      "BEGIN \n"+
      "del := 0;\n"+

      "IF INSERTING THEN\n"+
      "\t :new."+"SYNCVERSION"+" := 0;\n"+
      "\t IF :new."+"SYNCCREATEDTIME"+" IS NULL THEN \n"+
      "\t\t SELECT sysdate into :new."+"SYNCCREATEDTIME"+" from dual;\n"+
      "\t END IF;\n"+
      "\t IF :new."+"SYNCMODIFIEDTIME"+" IS NULL THEN \n"+
      "\t\t SELECT sysdate into :new."+"SYNCMODIFIEDTIME"+" from dual;\n"+
      "\t END IF;\n"+    
      "\t IF :new."+"SYNCREPOSITORYID"+" IS NULL THEN \n"+
      "\t\t SELECT "+def.getSequenceName()+".nextval into :new."+"SYNCREPOSITORYID"+" from dual;\n"+
      "\t END IF;\n"+
      insertDelete+
      "END IF;\n"+
      delete+
      "IF UPDATING THEN\n"+
      "\t:new."+"SYNCVERSION"+" := :old."+"SYNCVERSION"+" + 1;\n"+
      "\tSELECT sysdate into :new."+"SYNCMODIFIEDTIME"+" from dual;\n"+
      "END IF;\n"+
      
      updateOrDelete+
      // always verify that the foreign keys actually resolve
      verifyParents+
      "\nEND;";
    
    // The "\n/\n" trailer ends the PL/SQL body when the trigger is written to a script.
    String dropper = "drop trigger "+trigger;
    DDLState trig = new DDLState();
    trig.setTable(def.getName());
    trig.setName(trigger);
    trig.setAdder(adder);
    trig.setDropper(dropper);
    trig.setOrder(DDLState.ORDER_TRIGGER);
    trig.setFileTrailer("\n/\n");
    list.add(trig);
  }

  public String getDDLTerminator() {
    // A lone slash ends PL/SQL blocks in Oracle scripts.
    return "/\n";
  }
  protected String getDDLPrefix(boolean scriptOnly) {
    // PL/SQL cannot run DDL directly; the execute immediate prefix runs it as dynamic SQL.
    // scriptOnly is ignored.
    return "execute immediate ";
  }

  protected String getEmptyBlob() {
    // Oracle's empty_blob() yields a non-null locator, which updateBlobs needs in order to stream
    // data in.
    return "empty_blob()";
  }

  public String createSpecialTables(Transaction trans) throws SQLException, PKRepositoryException {
    // Oracle needs no extra tables, so the script is empty.
    return "";
  }

  /** Generate the DDL to modify columns */
  protected String modifyColumns(Transaction trans, PKDefinition def, ArrayList fields) throws SQLException, PKRepositoryException {
    // Each field becomes "alter table T modify <columnDdl>", run at once when trans is non-null. A
    // failure throws and leaves the earlier alters applied.
    String result = "";
    Iterator iter = fields.iterator();
    while (iter.hasNext()) {
      PKFieldDefinition f = (PKFieldDefinition) iter.next();
      String sql = null;
      sql = "alter table "+def.getName()+" modify "+f.columnDdl();

      if (trans!=null)
        trans.getStatement().executeUpdate(sql);

      
      result = result + sql + ";\n";
    }
    return result;
  }

  /** Set up any constraints associated with this particular field */
  public void addConstraints(Transaction trans, ArrayList list, PKDefinition def, PKFieldDefinition fieldDef)
  {   
    // A field with neither constraint adds nothing.
    if (!fieldDef.isNotNull() && !fieldDef.isUnique()) {
      return;
    }

    // The same short identifier, prefixed NN or U, names both constraints, so each can later be
    // dropped by name.
    String raw = fieldDef.getShortIdentifier(def);

    if (fieldDef.isNotNull()) {
      // oracle has a max of 30
      String name = "NN"+raw;

      // NOT NULL is added as a named constraint through MODIFY so the dropper can remove it by
      // that name.
      String adder = "ALTER TABLE "+def.getName()+" MODIFY ("+
              fieldDef.getName()+" CONSTRAINT "+name+" NOT NULL)";

      String dropper = "ALTER TABLE "+def.getName()+" DROP CONSTRAINT "+name;
      DDLState ddl = new DDLState();
      ddl.setTable(def.getName());
      ddl.setName(name);
      ddl.setAdder(adder);
      ddl.setDropper(dropper);
      ddl.setOrder(DDLState.ORDER_NN_CONSTRAINT);
      list.add(ddl);
    }

    if (fieldDef.isUnique()) {
      // oracle has a max of 30
      String name = "U"+raw;

      // usingIndex may add a tablespace clause for the index behind the unique constraint.
      String adder = "ALTER TABLE "+def.getName()+" ADD CONSTRAINT "+
              name+" UNIQUE ( "+fieldDef.getName()+") "+
              usingIndex(def);
      
      String dropper = "ALTER TABLE "+def.getName()+" DROP CONSTRAINT "+name;

      DDLState ddl = new DDLState();
      ddl.setTable(def.getName());
      ddl.setName(name);
      ddl.setAdder(adder);
      ddl.setDropper(dropper);
      ddl.setOrder(DDLState.ORDER_UN_CONSTRAINT);
      list.add(ddl);
    }
  }
  
  protected boolean isDatabaseCompatible(PKFieldDefinition pfd) {
    // Every field definition is accepted on Oracle.
    return true;
  }
  

  /**
   * Per-field constraints are delegated to each field. Multi-column unique constraints follow,
   * then at most one table check constraint named CC_<short id>, all added to list as DDLState
   * entries.
   */
  protected void addConstraints(Transaction trans, PKDefinition definition, ArrayList list) throws PKRepositoryException, SQLException {
    // Add field and unique constraints

    for (int i=0; i<definition.getFields().size(); i++) {
      PKFieldDefinition f = (PKFieldDefinition) definition.getFields().get(i);
      f.addConstraints(trans, list, definition);
    }

    for (int i=0; i<definition.getUniqueConstraints().size(); i++) {
      PKDefinition.UniqueConstraint uc = (PKDefinition.UniqueConstraint) definition.getUniqueConstraints().get(i);
      // The position keeps names distinct within a table; the second constraint on short id ABC is
      // U1_ABC.
      String name = "U"+i+"_"+definition.getShortIdentifier();

      String adder = "ALTER TABLE "+definition.getName()+" ADD CONSTRAINT "+name
                    +" UNIQUE (";

      // now add all the field names to this around a unique constraint.
      for (int j=0; j<uc.getFieldList().size(); j++) {
        PKFieldDefinition f = (PKFieldDefinition) uc.getFieldList().get(j);
        if (j>0) {
          adder = adder + ", ";
        }
        adder = adder + f.getName();
      }
      adder = adder + ") "+usingIndex(definition);

      String dropper = "ALTER TABLE "+definition.getName()+" DROP CONSTRAINT "+name;

      
      DDLState ddl = new DDLState();
      ddl.setTable(definition.getName());
      ddl.setName(name);
      ddl.setAdder(adder);
      ddl.setDropper(dropper);
      ddl.setOrder(DDLState.ORDER_UN_CONSTRAINT);
      list.add(ddl);
    }


    if (definition.getCheckConstraint()!=null)
    {
      // table level check constraint
      String name = "CC_"+definition.getShortIdentifier();
      // The check expression is inserted verbatim.
      String adder = "ALTER TABLE "+definition.getName()+" ADD CONSTRAINT "+name
            +" CHECK ("+definition.getCheckConstraint()+")";
      String dropper = "ALTER TABLE "+definition.getName()+" DROP CONSTRAINT "+name;
      DDLState ddl = new DDLState();
      ddl.setTable(definition.getName());
      ddl.setName(name);
      ddl.setAdder(adder);
      ddl.setDropper(dropper);
      ddl.setOrder(DDLState.ORDER_CC_CONSTRAINT);
      list.add(ddl);
    }
  }

  protected long retrieveUniqueId(Transaction trans, PKDefinition definition) throws PKRepositoryException {
    // Each call consumes one value from the same sequence the trigger uses for a null
    // SYNCREPOSITORYID, so ids assigned ahead of an insert and ids assigned by the trigger come
    // from one series.
    String sql = "select "+definition.getSequenceName()+".nextval from DUAL";
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    synchronized (trans) {
      try {
        pstmt = trans.getPreparedStatement(sql);
        rs = pstmt.executeQuery();
        rs.next();
        long rep_id = rs.getLong(1);
        return rep_id;
      } catch (SQLException ex) {
        throw new PKRepositoryException("DatabaseOrace.retrieveUniqueId: "+sql, ex);
      } finally {
        try {
          // Errors while closing the result set are wrapped as well.
          if (rs != null && rs.getStatement() != null) {
            rs.close();
          }
        } catch (SQLException ex) {
          throw new PKRepositoryException("DatabaseOrace.retrieveUniqueId 'finally'", ex);
        }
      }
    }
  }

  protected String additionalColumnDdl(PKFieldDefinition pfd, String colDDL) {
    // Oracle adds nothing beyond the generic column DDL.
    return colDDL;
  }


  protected String sizeColumnDdl(PKFieldDefinition pfd) {
    // Size 40 gives "(40)".
    return "("+pfd.getSize()+")";
  }

  /**
   * Names the Java type that holds each field's value; BLOB and LONG RAW both map to byte[],
   * matching the refresh methods. An unknown type becomes "UNKNOWN [n]" instead of throwing,
   * unlike getTypeSQL.
   */
  public String getTypeName(PKFieldDefinition fieldDef) {
    String typeName = null;
    switch (fieldDef.getType()) {
    case Types.BIT:
      typeName = "Boolean";
      break;
    case Types.INTEGER:
      typeName = "Long";
      break;
    case Types.SMALLINT:
      typeName = "Integer";
      break;
    case Types.DOUBLE:
      typeName = "Double";
      break;
    case Types.VARCHAR:
      typeName = "String";
      break;
    case Types.LONGVARBINARY:
      typeName = "byte[]";
      break;
    case Types.TIMESTAMP:
      typeName = "Date";
      break;
    case Types.CLOB:
      typeName = "CLOB";
      break;
    case Types.BLOB:
      typeName = "byte[]";
      break;
    default:
      typeName = "UNKNOWN ["+fieldDef.getType()+"]";
      break;
    }
    return typeName;
  }

  public String getTypeSQL(PKFieldDefinition fieldDef) throws PKRepositoryException {
    String typeName = null;
    // BIT, INTEGER and SMALLINT all become INTEGER.
    switch (fieldDef.getType()) {
    case Types.BIT:
      typeName = "INTEGER";
      break;
    case Types.INTEGER:
      typeName = "INTEGER";
      break;
    case Types.SMALLINT:
      typeName = "INTEGER";
      break;
    case Types.DOUBLE:
      typeName = "FLOAT";
      break;
    case Types.VARCHAR:
      typeName = "VARCHAR";
      break;
    case Types.LONGVARBINARY:
      typeName = "LONG RAW";
      break;
    case Types.TIMESTAMP:
      // TIMESTAMP fields become Oracle DATE columns, which store whole seconds.
      typeName = "DATE";
      break;    
    case Types.BLOB:
      typeName = "BLOB";
      break;
    case Types.CLOB:
      typeName = "CLOB";
      break;
    default:
      throw new PKRepositoryException("unknown field type "+fieldDef.getType());
    }
    return typeName;
  }

  public PKTimestamp getCurrentSysdate(Transaction trans) throws PKRepositoryException {
    // Reads the database server's clock rather than the client's.
    String sql = "select sysdate from DUAL";
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    synchronized (trans) {
      try {
        pstmt = trans.getPreparedStatement(sql);
        rs = pstmt.executeQuery();
        rs.next();
        return new PKTimestamp(rs.getTimestamp(1).getTime());
      }
      catch (SQLException ex) {
        throw new PKRepositoryException("PKRecord.getCurrentSysdate", ex);
      }
      finally {
        PKRecord.cleanup(rs);
      }
    }
  }


  /**
   * Decides whether an existing column matches a defined field. Names compare case-insensitively;
   * the numeric kinds accept each other and NUMERIC, and TIMESTAMP accepts DATE, reflecting what
   * getTypeSQL creates. A null pf returns false.
   */
  public boolean equalsTableField(PKFieldDefinition self, PKFieldDefinition pf) {
    boolean ret = false;
    if (pf == null) {
      return false;
    }
    if (self.getName().equalsIgnoreCase(pf.getName())) {
      switch (self.getType()) {
        case Types.BIT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.DOUBLE:

        // both boolean and pkboolean are integers, represented by a 1 or 0.
        ret = pf.getType() == Types.DOUBLE||
                pf.getType() == Types.INTEGER ||
                pf.getType() == Types.NUMERIC ||
                pf.getType() == Types.SMALLINT;
        break;
      case Types.VARCHAR:
        ret = pf.getType() == Types.VARCHAR;
        break;
      case Types.LONGVARBINARY:
        ret = pf.getType() == Types.LONGVARBINARY;
        break;
      case Types.BLOB:
        ret = pf.getType() == Types.BLOB;
        break;
      case Types.CLOB:
        ret = pf.getType() == Types.CLOB;
        break;
      case Types.TIMESTAMP:
        ret = pf.getType() == Types.TIMESTAMP || pf.getType() == Types.DATE;
        break;
      default:
        ret = false;
      }
    }
    // For VARCHAR the existing column must be at least as wide: a defined VARCHAR(40) matches 50
    // but not 30.
    if (ret && pf.getType() == Types.VARCHAR) {
      ret = self.getSize() <= pf.getSize();
    }
    return ret;
  }

  public boolean isQueryQuoteSupported() {
    return true;
  }
  
  public String getBatchPrefix() {
    // Batches become one PL/SQL block.
    return "BEGIN\n";
  }

  public String getBatchSuffix(boolean scriptOnly) {
    // The block commits before END; scriptOnly is ignored.
    return "COMMIT;\nEND;\n";
  }

  public String getDDLSeparator() {
    return ";";
  }

  public String getSelectLockHint() {
    // Oracle statements get no lock hints.
    return "";
  }
  public String getUpdateLockHint() {
    return "";
  }

  /**
   * The clause is empty when the definition has no tablespace or TableSpaceUse is off. A table
   * with blobs goes to BlobSpace in place of its own tablespace.
   */
  protected String getTableSpace(PKDefinition pd) {
    if (pd.getTableSpace() == null) {
      return "";
    }
    if (!Configuration.TableSpaceUse.getValue()) {
      return "";
    }
    if (pd.hasBlobs()) {
      return " TABLESPACE "+PKDefinition.BlobSpace.getName();
    }
    return " TABLESPACE "+pd.getTableSpace().getName();
  }

  protected String getIndexTableSpace(PKDefinition pd) {
    if (pd.getTableSpace() == null) {
      return "";
    }
    if (!Configuration.TableSpaceUse.getValue()) {
      return "";
    }
    String base = "TABLESPACE ";
    if (Configuration.TableSpaceUseIndex.getValue()) {
      base = base+"I";
    }
    if (pd.hasBlobs()) {
      return base+PKDefinition.BlobSpace.getName();
    }
    return base+pd.getTableSpace().getName();
  }

  protected String usingIndex(PKDefinition pd) {
    if (!Configuration.TableSpaceUse.getValue()) {
      return "";
    }
    // Gives, for example, " USING INDEX TABLESPACE IDATA"; the leading space separates it from the
    // constraint text.
    return " USING INDEX "+getIndexTableSpace(pd);
  }

  
  protected boolean useSlowDeleteMatches() {
    // Returns false on Oracle.
    return false;
  }


  String fixupDDL(DDLState ddl, boolean adder, String s, boolean scriptOnly) throws PKRepositoryException {
    // Names starting with I_ in any case are matched, since the name is upper-cased first.
    String name = ddl.getName().toUpperCase();
    // An index dropper qualified with a table name is replaced by a plain DROP INDEX.
    if (!adder && name.startsWith("I_")&&s.indexOf('.')>-1) {
      // The replacement is itself quoted and carries a trailing SQL comment; every other text
      // passes through unchanged.
      s = "'DROP INDEX "+name+" -- fixed up'";
    }
    return s;
  }

  protected boolean supportsAutoNumber() {
    // Oracle ids come from sequences, through retrieveUniqueId and the trigger, so auto-number
    // columns are not used.
    return false;
  }


}
