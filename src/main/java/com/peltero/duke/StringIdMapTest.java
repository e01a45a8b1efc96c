/*
 * Prints a BigInteger form of Java's 31-based string hash for strings of 2 to 51 "Z" characters.
 * The BigInteger never overflows, so the full polynomial value can be seen growing with length.
 */
package com.peltero.duke;

import java.math.BigInteger;

public class StringIdMapTest {


   public static void main(String[] args) {
      (new StringIdMapTest()).process();

   }

   private void process() {
      String str = "Z";
      // A "Z" is appended before printing, so the lengths printed run from 2 to 51.
      for (int i = 0; i < 50; i++) {
         str = str + "Z";
         System.out.println("Lenght " + str.length() + "  HashCode : " + hashCode(str));
      }
   }


   /**
    * Computes the sum of each char code times 31 raised to its distance from the end. For example,
    * "ZZ" gives 90·31 + 90 = 2880.
    */
   public BigInteger hashCode(String str) {
      long h = 0;
      BigInteger big = new BigInteger("0");
      if (h == 0) {
         char[] val = str.toCharArray();
         int len = str.length();

         for (int i = 0; i < len; i++) {
            big = big.multiply(new BigInteger("31"));
             int intValForChar = (int)val[i];

            String stringValForCurrChar = String.valueOf(intValForChar);
            BigInteger vall = new BigInteger(stringValForCurrChar);
            big = big.add(vall);
         }
         return big;
      }
      return big;
   }
}
