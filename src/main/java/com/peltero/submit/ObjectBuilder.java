package com.peltero.submit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PtObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the object of one request from its records through the Snames of their fields.
 * A record stands for the object at the common parent of its fields' Snames, keyed by the
 * record's ref. A parent pointer field (see Sname.isParentPtr) gives the ref of that object's
 * parent. The other fields are set on their objects with their setters.
 */
class ObjectBuilder {

    private final Session session;

    ObjectBuilder(Session session) {
        this.session = session;
    }

    /**
     * @return the one root object the records build; a passthrough record gives a PtObject
     */
    Object buildObjectFromRecords(SnameForest forest, List records) throws PelteRoException {
        DSTable.DSRecord first = (DSTable.DSRecord) records.get(0);
        if (first.getTableDefinition().getPtSpec() != null) {
            return new PtObject(first);
        }
        forest.clearObjectHints();

        // Records of parent objects go first, so each parent exists before its children point
        // to it.
        final List sorted = new ArrayList();
        for (Iterator i = records.iterator(); i.hasNext();) {
            DSTable.DSRecord record = (DSTable.DSRecord) i.next();
            sorted.add(new Object[] {record, getObjectSname(record)});
        }
        Collections.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Sname) ((Object[]) a)[1]).getDepth() - ((Sname) ((Object[]) b)[1]).getDepth();
            }
        });

        List infos = new ArrayList();
        Sname objSname = null;
        for (Iterator i = sorted.iterator(); i.hasNext();) {
            Object[] pair = (Object[]) i.next();
            objSname = (Sname) pair[1];
            forest.clearCurrentObjects();
            addRecord((DSTable.DSRecord) pair[0], objSname, infos);
        }

        Collections.sort(infos);
        for (Iterator i = infos.iterator(); i.hasNext();) {
            ((Sname.ObjectInfo) i.next()).establishParentChildRelationship(session.getLog());
        }
        return objSname.getRoot().getSoleObject();
    }

    /**
     * The common parent of the record's field Snames.
     */
    private Sname getObjectSname(DSTable.DSRecord record) throws PelteRoException {
        Sname ret = null;
        for (Iterator i = record.getFields().iterator(); i.hasNext();) {
            Sname leaf = ((DSTable.DSField) i.next()).getSname();
            if (leaf != null) {
                ret = (ret == null) ? leaf.getParent() : ret.getCommonParent(leaf.getParent());
                if (ret == null) {
                    throw new PelteRoException("Fields of more than one root in " + record);
                }
            }
        }
        if (ret == null) {
            throw new PelteRoException("No field with an sname in " + record);
        }
        return ret;
    }

    private void addRecord(DSTable.DSRecord record, Sname objSname, List infos)
        throws PelteRoException
    {
        // the parent pointer first, so the record's object is linked to that parent
        for (Iterator i = record.getFields().iterator(); i.hasNext();) {
            DSTable.DSField field = (DSTable.DSField) i.next();
            Sname leaf = field.getSname();
            if (leaf != null && leaf.isParentPtr() && leaf.getParent() == objSname) {
                Sname parent = objSname.getParent();
                Long ref = new Long(((Number) field.getValue()).longValue());
                addInfo(infos, parent, parent.getObjectForKey(session, ref, true));
            }
        }
        addInfo(infos, objSname, objSname.getObjectForKey(session, record.getRefIdLong(), true));

        for (Iterator i = record.getFields().iterator(); i.hasNext();) {
            DSTable.DSField field = (DSTable.DSField) i.next();
            Sname leaf = field.getSname();
            // A null value (an empty string) leaves the member as it is.
            if (leaf == null || field.getValue() == null || leaf.isParentPtr()) {
                continue;
            }
            // Members between the record's object and the leaf are read from their parents.
            Sname holder = leaf.getParent();
            for (int d = objSname.getDepth() + 1; d <= holder.getDepth(); d++) {
                Sname member = holder.parentAtDepth(d);
                if (member.getCurrentObject() == null) {
                    member.findCurrentObjectInParent();
                }
            }
            Method setter = leaf.getSetterMethod();
            Object value = convert(field.getValue(), setter.getParameterTypes()[0]);
            try {
                setter.invoke(holder.getCurrentObject(), new Object[] {value});
            }
            catch (Exception e) {
                throw new PelteRoException("Cannot set " + leaf.getFullName() + " to " + value
                    + " in " + record, e);
            }
        }
    }

    private static void addInfo(List infos, Sname sname, Sname.ObjectInfo info) {
        info.depth = sname.getDepth();
        infos.add(info);
    }

    /**
     * Numbers arrive as Long; narrows them to the setter's type.
     */
    private static Object convert(Object value, Class type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) {
            return new Integer(n.intValue());
        } else if (type == short.class || type == Short.class) {
            return new Short(n.shortValue());
        } else if (type == byte.class || type == Byte.class) {
            return new Byte(n.byteValue());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(n.longValue() != 0);
        }
        return value;
    }
}
