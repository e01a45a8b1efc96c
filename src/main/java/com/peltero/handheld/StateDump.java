/*
 * Prints a user's stored update state one table at a time: first the table id, then one line per
 * record ref. When details are asked for, grabState loads the table's definition from the module's
 * XML fragments. tryToSpew then wraps each record digest in a frame and feeds it to a
 * SubmitDataProcessor. A StateDump instance serves as both slave and data object, so each decoded
 * field arrives through the accept callbacks and is written as a tab-indented line. If the
 * definition cannot be loaded, the exception is ignored and only the refs are listed.
 */
package com.peltero.handheld;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Module;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.submit.SubmitDataProcessor;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.TableId;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for dumping the stored update state of a handheld user,
 * optionally decoding each record digest against its table definition.
 */
public class StateDump
implements SubmitDataProcessor.SubmitDataSlave, SubmitDataProcessor.SubmitDataObject
{

	final Writer writer;

	final HHTableDefinition definition;

	/**
	 * A null state writes nothing, and a non-null onlyTableId limits the dump to that single
	 * table.
	 */
	public static void grabState(Transaction trans, long userid, TableId onlyTableId, boolean details, Writer writer)
	throws IOException, PelteRoException, ClassNotFoundException
	{

		HHUpdateState state = getState(trans, userid);

		if (state == null)
		{
			return;
		}

		for (Iterator i = state.getStateTableIds().iterator(); i.hasNext();)
		{
			TableId tableId = (TableId) i.next();
			HHUpdateState.HHTableState tableState = state.getStateByTableId(tableId);

			if (onlyTableId != null)
			{
				if (! onlyTableId.equals(tableId))
				{
					continue;
				}
			}

			HHTableDefinition definition = null;
			if (details)
			{
				try
				{
					// A failure here leaves definition null, so this table is listed by ref only
					// and the dump goes on.
					definition = loadXmlForTableId(trans, tableId);
				}
				catch (Exception e)
				{
				}
			}

			writer.write(tableId.toString() + "\n");

			// A stored table state is digested on first use, as the sync does before it compares.
			tableState.getDigest();

			for (Iterator j = tableState.getRecordStateIterator(); j.hasNext();)
			{
				HHUpdateState.HHRecordState record = (HHUpdateState.HHRecordState) j.next();
				writer.write(tableId + " record: " + record.getRef());
				
				if (definition != null)
				{
					byte[] bytes = record.getDigest();
					ByteBuffer buffer = new ByteBuffer(bytes);
					
					// The digest is decoded only when the ref it carries matches the record's ref.
					if (buffer.getRef() != record.getRef())
					{
						writer.write(" ref mismatch.");
					}
					else
					{
						tryToSpew(buffer, definition, writer);
					}
				}

				writer.write("\n");
			}

		}
		
		
	}

	/**
	 * Looks up the module under the "WinCE" application id and then under "PalmOS". It parses each
	 * XML fragment and returns the first definition whose table id matches, or null when neither
	 * the module nor a match is found.
	 */
	private static HHTableDefinition loadXmlForTableId(Transaction trans, TableId table)
	throws PelteRoException
	{
		PModuleClient client = new PModuleClient();

		Module module = client.getByApplicationId(trans, table.getModuleIdLongValue(), "WinCE");

		if (module == null)
		{
			module = client.getByApplicationId(trans, table.getModuleIdLongValue(), "PalmOS");
		}

		if (module == null)
		{
			return null;
		}

		List xml = module.getXmlFragments();

		for (Iterator i = xml.iterator(); i.hasNext();)
		{
			String s = (String) i.next();

			HHTableDefinition def = HHTableDefinition.makeHHTableDefinitionFromXMLString(s);

			if (def.getTableId().equals(table))
			{
				return def;
			}
		}

		return null;
	}

	StateDump(HHTableDefinition definition, Writer writer)
	{
		this.writer = writer;
		this.definition = definition;
	}

	/**
	 * Frames the digest as a 32-bit value of 80, a 16-bit zero, the 32-bit digest length and then
	 * the digest bytes, and passes the frame to process.
	 */
	static void tryToSpew(ByteBuffer digestBytes, HHTableDefinition definition, Writer writer)
	throws IOException, PelteRoException
	{
		ByteBuffer bytes = new ByteBuffer();
		bytes.append32Bits(80L);
		bytes.append16Bits(0);
		bytes.append32Bits(digestBytes.getLength());
		bytes.append(digestBytes);
		
		// The byte at offset 4 of the digest carries flags. With its high bit set the record is
		// reported as encrypted and is not decoded.
		byte flags = digestBytes.getByte(4);

		if (flags < 0)
		{
			writer.write(" Encrypted.");
			return;
		}

		if ((flags & 0x80) != 0)
		{
			writer.write(" Encrypted.");
			return;
		}
		
		StateDump stateDump = new StateDump(definition, writer);
		SubmitDataProcessor processor = new SubmitDataProcessor(definition, stateDump);

		processor.process(bytes.getBytes(), null);
	}

	/**
	 * Reads the state the sync stores for the user (PK_HHSTATE); none returns null.
	 */
	static HHUpdateState getState(Transaction trans, long userid)
	throws PelteRoException, InvalidClassException, ClassNotFoundException
	{
		return HHUpdateState.getState(trans, userid);
	}

	/**
	 * Dumps every table with details for one fixed user id to standard output, and ends the
	 * transaction even if the dump throws.
	 */
	public static void main (String[] args) throws Exception
	{
		Mobilizer.getInstance().initialize(args, 1L);
		Transaction trans = TransactionPool.getInstance().getTransaction();
		
		Writer writer = new OutputStreamWriter(System.out);

		trans.start();

		try
		{
			StateDump.grabState(trans, 1028L, null, true, writer);
			writer.flush();
		}
		finally
		{
			trans.end();
		}
	}

	static boolean doneit = false;

	/**
	 * Returns this for every store id, so every decoded object writes to the same writer.
	 */
	public SubmitDataProcessor.SubmitDataObject createObject(long storeid)
	throws PelteRoException
	{
		return this;
	}


	/**
	 * Any exception from the writer is caught here and in each of the other callbacks below, so
	 * the callbacks never throw.
	 */
	public void acceptDeleteFlag(boolean b)
	throws PelteRoCriticalException
	{
		try
		{
			if (b)
			{
				writer.write("\n\tDELETE");
			}
		}
		catch (Exception e)
		{
		}
	}

	public void acceptDate(HHFieldDefinition f, PKTimestamp d, byte flag)
	throws PelteRoCriticalException
	{
		try
		{
			writer.write("\n\t" + f.getFname() + ": " + d + ", Flag: " + flag);
		}
		catch (Exception e)
		{
		}
	}

	public void acceptBoolean(HHFieldDefinition f, boolean b, byte flag)
	throws PelteRoCriticalException
	{
		try
		{
			writer.write("\n\t" + f.getFname() + ": " + b + ", Flag: " + flag);
		}
		catch (Exception e)
		{
		}
	}

	public void acceptString(HHFieldDefinition f, String s, byte flag)
	throws PelteRoCriticalException
	{
		try
		{
			writer.write("\n\t" + f.getFname() + ": \"" + s + "\", Flag: " + flag);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Values are joined with ", ", and an empty array prints "NONE".
	 */
	public void acceptArray32(HHFieldDefinition f, long[] values, byte flag)
	throws PelteRoCriticalException
	{
		try
		{
			writer.write("\n\t" + f.getFname() + ": ");
			if (values.length > 0)
			{
				for (int i = 0; i < values.length; i++)
				{
					long val = values[i];
					if (i > 0)
					{
						writer.write(", ");
					}
					writer.write((Long.toString(val)));
				}
			}
			else
			{
				writer.write("NONE");
			}
			writer.write(", Flags: " + flag);
		}
		catch (Exception e)
		{
		}
	}

	public void acceptArray16(HHFieldDefinition f, int[] values, byte flag)
	throws PelteRoCriticalException
	{
		try
		{
			writer.write("\n\t" + f.getFname() + ": ");
			if (values.length > 0)
			{
				for (int i = 0; i < values.length; i++)
				{
					int val = values[i];
					if (i > 0)
					{
						writer.write(", ");
					}
					writer.write(Long.toString(val));
				}
			}
			else
			{
				writer.write("NONE");				
			}
			writer.write(", Flags: " + flag);
		}
		catch (Exception e)
		{
		}
	}

	public void acceptNumber(HHFieldDefinition f, long l, byte flag)
	throws PelteRoCriticalException
	{
		try
		{
			writer.write("\n\t" + f.getFname() + ":" + l + ", flags = " + flag);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Marks the end of one record's decoded fields.
	 */
	public void done()
	{
		try
		{
			writer.write("\nDONE.\n");
		}
		catch (Exception e)
		{
		}
	}


}
