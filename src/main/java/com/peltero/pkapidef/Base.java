/*
 * Root of the access and object classes, holding the session and access policy they share. It
 * refuses writes unless a policy with the writable flag is present, and converts checked
 * PelteRoExceptions into unchecked ones. It can also log the first call of each class and method
 * name to a coverage file shared by all instances.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPrintable;

import java.io.FileWriter;
import java.io.Writer;
import java.util.Hashtable;

public abstract class Base implements PkPrintable
{
    protected Session asession;
    protected PkAccessPolicy policy;

    public static class PelteRoWriteAccessException extends PelteRoException
    {
        
        public PelteRoWriteAccessException(String s)
        {
            super(s);
        }

    }

    public Base(Session asession, PkAccessPolicy policy)
    {
        this.asession = asession;
        this.policy   = policy;
    }
    
    public Session getSession()
    {
        return asession;
    }
    
    public PkAccessPolicy getPolicy()
    {
        return policy;
    }

    public void checkWriteAccess()
        throws PelteRoException
    {
        // A missing policy counts as read-only, the same as one whose writable flag is false.
        if (policy == null || !policy.getWritableFlag())
        {
            throw new PelteRoWriteAccessException(
                "write operation illegal on a readonly object");
        }
    }

    /**
     * Package-private, so only classes in this package can swap the policy after construction.
     */
    void setAccessPolicy(PkAccessPolicy accessPolicy)
    {
        this.policy = accessPolicy;
    }

    /**
     * Turns a checked PelteRoException into an unchecked one. Argument, id and object errors
     * become IllegalArgumentException, all others RuntimeException; only the toString text is
     * kept, not the cause.
     */
    public static RuntimeException convertException(PelteRoException pke)
    {
        if (pke instanceof PelteRoIllegalArgumentException ||
            pke instanceof PelteRoInvalidIdException ||
            pke instanceof PelteRoInvalidObjectException)
        {
            return new IllegalArgumentException(pke.toString());
        }
        else
        {
            return new RuntimeException(pke.toString());
        }
    }

    /**
     * Static, so one name table and one writer serve every instance of every subclass.
     */
    private static Hashtable coverageNames = new Hashtable();
    private static Writer coverageWriter;

    public void codeCoverageBegin(String methname)
    {
        // Uses the runtime subclass name, so the same inherited method called through two
        // subclasses is logged twice.
        String name = getClass().getName() + "." + methname;
        if (coverageNames.get(name) != null)
        {
            // already recorded; nothing to write
            return;
        }
        
        // Opened lazily in the user's home directory, and FileWriter truncates an existing file.
        // If opening fails the writer stays null and each later call tries again.
        if (coverageWriter == null)
        {
            String home = System.getProperty("user.home");
            String fname = home + "/" + "coverage_dynamic.txt";
            try
            {
                coverageWriter = new FileWriter(fname);
            } catch (Exception ioe)
            {
                System.err.println(
                    "cannot open file for code coverage: " + fname);
            }
        }
        
        if (coverageWriter != null)
        {
            try
            {
                coverageWriter.write(name + "\n");
                // Flushing after each line keeps the file current if the process ends abruptly.
                coverageWriter.flush();
            }
            catch (Exception ioe)
            {
                System.err.println("cannot write to code coverage file");
            }
            // Recorded even when the write failed, so that name is not tried again; nothing is
            // recorded while the writer is null.
            coverageNames.put(name, name);
        }
    }
}
