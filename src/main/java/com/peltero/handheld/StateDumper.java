/*
 * Writes a user's stored handheld update state as text, with one line per table and one per record
 * ref, optionally followed by that record's decoded fields. When details are asked for, the
 * table's definition is looked up among a module's XML fragments. Each record digest is then
 * wrapped in a short header and passed to SubmitDataProcessor, and a fresh StateDumper receives
 * every decoded value through its accept callbacks and writes it to the same Writer. main runs the
 * whole dump for one user inside a started transaction and flushes System.out at the end.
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
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as both the processor's slave and the single data object it fills, so every field of a
 * decoded digest goes to the same writer.
 */
public class StateDumper
    implements                
            SubmitDataProcessor.SubmitDataSlave, SubmitDataProcessor.SubmitDataObject
{
    /**
     * The transaction must already be started, as main does. A null onlyTableId dumps every table
     * in the state, otherwise only the matching one. Nothing is flushed here, so the caller owns
     * the writer.
     */
    public static void grabState( Transaction trans, long userid, TableId onlyTableId, boolean details, Writer writer )
            throws IOException, PelteRoException, ClassNotFoundException
    {
        HHUpdateState state = HHUpdateState.getState( trans, userid );
        if ( null == state )
        {
            // For a user with no state, only this message is written, with no trailing newline and
            // no table lines.
            writer.write( "No state found for user: " + userid );
            return;
        }

        for ( Iterator i = state.getStateTableIds().iterator(); i.hasNext(); )
        {
            TableId tableId = (TableId) i.next();
            HHUpdateState.HHTableState tableState = state.getStateByTableId( tableId );

            if ( null != onlyTableId && ! onlyTableId.equals( tableId ) )
            {
                continue;
            }

            HHTableDefinition definition = null;
            // Failures of any kind during the lookup are swallowed, and a null return has the same
            // effect as a failure.
            if ( details )
            {
                try
                {
                    definition = loadXmlForTableId( trans, tableId );
                }
                catch ( Exception e )
                {
                    // without a definition only the record refs are dumped
                }
            }

            writer.write( tableId.toString() + "\n" );
            // A stored table state is digested on first use, as the sync does before it compares.
            tableState.getDigest();
            // Each record line is "<tableId> record: <ref>", then either " ref mismatch.", "
            // Encrypted." or the decoded fields, and then a newline.
            for ( Iterator j = tableState.getRecordStateIterator(); j.hasNext(); )
            {
                HHUpdateState.HHRecordState record = (HHUpdateState.HHRecordState) j.next();
                      writer.write( tableId + " record: " + record.getRef() );
                if ( null != definition )
                {
                    byte[] bytes = record.getDigest();
                    ByteBuffer buffer = new ByteBuffer( bytes );
                    // The digest is decoded only if the ref that getRef reads from it equals the
                    // record's own ref.
                    if ( buffer.getRef() != record.getRef() )
                    {
                        writer.write( " ref mismatch." );
                    }
                    else
                    {
                        tryToSpew( buffer, definition, writer );
                    }
                }
                writer.write( "\n" );
            }
        }
    }

    /**
     * Looks up the module for the table's module id under the "WinCE" application first and falls
     * back to "PalmOS". Returns null if neither module exists or if no fragment's TableId matches.
     * Every fragment up to the match is parsed, and any exception from parsing one of them
     * propagates to the caller.
     */
    private static HHTableDefinition loadXmlForTableId( Transaction trans, TableId table )
            throws PelteRoException
    {
        PModuleClient client = new PModuleClient();
        Module module = client.getByApplicationId( trans, table.getModuleIdLongValue(), "WinCE" );
        if ( null == module )
        {
            module = client.getByApplicationId( trans, table.getModuleIdLongValue(), "PalmOS" );
        }
        if ( null == module )
        {
            return null;
        }
        List xml = module.getXmlFragments();
        for ( Iterator i = xml.iterator(); i.hasNext(); )
        {
            String s = (String) i.next();
            HHTableDefinition def = HHTableDefinition.makeHHTableDefinitionFromXMLString( s );
            if ( def.getTableId().equals( table ) )
            {
                return def;
            }
        }
        return null;
    }

    /**
     * Target of every accept callback; it is the writer handed down from grabState.
     */
    final Writer writer;
    final HHTableDefinition definition;

    StateDumper( HHTableDefinition definition, Writer writer )
    {
        this.writer = writer;
        this.definition = definition;
    }

    static boolean doneit = false;
    /**
     * Frames the digest as one byte array for SubmitDataProcessor.process: a 32-bit 80, a 16-bit
     * 0, the digest's 32-bit length, then the digest bytes. If the flags byte from getByte(4) has
     * its high bit set, the record is reported as encrypted and is not decoded.
     */
    static void tryToSpew( ByteBuffer digestBytes, HHTableDefinition definition, Writer writer )
            throws IOException, PelteRoException
    {
        ByteBuffer bytes = new ByteBuffer();
        bytes.append32Bits( 80L );
        bytes.append16Bits( 0 );
        bytes.append32Bits( digestBytes.getLength() );
        bytes.append( digestBytes );
        byte flags = digestBytes.getByte( 4 );
        // A set high bit makes the signed byte negative; for example, 0x85 reads as -123.
        if ( flags < 0 )
        {
            writer.write( " Encrypted." );
            return;
        }
        if ( 0 != (flags & 0x80) )
        {
            writer.write( " Encrypted." );
            return;
        }
        // A new dumper is made for each digest. Because createObject returns this dumper,
        // process() sends every field of the digest straight to this writer.
        StateDumper stateDump = new StateDumper( definition, writer );
        SubmitDataProcessor processor = new SubmitDataProcessor( definition, stateDump );
        processor.process( bytes.getBytes(), null );
    }

    public static void main( String[] args )
            throws Exception
    {
        // The Mobilizer runtime is initialized from the command-line arguments before any
        // transaction is taken from the pool.
        Mobilizer.getInstance().initialize( args, 1L );

        Transaction trans = TransactionPool.getInstance().getTransaction();
        Writer writer = new OutputStreamWriter( System.out );

        // The transaction is started before the dump. It is ended in finally, after the writer is
        // flushed, so buffered output reaches System.out even when grabState throws.
        trans.start();
        try
        {
            // Dumps every table of user 1028, with field details.
            grabState( trans, 1028L, null, true, writer );
        }
        finally
        {
            writer.flush();
            trans.end();
        }
    }


    /**
     * Returns this for every refid, so one dumper collects every record it is given.
     */
    public SubmitDataProcessor.SubmitDataObject createObject( long refid )
            throws PelteRoException
    {
        return this;
    }

    /**
     * Writes only when the delete flag is set, so a false flag leaves no line. Like every callback
     * below, it swallows write failures so decoding continues.
     */
    public void acceptDeleteFlag( boolean b )
            throws PelteRoCriticalException
    {
        try 
        {
            if ( b )
            {
                writer.write( "\n\tDELETE" );
            }
        }
        catch ( Exception e )
        {
        }
    }

    public void acceptDate( HHFieldDefinition field, PKTimestamp timestamp, byte flag )
            throws PelteRoCriticalException
    {
        try
        {
            writer.write( "\n\t" + field.getFname() + ": " + timestamp + ", Flag: " + flag );
        }
        catch ( Exception e )
        {
        }
    }

    public void acceptBoolean( HHFieldDefinition field, boolean value, byte flag )
            throws PelteRoCriticalException
    {
        try
        {
            writer.write( "\n\t" + field.getFname() + ": " + value + ", Flag: " + flag );
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Each field goes on its own tab-indented line; for example, field "Name" with "abc" and flag
     * 2 prints as a newline, a tab, then Name: "abc", Flag: 2.
     */
    public void acceptString( HHFieldDefinition field, String s, byte flag )
            throws PelteRoCriticalException
    {
        try
        {
            writer.write( "\n\t" + field.getFname() + ": \"" + s + "\", Flag: " + flag );
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Values are comma-separated; for example, {3, 7} prints "3, 7, Flags: <flag>", while an empty
     * array prints "NONE". A null array throws NullPointerException, which the catch swallows.
     */
    public void acceptArray32( HHFieldDefinition field, long[] values, byte flag )
            throws PelteRoCriticalException
    {
        try
        {
            writer.write( "\n\t" + field.getFname() + ": " );
            if ( values.length > 0 )
            {
                for ( int i = 0; i < values.length; i++ )
                {
                    long val = values[i];
                    if ( i > 0 )
                    {
                        writer.write( ", " );
                    }
                    writer.write( Long.toString( val ) );
                }
            }
            else
            {
                writer.write( "NONE" );
            }
            writer.write( ", Flags: " + flag );
        }
        catch ( Exception e )
        {
        }
    }

    public void acceptArray16( HHFieldDefinition field, int[] values, byte flag )
            throws PelteRoCriticalException
    {
        try
        {
            writer.write( "\n\t" + field.getFname() + ": " );
            if ( values.length > 0 )
            {
                for ( int i = 0; i < values.length; i++ )
                {
                    int val = values[i];
                    if ( i > 0 )
                    {
                        writer.write( ", " );
                    }
                    // The int is widened to long for Long.toString, which gives the same digits.
                    writer.write( Long.toString( val ) );
                }
            }
            else
            {
                writer.write( "NONE" );
            }
            writer.write( ", Flags: " + flag );
        }
        catch ( Exception e )
        {
        }
    }

    public void acceptNumber( HHFieldDefinition field, long number, byte flag )
            throws PelteRoCriticalException
    {
        try
        {
            // Unlike the other callbacks, no space follows the colon and the flag is labelled
            // "flags =".
            writer.write( "\n\t" + field.getFname() + ":" + number + ", flags = " + flag );
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Ends the listing of one record's fields with a "DONE." line.
     */
    public void done()
    {
        try
        {
            writer.write( "\nDONE.\n" );
        }
        catch ( Exception e )
        {
        }
    }
}
