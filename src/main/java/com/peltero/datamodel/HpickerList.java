/*
 * Sorted list of Hpicker nodes that turns flat picker rows into a tree. applyBizLogic adds a
 * recently-used branch if none is present, sets each node's read-only flag, groups nodes by parent
 * id, creates a root node for the parent-0 group, and gives each parent a sorted array of child
 * ids. The lookups scan the list for the first node that refers to a given nomenclature or charge
 * macro.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKSimpleList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * This class holds all methods and data related to a HpickerList
 *
 */

public class HpickerList extends PKSortedArrayList
{
    // special path ids
    public static final long RECENTLY_USED = Hpicker.SPECIAL_RECENTLY_USED_ID;

    public HpickerList () {

        // Loads the Hpicker class once and caches it in the static field for later constructions.
        super( hpickerClass == null ? (hpickerClass = classForName("com.peltero.datamodel.Hpicker")) : hpickerClass );

    }

    /**
     * Lets a subclass supply its own element class, as HpickerProcedureFieldList does.
     */
    public HpickerList (Class claszz) {
	        super( claszz );
    }

	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // properties ------------------------------------------------------------------------------------------------------

    public void add( PKSyncObject object )
        throws PelteRoIllegalArgumentException
    {
        // Every add goes through addAllowDuplicates, including the recently-used and root nodes
        // that applyBizLogic adds.
        addAllowDuplicates(object);
    }

	// lookup methods
    public boolean containsNomenclature (Nomenclature nomen)
        throws PelteRoException
	{
        return null != getHpickerForNomenclature(nomen);
	}

    /**
     * Linear scan that returns the first node in iteration order whose type is nomenclature and
     * whose reference equals the nomenclature's id, or null if none matches.
     */
    public Hpicker getHpickerForNomenclature (Nomenclature nomen)
        throws PelteRoException
	{
        Hpicker result = null;
        Iterator i = iterator();
        while (i.hasNext()) {
            Hpicker hp = (Hpicker) i.next();
            if (hp.isTypeNomenclature()   // only include nomenclature (no charge macros)
                    && hp.getReference() == nomen.getId())
            {
                result = hp;
                break;
            }
        }
        return result;
	}

    public boolean containsChargeMacro (ChargeMacro macro)
        throws PelteRoException
	{
        return null != getHpickerForChargeMacro(macro);
	}

    /**
     * Only HpickerCharge nodes of macro type are checked, so a nomenclature node whose reference
     * happens to equal the macro id is skipped.
     */
    public Hpicker getHpickerForChargeMacro (ChargeMacro macro)
        throws PelteRoException
	{
        Hpicker result = null;
        Iterator i = iterator();
        while (i.hasNext()) {
            Hpicker hp = (Hpicker) i.next();
            if (hp instanceof HpickerCharge
                    && ((HpickerCharge) hp).isTypeMacro()   // only include chargemacros (no nomenclature)
                    && hp.getReference() == macro.getId())
            {
                result = hp;
                break;
            }
        }
        return result;
	}

    /**
     * Gets the child list for a parent id, creating and storing an empty one the first time that
     * id is seen.
     */
    private PKSimpleList obtainChildrenList (HashMap map, long id) {
        Long key = new Long(id);
        PKSimpleList list = (PKSimpleList) map.get(key);
        if (list == null) {
            list = new PKSimpleList();
            map.put(key, list);
        }
        return list;
    }

    /**
     * Runs in two passes: the first sets read-only flags and groups nodes by parent id, and the
     * second attaches sorted child id arrays to each parent found.
     */
    public void applyBizLogic(Transaction trans, Session session, PKLists assembled,
                              PKLists applied, SemanticStack ss ) 
        throws PelteRoException
    {
        // RU injection
        Hpicker recentlyUsed = (Hpicker) getObjectById(RECENTLY_USED);
        // The recently-used branch is added only when the list has no node with that id, so a
        // second call does not add another one. It is owned by the session user as personnel and
        // has parent 0, so it lands in the root group below.
        if (recentlyUsed == null) {
            recentlyUsed = (Hpicker) generateSyncObject();
            recentlyUsed.setId(RECENTLY_USED);
            recentlyUsed.setReference(0); // no ref
            recentlyUsed.setIsBranch(1); // branch
            recentlyUsed.setType(0L);
            recentlyUsed.setParentId(0);
            recentlyUsed.setDescription("Recently Used");
            recentlyUsed.setOwnerType(Owner.TYPE_PERSONNEL);
            recentlyUsed.setOwnerId(session.getUser().getId());
            add(recentlyUsed);
        }

        // Maps each parent id, boxed as a Long, to the list of its direct children.
        HashMap map = new HashMap();
        Iterator iter = iterator();
        // A node is writable only when it is neither the recently-used node nor a direct child of
        // it and is owned by personnel. For example, a personnel node under the recently-used
        // branch is still read-only.
        while (iter.hasNext()) {
            // Access to provisioned objects
            Hpicker picker = (Hpicker) iter.next();

            // initialize read-only
            if (picker.getId() != RECENTLY_USED && picker.getParentId() != RECENTLY_USED)
                picker.setReadOnly((picker.getOwnerType() == Owner.TYPE_PERSONNEL) ? 0L : 1L);
            else
                picker.setReadOnly(1L);

            long parentId = picker.getParentId();
            PKSimpleList children = obtainChildrenList(map, parentId);
            children.add(picker);
        }

        // The root is added to the list here, after the first pass, so it is not placed in any
        // child group during this call.
        iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            long id = ((Long) entry.getKey()).longValue();
            PKSimpleList children = (PKSimpleList) entry.getValue();
            Hpicker picker = null;
            // Parent id 0 marks top-level nodes. A root node with SPECIAL_ROOT_ID is created, and
            // each top-level child's parent id is rewritten to point at it.
            if (id == 0) { // root
                picker = (Hpicker) generateSyncObject();
                picker.setId(Hpicker.SPECIAL_ROOT_ID);
                picker.setIsBranch(1L);
                picker.setDescription("Root");
                add(picker);
                Iterator i = children.iterator();
                while (i.hasNext()) {
                    Hpicker child = (Hpicker) i.next();
                    // correct root's children to point to fixed root id
                    child.setParentId(Hpicker.SPECIAL_ROOT_ID);
                }
            } else {
                // When no node has this parent id, picker stays null and this group's children are
                // attached to no parent.
                picker = (Hpicker) getObjectById(id);
            }
            // associate children with parent
            if (picker != null) {
                // sort, will include repairs from above
                children.sort(Hpicker.COMPARATOR_SORTORDER_RU);
                // Children are sorted with the recently-used node first and then by sort order
                // before their ids are taken, so the array order is the display order.
                long[] childrenIds = children.toLongArray();
                picker.setChildrenIds(childrenIds);
            }
        }
    }

    static Class hpickerClass; static Class classForName (String className) { try { return Class.forName(className); } catch (ClassNotFoundException x) { throw new NoClassDefFoundError(x.getMessage()); } }
}
