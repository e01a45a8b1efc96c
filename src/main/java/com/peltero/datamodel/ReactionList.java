/*
 * A list of reactions whose add keeps duplicates, and which can render its active reactions as one
 * comma-separated string. The element class is loaded by reflection once and cached for later
 * instances.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

import java.util.Iterator;

public class ReactionList extends PKSortedArrayList
{
    static java.lang.Class<?> reactionClass = null;

    public ReactionList()
    {
        super(reactionClass != null? reactionClass : (reactionClass = classForName("com.peltero.datamodel.Reaction")));
    }

    /**
     * Joins the descriptions of active reactions only, in iteration order. A comma goes before
     * every entry except the first. For example, active reactions A and B, with an inactive C
     * between them, give "A,B"; no active reactions give an empty string.
     */
    public static String getReactionString(ReactionList reactionList)
    {
        if (reactionList == null)
        {
            throw new IllegalArgumentException("reactionList can not be null");
        }

        StringBuffer tempBuf = new StringBuffer();

        for(Iterator iter = reactionList.iterator(); iter.hasNext();)
        {
            Reaction reaction = (Reaction)iter.next();
            if (reaction.isActive())
            {
                if(tempBuf.length() > 0)
                {
                    tempBuf.append(",");
                }
                tempBuf.append(reaction.getDescription());
            }
        }

        return tempBuf.toString();
    }

    /**
     * Sends every add through addAllowDuplicates, so equal entries are kept.
     */
    public void add(PKSyncObject obj)
        throws PelteRoException
    {
        this.addAllowDuplicates(obj);
    }
    
    static java.lang.Class<?> classForName(String className) {
      try {return java.lang.Class.forName(className);}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
    }
}
