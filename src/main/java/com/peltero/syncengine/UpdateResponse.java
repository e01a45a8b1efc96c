package com.peltero.syncengine;

import com.peltero.handheld.ByteBuffer;

/**
 * Holds the data bytes of an update together with its status
 * and whether the data is compressed.
 */
public class UpdateResponse {

    /**
     * compress tells the reader whether bytes must be decompressed.
     */
    public ByteBuffer bytes;
    public boolean ok;
    public boolean compress;

}  // of class UpdateResponse
