/*
 * Reuses the inherited Cerner problem handling but shapes requests for Meditech: the problems
 * element is created under Payload/Problems, and comment fields are written with fixed element
 * names.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerProblemHandler;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

/**
 * ProblemHandler for Meditech backends, based on the Cerner one.
 */
public class MeditechProblemHandler
    extends CernerProblemHandler
{
    public MeditechProblemHandler()
        throws PelteRoException
    {
        super();
    }

    protected Element createProblemsElement(Element rootElement)
        throws PelteRoException
    {
        return DOMHelper.createElement(rootElement, "Payload/Problems", false);
    }

    protected void addProblemComment(Element elem, String commentText, String userId)
        throws PelteRoException
    {
        DOMHelper.setElementValue(elem, "Comment",false, commentText);
        DOMHelper.setElementValue(elem, "CommentPrsnl/PrsnlId", false, userId);
        // The comment time is the current moment in ISO 8601 form, and every comment gets the id
        // "1".
        DOMHelper.setElementValue(elem, "CommentDateTime", new PKTimestamp().toISO8601String());
        DOMHelper.setElementValue(elem, "ProblemCommentId", "1");
    }
}
