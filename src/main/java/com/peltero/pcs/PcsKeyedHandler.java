package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.xmltranslator.PrePKListModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Convenience base class for handlers that map mnemonics to ids on each
 * converted object before it is added to the PKList.
 */
public abstract class PcsKeyedHandler extends PcsHandler implements 
    PrePKListModifier
{
     /**
     * Constructs a PcsKeyedHandler.
     *
     * @param backend backend
     */
    public PcsKeyedHandler(PcsBackend backend)
    {
	super(backend);
    }

    /**
     * Maps the remapped string ids (mnemonics) of a converted object to ids
     * before the object is added to the list.
     *
     * @param log log to use
     * @param o object to fix up
     *
     * @throws PelteRoException
     */
    public void fixupObjectBeforeAddingToPKList (Log log, PKSyncObject o) 
	throws PelteRoException
    {
	PcsBackend.mapMnemonicsToIds (log, o);
    }

    // Passes the log and this modifier to the conversion.
    protected ArrayList processQueryDef (QueryDefinition qd, Element el, 
	boolean byTag) throws PelteRoException
    {
	// This handler is passed as the modifier, so each converted object goes through
	// fixupObjectBeforeAddingToPKList before it is added.
	qd.setLog (log);
	return qd.convertElement (el, byTag, this);
    }

    /**
     * Splits on single backslashes, turns ".br" tokens into newlines and joins the rest directly.
     * For example, a\.br\b becomes "a", a newline, then "b". Empty tokens between adjacent
     * backslashes are dropped.
     */
    protected String parseSortOf(String str)
    {
	StringBuffer result = new StringBuffer(); 
	StringTokenizer toks = new StringTokenizer(str, "\\");
	
	while (toks.hasMoreTokens())
	{
	    String tok = toks.nextToken();

	    if (tok.equals(".br"))
	    {
		result.append("\n");
	    }
	    else
	    {
		result.append(tok);
	    }
	}

	return result.toString();
    }
}
