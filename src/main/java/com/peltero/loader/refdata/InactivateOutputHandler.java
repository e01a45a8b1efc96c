/*
 * An output handler for a code type kept by BaseOutputHandler. Each of the four handlers shown,
 * for new, inactive, modified and old nomenclature, throws UnsupportedOperationException, so a
 * load that sends one of these events to it stops there. Any other OutputHandler members it needs
 * come from BaseOutputHandler.
 */
package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.repository.Transaction;

import java.io.IOException;

public class InactivateOutputHandler extends BaseOutputHandler implements OutputHandler
{
    /**
     * The code type is handed to BaseOutputHandler unchanged.
     */
    public InactivateOutputHandler(String codeType)
    {
        super(codeType);
    }

    /**
     * Each handler below throws before it reads its arguments, so the transaction and the callback
     * are left as they were.
     */
    public void handleNew( Transaction trans, Nomenclature missing, int sourceLine, LoadReferenceData callback )
            throws IllegalAccessException, IOException
    {
        throw new UnsupportedOperationException("not implemented for inactivate");
    }

    public void handleInactive( Nomenclature inactive, int sourceLine, LoadReferenceData callback )
            throws IllegalAccessException, IOException
    {
        throw new UnsupportedOperationException("not implemented for inactivate");
    }

    public void handleModified( Nomenclature modified, int sourceLine, LoadReferenceData callback )
            throws IllegalAccessException, IOException
    {
        throw new UnsupportedOperationException("not implemented for inactivate");
    }

    public void handleOld( Transaction trans, Nomenclature old, LoadReferenceData callback )
            throws IllegalAccessException, IOException, PelteRoException
    {
        throw new UnsupportedOperationException("not implemented for inactivate");
    }

}
