package com.peltero.submit;

/**
 * A window of len bytes of an array, starting at start, with a read offset relative to start.
 * Values are big-endian, as the handheld writes them.
 */
public class ByteChunk {

    private final byte[] bytes;
    private final int start;
    private final int len;
    private int offset;

    public ByteChunk(byte[] bytes, int off, int len) {
        this.bytes = bytes;
        this.start = off;
        this.len = len;
    }

    /**
     * A window of the same array, off being relative to the parent's start.
     */
    public ByteChunk(ByteChunk parent, int off, int len) {
        this(parent.bytes, parent.start + off, len);
    }

    /** Reads an unsigned 16 bit value at the offset and moves past it. */
    public int getUint2() {
        int ret = getUint2AtOffset(offset);
        offset += 2;
        return ret;
    }

    /** Reads an unsigned 32 bit value at the offset and moves past it. */
    public long getUint4() {
        long ret = getUint4AtOffset(offset);
        offset += 4;
        return ret;
    }

    public int getUint2AtOffset(int off) {
        int p = start + off;
        return ((bytes[p] & 0xff) << 8) | (bytes[p + 1] & 0xff);
    }

    public long getUint4AtOffset(int off) {
        int p = start + off;
        return ((bytes[p] & 0xffL) << 24) | ((bytes[p + 1] & 0xffL) << 16)
            | ((bytes[p + 2] & 0xffL) << 8) | (bytes[p + 3] & 0xffL);
    }

    public byte getByte(int off) {
        return bytes[start + off];
    }

    /** Copies count bytes from off. */
    public byte[] getBytes(int off, int count) {
        byte[] ret = new byte[count];
        System.arraycopy(bytes, start + off, ret, 0, count);
        return ret;
    }

    /** The whole underlying array; index it from getStart(). */
    public byte[] getBytes() {
        return bytes;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void incrOffset(int n) {
        offset += n;
    }

    public int getStart() {
        return start;
    }

    public int getLen() {
        return len;
    }

    public boolean atEnd() {
        return offset >= len;
    }
}
