/*
 * Packs variable-length byte elements into size-limited chunks grouped into numbered blocks, then
 * emits them as a record list headed by a descriptor record. Elements go in via AddElem. NextChunk
 * and NextBlock close the open chunk, which gets a header (reference, offset count, 1-based block
 * number), then offsets rebased to the chunk start, then 2-byte-aligned entries. toPalmRecords
 * closes the last chunk, requires exactly num_blocks blocks to have been started, and prepends a
 * record listing each block's element total and chunk range.
 */
package com.peltero.handheld;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.util.ArrayList;

public class HHCramBuild {
    boolean hasSpecialRef = false;
    long specialRef = 0;
    int num_blocks;
    int blocknum;
    ArrayList chunks;
    ByteBuffer offset_buffer;
    ByteBuffer entry_buffer;
    long curr_block_elem_index;
    private static final int CHUNK_HEADER_SIZE = 8;
    private static final int OFFSET_SIZE = 2;
    // We have a range of 2^16 or 64K bytes for any chunk.
    // We limit this to 60K to allow some overflow
    static final int CHUNK_OVERFLOW_SIZE = 60000;


    HHCramBuild() throws PelteRoException {
        this(1);
    }

    HHCramBuild(int num_blocks) throws PelteRoException {
        if (num_blocks == 0) {
            throw new PelteRoIllegalArgumentException(
                "Must be at least one block in every cram.");
        }

        this.num_blocks = num_blocks;

        blocknum = 0;

        chunks = new ArrayList();

        offset_buffer = null;
        entry_buffer = null;

        this.curr_block_elem_index = -1L;
        // On this first close, entry_buffer is null, so no chunk is written; blocknum then becomes
        // 1.
        NextBlock();
    }

    void AddElems(ArrayList elems) {
        int size = elems.size();

        for (int i = 0; i < size; ++i) {
            AddElem((ByteBuffer) elems.get(i));
        }
    }

    void AddElem(ByteBuffer elem) {
        // Starts a new chunk when the header, offset table, entries, this element and its 2-byte
        // offset would exceed 60000 bytes, which keeps offsets within 16 bits.
        if (offset_buffer.getLength() + entry_buffer.getLength()
            + CHUNK_HEADER_SIZE + elem.getLength() + OFFSET_SIZE
            > CHUNK_OVERFLOW_SIZE) {
            NextChunk();
        }

        int offset = entry_buffer.getLength();

        offset_buffer.append16Bits(offset);

        entry_buffer.append(elem);

        // Pads each entry to an even length so every later offset stays even.
        entry_buffer.pad(2);

        // Starts at -1 for each block, so it holds the block-wide index of the element just added,
        // even across chunk changes.
        curr_block_elem_index++;
    }

    void NextChunk() {
        CloseCurrentChunk();

        offset_buffer = new ByteBuffer();
        entry_buffer = new ByteBuffer();
    }

    public void NextBlock(String blockname) {
        NextBlock();
    }

    /**
     * The special ref is set after the previous block's chunk is closed, so it applies only to
     * chunks closed in this new block.
     */
    public void NextBlock(long specialRef) {
        NextBlock();

        hasSpecialRef = true;

        this.specialRef = specialRef;
    }

    public void NextBlock() {
        NextChunk();

        hasSpecialRef = false;

        blocknum++;

        curr_block_elem_index = -1L;
    }

    public long getElemIndex() {
        return curr_block_elem_index;
    }

    public ArrayList toPalmRecords() {
        CloseCurrentChunk();

        if (blocknum != num_blocks) {
            throw new RuntimeException("Uncompleted cram extracted.");
        }

        ByteBuffer bdb =
            new ByteBuffer(19);

        bdb.append32Bits(1L); // version
        bdb.append16Bits(num_blocks); // num_blocks
        bdb.append8Bits((byte) 0); // flags
        bdb.append8Bits((byte) 0); // pad


        for (int i = 0; i < num_blocks; i++) {
            // The descriptor header is 8 bytes, followed by one 2-byte offset per block, then 10
            // bytes per block entry; with two blocks, the entries start at 12 and 22.
            int offset = 8 + (num_blocks * 2) + (i * 10);

            bdb.append16Bits(offset);
        }

        // create the chunk index info
        for (int i = 0; i < num_blocks; i++) {
            long tot_elems = 0;
            int firstIndex = -1;
            int lastIndex = 0;

            for (int j = 0; j < chunks.size(); j++) {
                if (((ByteBuffer) chunks.get(j)).getByte(6) == (i + 1)) {
                    tot_elems += ((ByteBuffer) chunks.get(j)).getInteger(4).longValue();

                    if (firstIndex == -1) {
                        firstIndex = j;
                    }

                    lastIndex = j;
                }
            }

            bdb.append32Bits(tot_elems); // entries in block
            // The +1 accounts for the descriptor record inserted at index 0; a block with no
            // chunks records 0 here.
            bdb.append16Bits(firstIndex + 1); // first chunk (after block
            // desc chunk)
            bdb.append16Bits(lastIndex + 1 + 1); // last chunk (after block
            // desc chunk)
            bdb.append8Bits((byte) 0); // reserved
            bdb.append8Bits((byte) 0); // reserved
        }


        chunks.add(0, bdb);

        return chunks;
    }

    private void CloseCurrentChunk() {
        if (!hasSpecialRef) {
            // The default ref is the chunk count plus two, so the first chunk closed gets 2.
            CloseCurrentChunk(chunks.size() + 1 + 1);
        } else {
            CloseCurrentChunk(this.specialRef);
        }
    }

    private void CloseCurrentChunk(long desiredRef) {
        if (entry_buffer == null) {
            return;
        }

        ByteBuffer chunk = new ByteBuffer(offset_buffer.getLength()
            + entry_buffer.getLength() + CHUNK_HEADER_SIZE);

        chunk.append32Bits(desiredRef); // chunkRef
        chunk.append16Bits(offset_buffer.getLength() / 2); // # offsets
        chunk.append8Bits((byte) blocknum); // blockNum
        chunk.append8Bits((byte) 0); // pad

        if (chunk.getLength() != CHUNK_HEADER_SIZE) {
            throw new IllegalStateException("Header size mismatch.");
        }

        int len = offset_buffer.getLength();

        for (int i = 0; i < len; i += 2) {
            // Rebases each offset past the header and the offset table; with three entries, len is
            // 6, so an entry offset of 0 becomes 14.
            chunk.append16Bits((int) (offset_buffer.getUInteger(i)
                .longValue() + CHUNK_HEADER_SIZE + len));
        }

        chunk.append(entry_buffer);

        chunks.add(chunk);
    }
}
