/*
 * Turns a one-letter field type string into an integer code through getType, and turns that code
 * into an element size through getElementSize. Matching is exact and case-sensitive. Any string
 * not listed gets code 0 and size 0. "k" and "C" share code 10, so they cannot be told apart once
 * converted.
 */
package com.peltero.utils;

/**
 * Maps field type strings to numeric type codes and element sizes.
 */
public class TypeUtility {

    // Constants used for building up typeString fields
	public static final String uType = "u";
	public static final String UType = "U";
	public static final String dType = "d";
	public static final String DType = "D";
	public static final String tType = "t";
	public static final String IType = "I";
	public static final String iType = "i";
	public static final String BType = "B";
	public static final String bType = "b";
	public static final String cType = "c";
	public static final String CType = "C";
	public static final String fType = "f";
	public static final String FType = "F";
	public static final String aType = "a";
	public static final String AType = "A";
	public static final String kType = "k";
	/**
	 * Example: "U" gives code 2 and so size 4. "a" gives code 13 and size 0, the same size as an
	 * unknown type, so a 0 result does not tell the two cases apart.
	 */
	public static int getElementSize(String ftype) {
		switch (getType(ftype)) {
			case 1 :
				return 2;
			case 2 :
				return 4;
			case 3 :
				return 2;
			case 4 :
				return 4;
			case 5 :
				return 1;
			case 6 :
				return 1;
			case 7 :
				return 2;
			case 8 :
				return 1;
			case 9 :
				return 1;
			case 10 :
				return 1;
			case 11 :
				return 4;
			case 12 :
				return 4;
			case 13 :
				return 0; // Variable size
			case 14 :
				return 0; // Variable size
			case 15 :
				return 4;
		}
		return 0; // Unknown type
	}
/**
 * A null ftype throws NullPointerException at the first equals call.
 */
public static int getType(String ftype) {
	if (ftype.equals(aType))
		return 13;
	else if (ftype.equals(AType))
		return 14;
	else if (ftype.equals(bType))
		return 6;
	else if (ftype.equals(BType))
		return 5;
	else if (ftype.equals(cType))
		return 9;
	else if (ftype.equals(CType))
		return 10;
	else if (ftype.equals(dType))
		return 15;
	else if (ftype.equals(DType))
		return 11;
	else if (ftype.equals(fType))
		return 7;
	else if (ftype.equals(FType))
		return 8;
	else if (ftype.equals(iType))
		return 3;
	else if (ftype.equals(IType))
		return 4;
	else if (ftype.equals(kType))
		return 10;
	else if (ftype.equals(tType))
		return 12;
	else if (ftype.equals(uType))
		return 1;
	else if (ftype.equals(UType))
		return 2;
	return 0;
}
}
