/*
 * Builds a list of match criteria in which each entry is a new persistent object carrying one
 * field value and one match operator. A PersistentObjectGenerator supplies those objects; the two
 * client constructors wrap a client's generatePersistentObject in that interface. The shorter
 * addMatch overloads all pass Const.EQUAL to the three-argument form.
 */
package com.peltero.repository;

import com.peltero.central.PelteRoException;
import com.peltero.persistencemodel.PClientReadOnly;
import com.peltero.persistencemodel.PLocalClient;

import java.util.Vector;

public class PKMatcher extends Vector
{
    public interface PersistentObjectGenerator
    {
        public PKPersistentObjectBase generatePersistentObject();
    }

    /**
     * Supplies a fresh object for each criterion; it is set once by a constructor and never
     * replaced.
     */
    private PersistentObjectGenerator generator;

    public PKMatcher(PersistentObjectGenerator generator)
    {
        this.generator = generator;
    }

    public PKMatcher(final PClientReadOnly client)
    {
        this(
            new PersistentObjectGenerator()
            {
                public PKPersistentObjectBase generatePersistentObject()
                {
                    return client.generatePersistentObject();
                }
            });
    }

    public PKMatcher(final PLocalClient client)
    {
        this(
            new PersistentObjectGenerator()
            {
                public PKPersistentObjectBase generatePersistentObject()
                {
                    return client.generatePersistentObject();
                }
            });
    }

    public void addMatch(String name, Object value, int operator) throws PelteRoException
    {
        // A separate object per call keeps each list entry down to one field and one operator.
        PKPersistentObjectBase match = generator.generatePersistentObject();
        match.setAnyValue(name, value);
        match.setMatchType(name, operator);
        add(match);
    }

    public void addMatch(String name, Object value) throws PelteRoException
    {
        addMatch(name, value, Const.EQUAL);
    }

    public void addMatch(String name, boolean b) throws PelteRoException
    {
        // The boolean is boxed to Boolean.TRUE or Boolean.FALSE before it is stored.
        addMatch(name, ((b) ? Boolean.TRUE : Boolean.FALSE), Const.EQUAL);
    }
    public String toString(){
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < size() ; i++){
            // One line per entry, numbered from 0, such as "PKMatcher[0] = ..." followed by the
            // entry's own string form.
            sb.append("PKMatcher[" + i + "] = " + get(i) + "\n");
        }

        return sb.toString();
    }
}
