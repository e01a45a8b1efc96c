/*
 * Converts between strings or byte arrays and Base64 text: encoding wraps output into 76-character
 * lines joined by a newline, and decoding uses the MIME decoder, which skips line breaks and any
 * other characters outside the Base64 alphabet.
 */
package com.peltero.pkutils;

import java.io.IOException;

/**
 * Base64 encoding and decoding helpers built on the java.util.Base64 MIME
 * codec (lines of 76 characters ending in "\n").
 */
public class Base64
{
    static public String decode(String in) throws IOException
    {
        java.util.Base64.Decoder decoder;
        String                   ret;

        decoder = java.util.Base64.getMimeDecoder();
        // The decoded bytes become a String in the platform default charset, so text round-trips
        // only when both sides share that default.
        ret = new String(decoder.decode(in));

        return ret;
    }

    static public String encode(String in) throws IOException
    {
        java.util.Base64.Encoder encoder;
        String                   ret;

        encoder = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'});
        // For a 100-byte input the 136 output characters are split as 76, a newline, then 60, with
        // no newline after the last line.
        ret = encoder.encodeToString(in.getBytes());

        return ret;
    }

    static public byte[] decodeBytes(String in) throws IOException
    {
        java.util.Base64.Decoder decoder;
        byte[]                   ret;

        decoder = java.util.Base64.getMimeDecoder();
        ret = decoder.decode(in);

        return ret;
    }

    static public String encodeBytes(byte[] in) throws IOException
    {
        java.util.Base64.Encoder encoder;
        String                   ret;

        encoder = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'});
        ret = encoder.encodeToString(in);

        return ret;
    }
}
