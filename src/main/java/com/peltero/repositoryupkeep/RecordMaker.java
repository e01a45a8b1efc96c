/*
 * Builds one persistent object from one tab-separated line by pairing each value with the column
 * name at the same position in the header line. Each value's text is converted by the type code of
 * the field it goes to. Every call clones the prototype blank, so each line gets its own object,
 * and the header is split again on each call.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.StringTokenizerEx;

class RecordMaker
{
    private PKPersistentObject prototype;
    private String header;
    
    /**
     * header is the tab-separated list of field names that every later line must match in count.
     */
    RecordMaker(PKPersistentObject prototype, String header)  {
        this.prototype = prototype;
        this.header = header;
    }
    PKPersistentObject makeRecord(String line) throws PelteRoException
    {
        // Cloning blank keeps values from one line out of the next.
        PKPersistentObject record = (PKPersistentObject)prototype.cloneBlank();
        StringTokenizerEx headers = new StringTokenizerEx(header, '\t');
        StringTokenizerEx values = new StringTokenizerEx(line, '\t');
        // Fields are set in column order, stopping when either side runs out.
        while (headers.hasMoreTokens() && values.hasMoreTokens())  {
            String h = headers.nextToken();
            String v = values.nextToken();                
            record.setValue(h, convertValue(record, h, v));
        }
        // Counts must match exactly. With header "a\tb" and line "1", field a is set and then b is
        // left over, so this throws and the record is discarded.
        if (headers.hasMoreTokens() || values.hasMoreTokens())  {
            throw new PelteRoException("header/value mismatch");
        }        
        return record;
    }
    /**
     * Maps a text value by the field's type code. -7 accepts 0, 1, true or false (any case). 4
     * gives Long, 5 Integer, 8 Double, and 12 the string as-is. A bad number throws the unchecked
     * NumberFormatException, not PelteRoException.
     */
    Object convertValue(PKPersistentObject obj, String fieldName, String value) throws PelteRoException
    {
        // The header name selects the field whose type code chooses the conversion below.
        PKFieldDefinition field = obj.getField(fieldName);
        switch (field.getType())  {
            case -7:
                if (value.equals("0"))  {
                    return Boolean.FALSE;
                }
                else if (value.equals("1"))  {
                    return Boolean.TRUE;
                }
                else if (value.equalsIgnoreCase("true"))  {
                    return Boolean.TRUE;
                }
                else if (value.equalsIgnoreCase("false"))  {
                    return Boolean.FALSE;
                }
                else 
                throw new PelteRoException(new StringBuffer().append("Unrecognized boolean value: ").append(value).toString());
            case 4:
                return Long.valueOf(value);
            case 5:
                return Integer.valueOf(value);
            case 12:
                return value;
            case 8:
                return Double.valueOf(value);
            // Any type code not listed above is rejected rather than stored as text.
            default:
                throw new PelteRoException(new StringBuffer().append("unsupported type: ").append(field.getType()).toString());
        }
    }
}
