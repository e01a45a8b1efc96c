package com.peltero.pkutils;

import java.io.IOException;

/**
 * Base64 encoding and decoding helpers built on sun.misc.BASE64Decoder and
 * sun.misc.BASE64Encoder.
 */
public class Base64
{
    static public String decode(String in) throws IOException
    {
        sun.misc.BASE64Decoder   decoder;
        String                   ret;

        decoder = new sun.misc.BASE64Decoder();
        // Decoded bytes become text through the platform default charset, so non-ASCII text
        // round-trips only when both sides share that default.
        ret = new String(decoder.decodeBuffer(in));

        return ret;
    }

    static public String encode(String in) throws IOException
    {
        sun.misc.BASE64Encoder   encoder;
        String                   ret;

        encoder = new sun.misc.BASE64Encoder();
        // Uses the platform default charset, matching decode() on the same machine; binary data
        // belongs in encodeBytes.
        ret = encoder.encode(in.getBytes());

        return ret;
    }

    static public byte[] decodeBytes(String in) throws IOException
    {
        sun.misc.BASE64Decoder   decoder;
        byte[]                   ret;

        decoder = new sun.misc.BASE64Decoder();
        ret = decoder.decodeBuffer(in);

        return ret;
    }

    static public String encodeBytes(byte[] in) throws IOException
    {
        sun.misc.BASE64Encoder   encoder;
        String                   ret;

        encoder = new sun.misc.BASE64Encoder();
        ret = encoder.encode(in);

        return ret;
    }
}
