package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.PKTimestamp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Records which indicate data for a particular PKSyncObject.  Has methods for
 * {@link #load(PKSyncObject) getting a record's data into an object} and for the reverse.
 */
@SuppressWarnings("unchecked")
public class HHRecord implements Comparable, Serializable{
	/**
	 * Size of the header that toEncryptedDataStore puts in front of the ciphertext: a 4-byte ref,
	 * 1 flag byte and 1 version byte, so 4 + 1 + 1 = 6.
	 */
	private static final int		NUM_EXTENDED_BYTES	= 6;
	private static final int 		EXTENDED_BIT		= 0x80;
	private static final int 		ENCRYPTED_BIT		= 0x40;
	private static final int 		EXTENDED_VERSION	= 0;	
	private transient HHTable		table = null;
	
	private transient ByteBuffer 	dataStore = null;
	private ArrayList 				fields = null;		
	private int 					keyField;	
	private long 					objRef;

	public static final int SORT_REC_SIZE 	= 6;

	public HHRecord(HHTable table, PKSyncObject pk) {
		this.table = table;
		this.fields = new ArrayList(this.table.getDefinition().getFieldDefinitions().size());
		if (pk != null){
			this.objRef = pk.getIdNoException();
		}
		// The list only has capacity so far, so one null slot per field is added here; without
		// them, fields.set(fnum, ...) would fail with an index error.
		for(int i = 0; i < this.table.getDefinition().getFieldDefinitions().size(); ++i){
			this.fields.add(null);
		}
	}
	/**
	 * Copy constructor --- makes a shallow copy of <b>orig.fields</b>
	 * @param orig
	 */
	public HHRecord(HHRecord orig){
		this.table = orig.table;
		// The values themselves are shared with orig. The cached byte form is not carried over, so
		// the copy builds its own on first use.
		this.fields = (ArrayList) orig.fields.clone();
		this.objRef = orig.objRef;
		this.keyField = orig.keyField;
		
		if (this.fields.size() != this.table.getDefinition().getFieldDefinitions().size()){
			throw new IllegalArgumentException("HHRecords.constructor: original record must have correct number of entries");
		}
		
	}
	/**
	 * Replicate each record in the input array into a new list of HHRecords (does not clone HHTable).
	 * @param recs a List of HHRecords to clone
	 * @return a clone of the input Lists.
	 */
	public static ArrayList replicate(ArrayList recs){
		ArrayList allRecs = new ArrayList(recs.size());
		int max = recs.size();
		
		for (int i = 0; i < max; ++i){
			//copy the record
			HHRecord newRec = new HHRecord((HHRecord)recs.get(i));
			
			allRecs.add(newRec);
		}
		
		return allRecs;
	} 
	/**
	 * Compares this object with the specified object for order.  Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.<p>
	 * 
	 * The key fields are compared as unsigned 32-bit values.
	 * @param f a HHRecord to compare to this one
     * @return -1 if this record is less, 0 if they are equal, and 1 if this record is greater.
	 */
	public int compareTo(Object f) {
		// Masking treats the key as unsigned, so a keyField of -1 becomes 4294967295 and sorts
		// after every non-negative key.
		long k2 = ((HHRecord)f).keyField & 0xffffffffL;
		long k1 = this.keyField & 0xffffffffL;
		
		// Comparing rather than subtracting avoids overflow when the two unsigned values are far
		// apart.
		return (k1 < k2) ? -1 : (k1 == k2) ? 0 : 1;
	}
	public Long getKey() {
		return new Long(this.keyField & 0xffffffffL);
	}
	/**
	 * Return the value contained in the key field of the HHRecord, as an unsigned 32-bit value.
	 * Used in place of getKey() in places where we need to deal with multiple possible key objects.
	 * @return the key field value.
	 */
	public long getKeyValue(){
		return (this.keyField & 0xffffffffL);
	}
	/**
	 * Fetch a PelteRo object corresponding to this record.
	 *
	 * @param pk object container to store data in
	 * @return objects represented by the the thing that was just read.  Typically a list of objects
	 * with just one other member (accumlated subobjects).  If there are no subobjects, just has one.
   * @throws PelteRoException 
	*/
	public ArrayList load(PKSyncObject pk)throws PelteRoException{
		HHLimb tree = this.table.getDefinition().getTree();
		if (tree == null){
			throw new PelteRoCriticalException("HHRecord.load: empty tree");
		}
		if (!this.table.isValidated()){
			throw new PelteRoCriticalException("HHRecord.load: table not validated");
		}
		ArrayList loadRecords = new ArrayList();
		// The tree receives a list that starts with this record, and it may return a different
		// list.
		loadRecords.add(this);
		loadRecords = tree.load(loadRecords, pk);
		return loadRecords;
	}
	/**
	 * Set the value of a non-string field.
	 * Forwards to {@link #setAnyValue(int, Object)}.
	 *
	 * @param fnum target field to set
	 * @param value new value
	 * @throws IllegalArgumentException if there is an error in setting the value or if value does not match definition of fnum.
	 */
	public void setValue(int fnum, double value) throws IllegalArgumentException{
		this.setAnyValue(fnum, new Double(value));
	}
	public void setValue(int fnum, float value) throws IllegalArgumentException{
		this.setAnyValue(fnum, new Double(value));
	}
	public void setValue(int fnum, byte value) throws IllegalArgumentException{
		this.setAnyValue(fnum, new Byte(value));
	}
	public void setValue(int fnum, int value) throws IllegalArgumentException{
		this.setAnyValue(fnum, new Integer(value));
	}
	public void setValue(int fnum, long value) throws IllegalArgumentException{
		this.setAnyValue(fnum, new Long(value));
	}
	public void setValue(int fnum, boolean value) throws IllegalArgumentException{
		this.setAnyValue(fnum, new Boolean(value));
	}
	/**
	 * Set the value of a field.
	 * Forwards to {@link #setAnyValue(int, Object)}; a null value removes the field's value.
	 *
	 * @param fnum target field to set
	 * @param value new value
	 * @throws IllegalArgumentException if there is an error in setting the value or if value does not match definition of fnum.
	 */
	public void setValue(int fnum, Object value) throws IllegalArgumentException{
		this.setAnyValue(fnum, value);
	}
	/**
	 * Set the value for any field.
	 * Allowed conversions are:<br>
	 * <li>Float -> double)</li>
	 * <li>Int -> long for field types 2 and 4</li>
	 * <li>Booleans are converted to Long values of 0 or 1 for field type 2</li>
	 * <li>Timestamp fields can be updated with text strings. </li>
	 * Setting a value to null is the same as calling {@link #removeValue(int)} and actually makes the default
	 * value of the field appear in HHRecords resulting from {@link #toDataStore(Log) toDataStore}.
	 *
	 * @param fnum target field to set
	 * @param value new value
	 * @throws IllegalArgumentException if there is an error in setting the value
	 */
	private void setAnyValue(int fnum, Object value) throws IllegalArgumentException{
		// The cached byte form no longer matches the fields, so the next conversion rebuilds it.
		this.dataStore = null;
		// A null value clears the field, so the default value is written when the record is
		// converted.
		if (value == null){
			this.removeValue(fnum);
			return;
		}
		HHFieldDefinition fd = this.table.getDefinition().getFieldDefinition(fnum);
		int ftype = fd.getFtypeInt();
		boolean badType = false;
		if (value != null){
			// ftype is the numeric field type code from the table definition
			switch (ftype){
				case 1:
					// Type 1 takes only non-negative Integers.
					if (! (value instanceof Integer) || ((Integer)value).intValue() < 0){
						badType = true;
					}
					break;
				case 2: 
					if (value instanceof Boolean){
						// Booleans become 0 or 1 so type 2 always stores a Long.
						value = new Long((((Boolean)value).booleanValue()) ? 1L : 0L);
					}
					else if (value instanceof Integer){
						value = new Long(((Integer)value).intValue());
					}
					else if (value instanceof Long){
						if (((Long)value).longValue() < 0){
							badType = true;
						}
					}
					else {
						badType = true;
					}
					break;				
				case 3:
					if (! (value instanceof java.lang.Integer)){
						badType = true;
					}
					break;
				case 4:
					if (value instanceof Integer){
						value = new Long(((Integer)value).intValue());
					}
					if (! (value instanceof Long)){
						badType = true;
					}
					break;
				case 5:
					if (! (value instanceof Boolean)){
						badType = true;
					}
					break;
				case 6:
					if (! (value instanceof java.lang.Byte)){
						badType = true;
					}
					break;
				case 7:
					if (! (value instanceof java.lang.Double)){
						badType = true;
					}
					break;
				case 8:
					if (! (value instanceof Byte)){
						badType = true;
					}
					break;
				case 9:
					if (! (value instanceof Byte)){
						badType = true;
					}
					break;
				case 10:
					if (! (value instanceof String)){
						badType = true;
					}
					break;				
				case 11:
					if (!(value instanceof String) && !(value instanceof PKTimestamp)){
						badType = true;
					}
					break;
				case 12:
					if (!(value instanceof String) && !(value instanceof PKTimestamp)){
						badType = true;
					}
					break;
				case 13:		
					if (!(value instanceof int[])){
						badType = true;
					}
					break;
				case 14:
					if (!(value instanceof long[])){
						badType = true;
					}
					break;
				case 15:
					if (!(value instanceof String) && !(value instanceof PKTimestamp)){
						badType = true;
					}
					break;
				case 16:
					// Type 16 needs a byte array whose length is a multiple of 6. A 12-byte array
					// passes and a 10-byte array is rejected.
					if (! (value instanceof byte[]) || ((byte[])value).length % 6 != 0){
						badType = true;
					}
					break;
				// Unlisted type codes accept any value without checking.
				default: break;								
			}
			if (badType){
				String s= "Trying to use type " + value.getClass().getName()
							+ " and value " + value.toString()
							+ " where type " + fd.getFtype()
							+ " [" + fd.getFtypeString() + "]"
							+ " was expected.\n"
							+ "In table: " + this.table.shortToString();
				throw new IllegalArgumentException(s);
			}
						
			
			this.fields.set(fnum, value);
			if (fd == this.table.getDefinition().getKeyField()){
				// The key field must hold a Long at this point, and only its low 32 bits are kept.
				this.keyField = ((Long) value).intValue();
			}
		}
		else{
			throw new IllegalArgumentException("field not in table: " + this.table.getDefinition());
		}
			
	}
	/**
	 * Remove the value from a field in the HHRecord.
	 *
	 * @param fnum field from which to remove value
	 */
	private void removeValue(int fnum){
		HHFieldDefinition fd = this.table.getDefinition().getFieldDefinition(fnum);
		if (fd != null){
			// Clearing an already empty slot is skipped. An unknown field number still throws.
			if (this.fields.get(fnum) != null){
				this.fields.set(fnum, null);
			}
		}
		else{
			throw new IllegalArgumentException("field not in table: " + this.table.getDefinition());
		}
	}
	/** 
	 * Retrieve the value of a field.
	 *
	 * @param fnum number of field to get value from
	 * @return whatever the field contains.  This will usually be null, a Boolean, a Byte,
	 * a Double, an Integer, a Long, or a String.
	 * @throws IllegalArgumentException if the field number is not in this table's definition
	 */
	public Object getValue(int fnum){
		HHFieldDefinition fd = this.table.getDefinition().getFieldDefinition(fnum);
		if (fd != null){
			return this.fields.get(fnum);		
		}
		else{
			throw new IllegalArgumentException("Field " + fnum + " is not in " 
				+ this.table.getDefinition());
		}
	}
	/**
	 * Return the object reference for the PKSyncObject that this HHRecord represents.
	 *
	 * @return unique object ID associated with the PKSyncObject represented by this record.
	 */
	public long getObjRef(){
		return this.objRef;
	}
	/**
	 * Return a type-appropriate string for the given field.
	 * For {@link PKTimestamp Timestamps}, this is the converted form of the Date.
	 * @param fnum field number to get data for
	 * @return the result of calling toString or an equivalent conversion for whatever is stored there.
	 */
	private String valueToString(int fnum){
		HHFieldDefinition fd = this.table.getDefinition().getFieldDefinition(fnum);
		String s= fd.getFname() + " = ";
		Object value = this.getValue(fnum);
		if (value == null){
			return s + "null";
		}
		switch (fd.getFtypeInt()){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10: s+= value.toString(); break;
			case 11: s+= (value instanceof PKTimestamp) ? ((PKTimestamp)value).toUTCString() : value.toString(); break;
			case 12:	s+= (value instanceof PKTimestamp) ? ((PKTimestamp)value).toTimeString() : value.toString(); break;
			default: s+= value;
		}
		return s;
	}
	
	public ByteBuffer toEncryptedDataStore(Log log) throws PelteRoException{
		//generate regular conversion
		ByteBuffer regular = this.toRegularDataStore(log);
		ByteBuffer ret = new ByteBuffer(regular.getLength()+NUM_EXTENDED_BYTES);
		//prepend extended components
		ret.append32Bits(regular.getRef());//refnum
		// Both bits are set, so the flag byte is 0xC0.
		ret.append8Bits((byte)(ENCRYPTED_BIT | EXTENDED_BIT));
		ret.append8Bits((byte)EXTENDED_VERSION);
		// The encrypted copy of the plain record follows the 6 header bytes.
		ret.append(regular.encryptWithCryptor(this.table.getCryptor()));
		return ret;
	}
	/** 
	 * Convert record to its handheld byte form, encrypted if the table requires encryption.
	 * 
	 * @param log current log to write information
	 * @return for an unencrypted table, a byte array which starts with a 32-bit quantity containing the value of the key field
	 * and which contains multiple arrays stuffed into the structure.  See {@link ByteBuffer ByteBuffer} 
	 * for information about this structure.
	 * @throws PelteRoException if a problem occurs in appending data
	 */
	public ByteBuffer toDataStore(Log log)throws PelteRoException{
		if (this.table.getRequiresEncryption()){
			return this.toEncryptedDataStore(log);
		}
		return this.toRegularDataStore(log);
	}
	
	public ByteBuffer toRegularDataStore(Log log)throws PelteRoException{
		// Until a field is set again, the same buffer is returned, without rebuilding it.
		if (this.dataStore != null){
			return this.dataStore;
		}
		
		HHTableDefinition tableDef = this.table.getDefinition();
		
		ByteBuffer rec = new ByteBuffer();
		//create a buffer of filters
		ByteBuffer filters = new ByteBuffer();
		
		ArrayList rawOffsets = new ArrayList();
		ByteBuffer offsets = new ByteBuffer();		
		ByteBuffer fieldFlags = new ByteBuffer();
		ByteBuffer filterFlags = new ByteBuffer();
		ByteBuffer fieldData = new ByteBuffer();
		
		
		byte flagByte = (byte) 0;
		int i;
		//go through all fields, ignoring key field in position 0
		for (i = 1; i < this.fields.size(); ++i){
			HHFieldDefinition fieldDef = tableDef.getFieldDefinition(i);
			if (fieldDef.isFilter()){
				log.debugln(Log.HHXLATER, 6, "converting flag: " + fieldDef.getFname() + ":" + fields.get(i));
				//we have a flag field; this one gets sent in the filter list
				filters.append((Long)this.fields.get(i));
				filterFlags.append8Bits(flagByte);
			}
			else{
				// The field's start within fieldData is recorded before its bytes are appended.
				rawOffsets.add(new Integer(fieldData.getLength()));
				//append data
				try{
					Object val = fields.get(i);
					if ( fieldDef.isIgnore() ){
						// Ignored fields are written as an empty string, whatever they hold.
						val = "";
					}
					// A null value is written as the field definition's default.
					fieldData.append(val, fieldDef.getDefaultDefaultValue());
				}
				catch(IllegalArgumentException e){
					throw new PelteRoException("Trouble appending type: " + fieldDef.toString(), e);
				}
				fieldFlags.append8Bits(flagByte);
			}
		}
		//pad flags to 16 bits
		filterFlags.pad(2);
		fieldFlags.pad(2);
		
		// offsets are relative to 0; make them relative to this header, and append length
		int offsetToOffsets = 6 + filters.getLength() + filterFlags.getLength();
		// Skips the field flags and an offset table of one 16-bit entry per data field plus one
		// end entry. For 3 data fields with 4 flag bytes: 16 + 4 + 4*2 = 28.
		int firstOffset = offsetToOffsets
						  + fieldFlags.getLength()
						  + (rawOffsets.size()+1)*2;
		for(i = 0; i < rawOffsets.size(); ++i){
			int rawOffset = ((Integer)rawOffsets.get(i)).intValue();
			offsets.append16Bits(rawOffset+firstOffset);
		}
		//append length of field data
		offsets.append16Bits(firstOffset+fieldData.getLength());		
		
		// This write order must match the sizes used in the offset arithmetic above.
		rec.append32Bits(this.keyField);
		rec.append16Bits(offsetToOffsets);
		rec.append(filters);
		rec.append(filterFlags);
		rec.append(offsets);
		rec.append(fieldFlags);
		rec.append(fieldData);
		this.dataStore = rec;
		return rec;
	}
	/**
	 * Rewrites only the leading 4 key bytes with the current keyField and copies the rest
	 * unchanged. A new buffer is built, so a buffer already handed out is left as it was.
	 */
	void fixupKeyField(Log log)throws PelteRoException{
		if (this.dataStore == null){
			this.toRegularDataStore(log);
		}
		ByteBuffer ds = new ByteBuffer(this.dataStore.getLength());

		ds.append32Bits(this.keyField);
		ds.append(this.dataStore, 4, this.dataStore.getLength()-4);
		this.dataStore = ds;
	}
	/**
	 * Output a string representation of the record (and table).
	 * Each value is on its own line, preceded by the field name and an equal sign.
	 * @return a string representation of the table, suitable for dumping to a log or
	 * to an html page.
	 */
	public String toString(){
		HHTableDefinition td = this.table.getDefinition();
		String ret = td.getTableId().toString();
		// A record with no fields prints only the table id.
		if (fields.size() > 0){
			ret += "  Record\n";
			for (int i = 0; i < td.getFieldDefinitions().size(); ++i){
				ret += "\t" + ((this.getValue(i) == null)? "null" : this.valueToString(i)) + "\n";
			}
			return ret;
		}
		else{
			return ret;
		}
	}
}
