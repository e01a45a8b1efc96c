/*
 * Stand-in for the Chameleon HL7 engine library (com.interfaceware.chameleon):
 * a table of rows addressed by handle. Each cell holds a String or a
 * ChameleonDateTime; each row holds child tables by index (subTable).
 */
package com.interfaceware.chameleon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {
    private static final Map nodes = new HashMap(); // Integer handle -> Node
    private static int nextHandle = 1;

    private static class Node {
        final int handle;
        String name = "";
        final List rows = new ArrayList(); // of Row

        Node(int handle) {
            this.handle = handle;
        }
    }

    private static class Row {
        final List cells = new ArrayList();
        final List children = new ArrayList(); // of Node
    }

    private final Node node;

    public Table() {
        synchronized (nodes) {
            node = newNode();
        }
    }

    public Table(int handle) throws ChameleonException {
        synchronized (nodes) {
            node = (Node) nodes.get(Integer.valueOf(handle));
        }
        if (node == null)
            throw new ChameleonException("No table with handle " + handle);
    }

    private static Node newNode() {
        Node n = new Node(nextHandle++);
        nodes.put(Integer.valueOf(n.handle), n);
        return n;
    }

    public int handle() {
        return node.handle;
    }

    /** Frees this table and all its sub-tables; their handles are no longer valid. */
    public void release() {
        synchronized (nodes) {
            remove(node);
        }
    }

    private static void remove(Node n) {
        nodes.remove(Integer.valueOf(n.handle));
        for (int r = 0; r < n.rows.size(); r++) {
            List children = ((Row) n.rows.get(r)).children;
            for (int c = 0; c < children.size(); c++)
                if (children.get(c) != null)
                    remove((Node) children.get(c));
        }
    }

    public String tableName() {
        return node.name;
    }

    void setTableName(String name) {
        node.name = name;
    }

    /** Appends an empty row and returns its index. */
    int addRow() {
        node.rows.add(new Row());
        return node.rows.size() - 1;
    }

    public int countOfRow() {
        return node.rows.size();
    }

    /** The child table with index childIndex of row rowIndex (empty until filled). */
    public Table subTable(int rowIndex, int childIndex) throws ChameleonException {
        List children = row(rowIndex, false).children;
        while (children.size() <= childIndex)
            children.add(null);
        synchronized (nodes) {
            if (children.get(childIndex) == null)
                children.set(childIndex, newNode());
        }
        return new Table(((Node) children.get(childIndex)).handle);
    }

    private Row row(int rowIndex, boolean grow) throws ChameleonException {
        if (grow)
            while (node.rows.size() <= rowIndex)
                node.rows.add(new Row());
        if (rowIndex < 0 || rowIndex >= node.rows.size())
            throw new ChameleonException("Row " + rowIndex + " out of range in table " + node.handle
                + " of " + node.rows.size() + " rows");
        return (Row) node.rows.get(rowIndex);
    }

    private Object get(int col, int rowIndex) throws ChameleonException {
        List cells = row(rowIndex, false).cells;
        return col < cells.size() ? cells.get(col) : null;
    }

    private void set(int col, int rowIndex, Object value) throws ChameleonException {
        List cells = row(rowIndex, true).cells;
        while (cells.size() <= col)
            cells.add(null);
        cells.set(col, value);
    }

    /** The cell's text; "" for an empty cell. */
    public String getString(int col, int rowIndex) throws ChameleonException {
        Object v = get(col, rowIndex);
        return v == null ? "" : v.toString();
    }

    public void setString(int col, int rowIndex, String value) throws ChameleonException {
        set(col, rowIndex, value);
    }

    /** The cell's date; its value() is null for an empty cell. */
    public ChameleonDateTime getDate(int col, int rowIndex) throws ChameleonException {
        Object v = get(col, rowIndex);
        return v instanceof ChameleonDateTime ? (ChameleonDateTime) v : new ChameleonDateTime(null);
    }

    public void setDate(int col, int rowIndex, ChameleonDateTime value) throws ChameleonException {
        set(col, rowIndex, value);
    }
}
