/*
 * Demonstrates a timed wait on a PKSemaphore. A helper thread sleeps 15 seconds and then releases
 * the semaphore. Meanwhile the main thread calls acquire with a 10-second timeout in a loop,
 * printing a line each time the call returns false, until the release lets it finish.
 */
package com.peltero.utils;

public class TestPKSemaphore
{
    
    public static void main(String[] args)
    {
        final PKSemaphore finish = new PKSemaphore();
        
        Runnable thread1 = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        System.out.println("Thread1: waiting for 15 seconds");
                        Thread.sleep(15000);
                        
                        System.out.println("Thread1: signaling finish");
                        finish.release();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            
        new Thread(thread1).start();
        
        try
        {
            //wait with a timeout of 10 seconds
            System.out.println("Main thread: waiting");
            // Because 10 seconds is shorter than the helper's 15-second sleep, the first acquire
            // is expected to time out once; the second should succeed about 5 seconds later, once
            // release runs.
            while(!finish.acquire(10000))
            {
                System.out.println("Main thread: still waiting");
            }
            System.out.println("Main thread: finished");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    
}
