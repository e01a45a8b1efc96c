/*
 * JUnit tests for HHTable and its table and field definitions, run through MobilizerRunner with a
 * logged-in session. Before each test, setUp builds two tables: one left unconfigured for the
 * tests to set up themselves, and one whose definition already carries properties and two field
 * definitions, so records can be added to it. The tests round-trip definition properties and look
 * field definitions up by name. They also check that a record rejects an out-of-range value, parse
 * and validate a set of XML header resources, and check that sname generation completes without an
 * exception.
 */
package com.peltero.handheld;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.TableId;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TestHHTable extends MobilizerTestCase
{

    /**
     * Left unconfigured by setUp; testTableDefs, testTableFieldDefs and testParseXMLHeader
     * configure it themselves.
     */
    private HHTable    table        = null;
    /**
     * Fully configured in setUp and used by testMoreTableFieldDefs.
     */
    private HHTable    definedTable = null;
    private Session    session      = null;

    public TestHHTable( String name )
    {
        super( name );
    } // end Constructor

    public static void main( String[] args )
    {
        MobilizerRunner.run( args, TestHHTable.class );
    } // end main()

    public void setUp() throws PelteRoException
    {
        // defaultLogin comes from MobilizerTestCase, and both tables share this session.
        session = defaultLogin();
        table = new HHTable( session );
        definedTable = new HHTable( session );
        HHTableDefinition def = definedTable.getDefinition();
        def.setStoreID( "newTableID" );
        def.setModuleID( "newModuleID" );
        def.setModuleType( "newModuleType" );
        def.setSource( new HHSource( "newSource" ) );
        def.setVersion( "newVersion" );
        def.setSorted( true );
        def.setFiltered( true );
        // Creates two fields with types 1 and 2. Each is named by getFtypeString, so the names
        // follow the type mapping, and both are marked as keys with the same sname.
        HHFieldDefinition[] fieldDefs = new HHFieldDefinition[2];
        for ( int i = 0; i < fieldDefs.length; i++ )
        {
            fieldDefs[i] = new HHFieldDefinition();
            fieldDefs[i].setFaccess( "sFaccess" + i );
            fieldDefs[i].setFtype( i + 1 );
            fieldDefs[i].setFname( fieldDefs[i].getFtypeString() );
            fieldDefs[i].setDefaultValue( "default" + i );
            fieldDefs[i].setKey( "true" );
            fieldDefs[i].setObj( "newObj" + i );
            fieldDefs[i].setSname( "Account.getAccountPrsnlRelationshipList.getTypeId" );
            def.addFieldDefinition( fieldDefs[i] );
        }
    }

    public static Test suite()
    {
        // To run all the tests in this class
        return new TestSuite( TestHHTable.class );

    } // end suite()

    /**
     * Store id and module id are read back through getTableId, so the test shows that setStoreID
     * and setModuleID feed the TableId. The HHSource comparison relies on HHSource's equals.
     */
    public void testTableDefs()
    {
        HHTableDefinition def = table.getDefinition();
        def.setStoreID( "newTableID" );
        def.setModuleID( "newModuleID" );
        def.setModuleType( "newModuleType" );
        def.setSource( new HHSource( "newSource" ) );
        def.setVersion( "newVersion" );
        def.setSorted( true );
        def.setFiltered( true );
        assertEquals( def.getTableId().getStoreId(), "newTableID" );
        assertEquals( def.getTableId().getModuleId(), "newModuleID" );
        assertEquals( def.getModuleType(), "newModuleType" );
        assertEquals( def.getSource(), new HHSource( "newSource" ) );
        assertEquals( def.getVersion(), "newVersion" );
        assertEquals( def.isSorted(), true );
        assertEquals( def.isFiltered(), true );
    } // end testTableDefs()

    /**
     * Uses the String overload of setFtype. getFieldDefinition on the table finds fields added to
     * the object that getDefinition returned, so the table and that object share state, and lookup
     * is by fname.
     */
    public void testTableFieldDefs()
    {
        HHTableDefinition def = table.getDefinition();
        HHFieldDefinition fdef1 = new HHFieldDefinition();
        HHFieldDefinition fdef2 = new HHFieldDefinition();

        fdef1.setFname( "sFname" );
        fdef1.setFaccess( "sFaccess" );
        fdef1.setFtype( "a" );
        fdef1.setDefaultValue( "b" );
        fdef1.setKey( "true" );
        fdef1.setObj( "newObj" );
        fdef1.setSname( "ReferenceDataSet.getReferenceDataValueList.getName" );

        fdef2.setFname( "sFname1" );
        fdef2.setFaccess( "sFaccess1" );
        fdef2.setFtype( "C" );
        fdef2.setDefaultValue( "c" );
        fdef2.setKey( "false" );
        fdef2.setObj( "newObj1" );
        fdef2.setSname( "ReferenceDataSet.getReferenceDataValueList.getName" );

        def.addFieldDefinition( fdef1 );
        def.addFieldDefinition( fdef2 );
        HHFieldDefinition fdef1a = table.getFieldDefinition( "sFname" );
        HHFieldDefinition fdef2a = table.getFieldDefinition( "sFname1" );
        assertEquals( fdef1a, fdef1 );
        assertEquals( fdef2a, fdef2 );
    } // end testTableFieldDefs()

    public void testMoreTableFieldDefs()
    {
        definedTable.getDefinition();
        // Index 0 is the first field from setUp, created with type 1. The test expects 66 to be
        // accepted and -666 to throw IllegalArgumentException.
        HHRecord rec = new HHRecord( definedTable, null );
        rec.setValue( 0, new Integer( 66 ) );
        try
        {
            rec.setValue( 0, new Integer( -666 ) );
            fail( "Didn't catch negative value in UINT16" );
        }
        catch ( IllegalArgumentException ex1 )
        {
            // we should be here.
        }

        // The record read back at index 0 must equal the one that was added.
        definedTable.addRecord( rec );
        HHRecord rec2 = definedTable.getRecord( 0 );
        assertEquals( rec, rec2 );
    } // end testMoreTableFieldDefs()

    /**
     * Each header is parsed and validated; a header that can't be read, parsed or validated fails
     * the test.
     */
    public void testParseXMLHeader()
    {
        // These resource names are passed to addHeaderFile and, through TableId.fromString, are
        // also the keys used to read each header back.
        final String newHeaders[] =
        {
            "newHeaders/pkAK_Alrt",
                    "newHeaders/pkAK_ELog", "newHeaders/pkLK_coma",
                    "newHeaders/pkLK_coma_personal", "newHeaders/pkLK_comb",
                    "newHeaders/pkLK_comb_personal", "newHeaders/pkLK_comd",
                    "newHeaders/pkLK_comd_personal", "newHeaders/pkLK_comp",
                    "newHeaders/pkLK_comp_personal", "newHeaders/pkLK_coms",
                    "newHeaders/pkLK_layo", "newHeaders/pkLK_layo_personal",
                    "newHeaders/pkLK_pand", "newHeaders/pkLK_pand_personal",
                    "newHeaders/pkLK_panl", "newHeaders/pkLK_panl_personal",
                    "newHeaders/pkLK_pans", "newHeaders/pkLK_snap",
                    "newHeaders/pkLK_snap_personal", "newHeaders/pkLK_stok",
                    "newHeaders/pkLK_stok_personal", "newHeaders/pkPI_CSD_",
                    "newHeaders/pkPI_CSD_personal", "newHeaders/pkPI_CSI_",
                    "newHeaders/pkPI_CSI_personal", "newHeaders/pkPI_CSV_",
                    "newHeaders/pkPI_CSV_personal", "newHeaders/pkPI_HEL_",
                    "newHeaders/pkPI_HEL_personal", "newHeaders/pkPI_HPHL",
                    "newHeaders/pkPI_HPHL_personal", "newHeaders/pkPI_HPL_",
                    "newHeaders/pkPI_HPL_personal", "newHeaders/pkPI_HUPL",
                    "newHeaders/pkPI_HUPL_personal", "newHeaders/pkPI_Pers",
                    "newHeaders/pkPI_Pers_personal", "newHeaders/pkPI_RelT",
                    "newHeaders/pkPI_RelT_personal", "newHeaders/pkPI_Rel_",
                    "newHeaders/pkPI_Rel_personal", "newHeaders/pkPI_Tokn",
                    "newHeaders/pkPI_Tokn_personal", "newHeaders/pkPI_cfg3",
                    "newHeaders/pkPI_cfg3_personal", "newHeaders/pkPI_pkMT",
                    "newHeaders/pkPI_pkMT_personal", "newHeaders/pkPI_pref",
                    "newHeaders/pkPI_pref_personal", "newHeaders/pkPI_slmd",
                    "newHeaders/pkPI_slmd_personal", "newHeaders/pkTK_tkcn",
                    "newHeaders/pkTK_tkdb"
        };
        final String newHdrs2[] =
        {
            "newHeaders/pkAK_Alrt",
        };

        XmlHeaderFiles headers = new XmlHeaderFiles();
        try
        { // read in all the header files
            // The first header that can't be read fails the test; fail throws, so the remaining
            // names are never added.
            for ( int i = 0; i < newHeaders.length; i++ )
            {
                headers.addHeaderFile( newHeaders[i] );
            }
        }
        catch ( IOException e )
        {
            fail( "Couldn't load header files to test with.\n" + e.toString() );
        }
        String inputXML = null;
        for ( int i = 0; i < newHeaders.length; i++ )
        {
            // XmlHeaderFiles keys each header by the TableId of the name it was added under.
            inputXML = (String)headers.get( TableId.fromString( newHeaders[i] ) );
            try
            {
                // Each header in turn replaces the table's definition. fail inside the try throws
                // AssertionFailedError, which is an Error, so the catch below doesn't turn a
                // validation failure into a second message. Exceptions are printed with their
                // stack trace and fail the test with the header text.
                table.setDefinition( inputXML );
                if ( !table.validate() )
                {
                    fail( "NOT VALIDATED Table: \n" + inputXML );
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                fail( "Table: \n" + inputXML + "\n" + e );
            }
        }

    }

    /**
     * A PelteRoCriticalException (a datamodel class that can't be found) fails this test.
     */
    public void testSnameGenerator()
    {
        try
        {
            // Only the absence of an exception is checked; the returned snames aren't inspected.
            AllPKObjects.getSnames();
        }
        catch ( PelteRoCriticalException e )
        {
            fail( e.toString() );
        }

    }

}
