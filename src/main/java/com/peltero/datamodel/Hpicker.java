/*
 * Abstract node in a tree of pickers, holding a description, type, reference, parent id, branch
 * flag, kind, child ids and a read-only flag. Each subclass fixes its kind in its constructor and
 * says which type codes count as nomenclature or free text. HpickerList.applyBizLogic fills in the
 * child ids and the read-only flag after the nodes are loaded. Three comparators order nodes by
 * description, by sort order, or by sort order with the recently-used node first.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 *
 * This class holds all methods and data related to a Hpicker object.
 * Hpicker defines a hierarchy of pickers.
 */
abstract public class Hpicker extends PKAdminObjectStock
{
    // special ids
    public static final long SPECIAL_ROOT_ID = 2147483647L;
    /**
     * The root id is Integer.MAX_VALUE and the recently-used id is one less, which keeps both
     * clear of ordinary positive int ids.
     */
    public static final long SPECIAL_RECENTLY_USED_ID = 2147483646L;

    // kinds of hpicker
    public static final int HPICKER_KIND_CHARGE = 0;
    public static final int HPICKER_KIND_PROBLEM = 1;
    public static final int HPICKER_KIND_PROCEDUREFIELD = 2;
    /**
     * Equals the number of kind constants above, 3.
     */
    public static final int HPICKER_KIND__COUNT = 3;

    public static final Comparator COMPARATOR_NAME = new Comparator() {
       public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((Hpicker)o1).getDescription(), ((Hpicker)o2).getDescription());
        }
    };

    // recently used always sorts first
    public static final Comparator COMPARATOR_SORTORDER_RU = new Comparator() {
       // Any node with the recently-used id sorts before every other node; the rest sort by
       // ascending sort order. For example, sort orders 5 and 2 give 3, so the second node comes
       // first.
       public int compare(Object o1, Object o2) {
            Hpicker h1 = (Hpicker)o1;
            Hpicker h2 = (Hpicker)o2;
            long id1 = h1.getIdNoException();
            long id2 = h2.getIdNoException();
            if (id1 == HpickerList.RECENTLY_USED)
                return -1;
            if (id2 == HpickerList.RECENTLY_USED)
                return 1;
            return h1.getSortOrder() - h2.getSortOrder();
        }
    };

    /**
     * Ascending by sort order as a plain difference; for example, 1 and 4 give -3, so the first
     * node comes first.
     */
    public static final Comparator COMPARATOR_SORTORDER = new Comparator() {
       public int compare(Object o1, Object o2) {
            return ((Hpicker)o1).getSortOrder() - ((Hpicker)o2).getSortOrder();
        }
    };

    // members
    private String description;
    private long type;
    private long reference;
    private long parentId;
    private long isBranch;
    private int kind;
    private long[] childrenIds;
    /**
     * Stays false, and getReadOnly gives 0, until setReadOnly is called.
     */
    private boolean readOnly; // initialized in setter only

    public long[] getChildrenIds() {
        return this.childrenIds;
    }

    public void setChildrenIds(long[] newChildrenIds) {
        childrenIds = newChildrenIds;
    }

    public Hpicker(int kind) {
        super();
        this.kind = kind;
    }

//     properties ------------------------------------------------------------------------------------------------------
    public String getDescription() { return description; }

    public String getName () {
        return getDescription();
    }

    public long getIsBranch() { return isBranch; }

    public long getParentId() { return parentId; }

    /**
     * This class always reports the root id here, and setPicker ignores its argument;
     * HpickerProcedureField overrides both to keep a real picker id.
     */
    public long getPicker()
        { return SPECIAL_ROOT_ID; };

    /**
     * Exposes the boolean flag as 1 or 0.
     */
    public long getReadOnly () { return readOnly ? 1L : 0L; }

    public long getReference() { return reference; }

    public long getType() { return type; }

    public int getKind() { return kind; }

	public void setDescription (String description) { this.description = description; }
	
	public void setIsBranch(long newIsBranch) { this.isBranch = newIsBranch; }

	public void setParentId(long newParentId) { this.parentId = newParentId; }
	public void setPicker(long newPicker) { }

	/**
	 * Any non-zero value makes the node read-only; for example, 5 gives true and 0 gives false.
	 */
	public void setReadOnly (long value) throws PelteRoException { this.readOnly = (value == 0 ? false : true); }

	public void setReference (long newReference) { this.reference = newReference; }
	public void setType (long type) { this.type = type; }
	/**
	 * Never changes the kind. It only checks that the value matches the kind set by the
	 * constructor, and throws a RuntimeException for any other value.
	 */
	public void setKind (int kind) {
        if (this.kind != kind)
            throw new RuntimeException("assertion failure: hpicker 'kind' cannot be set to different 'kind': " + kind);
    }

    // types
    public abstract boolean isTypeNomenclature();
    public abstract boolean isTypeFreeText();
    public abstract long getFreeTextType ();
    public abstract long getNomenclatureType ();

	public String toString()
	{
		return new StringBuffer()
		.append("Hpicker with: ")
		.append(super.toString()).append(" Description ").append(description)
		.append(" Type ").append(type)
		.append(" Reference ").append(reference)
		.append(" ParentId ").append(parentId)
		.append(" IsBranch ").append(isBranch).toString();

	}
}
