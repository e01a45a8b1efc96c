package com.peltero.repository;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.h2.api.Trigger;

/**
 * Stands in, on the H2 database (com.h2database), for the PL/SQL row trigger that
 * DatabaseOracle.addTriggers writes for each table. It does what that trigger does: it fills the
 * sync bookkeeping columns, soft-deletes children whose deletion propagates, refuses to delete
 * or re-key a row that children still link to, and refuses a row whose parent does not exist,
 * raising ORA-20002 with the Oracle trigger's messages.
 *
 * The rules of a table come from the H2_TRIGGERS row named after the trigger, written by
 * DatabaseH2.addTriggers (see there for the format). The same class also gives the init script
 * its EMPTY_BLOB and H2_NEXTVAL functions.
 */
public class DatabaseH2Trigger implements Trigger {
  /** Set by DatabaseH2.updateBlobs while it writes BLOB columns, which fires no trigger on Oracle. */
  static final ThreadLocal blobWrite = new ThreadLocal();

  private String schema;
  private String name;
  private String table;
  private String[] columns;
  private String sequence;
  private boolean hasDeleted;
  private ArrayList parents;
  private ArrayList kids;

  /** One foreign key: the other table, its deletion flag, its group and the field pairs. */
  private static class Key {
    String other;
    boolean propagate;
    int group;
    String[] parentFields;
    String[] childFields;
  }

  /** Value of EMPTY_BLOB() in the init script. */
  public static byte[] emptyBlob() {
    return new byte[0];
  }

  /** Value of H2_NEXTVAL(sequence) in the init script: SYNCREPOSITORYID's default (see DatabaseH2.addTriggers). */
  public static BigDecimal nextval(Connection conn, String sequence) throws SQLException {
    return number(selectOne(conn, "select " + sequence + ".nextval from dual", new Object[0]));
  }

  public void init(Connection conn, String schemaName, String triggerName, String tableName,
                   boolean before, int type) {
    // H2 rebuilds a table on ALTER TABLE under the name TABLE_COPY_n_m, with its triggers named
    // TABLE_COPY_n_m_TRIGGER, and renames it back afterwards; this instance keeps the names it
    // was given here.
    int i = tableName.lastIndexOf("_COPY_");
    if (i > 0 && triggerName.startsWith(tableName + "_")
        && tableName.substring(i + 6).matches("[0-9]+_[0-9]+")) {
      triggerName = triggerName.substring(tableName.length() + 1);
      tableName = tableName.substring(0, i);
    }
    schema = schemaName;
    name = triggerName;
    table = tableName;
  }

  public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
    boolean inserting = oldRow == null;
    boolean deleting = newRow == null;
    boolean updating = !inserting && !deleting;
    if (updating && blobWrite.get() != null) {
      return;
    }
    load(conn, inserting ? newRow.length : oldRow.length);

    Object sysdate = null;
    boolean del = false;
    if (inserting) {
      set(newRow, "SYNCVERSION", new Long(0));
      if (get(newRow, "SYNCCREATEDTIME") == null) {
        sysdate = sysdate(conn, sysdate);
        set(newRow, "SYNCCREATEDTIME", sysdate);
      }
      if (get(newRow, "SYNCMODIFIEDTIME") == null) {
        sysdate = sysdate(conn, sysdate);
        set(newRow, "SYNCMODIFIEDTIME", sysdate);
      }
      if (get(newRow, "SYNCREPOSITORYID") == null) {
        set(newRow, "SYNCREPOSITORYID", selectOne(conn, "select " + sequence + ".nextval from dual", new Object[0]));
      }
      if (hasDeleted && get(newRow, "SYNCDELETED") == null) {
        set(newRow, "SYNCDELETED", new Long(0));
      }
    }
    if (deleting && hasDeleted) {
      del = true;
    }
    if (updating) {
      Object version = get(oldRow, "SYNCVERSION");
      set(newRow, "SYNCVERSION", version == null ? null : number(version).add(BigDecimal.ONE));
      set(newRow, "SYNCMODIFIEDTIME", sysdate(conn, sysdate));
    }

    if (updating || deleting) {
      // children whose deletion propagates are soft-deleted with their own SYNCREPOSITORYID
      if (del || (isTrue(notEq(get(newRow, "SYNCDELETED"), new Long(0)))
                  && isTrue(eq(get(oldRow, "SYNCDELETED"), new Long(0))))) {
        for (int i = 0; i < kids.size(); i++) {
          Key fk = (Key) kids.get(i);
          if (fk.propagate) {
            StringBuffer sql = new StringBuffer("update " + fk.other + " set SYNCDELETED=SYNCREPOSITORYID where ");
            Object[] values = new Object[fk.parentFields.length];
            for (int j = 0; j < values.length; j++) {
              sql.append(fk.childFields[j]).append("=? and ");
              values[j] = get(newRow, fk.parentFields[j]);
            }
            sql.append("SYNCDELETED=0");
            execute(conn, sql.toString(), values);
          }
        }
      }
      // children that still link to the old key refuse the delete or the change
      boolean check = false;
      for (int i = 0; i < kids.size(); i++) {
        Key fk = (Key) kids.get(i);
        if (i == 0 || fk.group != ((Key) kids.get(i - 1)).group) {
          check = del;
          for (int k = 0; k < fk.parentFields.length; k++) {
            check |= isTrue(notEq(get(newRow, fk.parentFields[k]), get(oldRow, fk.parentFields[k])));
          }
        }
        if (!check) {
          continue;
        }
        StringBuffer sql = new StringBuffer("select max(SYNCREPOSITORYID) from " + fk.other + " where ");
        Object[] values = new Object[fk.parentFields.length];
        String err = "";
        String links = "";
        for (int k = 0; k < values.length; k++) {
          if (k > 0) {
            sql.append(" and ");
            err = err + ", ";
            links = links + ", ";
          }
          sql.append("?=").append(fk.other).append(".").append(fk.childFields[k]);
          values[k] = get(oldRow, fk.parentFields[k]);
          err = err + fk.parentFields[k];
          links = links + table + "." + fk.parentFields[k] + "=" + fk.other + "." + fk.childFields[k];
        }
        if (hasDeleted) {
          sql.append(" and ").append(fk.other).append(".SYNCDELETED=0");
        }
        Object rep = selectOne(conn, sql.toString(), values);
        if (isTrue(notEq(rep, new Long(0)))) {
          throw raise("Cannot delete record or change " + err + " in " + table
                      + " because children link to it: " + links + " Record is: " + fk.other
                      + ".SYNCREPOSITORYID=" + text(rep) + ".");
        }
      }
    }

    if (updating || inserting) {
      // each parent a row names must exist
      for (int i = 0; i < parents.size(); i++) {
        Key fk = (Key) parents.get(i);
        boolean allNull = true;
        StringBuffer sql = new StringBuffer("select max(SYNCREPOSITORYID) from " + fk.other + " where ");
        Object[] values = new Object[fk.childFields.length];
        String err = "";
        for (int j = 0; j < values.length; j++) {
          values[j] = get(newRow, fk.childFields[j]);
          allNull &= values[j] == null;
          if (j > 0) {
            sql.append(" and ");
            err = err + " or ";
          }
          sql.append(fk.other).append(".").append(fk.parentFields[j]).append("=?");
          err = err + fk.other + "." + fk.parentFields[j] + " matching " + table + "."
            + fk.childFields[j] + "=" + text(values[j]) + ", ";
        }
        if (allNull || (hasDeleted && !isTrue(eq(get(newRow, "SYNCDELETED"), new Long(0))))) {
          continue;
        }
        if (fk.propagate) {
          sql.append(" and ").append(fk.other).append(".SYNCDELETED=0");
        }
        Object rep = null;
        try {
          rep = selectOne(conn, sql.toString(), values);
        } catch (SQLException ex) {
          // as the PL/SQL block's EXCEPTION WHEN OTHERS, any failure gives the same message
          rep = null;
        }
        if (rep == null) {
          throw raise("Could not find " + err + table + ".SYNCREPOSITORYID="
                      + text(get(newRow, "SYNCREPOSITORYID")) + ".");
        }
      }
    }
  }

  public void close() {
  }

  public void remove() {
  }

  /** Reads the table's columns and the trigger's rules, again when the column count changes. */
  private void load(Connection conn, int width) throws SQLException {
    if (columns != null && columns.length == width) {
      return;
    }
    ArrayList list = new ArrayList();
    PreparedStatement ps = conn.prepareStatement(
        "select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA=? and TABLE_NAME=? order by ORDINAL_POSITION");
    try {
      ps.setString(1, schema);
      ps.setString(2, table);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        list.add(rs.getString(1));
      }
    } finally {
      ps.close();
    }
    Object spec = selectOne(conn, "select SPEC from H2_TRIGGERS where TRIGGER_NAME=?", new Object[] {name});
    if (spec == null) {
      throw new SQLException("No rules in H2_TRIGGERS for trigger " + name + " on " + table);
    }
    parents = new ArrayList();
    kids = new ArrayList();
    StringTokenizer entries = new StringTokenizer(spec.toString(), "|");
    StringTokenizer st = new StringTokenizer(entries.nextToken());
    sequence = st.nextToken();
    hasDeleted = "1".equals(st.nextToken());
    while (entries.hasMoreTokens()) {
      st = new StringTokenizer(entries.nextToken());
      Key fk = new Key();
      boolean parent = "P".equals(st.nextToken());
      if (!parent) {
        fk.group = Integer.parseInt(st.nextToken());
      }
      fk.other = st.nextToken();
      fk.propagate = "1".equals(st.nextToken());
      int n = st.countTokens();
      fk.parentFields = new String[n];
      fk.childFields = new String[n];
      for (int j = 0; j < n; j++) {
        String pair = st.nextToken();
        int colon = pair.indexOf(':');
        fk.parentFields[j] = pair.substring(0, colon);
        fk.childFields[j] = pair.substring(colon + 1);
      }
      (parent ? parents : kids).add(fk);
    }
    columns = (String[]) list.toArray(new String[list.size()]);
  }

  private int index(String column) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].equalsIgnoreCase(column)) {
        return i;
      }
    }
    return -1;
  }

  private Object get(Object[] row, String column) {
    int i = index(column);
    return row == null || i < 0 ? null : row[i];
  }

  private void set(Object[] row, String column, Object value) {
    int i = index(column);
    if (i >= 0) {
      row[i] = value;
    }
  }

  private static Object sysdate(Connection conn, Object known) throws SQLException {
    return known != null ? known : selectOne(conn, "select sysdate from dual", new Object[0]);
  }

  private static Object selectOne(Connection conn, String sql, Object[] values) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    try {
      for (int i = 0; i < values.length; i++) {
        ps.setObject(i + 1, values[i]);
      }
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getObject(1) : null;
    } finally {
      ps.close();
    }
  }

  private static void execute(Connection conn, String sql, Object[] values) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    try {
      for (int i = 0; i < values.length; i++) {
        ps.setObject(i + 1, values[i]);
      }
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  private static SQLException raise(String message) {
    return new SQLException("ORA-20002: " + message, "72000", 20002);
  }

  private static BigDecimal number(Object o) {
    return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString());
  }

  /** SQL's "=": null (unknown) when either side is null. */
  private static Boolean eq(Object a, Object b) {
    if (a == null || b == null) {
      return null;
    }
    if (a instanceof Number && b instanceof Number) {
      return Boolean.valueOf(number(a).compareTo(number(b)) == 0);
    }
    return Boolean.valueOf(a.equals(b));
  }

  private static Boolean notEq(Object a, Object b) {
    Boolean e = eq(a, b);
    return e == null ? null : Boolean.valueOf(!e.booleanValue());
  }

  private static boolean isTrue(Boolean b) {
    return b != null && b.booleanValue();
  }

  /** A value as PL/SQL's || prints it; null prints as nothing. */
  private static String text(Object o) {
    if (o == null) {
      return "";
    }
    if (o instanceof BigDecimal) {
      return ((BigDecimal) o).stripTrailingZeros().toPlainString();
    }
    return o.toString();
  }
}
