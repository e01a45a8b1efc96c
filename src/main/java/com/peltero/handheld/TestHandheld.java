/*
 * Round-trip JUnit tests for ByteBuffer: each test appends values to a fresh buffer and reads them
 * back with the matching getter in append order. Because of that order, the tests also check that
 * every read consumes exactly what its append wrote. Signed and unsigned numbers, strings, dates,
 * raw bytes and mixed sequences are covered.
 */
package com.peltero.handheld;

import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestHandheld extends TestCase
{
    /**
     * Recreated in setUp, so each test starts with an empty buffer.
     */
    private ByteBuffer buf = null;
    
    public TestHandheld(String name) 
    {
        super(name);
    } // end Constructor
    
    public static void main(String[] args) 
    {
        TestRunner.run(suite());
    } // end main()
    
    public void setUp() 
    {
        buf = new ByteBuffer();
    
    } // end setUp()
    
    public static Test suite() 
    {
        return new TestSuite(TestHandheld.class);
    } // end suite()
    
    public void testBBPosByte()
    {
        byte b = 54;
        buf.append8Bits(b);
        byte b2=buf.getByte();
        assertEquals(b,b2);
    }
    public void testBBeNegByte()
    {
        byte b = -54;
        buf.append8Bits(b);
        byte b2=buf.getByte();
        assertEquals(b,b2);
    }
    public void testBBBytes()
    {
        byte[] b ={1,2,3,4,5,0,7};
        buf.append(b);
        byte[] b2=buf.getBytes();
        for(int i=0; i<b2.length; i++) {
            assertEquals(b[i],b2[i]);
        }
    }
    public void testBBPosInt()
    {
        int i = 4660;
        buf.append16Bits(i);
        int i2=buf.getInteger();
        assertEquals(i,i2);
    }
    public void testBBNegInt()
    {
        int i = -4660;
        buf.append16Bits(i);
        int i2=buf.getInteger();
        assertEquals(i,i2);
    }
    public void testBBUInt()
    {
        // 43981 is above the signed 16-bit maximum of 32767, so it has to be read back with
        // getUInteger rather than getInteger.
        int i = 43981;
        buf.append16Bits(i);
        int i2=buf.getUInteger();
        assertEquals(i,i2);
    }
    public void testBBPosLong()
    {
        long i = 305419896;
        buf.append32Bits(i);
        long i2=buf.getLong();
        assertEquals(i,i2);
    }
    public void testBBNegLong()
    {
        long i = -305419896;
        buf.append32Bits(i);
        long i2=buf.getLong();
        assertEquals(i,i2);
    }
    public void testBBULong()
    {
        // 3083754800 exceeds 2147483647, the signed 32-bit maximum, so getULong is the matching
        // reader.
        long i = 3083754800L;
        buf.append32Bits(i);
        long i2=buf.getULong();
        assertEquals(i,i2);
    }
    public void testBBString()
    {
        String s = "Hi there!"; 
        buf.append(s);
        // This value is read after getString, so it only matches if getString stops exactly at the
        // end of the string.
        long i = 2882400018L;
        buf.append32Bits(i);
        String s2 = buf.getString();
        assertEquals(s,s2);
        long i2 = buf.getULong();
        assertEquals(i,i2);
    }
    public void testBBDate()
    {
        PKTimestamp c = new PKTimestamp();
        // Milliseconds are cleared before appending, and assertEquals compares the whole timestamp
        // that is read back.
        c.set(Calendar.MILLISECOND,0);
        buf.append(c);
        PKTimestamp c2=buf.getDate();
        assertEquals(c,c2);
    }

    public void testBBBuffer()
    {
        byte[] b ={1,2,3,4,5,0,7};
        buf.append(b);        
        // buf2 starts out holding b and then has b appended; the loops below check only the first
        // two copies of b in buf.
        ByteBuffer buf2 = new ByteBuffer(b);
        buf2.append(b);
        buf.append(buf2);
        byte[] b2=buf.getBytes();
        for(int i=0; i<b.length; i++) {
            assertEquals(b[i],b2[i]);
        }
        for(int i=0; i<b.length; i++) {
            assertEquals(b[i],b2[i+b.length]);
        }
    }
    
    public void testBBLots()
    {
        byte[] b ={1,2,3,4,5,0,7};
        buf.append(b);        
        PKTimestamp c = new PKTimestamp();
        c.set(Calendar.MILLISECOND,0);
        buf.append(c);
        String s = "Hi there!"; 
        buf.append(s);
        long i = 2882400018L;
        buf.append32Bits(i);
        // Reads follow append order: seven bytes, then the date, the string and the unsigned
        // 32-bit value.
        for(int j=0; j<b.length; j++) {
            assertEquals(buf.getByte(), b[j]);
        }
        PKTimestamp c2=buf.getDate();
        assertEquals(c,c2);
        String s2 = buf.getString();
        assertEquals(s,s2);
        long i2 = buf.getULong();
        assertEquals(i,i2);
        // Prints the buffer's toString to standard output; nothing asserts on it.
        System.out.println("\n"+buf);

    }
}
