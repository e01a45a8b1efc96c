package com.peltero.utils;

import java.io.IOException;

/** Uses the java.util.Base64 MIME codec to decode or encode a base64 encoded string. Currently works on strings but could be modified to work on other types of encoding.
 * 
 */
public class Base64 {

	 /** Takes in a string that has been base64 encoded and decodes it, returning a string value.
	  * 
	  * @param str string value that is base64 encoded
	  * @throws IOException if the string cannot be decoded
	  * @return returns a string value decoded from base64
	  */
	 public static String decode(String str) throws IOException {
		 java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
		 // The String constructor here and getBytes in encode use the platform default charset.
		 // Non-ASCII text round-trips only when both run under the same default.
		 return new String(decoder.decode(str)); 
	 }
	 
	 /** Takes in a string, and encodes it in base64, returning the encoded string.
	  * 
	  * @param str string to be encoded in base64
	  * @return string that is base64 encoded
	  */
	 public static String encode(String str) throws IOException {
		 java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'});
		 return encoder.encodeToString(str.getBytes());
	 }
}
