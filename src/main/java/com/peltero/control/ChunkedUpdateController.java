/*
 * Delivers an update response to the device in size-limited pieces across successive requests. On
 * the first call the parent's generateResponse produces the whole response, a nested Chunker
 * splits it into a queue of buffers kept in the session, and each later call pops the next one.
 * Chunks carry a zero sync stamp at their start except the last, which is how cleanup learns the
 * final piece has been sent.
 */
package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.handheld.ByteBuffer;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class ChunkedUpdateController extends UpdateController {	
    /**
     * Set once a chunk with a nonzero stamp at offset 0 has been prepared; cleanup then clears
     * session info instead of deferring to the parent.
     */
    private boolean sentLastResponse = false;
    private boolean compress = false;

    ChunkedUpdateController(SyncSession session, SemanticStack ss, 
	    HttpServletRequest r, String act) {
	super(session, ss, r,act);
    }

    void generateResponse() throws PelteRoException {
	boolean palm =  session.getClientType().getPlatform().toString() 
	    	== ClientType.PALMOS;
	LinkedList responseQueue = session.getUpdateResponses(); 
	// A non-empty queue means a chunked response is already in progress, so this request only
	// takes the next piece and the parent is not asked to build anything again.
	if ((responseQueue != null) && (responseQueue.size() > 0)) {
	    response = prepareResponse((ByteBuffer)
		    responseQueue.removeFirst());
	} else {
	    // get the whole response
	    super.generateResponse();
	    if (response != null) {
		// if max response size is set, then split up
		responseQueue = makeResponseIntoChunks(
			response, palm);
		// stuff all the chunks into the session for future requests
		session.setUpdateResponses(responseQueue);
		// the first chunk is removed from the queue and is the
		// current response
		response = prepareResponse((ByteBuffer)
			responseQueue.removeFirst());
	    }
	}
    }

    /**
     * Session info is cleared after the chunk carrying a nonzero sync stamp has been sent; only
     * the last chunk carries one. A device that confirms the update (CONF) gets no sync stamp, so
     * there the finishing response clears it, which CONF waits for.
     */
    void cleanup() throws PelteRoException {
	if (sentLastResponse)
	    cleanupSessionInfo();
	else if (!session.getShouldSkipUpdateConfirm())
	    super.cleanup();
    }

    private PKResponse prepareResponse(ByteBuffer responseBuffer) {
	long syncStamp = responseBuffer.getLong(0);
	if (syncStamp != 0) {
	    sentLastResponse = true;
	} 
	
	if (compress) {
	    return new PKResponseBinaryCompressed(responseBuffer);
	} else {
	    return new PKResponseBinary(responseBuffer);
	}
    }

    private LinkedList makeResponseIntoChunks (PKResponse bigResponse, 
	    boolean onPalm) throws PelteRoException {
	long maxChunkSize = 
	    Configuration.FrameworkMaxUpdateResponseSize.getValue();
	LinkedList ret = new LinkedList();
    // if the max chunk size is 0, then only one chunk will be made
	// which basically will be the entire bigResponse
	// never do this on palm
	if ((maxChunkSize != 0) 
		&& (bigResponse.getContentLength() >= maxChunkSize) 
		&& !onPalm) {
	    // The 4096 minimum is checked only on this path, so a smaller setting raises nothing for
	    // responses below it or for PalmOS clients.
	    if (maxChunkSize < 4*1024) {
		throw new IllegalArgumentException
			(Configuration.FrameworkMaxUpdateResponseSize.getName() 
			+ " must be at least 4KB (4096 bytes).");
	    }
	    // The stamp flag is always true here; module ids are read from each table header only for
	    // protocol 1.1.0 and later.
	    Chunker chunker = new Chunker(bigResponse, maxChunkSize, 
		    true, session.isAtLeastProtocolVersion("1.1.0"));
	    return chunker.process();
	} else {
	    ret.addLast(new ByteBuffer(bigResponse.getContent()));
	}
	return ret;
    }

    void setCompressionMode (String c) {
        // Anything other than a case-insensitive "true" turns compression off, as does null.
        compress = (c==null)?false:(new Boolean(c)).booleanValue();
    }

    /**
     * Walks the serialized update stream table by table and copies it into buffers of about
     * maxChunkSize, closing one buffer and opening the next whenever a record would not fit. A
     * table cut across buffers has its header repeated in the next buffer and its started sections
     * reopened empty, so each buffer holds complete DEL, NEW and MOD sections for every table in
     * it.
     */
    private static class Chunker {
	private static final int DEL_ACTION = 2;
	private static final int NEW_ACTION = 0;
	private static final int MOD_ACTION = 1;
	private static final int DELETE_FLAG = 1<<0;
	private static final int TABLESTAMPS_FLAG = (1<<3);
	private static final int USECHECKSUM_FLAG = (1<<4);
	/**
	 * Headroom in the fit check: with a limit of 4096 and 4000 bytes written, a 60-byte record
	 * gives 4000 + 42 + 60 = 4102 and starts a new buffer.
	 */
	private static final int FUDGE = 42;
	/**
	 * Module id, store id and flags take 4 + 4 + 2 bytes in writeTableHeader; without module ids
	 * the header is 6 bytes, and the stamp and checksum slots follow it.
	 */
	private static final int BASE_TABLE_HEADER_SIZE = 10;
	private final ByteBuffer buffer;
	private final LinkedList responses = new LinkedList();
	private final long maxChunkSize;
	private final boolean hasSyncStamp;
	private Long syncStamp;
	private final boolean useModuleIds;
	
	private ByteBuffer outputBuffer = null;
	/**
	 * Offset of the current table's header in the current output buffer; a new buffer resets it
	 * when the header is repeated, so only the final copy of the header receives the real stamp
	 * and checksum.
	 */
	private int tableStartOffset = 0;
	private Long moduleId = null;
	private Long storeId = null;
	private Integer flags = null;
	private long tableSyncStamp = 0;
	private long tableChecksum = 0;
	private boolean delStarted = false;
	private boolean newStarted = false;
	private boolean modStarted = false;
	private int currActionSizeLocation = 0;
	private int currActionRecordCount = 0;
	
	private Chunker(PKResponse response, long maxChunkSize, 
		boolean hasSyncStamp, boolean useModuleIds) {
	    buffer = new ByteBuffer(response.getContent());
	    this.hasSyncStamp = hasSyncStamp;
	    if (hasSyncStamp) {	
		syncStamp = buffer.getLong();
	    }
	    this.maxChunkSize = maxChunkSize;
	    this.useModuleIds = useModuleIds;
	}

	private LinkedList process() throws PelteRoException {
	    while (buffer.bytesLeft()) {
		processTable();
	    }
	    finishBuffer();
	    ByteBuffer lastResponse = (ByteBuffer)responses.getLast();
	    lastResponse.write32Bits(syncStamp, 0);
	    return responses;
	}

	private void processTable () throws PelteRoException {
	    if (useModuleIds) {
		moduleId = buffer.getLong();
	    }	
	    storeId = buffer.getLong();
	    flags = buffer.getInteger();
	    if ((flags.intValue() & TABLESTAMPS_FLAG) != 0) {
		tableSyncStamp = buffer.getLong();
	    }
	    if ((flags.intValue() & USECHECKSUM_FLAG) != 0) {
		tableChecksum = buffer.getLong();
	    }
	    if (outputBuffer == null) {
	        // Passing null is valid only here, where no buffer exists yet; otherwise the size
	        // check would read the length.
	        createOutputBufferIfNeeded(null); // initializes the table
	    } else {
		writeTableHeader();
	    }
	    // The input must list the three actions in this fixed order; processAction rejects any
	    // other code.
	    processAction(DEL_ACTION);
	    processAction(NEW_ACTION);
	    processAction(MOD_ACTION);
	    finishCurrTable();
	}

	private void writeTableHeader() {
	    tableStartOffset = outputBuffer.getLength();
	    if (moduleId != null) 
		outputBuffer.append32Bits(moduleId);
	    outputBuffer.append32Bits(storeId);
	    outputBuffer.append16Bits(flags);
	    // later headers of this table are written without the delete flag
	    if ((flags.intValue() & DELETE_FLAG) != 0) {
	        flags = new Integer(flags.intValue() & ~DELETE_FLAG);
	    }
	    // Leave room for table sync stamp and checksum
	    if ((flags.intValue() & TABLESTAMPS_FLAG) != 0) {
		outputBuffer.append32Bits(0L);
	    }
	    if ((flags.intValue() & USECHECKSUM_FLAG) != 0) {
		outputBuffer.append32Bits(0L);
	    }
	}

	private void finishCurrTable() {
	    int extraOffset = 0;
	    int headerSize = useModuleIds ? BASE_TABLE_HEADER_SIZE : BASE_TABLE_HEADER_SIZE - 4;
	    if ((flags.intValue() & TABLESTAMPS_FLAG) != 0) {
		extraOffset += 4;
		outputBuffer.write32Bits(tableSyncStamp,
			tableStartOffset+headerSize);
	    }
	    if ((flags.intValue() & USECHECKSUM_FLAG) != 0) {
	        outputBuffer.write32Bits(tableChecksum,
		    tableStartOffset+headerSize+extraOffset);
	    }
	    // Each table must have opened all three sections and flushed its record count by the time
	    // it ends.
	    Logic.assertTrue(delStarted);
	    Logic.assertTrue(newStarted);
	    Logic.assertTrue(modStarted);
	    Logic.assertTrue(currActionRecordCount==0);
	    // reset all the vars
	    storeId = null;
	    moduleId = null;
	    flags = null;
	    modStarted = false;
	    newStarted = false;
	    delStarted = false;
	    tableStartOffset = 0;
	    currActionSizeLocation = 0;
	    tableChecksum = 0;
	    tableSyncStamp = 0;
	}

	private void processAction(int action) throws PelteRoException {
	    int localAction = buffer.getInteger();
	    if (localAction != action) {
		throw new PelteRoException
			("Action: "+localAction+"received when "
			+action+" expected while processing table: "+moduleId+":"+storeId);
	    }
	    addEmptyAction(action);
	    if (action == DEL_ACTION) {
		delStarted = true;
	    } else if (action == NEW_ACTION) {
		newStarted = true;
	    } else if (action == MOD_ACTION) {
		modStarted = true;
	    }
	    long recordCount = buffer.getLong();
	    for (int i = 0; i < recordCount; i++) {
	        Long uid = buffer.getLong();
	        Long length = buffer.getLong(); 
	        addRecord(uid, length, buffer);
	    }
	    endAction();
	}

	void addEmptyAction(int action) {
	    endAction();
	    Logic.assertTrue(outputBuffer != null);
	    outputBuffer.append16Bits(action);
	    currActionSizeLocation = outputBuffer.getLength();
	    outputBuffer.append32Bits(0L);
	}

	private void endAction() {
	    if (currActionRecordCount > 0) {
		outputBuffer.write32Bits(currActionRecordCount, 
			currActionSizeLocation);
		currActionRecordCount = 0;
	    }
	    currActionSizeLocation = 0;
	}

	private void addRecord(Long uid, Long length, ByteBuffer destBuffer) {
	    // May close the buffer mid-section; the new buffer reopens the started sections in DEL,
	    // NEW, MOD order, so the last one reopened is the current action and its records continue
	    // there.
	    createOutputBufferIfNeeded(length);
	    outputBuffer.append(uid);
	    outputBuffer.append(length);
	    outputBuffer.append(destBuffer, buffer.getPointer(), length.intValue());
	    buffer.incrementPointer(length.intValue());
	    currActionRecordCount++;
	}


	private void createOutputBufferIfNeeded(Long length) {
	    ByteBuffer newBuffer = null;
	    if (outputBuffer == null) {
		newBuffer = new ByteBuffer((int)maxChunkSize);
	    } else if ((outputBuffer.getLength() + FUDGE + length.longValue()) > maxChunkSize) {
		finishBuffer();
		newBuffer = new ByteBuffer((int)maxChunkSize);
	    }
	    if (newBuffer != null) {
		outputBuffer = newBuffer;
		if (hasSyncStamp) {
		    newBuffer.append32Bits(0L);
		}
		writeTableHeader();
		if (delStarted) {
		    addEmptyAction(DEL_ACTION);
		}
		if (newStarted) {
		    addEmptyAction(NEW_ACTION);
		}
		if (modStarted) {
		    addEmptyAction(MOD_ACTION);
		}
	    }
	}

	private void finishBuffer() {
	    if (outputBuffer == null) {
		return;
	    }
	    if (storeId != null) {
		endAction();
		// Sections the cut table has not reached yet are appended empty, so this buffer's copy of
		// the table still has all three.
		if (!delStarted) {
		    addEmptyAction(DEL_ACTION);
		}
		if (!newStarted) {
		    addEmptyAction(NEW_ACTION);
		}
		if (!modStarted) {
		    addEmptyAction(MOD_ACTION);
		}
	    }
	    responses.add(outputBuffer);
	    outputBuffer = null;
	}
    }
}
