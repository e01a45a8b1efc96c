/*
 * Models one code vocabulary as a syncable object whose object id is set to its type, with a name,
 * a kind and two assignability flags. The static intValueOf turns a text label into one of the
 * three type constants, and COMPARATOR_NAME orders vocabularies by name regardless of case.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

public class Vocabulary extends PKSyncObject
{
    /**
     * The three type values that intValueOf returns; the constructor also uses the chosen type as
     * the object id.
     */
    public static final int TYPE_ICD9 = 1;
    public static final int TYPE_CPT4 = 2;
    public static final int TYPE_MODIFIER = 3;

    private int type;
    private int kind;
    private String name;
    private boolean canAssignToHpicker;
    private boolean canAssignToCategory;

    public Vocabulary() {}

    public Vocabulary(int type, int kind, String name, boolean canAssignToHpicker, boolean canAssignToCategory)
    {
	this.type = type;
	this.kind = kind;
	this.name = name;
	this.canAssignToHpicker = canAssignToHpicker;
	this.canAssignToCategory = canAssignToCategory;
	// The object id is the type, so two vocabularies built with the same type share an id; if
	// setObjectId rejects the id, only the stack trace is printed and construction still
	// completes.
	try { setObjectId(type); } catch (PelteRoInvalidIdException e) { e.printStackTrace(); }
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getKind()
    {
        return kind;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getCanAssignToHpicker()
    {
        return canAssignToHpicker;
    }

    public void setCanAssignToHpicker(boolean canAssignToHpicker)
    {
        this.canAssignToHpicker = canAssignToHpicker;
    }

    public boolean getCanAssignToCategory()
    {
        return canAssignToCategory;
    }

    public void setCanAssignToCategory(boolean canAssignToCategory)
    {
        this.canAssignToCategory = canAssignToCategory;
    }

	/**
	 * Untyped comparator: both arguments must be Vocabulary or the cast throws ClassCastException.
	 */
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2)
		{
			return PKUtils.safeCompareIgnoreCase(
				((Vocabulary)o1).getName(),
				((Vocabulary)o2).getName());
		}
	};

    /**
     * Matching ignores case, e.g. "cpt4" returns 2 and "Mod" returns 3; a null value throws
     * NullPointerException at the first check.
     */
    public static int intValueOf(String value) throws PelteRoCriticalException
    {
	if (value.equalsIgnoreCase("ICD9")) return TYPE_ICD9;
	if (value.equalsIgnoreCase("CPT4")) return TYPE_CPT4;
	if (value.equalsIgnoreCase("MODIFIER") ||
	    value.equalsIgnoreCase("MOD")) return TYPE_MODIFIER;
	// numeric codes "416" and "417" are also accepted for ICD9 and CPT4
	if (value.equalsIgnoreCase("416")) return TYPE_ICD9;
	if (value.equalsIgnoreCase("417")) return TYPE_CPT4;
	// Any unrecognised label is fatal rather than mapped to a default type.
	throw new PelteRoCriticalException("bad vocabulary: " + value);
    }
}
