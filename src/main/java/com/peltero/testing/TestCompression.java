/*
 * Deflates the bytes 0 to 99 in one call, prints the compressed size and writes the compressed
 * bytes to test.bin.
 */
package com.peltero.testing;

import java.io.FileOutputStream;
import java.util.zip.Deflater;

public class TestCompression {
	
	public static void main(String args[]) {
		try {	
			byte zipped[] = new byte[200];
			byte unzipped[] = new byte[100];
			for (int i = 0; i < 100; i++) {
				unzipped[i] = (byte) i;
			}
			Deflater d = new Deflater();
			
			d.setInput(unzipped);
			// Calling finish() first lets the single deflate() call write the complete stream,
			// including its end.
			d.finish();
			int small = d.deflate(zipped);
			
			System.out.println("No of bytes send to HH: 100/" + small);
			
			FileOutputStream f = new FileOutputStream("test.bin");
			f.write(zipped, 0, small);
			f.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
