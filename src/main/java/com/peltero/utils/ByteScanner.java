/*
 * Reads an input stream byte by byte into a growing buffer until a border byte sequence appears,
 * then exposes the bytes before it; load must run before getByteData, and each load call starts a
 * fresh buffer.
 */
package com.peltero.utils;

import java.io.IOException;
import java.io.InputStream;

class ByteScanner {
	private InputStream is;
	private String border;
	private byte[] data;
	private int dlen;
	private int davail;
	
	ByteScanner(InputStream is, String border) throws IOException {
		this.is = is;
		this.border = border;
	}

	public boolean load() throws IOException {
		int read;
		int bpos = 0;
		byte[] bbytes = border.getBytes();
		int blen = bbytes.length;
		davail = 1024;
		data = new byte[davail];
		dlen = 0;
 		while ((bpos < blen) && (read = is.read()) != -1) {
			if (read == bbytes[bpos]) {
				bpos++;
			} else {
				// Fall back to the longest border prefix that ends with this byte, so a partial
				// match just before the border (e.g. "-" before "--B") does not hide it.
				int shift = 1;
				for (; shift <= bpos; shift++) {
					int k = 0;
					while (shift + k < bpos && bbytes[k] == bbytes[shift + k])
						k++;
					if (shift + k == bpos && read == bbytes[k])
						break;
				}
				bpos = bpos + 1 - shift;
			}
			if (dlen >= davail) {
				int newdavail;
				// Capacity doubles while it is at most 1048576 bytes, then grows by 1048576 each
				// time, e.g. 1024 becomes 2048.
				if (davail > 1048576) {
					newdavail = davail + 1048576;
				} else {
					newdavail = davail * 2;
				}
				byte[] newdata = new byte[newdavail];
				System.arraycopy(data, 0, newdata, 0, davail);
				davail = newdavail;
				data = newdata;
			}
			data[dlen++] = (byte) read;
		}
		// Removes the matched border bytes; at end of stream a partial match of bpos bytes is
		// dropped too, and false is returned.
		dlen -= bpos;	// strip boundary
		return bpos == blen;
	}
	
	public byte[] getByteData() {
		int finallen = dlen;
		// Drops one trailing line break, whether "\n", "\r\n" or "\r".
		if (finallen > 0 && data[finallen-1] == '\n') {
			finallen--;
		}
		if (finallen > 0 && data[finallen-1] == '\r') {
			finallen--;
		}
		byte[] result = new byte[finallen];
		System.arraycopy(data, 0, result, 0, finallen);
		return result;
	}
		
}
