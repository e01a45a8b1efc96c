package com.peltero.handheld;

import com.peltero.control.SyncSession;
import com.peltero.utils.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class to generate PDB records representing the H/S heap for device that use it. This is not
 * a general H/S heap reading/writing class. Instead all of the records are built wholesale at
 * once with no record-level manipulation available. <br>
 */
class HsBuilder implements HHUpdateEmitter.TableHelper{

    /**
     * Kept in insertion order until generateKeyRecords sorts this list in place.
     */
    private List entries = new ArrayList();

    private final static int maxHeapSize = 62500;
    /**
     * 500 chunks at 4 bytes each give the 2000-byte chunk table in the header layout.
     */
    private final static int maxChunks = 500;
    private final static int rangeTypeSize = 4;
    private final static int chunkInfoSize = 4;
    private final static int keyInfoSize = 12;
    //header size: 12 bytes of counts/free chunk/reserved/offset, the chunk table,
    //the final free chunk info and 1996 bytes of zero padding
    private final static int heapHeaderSize = 4012;
    private final static int maxKeyInfos = maxHeapSize / keyInfoSize;

    private List dataRecords;
    private List keyRecords;
    private ByteBuffer infoRecord;


    public boolean isNative() {
        return true;
    }
    
    
    /**
     * Uses integer percent with truncation: 3 changed of 7 gives 42. An empty table counts as
     * 100%. The percent must be strictly above the threshold, so 50 of 100 against a threshold of
     * 50 is false.
     */
    public boolean shouldEngageClutch(SyncSession session, int num_records, int total_records) {
        if( Configuration.FrameworkNativeHeaps.getValue() && (!session.getSuppressNativeDsheaps() ) ) {
            // using an integer percent value of changed records against the configured threshold
            int threshold = Configuration.FrameworkNativeHeapThreshold.getValue();
            int percentChanged = ((total_records == 0) ? 100 : ((num_records * 100) / total_records));
            return (Math.abs(percentChanged) > threshold);
        }
        return false;
    }


    /**
     * Adds a new entry to the heap.
     * @param entry The encoded entry.
     */
    public void addEntry(ByteBuffer entry) {
        entries.add(new Entry(entry));
    }

    void addEntryBytes(byte [] entryBytes) {
        entries.add(new Entry(entryBytes));
    }

    /**
     * Converts the heap representation (entries) into a list of PDB records. <p>
     * The first record in the list is the info record, holding the entry count and the record ranges.
     * Following it are one or more key info records, which provide the location of each entry in the heap,
     * and then the data (heap) records.
     *
     * @return A list of PDB records representing the heap.
     */
    public List toRecords() {
        // Order matters. Laying out the data records sets each entry's record index and offset,
        // which the key records read, and the info record needs both list sizes.
        generateDataRecords();
        generateKeyRecords();
        generateInfoRecord();

        return combineRecords();
    }

    private void generateDataRecords() {
        dataRecords = new ArrayList();
        // Indexes count from 0 within the data records only, not within the combined record list.
        HeapRecord hr = new HeapRecord(dataRecords.size());
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry e = (Entry) i.next();
            // An entry over 58488 bytes fits no record, so addEntry below throws for it.
            if (!hr.canFit(e)) {
                dataRecords.add(hr.toRecord());
                hr = new HeapRecord(dataRecords.size());
            }
            hr.addEntry(e);
        }

        // With no entries, no data records are produced.
        if (!hr.isEmpty()) {
            dataRecords.add(hr.toRecord());
        }        
    }

    private void generateKeyRecords() {

        keyRecords = new ArrayList();
        ByteBuffer keyRecord = new ByteBuffer(maxHeapSize);
        int numEntriesProcessed = 0;

        //the Key entries are sorted by their ref ID
        Collections.sort(entries);

        // Sorting after the data layout keeps the heap in insertion order while the key list is
        // ordered by ref.
        Iterator i = entries.iterator();
        while(i.hasNext()) {
            Entry e = (Entry) i.next();
            //if we can't fit another entry in the heap, save it, then create a new one
            if(keyRecord.getLength() + rangeTypeSize + keyInfoSize > maxHeapSize) {
                keyRecords.add(finishKeyRecord(numEntriesProcessed, keyRecord));
                keyRecord = new ByteBuffer(maxHeapSize);
                numEntriesProcessed = 0;
            }
            // Key layout: ref (4 bytes), record index, chunk offset, size and attributes (2 bytes
            // each).
            keyRecord.append32Bits(e.getRef()); // refID
            keyRecord.append16Bits(e.getHeapRecordIndex()); // recordIx
            keyRecord.append16Bits(e.getChunkOffset()); // chunkOffset
            keyRecord.append16Bits(e.size()); // size
            // Nothing sets attributes, so this is always 0.
            keyRecord.append16Bits(e.getAttributes()); // attrs
            numEntriesProcessed++;
        }
        if(numEntriesProcessed > 0) {
            keyRecords.add(finishKeyRecord(numEntriesProcessed, keyRecord));
        }
        // Even with no entries, one key record with zero counts is emitted.
        if(keyRecords.size() == 0) {
            keyRecords.add(finishKeyRecord(0, new ByteBuffer()));
        }
    }

    private ByteBuffer finishKeyRecord(int numEntriesProcessed, ByteBuffer keyRecord) {
        // 4 bytes of prefix for the key count written twice, then the keys.
        ByteBuffer ret = new ByteBuffer(rangeTypeSize + keyRecord.getLength());
        //the count of keys, written twice
        ret.append16Bits(numEntriesProcessed);
        ret.append16Bits(numEntriesProcessed);
        ret.append(keyRecord);
        return ret;
    }


    private void generateInfoRecord() {
        infoRecord = new ByteBuffer();
        // The info record is 16 bytes: the entry count, then three 4-byte ranges.
        infoRecord.append32Bits(entries.size()); // entries

        //first 16 bits are the first record index (of the group)
        //second 16 bits are the index following the last record index
        fillInRange(infoRecord, 1, keyRecords.size()); //key records
        fillInRange(infoRecord, keyRecords.size() + 1, dataRecords.size()); // data records
        // The shared data range always has length 0.
        fillInRange(infoRecord, keyRecords.size() + dataRecords.size() + 1, 0); // shared data
    }

    private void fillInRange(ByteBuffer buf, int start, int length) {
        buf.append16Bits(start); // start
        // The end is exclusive: start + length.
        buf.append16Bits(start + length); // end
    }

    private List combineRecords() {
        List ret = new ArrayList(1 + keyRecords.size() + dataRecords.size());
        ret.add(infoRecord);
        if(keyRecords != null) {
            ret.addAll(keyRecords);
        }
        if(dataRecords != null) {
            ret.addAll(dataRecords);
        }
        return ret;
    }

    /**
     * An entry in the heap.
     */
    private static class Entry implements Comparable {
        private final ByteBuffer bytes;
        private final long ref;
        private int recordIndex = -1;
        private int offset = -1;
        private int attributes = 0;

        public String toString() {
            return new StringBuffer()
                .append("HS Entry ref: ")
                .append(ref)
                .append(", size: ")
                .append(size())
                .append(", recordIndex: ")
                .append(recordIndex)
                .append(", offset: ")
                .append(offset)
                .toString();
        }

        private Entry(ByteBuffer bytes) {
            this.bytes = new ByteBuffer(bytes); // we need a clean copy of the byte stream
            this.bytes.pad(2); // H/S records all have to be of size evenly divisible by 2 
            ref = bytes.getRef();
        }

        private Entry(byte [] byteArray) {
            this(new ByteBuffer(byteArray));
        }

        private void setKeyInfo(int recordIndex, int offset) {
            this.recordIndex = recordIndex;
            this.offset = offset;
        }

        private int size() {
            return bytes.getLength();
        }

        private ByteBuffer getByteBuffer() {
            return bytes;
        }

        private long getRef() {
            return ref;
        }

        private int getAttributes() {
            return attributes;
        }

        private int getHeapRecordIndex() {

            // Set to -1 until the entry is placed in a heap record. Reading it before
            // generateDataRecords runs throws.
            if(recordIndex < 0) {
                throw new RuntimeException("recordIndex cannot use default value");
            }

            return recordIndex;
        }

        private int getChunkOffset() {
            if(offset < 0) {
                throw new RuntimeException("offset cannot use default value");
            }
            return offset;
        }

        /**
         * Equal refs compare as 0. Collections.sort is stable, so entries with equal refs keep
         * their insertion order.
         */
        public int compareTo(Object o) {
            Entry other = (Entry)o;
            // sorts in ascending order by ref id
            if (this.getRef() < other.getRef()) {
                return -1;
            } else if (this.getRef() > other.getRef()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

  /**
   * Creates an H/S heap record. The record layout is as follows:
   *
   *  Offset | Size |  Description
   * --------+------+-------------
   *    0    |   2  |  chunkCount  - number of used chunks in this heap
   *    2    |   2  |  freeChunk   - always 1
   *    4    |   4  |  free chunk info - offset, size
   *    8    |   2  |  reserved, always zero
   *   10    |   2  |  offset of the free memory
   *   12    | 2000 |  chunk table, used chunk infos followed by zeros
   *  2012   |   4  |  final free chunk info - offset, size
   *  2016   | 1996 |  zero padding
   *  4012   |   n  |  heap data, aligned to 2 byte boundaries (pad)
   *
   *  Once a HeapRecord is created, it may be copied to a PDB record by using the method toRecord();
   */
  private static class HeapRecord {
    /**
     * The index of this HeapRecord among the data records
     */
    private final int recordIndex;
    /**
     * The number of used chunks represented in the chunkInfo table. This corresponds to keyInfo.
     */
    private int numUsedChunks = 0;
    /**
     * the serialized info for each chunk used in this record
     */
    private ByteBuffer usedChunks = new ByteBuffer(5000);
    /**
     * The heap data for this record
     */
    private ByteBuffer heap = new ByteBuffer(maxHeapSize);

    /**
     * Creates a H/S Heap Record
     * @param recordIndex the index of this record among the data records
     */
    private HeapRecord(int recordIndex) {
      this.recordIndex = recordIndex;
    }

    /**
     * @param e the entry to check
     * @return true if an entry may still be inserted, false if not
     */
    private boolean canFit(Entry e) {
        // The chunk table has exactly 500 slots.
        if(numUsedChunks >= maxChunks) {
            return false;

        } else if (heap.getLength() + e.size() > (maxHeapSize - heapHeaderSize)) {
            // Data capacity is 62500 - 4012 = 58488 bytes, so a whole record never exceeds 62500
            // bytes.
            return false;
        }
        return true;
    }

    /**
     * @return true is this has zero used chunk entries
     */
    private boolean isEmpty() {
        return (numUsedChunks == 0);
    }

    /**
     * Adds an Entry to the HeapRecord. Ensures the entry has the proper offset value set to be added to the keyRecord
     * and manages the chunk info global header, and concatenates the heap blob together.
     * @param e the Entry to be added.
     */
    private void addEntry(Entry e) {

     if(!canFit(e)) {
          throw new RuntimeException(new StringBuffer().append("entry can't fit: ").append(e).toString());
      }

      addChunkInfoForEntry(e);
      // Offsets count from the start of the record, header included, so the first entry sits at
      // 4012. They must be taken before the heap grows.
      e.setKeyInfo(recordIndex, heap.getLength() + heapHeaderSize);
      heap.append(e.getByteBuffer());
    }


    private void addChunkInfoForEntry(Entry e) {

        numUsedChunks++;
        // this offset accounts for space taken up by the heap header information at the head of the heap
        addChunkInfo(usedChunks, heapHeaderSize + heap.getLength(), e.size());
    }

    private void addChunkInfo(ByteBuffer buffer, int offset, int size) {
        // Every offset and size is at most 62500, which fits in 16 unsigned bits.
        buffer.append16Bits(offset); // offset is from beginning of record
        buffer.append16Bits(size);
    }


    /**
     * Converts a live HeapRecord into a PDB record
     * @return a PDB record containing a serialized HeapRecord
     */
    private ByteBuffer toRecord() {

        ByteBuffer ret = new ByteBuffer(heapHeaderSize + heap.getLength());
        ret.append16Bits(numUsedChunks);
        ret.append16Bits(1); //starting index of free chunk
        // this offset accounts for space taken up by the heap header information at the head of the heap
        addChunkInfo(ret, heapHeaderSize + heap.getLength(), maxHeapSize - heapHeaderSize - heap.getLength());
        ret.append16Bits(0); //reserved, always zero
        ret.append16Bits(heapHeaderSize + heap.getLength());
        ret.append(usedChunks);
        //append free chunks as necessary
        int freeChunksToPad = maxChunks - numUsedChunks;
        // Zero slots fill the table to 500 entries whatever the used count. This keeps the header
        // at 12 + 2000 + 4 + 1996 = 4012 bytes.
        ret.appendZeros(freeChunksToPad * chunkInfoSize);
        //append final free chunk
        // offset, size(calculated as free mem on this record)
        addChunkInfo(ret, heapHeaderSize + heap.getLength(), maxHeapSize - heapHeaderSize - heap.getLength());
        //pad the rest of the header
        ret.appendZeros(1996);

        ret.append(heap);
        return ret;
    }
  }



}
