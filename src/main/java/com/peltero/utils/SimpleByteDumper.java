package com.peltero.utils;

/**
 * Formats a byte array as a hex dump, 16 bytes per line: decimal offset, hex digits in groups of
 * four bytes, then printable text. An empty array gives an empty string.
 */
class SimpleByteDumper {
    private static final int BYTES_PER_LINE = 16;

    public SimpleByteDumper(byte[] bytes) {
        this.bytes = bytes;
    }

    public String dump() {
        int len = bytes.length;
        StringBuffer sb = new StringBuffer();
        int bytepos = 0;
        while (bytepos < len) {
            String s = bytepos + ": ";
            sb.append("    " + s); // 4 extra spaces at beginning
            // Labels of 9 or more characters, from offset 1000000 on, shift the rest of that line
            // right.
            for (int prelen = s.length(); prelen < 8; prelen++)
                sb.append(" "); // pad out to 8 characters

            // hex digits, order = msb(hi,lo), msb(hi,lo), msb(hi,lo), ...
            for (int j = 0; j < BYTES_PER_LINE; j++) {
                // Two spaces per missing byte keep the text column of a short last line aligned.
                if (bytepos + j >= len) {
                    sb.append("  ");
                } else {
                    // 4 bits at a time, two hex digits per byte
                    byte b = bytes[bytepos + j];
                    // The mask after the shift drops the sign extension of negative bytes, so byte
                    // 0xF3 gives hi 15 and lo 3.
                    int hi = (b >> 4) & 15;
                    int lo = (b & 15);
                    // convert hi digit
                    if (hi >= 10)
                        sb.append((char) ('a' + hi - 10));
                    else
                        sb.append((char) ('0' + hi));
                    // convert low digit
                    if (lo >= 10)
                        sb.append((char) ('a' + lo - 10));
                    else
                        sb.append((char) ('0' + lo));
                }
                if ((j + 1) % 4 == 0)
                    sb.append(' '); // one space every 4 bytes
            }
            sb.append("  "); // two spaces between sections

            // ascii text section
            for (int j = 0; j < BYTES_PER_LINE; j++) {
                if (bytepos + j >= len)
                    sb.append(' '); // pad partial line
                else {
                    byte b = bytes[bytepos + j];
                    // Java bytes are signed, so 0x80..0xFF are negative here and show as '.'.
                    if (b >= 32 && b <= 126)
                        sb.append((char) b);
                    else
                        sb.append('.');
                }
            }

            bytepos += BYTES_PER_LINE;
            sb.append('\n');
        }
        return sb.toString();
    }

    private byte[] bytes;
}
