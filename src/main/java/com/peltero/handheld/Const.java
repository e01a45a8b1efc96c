package com.peltero.handheld;

/**
 * Constants shared by the handheld encoding and the datamodel walk.
 */
public class Const {
	/**
	 * AllPKObjects only recurses into return types whose name starts with this prefix.
	 */
	public static final String PACKAGE_NAME = "com.peltero.datamodel";
	public static final String HHTABLE_KEY = "Key";
	public static final String HHFILTERS_SPECIAL_ARG_USER = "User";
	public static final String HHFILTERS_SPECIAL_ARG_MODULE = "Module";

	public static final String SYNTHESIZED_LIST_HUPL = "HUPLPatientList";  // fake list id for HUPL

	
	  /**
	   * "SHA" is the MessageDigest name for SHA-1, which gives a 20-byte digest.
	   */
	  public static final String DIGEST_ALGORITHM = "SHA";  // The algorithim used to obtain the digest or unique signature of a handheld message.
	  
	  // HH datatypes need to be single character values.
	  public static final String uType = "u"; // 8-bit character (unsigned byte)
	  /**
	   * Type codes are single characters, and case matters: "u" and "U" are different types.
	   */
	  public static final String UType = "U"; // 16-bit integer (unsigned short)
	  
	  public static final String dType = "d"; // 8-bit byte  (unbounded byte)
	  public static final String DType = "D";  // 16-bit integer (signed short)
	  
	  public static final String tType = "t"; // 32-bit long
	  public static final String IType = "I"; // 32-bit Date
	  
	  public static final String iType = "i"; //16-bit signed integer
	  public static final String BType = "B"; // 8-bit boolean
	  
	  public static final String bType = "b"; // 8-bit signed byte
	  public static final String cType = "c"; // 8-bit character (unsigned)
	  public static final String CType = "C"; // 32-bit unsigned character
	  
	  public static final String fType = "f"; // 32-bit float
	  public static final String FType = "F"; // 32-bit float (PalmOS only)

	  public static final String aType = "a"; // 32-bit array offset
	  public static final String AType = "A"; // HH Digest
	  
	  public static final String KType = "K"; //64 bit long (signed)
	  
	  public static final String oType = "o"; //HH object code
	  
	  public static final String LType = "L"; //smames timestamp (4 bytes, unsigned)
	  public static final String QType = "Q"; //smamesType (1 byte)
}
