package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

/**
 * Handles logic for translating between backend-level communication and Assemble objects.
 * It will be associated with a specific Assemble subclass. Be nice-- don't throw exceptions 
 * from your Assemble handler ;)
 * 
 * This backend handler will be related to an element.
 * */
public interface BackendHandler
{

    /**
     * returns the basename of the xml element, i.e. alerts or followups.
     */
    public String getBaseName();

    /**
     * This must be the specific implementation since it will create a list of things
     * specific to the assemble type.
     * @return       PKList
     * @throws PelteRoException --
     */
    public PKList createPKList() throws PelteRoException;
    
    /**
     * Gets the backend response to the given request.
     * @param bes - --
     * @param req - --
     * @param id - --
     * @param ss - --
     * @return BackendResponse --
     */
    public BackendResponse getResponseToRequest(BackendSession bes, 
                                                BackendRequest req, 
                                                Object id, 
                                                SemanticStack ss) 
                                                    throws PelteRoException;
    
    /**
     * translate a Backend message into a  list of objects of type PKList.
     * During this translation, bad objects will not be added to the PKList.
     * @param backendSession - --
     * @param request - --
     * @param response - --
     * @param listToFill - --
     * @param args - --
     * @param id - --
     * @throws PelteRoException - if list is corrupt.  This should not be thrown if the 
     *                                  response contains an implicit error.  Any errors will be
     *                                  stored in the error list.
     */
    public void translate(BackendSession backendSession, 
            BackendRequest request,
            BackendResponse response, 
            PKList listToFill, 
            BackendArgs args,
            Object id) throws PelteRoException;
    
    /**
     * Allow for the Backend to do any final actions after all the Assembles/RequestHandler 
     * have gone.  i.e. Set current OrderState in Orders, NormalMin, Max for observations
     * @param backend The Backend, for translation stuff we have a general class for it
     * @param list List containing the list being assembled.
     * @param args Backend-specific prefilled arguments
     */
    public void finalTranslate(AbstractBackend backend, 
                         PKList list, 
                         BackendArgs args) 
            throws PelteRoException;
    
    /**
     * Defines the class of the list, also used for "Ids".
     * @throws PelteRoException 
     */
    public Class getListClass() throws PelteRoException;
    
    /**
     * class to get backendargs.
     */
    public Class getBackendArgsClass() throws PelteRoException;
    
    /**
     * Set the backend args class
     */
    public void setRequiredArgsClass(Class args) throws PelteRoException;
    
    /**
     * determine whether empty request results in null back, or whether full translation
     * needed.
     */
    public boolean getWantNullRequestTranslated();
    
}
