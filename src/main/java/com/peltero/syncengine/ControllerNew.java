/*
 * Runs one handheld update in three phases: set up assemblers and an empty PKLists, fill the lists
 * with backend changes, then turn them into handheld content. update logs the cache size before
 * and after, wraps each phase in a SemanticStack span, clears the session's cached backend data
 * once changes are gathered, and stores the emitted response on the session before returning its
 * PKResponse. serializeAndSave writes an object as deflated Java serialization to a file under
 * Const.path.
 */
package com.peltero.syncengine;

import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.PKResponse;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;
import com.peltero.repository.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.DeflaterOutputStream;

public class ControllerNew extends HHController
{
    private Log               log;
    private boolean           timingTest;
    private Session           session;
    private Transaction       trans;

    /**
     * The log is taken from the session once and reused by update.
     */
    public ControllerNew(Transaction trans, Session session )
    {
        this.session = session;
        log = session.getLog();
        this.trans = trans;
    }

    
    /**
     * Takes effect only if set before update, which copies it into the handheld assembler during
     * setup.
     */
    public void setTimingTest(boolean test) {
        timingTest = test;
    }
    
    public PKResponse update( boolean isCompressionMode )
                        throws PelteRoException,
                        PelteRoLogException,
                        PelteRoCriticalException
    {

        User user = session.getUser();

        SemanticStack ss           = log.getStack();
        // Every span started here is ended before the next phase starts, and updatePointer
        // encloses the whole update.
        SemanticStack updatePointer= ss.start( "Update Controller" );

        log.entry( "Cache", "Cache Size: " + SyncEngineCache.getSize() );

        SemanticStack ssPointer    = ss.start( "Setup Necessary Instances" );
        
        HHAssemblerNew   hhAssembler  = new HHAssemblerNew( session );
        BEAssembler   beAssembler  = new BEAssembler(trans,  session);
        PKLists       pkLists      = new PKLists( "PKLIST" );
        SyncEngineCache syncEngineCache = SyncEngineCache.getInstance( log, user );

        hhAssembler.setTimingTest(timingTest);
        ssPointer.end();

        ssPointer = ss.start( "Generate Needed PKLists" );
        // The empty lists must be inserted before getChanges, which fills them; the PKLists it
        // returns replaces the local one.
        hhAssembler.insertEmptyLists( pkLists );

        ssPointer.end();
        
        ssPointer = ss.start( "Retrieve Backend Changes" );

        pkLists = beAssembler.getChanges( pkLists, syncEngineCache );
        ssPointer.end();
        
        // clear out the cached BEData
        session.setBEData(null) ;

        ssPointer = ss.start( "Load Content" );

        // Content is built from a fresh HHUpdateState, and the response is kept on the session as
        // well as returned.
        HHUpdateEmitter.HHUpdateResponse r = hhAssembler.getContent( pkLists, isCompressionMode, true, new HHUpdateState() );
        session.setUpdateResponseNew( r );
        ssPointer.end();
        
        log.entry( "Cache", "Cache Size: " + SyncEngineCache.getSize() );
        updatePointer.end();

        return r.getResponse();
    }
    
    /**
     * Serializes into memory, compresses with a Deflater stream and writes the bytes only if
     * createNewFile succeeds; if the file already exists it logs and returns without overwriting,
     * and an IOException is rethrown as IllegalArgumentException.
     */
    private void serializeAndSave(Object o, String filename) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(o);
            // Flushing before toByteArray makes sure the ObjectOutputStream's buffered bytes have
            // reached b.
            out.flush();
            b.close();
            
            byte[] bytes = b.toByteArray();
            byte[] cbytes = null;
            
            ByteArrayOutputStream baOut = new ByteArrayOutputStream();
            // This does the compression
            DeflaterOutputStream dOut = new DeflaterOutputStream(baOut);
            
            dOut.write(bytes);
            // finish writes the remaining compressed data and trailer without closing baOut, so
            // toByteArray then returns the complete stream.
            dOut.finish();
            cbytes = baOut.toByteArray();
            
            File fileObj = new File(Const.path + filename);
            
            if(!fileObj.createNewFile()){ // tries to create a new empty file
                
                
                Log.systemDebugln("Unable to create file for saving " + fileObj);
                return;
            }
            // Writes the output type array, cbytes
            FileOutputStream fout = new FileOutputStream(fileObj );
            fout.write(cbytes);
            fout.flush();
            fout.close();
        }
        catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
