/*
 * Decodes a buffer of submitted records, one object after another, into callbacks on a
 * SubmitDataObject. The constructor splits the table's field definitions into filter and ordinary
 * lists, and the wire layout of every record must follow that order. For each record, process
 * reads a fixed header and, when a Cryptor is given, decrypts the body. It then reads filter
 * values, the offset table and per-field flag bytes, and passes each typed value to the object
 * made by SubmitDataSlave. The call ends with done().
 */
package com.peltero.submit;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.handheld.HHFieldDefinition;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.security.Cryptor;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;
import com.peltero.utils.TypeUtility;

import java.util.Vector;

public class SubmitDataProcessor {

	// record status bits
	private final static int RECORD_STATUS_BUSY_BIT = 0x0001;
	private final static int RECORD_STATUS_DELETE_BIT = 0x0008;

	private final static int EXTENDED_HEADER_LENGTH = 6;

	/**
	 * Definitions are kept in their array order, with key fields dropped. The expected
	 * offset-to-offset value is fixed here because it depends only on the filter count.
	 */
	public SubmitDataProcessor(HHTableDefinition header, SubmitDataSlave slave) {
        this.slave = slave;
        this.keyField = header.getKeyField();

        this.filters = new Vector();
        this.fields = new Vector();
        this.tableId = header.getTableId();

		HHFieldDefinition[] flist = header.getFieldDefinitionArray();

		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isKey()) {
				continue;
			} else if (flist[i].isFilter()) {
				this.filters.add(flist[i]);
			} else {
				this.fields.add(flist[i]);
			}
		}
		this.expectedOffsetToOffset = computeOffsetToOffset(this.filters.size());
   }

	/**
	 * Each pass consumes one whole object, including its header, so the loop ends when the buffer
	 * is used up. An object whose length overruns the data throws before anything is sliced.
	 */
	public void process(byte[] bytes, Cryptor cryptor) throws PelteRoException {
		ByteChunk chunk = new ByteChunk(bytes, 0, bytes.length);

		while (!chunk.atEnd()) {
			processOneObject(chunk, cryptor);
		}
	}

	private int processOneObject(ByteChunk topLevelChunk, Cryptor cryptor) throws PelteRoException
	{
		topLevelChunk.getUint4(); // reserved
		int status = topLevelChunk.getUint2();
		long objlen = topLevelChunk.getUint4();
		// Rejecting oversized lengths here keeps the later int casts and slices inside the buffer.
		if (objlen > topLevelChunk.getLen() - topLevelChunk.getOffset()) {
			throw new PelteRoException(
				"Submit: object length " + objlen + " exceeds remaining data");
		}
		ByteChunk chunk = null;
		if (cryptor != null) {
			if (objlen < EXTENDED_HEADER_LENGTH) {
				throw new PelteRoException(
					"Submit: object length " + objlen + " is shorter than the extended header");
			}
			byte[] headBytes = topLevelChunk.getBytes(topLevelChunk.getOffset(), EXTENDED_HEADER_LENGTH);
			// A record with both top bits of header byte 4 clear is refused. Its first four bytes
			// are read only to name it in the error.
			if ((headBytes[4] & 0xc0) == 0) {
				long ref = PKUtils.getHHLongFromBytes(headBytes, 0);
				throw new PelteRoException(
					"Plain text DataStore record received where encrypted records are required: " + tableId +
					"(" + ref + ")");
			}
			topLevelChunk.incrOffset(EXTENDED_HEADER_LENGTH);
			byte[] cipherText = topLevelChunk.getBytes(topLevelChunk.getOffset(), (int)objlen - EXTENDED_HEADER_LENGTH);
			topLevelChunk.incrOffset((int)objlen - EXTENDED_HEADER_LENGTH);
			byte[] msgBytes = cryptor.decrypt(cipherText);
			chunk = new ByteChunk(msgBytes, 0, msgBytes.length);
		}
		if (chunk == null) {
			// With no cryptor, the record body is a sub-chunk of the next objlen bytes. The outer
			// offset then moves past it so the next loop pass starts at the following record.
			chunk = new ByteChunk(topLevelChunk,topLevelChunk.getOffset(),(int)(objlen));
			topLevelChunk.incrOffset((int)objlen);
		}

		long refid = chunk.getUint4();

        SubmitDataObject obj = this.slave.createObject(refid);
		obj.acceptDeleteFlag((status & RECORD_STATUS_DELETE_BIT) != 0);

		int offoff = chunk.getUint2();

		// The stored offset must match the filter count. For example, three filters give 6 + 12 +
		// 3 + 1 = 22.
		if (this.expectedOffsetToOffset != offoff) {
			throw new PelteRoException(
				"Submit: offset to offset, got: " + offoff +
				", expected: " + this.expectedOffsetToOffset);
		}

		// Now we know how much stuff we got.
		// Offset and Payload offset tables are unpacked.

		int filteridx = 0;
		int fieldidx = 0;
		int dataoff = 0;
		int nextdataoff = 0;
		int datasize = 0;
		// Filter values are 4 bytes each, and their flag bytes follow all of them. With three
		// filters, the flags start 12 bytes after the first value.
		int flagoff = chunk.getOffset() + this.filters.size() * 4;

		for (filteridx = 0; filteridx < this.filters.size(); filteridx++) {
			HHFieldDefinition field = (HHFieldDefinition)this.filters.get(filteridx);
	        obj.acceptNumber(field, chunk.getUint4(), chunk.getByte(flagoff++));
		}
		// An odd flag end is rounded up to even, and the offset table starts there. This padding
		// is the filterSize % 2 term in computeOffsetToOffset.
		flagoff = flagoff + (flagoff % 2); // word-align filter flags.
		chunk.setOffset(flagoff);
		// The table holds fields.size() + 1 two-byte entries, so field flags begin right after it.
		// With 4 fields that is 10 bytes past the table start.
		flagoff = chunk.getOffset() + ((this.fields.size() + 1) * 2);
		nextdataoff = chunk.getUint2();

		for (fieldidx = 0; fieldidx < this.fields.size(); fieldidx++) {
			HHFieldDefinition field = (HHFieldDefinition)this.fields.get(fieldidx);
			if (field.isKey()) {
				// XXX save the key somewhere??
				continue;
			}
			dataoff = nextdataoff;
			// Each field's size is the gap between consecutive table entries. For example, entries
			// 20, 24 and 30 give sizes 4 and 6.
			nextdataoff = chunk.getUint2();
			datasize = nextdataoff - dataoff;

			// A decreasing entry or an end past the chunk is rejected before any data is read.
			if (datasize < 0 || nextdataoff > chunk.getLen()) {
				throw new PelteRoException("Submit: offset table is botched at entry " + fieldidx);
			}
			switch (TypeUtility.getType(field.getFtype())) {
				case 1:
				case 3:
				{
					// Every accepted value consumes exactly one flag byte, so flags stay aligned
					// with the field order.
					obj.acceptNumber(field, chunk.getUint2AtOffset(dataoff), chunk.getByte(flagoff++));
					break;
				}
				case 2:
				case 4:
				{
					obj.acceptNumber(field, chunk.getUint4AtOffset(dataoff), chunk.getByte(flagoff++));
					break;
				}
				case 5:
				{
					boolean bv;
					// Only the byte values 0 and 1 are accepted. Any other value aborts the whole
					// submit.
					byte boolval = chunk.getByte(dataoff);
					if (boolval == 0) {
						bv = false;
					} else if (boolval == 1) {
						bv = true;
					} else {
						throw new PelteRoException(
							"Submit: bad boolean at entry " + fieldidx);
					}
					obj.acceptBoolean(field, bv, chunk.getByte(flagoff++));
					break;
				}
				case 6:
				{
					obj.acceptNumber(field, chunk.getByte(dataoff), chunk.getByte(flagoff++));
					break;
				}
				case 7:
				{
					notimp("float");
					break;
				}
				case 8:
				{
					notimp("bitfield");
					break;
				}
				case 9:
				{
					notimp("unsigned char");
					break;
				}
				case 10:
				{
					String s = null;
					// A zero size yields a null string. Otherwise the last byte must be zero and
					// is left out, and the text is decoded with the platform default charset.
					if (datasize > 0) {
						if (chunk.getByte(dataoff + datasize - 1) != 0) {
							throw new IllegalArgumentException("Bad string data while parsing: " + field);
						}
						s = new String(chunk.getBytes(),chunk.getStart() + dataoff,datasize - 1);
					}
					obj.acceptString(field, s, chunk.getByte(flagoff++));
					break;
				}
				case 11:
				case 12:
				case 15:
				{
					long t = chunk.getUint4AtOffset(dataoff);
					PKTimestamp d = new PKTimestamp();
					d.setHHTime(t);
					obj.acceptDate(field, d, chunk.getByte(flagoff++));
					break;
				}
				case 13:
				{
					// Any odd trailing byte is ignored. For example, a size of 7 yields 3
					// elements.
					int ni = datasize/2;
					int[] iarr = new int[ni];
					for (int i = 0; i < ni; i++) {
						iarr[i] = chunk.getUint2AtOffset(dataoff);
						dataoff += 2;
					}
					obj.acceptArray16(field, iarr, chunk.getByte(flagoff++));
					break;
				}
				case 14:
				{
					// Trailing bytes beyond a multiple of four are ignored.
					int nl = datasize/4;
					long[] larr = new long[nl];
					for (int i = 0; i < nl; i++) {
						larr[i] = chunk.getUint4AtOffset(dataoff);
						dataoff += 4;
					}
					obj.acceptArray32(field, larr, chunk.getByte(flagoff++));
					break;
				}
				default:
				{
					throw new PelteRoException("Submit: unknown field type: " + field.getFtype());
				}
			}
		}
        obj.done();
		return chunk.getLen();
	} // processOneObject

	static void notimp(String name) throws PelteRoException {
		throw new PelteRoException("Submit: " + name + " not implemented");
	}

	/**
	 * Gives the record-relative offset of the offset table: 6 header bytes, four bytes per filter,
	 * one flag byte per filter, and one pad byte when the count is odd.
	 */
	static int computeOffsetToOffset(int filterSize) {
		return 6 + (filterSize*4) + filterSize + (filterSize % 2);
	}

    private final SubmitDataSlave slave;
    private final Vector filters;
    private final Vector fields;

	private final HHFieldDefinition keyField;
	private final int expectedOffsetToOffset;

    private final TableId tableId;

	/**
	 * Receives one decoded record: a delete flag first, then one call per filter and field in
	 * definition order, then done().
	 */
	public interface SubmitDataObject {
		void acceptNumber(HHFieldDefinition field, long l, byte flags) throws PelteRoCriticalException;
		void acceptArray16(HHFieldDefinition field, int[] i, byte flags) throws PelteRoCriticalException;
		void acceptArray32(HHFieldDefinition field, long[] l, byte flags) throws PelteRoCriticalException;
		void acceptString(HHFieldDefinition field, String s, byte flags) throws PelteRoCriticalException;
		void acceptDate(HHFieldDefinition field, PKTimestamp date, byte flags) throws PelteRoCriticalException;
		void acceptBoolean(HHFieldDefinition field, boolean b, byte flags) throws PelteRoCriticalException;
		void acceptDeleteFlag(boolean deleted) throws PelteRoCriticalException;
		void done();
	}

	/**
	 * Supplies a fresh SubmitDataObject for each record id read from the body.
	 */
	public interface SubmitDataSlave {
		SubmitDataObject createObject(long refId) throws PelteRoException;
	}
}
