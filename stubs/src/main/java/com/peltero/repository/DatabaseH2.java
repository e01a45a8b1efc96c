package com.peltero.repository;

import com.peltero.utils.PKTimestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the Oracle server on H2 (com.h2database), run in MODE=Oracle with the init script
 * shipped beside pkBootstrap.properties (EMPTY_BLOB, H2_NEXTVAL, USER_SEQUENCES, H2_TRIGGERS).
 * The Oracle dialect is kept; only what H2 cannot take is written the H2 way: the row trigger (a
 * DatabaseH2Trigger), BLOB and LONG RAW through plain JDBC, NOT NULL and one-column UNIQUE, the
 * NOT NULL a primary key needs, INTEGER and DATE as wide and as coarse as Oracle's, the column
 * types H2 reports back, and scripts without PL/SQL blocks.
 */
public class DatabaseH2 extends DatabaseOracle {
  static { // the Wellogic database stand-in's jdbc:wellogic: URLs
    try { com.peltero.standin.WellogicDatabase.register(); } catch (SQLException e) { throw new IllegalStateException(e); }
  }

  DatabaseH2() {
    // Empty constructor
  }

  protected void refreshLongVarField(PKRecord pri,
                                     PKFieldDefinition fd, ResultSet rs, int i) throws SQLException, PKRepositoryException {
    byte[] bytes = rs.getBytes(fd.getName());
    pri.setValue(i, bytes != null && bytes.length != 0 ? bytes : null);
  }

  protected void refreshBLOBField(PKRecord pri,
                                  PKFieldDefinition fd, ResultSet rs, int i) throws SQLException, PKRepositoryException {
    byte[] bytes = rs.getBytes(fd.getName());
    if (bytes == null || bytes.length == 0) {
      pri.setValue(i, null);
      return;
    }
    if (fd.isCompressed()) {
      InflaterInputStream compIS = new InflaterInputStream(new ByteArrayInputStream(bytes));
      ByteArrayOutputStream decompOS = new ByteArrayOutputStream();
      byte[] buf = new byte[10240];
      int read = 0;
      try {
        while ((read = compIS.read(buf)) != -1) {
          decompOS.write(buf, 0, read);
        }
        bytes = decompOS.toByteArray();
        compIS.close();
      } catch (IOException e) {
        throw new PKRepositoryException("refreshFields(): Trouble decompressing blob.", e);
      }
    }
    pri.setValue(i, bytes);
  }

  protected void updatePreparedStatementLongVarField(Object value, PreparedStatement ps, PKFieldDefinition fd, int matchType, int paramSeq)
    throws SQLException, PKRepositoryException
  {
    if (value == null) {
      ps.setObject(paramSeq, null);
    } else {
      ps.setBytes(paramSeq, (byte[]) value);
    }
  }

  /** Oracle's DATE drops the milliseconds of a bound time, where H2 rounds them to the second. */
  protected void updatePreparedStatementTimestampField(Object value, PreparedStatement ps, PKFieldDefinition fd, int matchType, int paramSeq)
    throws SQLException, PKRepositoryException
  {
    if (value != null && !((PKTimestamp) value).isAutoset()) {
      long time = ((PKTimestamp) value).getTime();
      value = new PKTimestamp(time - Math.floorMod(time, 1000L));
    }
    super.updatePreparedStatementTimestampField(value, ps, fd, matchType, paramSeq);
  }

  /**
   * Writes the non-null BLOB entries of fields into the row with one update. Like Oracle's
   * locator writes, it fires no trigger bookkeeping (see DatabaseH2Trigger.blobWrite).
   */
  protected void updateBlobs(Transaction trans,
                             ArrayList fields, PKDefinition definition, long rep_id)
    throws PKRepositoryException
  {
    if (!getHandleBLOBs()) {
      return;
    }
    StringBuffer sql = new StringBuffer("update ").append(definition.getName()).append(" set ");
    ArrayList values = new ArrayList();
    for (int i = 0; i < fields.size(); i++) {
      PKFieldDefinition fd = definition.getField(i);
      if (fd.getType() == Types.BLOB && fields.get(i) != null) {
        byte[] bytes = (byte[]) fields.get(i);
        if (fd.isCompressed()) {
          ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
          DeflaterOutputStream dOut = new DeflaterOutputStream(byteOut);
          try {
            dOut.write(bytes);
            dOut.close();
            bytes = byteOut.toByteArray();
          } catch (IOException e) {
            throw new PKRepositoryException("refreshFields(): Trouble compressing blob.", e);
          }
        }
        sql.append(values.isEmpty() ? "" : ", ").append(fd.getName()).append(" = ?");
        values.add(bytes);
      }
    }
    if (values.isEmpty()) {
      return;
    }
    sql.append(" where SYNCREPOSITORYID = ?");
    synchronized (trans) {
      try {
        PreparedStatement pstmt = trans.getPreparedStatement(sql.toString());
        for (int i = 0; i < values.size(); i++) {
          pstmt.setBytes(i + 1, (byte[]) values.get(i));
        }
        pstmt.setLong(values.size() + 1, rep_id);
        DatabaseH2Trigger.blobWrite.set(Boolean.TRUE);
        try {
          pstmt.executeUpdate();
        } finally {
          DatabaseH2Trigger.blobWrite.set(null);
        }
      } catch (SQLException ex) {
        throw new PKRepositoryException(PKPersistentObjectBase.exceptionFormat("updateBlobs()", toString(), sql.toString(), ex), ex);
      }
    }
  }

  /**
   * The trigger's rules, one entry per "|": first "SEQUENCE HASDELETED", then "P TABLE PROPAGATE
   * PARENT:CHILD..." for each parent this table names and "C GROUP TABLE PROPAGATE
   * PARENT:CHILD..." for each child table, children grouped by shared parent fields as
   * DatabaseOracle.addTriggers groups them. The adder stores them in H2_TRIGGERS and creates the
   * trigger, replacing an older one as CREATE OR REPLACE does; the dropper passes over a missing
   * one, as dropSupportSchema drops a trigger even where the definition's mask made none. H2 checks
   * NOT NULL before the trigger runs, so the adder also makes the sequence's next value the
   * default of a null SYNCREPOSITORYID.
   */
  void addTriggers(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
    String trigger = def.getTriggerName();
    StringBuffer spec = new StringBuffer(def.getSequenceName()).append(def.hasDeletedField() ? " 1" : " 0");

    ArrayList fkParentList = def.getForeignKeyParentList().getList();
    for (int i = 0; i < fkParentList.size(); i++) {
      PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) fkParentList.get(i);
      spec.append("|P ").append(fk.getOtherTable().getName()).append(fk.getPropogateDeletion() ? " 1" : " 0");
      for (int j = 0; j < fk.numFields(); j++) {
        spec.append(" ").append(fk.getParentField(j).getName()).append(":").append(fk.getChildField(j).getName());
      }
    }

    ArrayList fkChildrenList = def.getForeignKeyChildList().getList();
    ArrayList fkLists = new ArrayList();
    for (int i = 0; i < fkChildrenList.size(); i++) {
      PKDefinition.ForeignKey f = (PKDefinition.ForeignKey) fkChildrenList.get(i);
      boolean newParentField = true;
      for (int j = 0; j < fkLists.size() && newParentField; j++) {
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
    for (int i = 0; i < fkLists.size(); i++) {
      ArrayList fkl = ((PKDefinition.ForeignKeyList) fkLists.get(i)).getList();
      for (int j = 0; j < fkl.size(); j++) {
        PKDefinition.ForeignKey fk = (PKDefinition.ForeignKey) fkl.get(j);
        spec.append("|C ").append(i).append(" ").append(fk.getOtherTable().getName())
          .append(fk.getPropogateDeletion() ? " 1" : " 0");
        for (int k = 0; k < fk.numFields(); k++) {
          spec.append(" ").append(fk.getParentField(k).getName()).append(":").append(fk.getChildField(k).getName());
        }
      }
    }

    String column = "ALTER TABLE " + def.getName() + " ALTER COLUMN SYNCREPOSITORYID SET DEFAULT ";
    String adder = column + "H2_NEXTVAL($$" + def.getSequenceName() + "$$); " + column + "ON NULL; "
      + "DROP TRIGGER IF EXISTS " + trigger + "; "
      + "MERGE INTO H2_TRIGGERS KEY (TRIGGER_NAME) VALUES ($$" + trigger + "$$, $$" + spec + "$$); "
      + "CREATE TRIGGER " + trigger + " BEFORE INSERT, UPDATE, DELETE ON " + def.getName()
      + " FOR EACH ROW CALL \"" + DatabaseH2Trigger.class.getName() + "\"";

    DDLState trig = new DDLState();
    trig.setTable(def.getName());
    trig.setName(trigger);
    trig.setAdder(adder);
    trig.setDropper("DROP TRIGGER IF EXISTS " + trigger);
    trig.setOrder(50);
    list.add(trig);
  }

  /**
   * NOT NULL is a column property on H2, set and cleared with ALTER COLUMN. A one-column UNIQUE
   * constraint is written as a unique index, since in MODE=Oracle H2 (2.2) adds one more index
   * for such a constraint each time it opens the database.
   */
  public void addConstraints(Transaction trans, ArrayList list, PKDefinition def, PKFieldDefinition fieldDef) {
    int first = list.size();
    super.addConstraints(trans, list, def, fieldDef);
    for (int i = first; i < list.size(); i++) {
      DDLState ddl = (DDLState) list.get(i);
      if (ddl.getOrder() == DDLState.ORDER_NN_CONSTRAINT) {
        ddl.setAdder("ALTER TABLE " + def.getName() + " ALTER COLUMN " + fieldDef.getName() + " SET NOT NULL");
        ddl.setDropper("ALTER TABLE " + def.getName() + " ALTER COLUMN " + fieldDef.getName() + " SET NULL");
      } else {
        ddl.setAdder("CREATE UNIQUE INDEX " + ddl.getName() + " ON " + def.getName() + " (" + fieldDef.getName() + ")");
        ddl.setDropper(getIndexDropper(def, ddl.getName()));
      }
    }
  }

  /** H2 puts a primary key only on a NOT NULL column, which Oracle makes it by itself. */
  void addPrimaryKey(Transaction trans, PKDefinition def, ArrayList list) throws PKRepositoryException, SQLException {
    int first = list.size();
    super.addPrimaryKey(trans, def, list);
    if (list.size() > first) {
      DDLState ddl = (DDLState) list.get(first);
      ddl.setAdder("ALTER TABLE " + def.getName() + " ALTER COLUMN " + def.getPrimaryKey().getName()
                   + " SET NOT NULL; " + ddl.getAdder());
    }
  }

  /** Oracle's INTEGER is NUMBER(38); H2's holds 32 bits, too few for the ids and times kept in it. */
  public String getTypeSQL(PKFieldDefinition fieldDef) throws PKRepositoryException {
    String typeName = super.getTypeSQL(fieldDef);
    return "INTEGER".equals(typeName) ? "NUMBER(38)" : typeName;
  }

  /** H2 reports FLOAT as FLOAT and LONG RAW as VARBINARY, where Oracle reports NUMERIC and LONGVARBINARY. */
  protected PKDefinition read(Transaction trans, PKDefinition def) throws PKRepositoryException {
    PKDefinition pd = super.read(trans, def);
    for (int i = 0; i < pd.getFields().size(); i++) {
      PKFieldDefinition f = (PKFieldDefinition) pd.getFields().get(i);
      if (f.getType() == Types.FLOAT) {
        f.setType(Types.NUMERIC);
      } else if (f.getType() == Types.VARBINARY) {
        f.setType(Types.LONGVARBINARY);
      }
    }
    return pd;
  }

  /** Scripts are plain statements (each DDL through EXECUTE IMMEDIATE), not PL/SQL blocks. */
  public String getBatchPrefix() {
    return "";
  }

  public String getBatchSuffix(boolean scriptOnly) {
    return "COMMIT;\n";
  }

  public String getDDLTerminator() {
    return "";
  }

  /**
   * H2's EXECUTE IMMEDIATE runs one statement, and the adders above hold several, so a script
   * gets each DDL unquoted as plain statements.
   */
  protected String getDDLPrefix(boolean scriptOnly) {
    return "";
  }

  String fixupDDL(DDLState ddl, boolean adder, String s, boolean scriptOnly) throws PKRepositoryException {
    s = super.fixupDDL(ddl, adder, s, scriptOnly);
    return s.substring(1, s.length() - 1).replaceAll("''", "'");
  }
}
