/*
 * Shared base for handlers that exchange XML messages with a backend. getBasicRequest builds a
 * "RequestMessage" document holding the transaction name and then calls the addSecurityTags hook.
 * getBasicListRequest and detailRequest build on it by writing each id of a PKList into the
 * message, with one of three ErrorBehavior values deciding what happens when an id is rejected. On
 * the response side, checkAndTranslate validates the status and converts elements through a
 * QueryDefinition, while defaultTranslator uses an XmlToObjectConverter loaded from the
 * QueryDefinitions directory. Both append their results to the caller's PKList and never replace
 * its contents.
 */
package com.peltero.backenddatahandler.xml;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendMessage;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;
import com.peltero.xmltranslator.XmlStatusValidator;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

abstract public class XmlHandler
    extends AbstractBackendHandler {

    /**
     * Platform path separator, used by converterPathname to build definition file paths.
     */
    protected final String FILESEP =
        System.getProperty("file.separator");

    public XmlHandler(String dhName, int defaultSize, Class listCls) throws
        PelteRoException {
        super(dhName, defaultSize, listCls);
    }

    public XmlHandler(String dhName, int defaultSize, int maximumSize,
                      Class listCls)
        throws PelteRoException {
        super(dhName, defaultSize, maximumSize, listCls);
    }

    /**
     * Reports a null argument as PelteRoIllegalArgumentException, with the given name at the start
     * of the message.
     */
    public static void nullCheck(Object o, String name) throws
        PelteRoException {
        if (o == null) {
            throw new PelteRoIllegalArgumentException(name + " is null");
        }
    }

    public BackendRequest getBasicRequest(BackendSession bsess,
                                          BackendArgs bargs, String transName)
        throws PelteRoException {
        Session sess = bsess.getSession();
        User user = bargs.getUser();

        BackendRequest msg = null;
        // Any failure while creating the document is wrapped by the base class's exception helper,
        // using this method's name as the label.
        try {
            msg = new XmlMessage(transName, -1,
                                 DOMHelper.createNewDocument("RequestMessage"));
        } catch (Exception exception) {
            throw AbstractBackendHandler.exception(
                "XmlHandler.getBasicRequest",
                exception);
        }

        msg.setExistingPathValue("TransactionName",
                                 transName);

        // The hook runs last, after TransactionName is already set, so overrides see a fully built
        // request.
        addSecurityTags(bsess, sess, msg, user);
        return msg;

    }

    /**
     * Does nothing by default; subclasses override it to add their own tags to msg.
     */
    public void addSecurityTags(BackendSession bsess, Session sess,
                                BackendRequest msg, User user) throws
        PelteRoException {
    }


    protected BackendRequest getBasicListRequest(BackendSession bsess,
                                                 BackendArgs bargs,
                                                 PKList list, String transName,
                                                 String tagPath)
        throws PelteRoException {
        //
        // Start with the basic request for the transaction, then add the ids
        //
        BackendRequest msg = getBasicRequest(bsess, bargs, transName);

        // LOG_AND_CONTINUE means a rejected id is logged and skipped, so one bad id does not stop
        // the request from being built.
        addList(msg, bsess, list, transName, tagPath, LOG_AND_CONTINUE);

        return msg;
    }

    protected BackendRequest detailRequest(BackendSession bsess,
                                           BackendArgs bargs, PKList idlist,
                                           String transName, String tagPath)
        throws PelteRoException {
        // A detail request is just a list request for idlist.
        return getBasicListRequest(bsess, bargs, idlist, transName, tagPath);
    }


    /**
     * Marker with no state; the values below are told apart only by reference identity.
     */
    public final class ErrorBehavior {}

    /**
     * These are instance fields, so addListToElement only recognises the constants of the same
     * handler instance.
     */
    public final ErrorBehavior LOG_AND_THROW = new ErrorBehavior();
    public final ErrorBehavior LOG_AND_CONTINUE = new ErrorBehavior();
    public final ErrorBehavior CONTINUE = new ErrorBehavior();

    protected void addList(BackendMessage msg, BackendSession bsess,
                           PKList list, String tag, String path,
                           ErrorBehavior errbehave)
        throws PelteRoException {

        // The tag argument is used only in the error log text, not in building the message.
        addListToElement(msg.getElement(), bsess.getLog(), list, tag, path, errbehave);
    }
    protected void addListToElement(Element e, Log log,
                           PKList list, String tag, String path,
                           ErrorBehavior errbehave)
        throws PelteRoException {
        // ii is zero-based, but the log prints ii + 1, so a failure on the third id reads "index
        // 3".
        int ii = 0;
        for (Iterator iter = list.iterator(); iter.hasNext(); ii++) {
            PKSyncObject pkobj = (PKSyncObject) iter.next();

            try {
                // Every id is written against the same path on e.
                DOMHelper.setElementValue(e,
                                             path, true, String.valueOf(pkobj.getId()));
            }
            catch (PelteRoInvalidIdException pE) {
                // CONTINUE skips silently, LOG_AND_CONTINUE logs and skips, and LOG_AND_THROW logs
                // and rethrows. Any other value, null included, rethrows without logging.
                if (errbehave == LOG_AND_CONTINUE ||
                    errbehave == LOG_AND_THROW) {
                    log.error(pE,
                              "get list for " + getBaseName() + " using " +
                              tag, "id was zero at index " + (ii + 1));
                }

                if (errbehave != LOG_AND_CONTINUE &&
                    errbehave != CONTINUE) {
                    throw pE;
                }
            }
        }
    }

    protected XmlToObjectConverter createConverter(BackendSession bsess,
                                                   String xmlDefFileName) throws
        PelteRoException {
        // Warning logging is turned on by default.
        return createConverter(bsess, xmlDefFileName, true);
    }

    protected XmlToObjectConverter createConverter(BackendSession bsess,
        XmlStatusValidator validator, String xmlDefFileName) throws PelteRoException {
      // Each call builds a new converter, tied to the session's log.
      return new XmlToObjectConverter(bsess.getLog(),xmlDefFileName, validator);
    }

    protected XmlToObjectConverter createConverter(BackendSession bsess,
                                                   String xmlDefFileName,
                                                   boolean logWarnings) throws
        PelteRoException {
      return createConverter(bsess, CernerXmlStatusValidator.getInstance(logWarnings), xmlDefFileName);
    }


    /**
     * For example, "Foo.xml" resolves to Const.path + "QueryDefinitions/Foo.xml" on a platform
     * whose separator is "/".
     */
    protected String converterPathname(String xmlName) {
        return Const.path + "QueryDefinitions" + FILESEP + xmlName;
    }

    protected static final int WARNING_IGNORE = 0;
    /**
     * Only WARNING_LOG turns warning logging on; any other int behaves like WARNING_IGNORE.
     */
    protected static final int WARNING_LOG = 1;

    protected void checkAndTranslate(BackendSession bsess,
                                     BackendRequest request,
                                     BackendResponse resp, QueryDefinition def,
                                     boolean usingtags, int warningMode,
                                     long flags, PKList output) throws PelteRoException {
      CernerXmlStatusValidator validator =
      CernerXmlStatusValidator.getInstance(warningMode == WARNING_LOG);
      checkAndTranslate(bsess, request, resp, def, usingtags, flags, validator, output);
    }

    /**
     * - validates the response with the supplied validator
     * - translate the Element into objects by calling convertElement on the supplied def.
     *   the results are ADDED to the supplied output
     * 
     * @param bsess
     * @param request
     * @param resp
     * @param def
     * @param usingtags true if using XML element tags for the translation
     * @param flags
     * @param validator
     * @param output
     * @throws PelteRoException
     */
    protected void checkAndTranslate(BackendSession bsess,
                                     BackendRequest request,
                                     BackendResponse resp, QueryDefinition def,
                                     boolean usingtags, long flags, 
                                     XmlStatusValidator validator,
                                     PKList output) throws PelteRoException {
      Log log = bsess.getLog();
      // Validation comes first, so if it throws, nothing is converted and output is left
      // unchanged.
      validator.validate(log, request, resp, flags);
      ArrayList list = def.convertElement(resp.getElementReadOnly(), usingtags, this);
      output.addAll(list);
    }

    /**
     * By default the list is left unchanged.
     */
    public void fixupObjectsBeforeAddingToPKList(ArrayList list) throws PelteRoException {
      //nothing to do. this method is useful for subclasses
    }

    protected void defaultTranslator(BackendSession bsess,
                                     BackendRequest request,
                                     BackendResponse response, String xmlName,
                                     PKList list, boolean useTagsForPaths) throws PelteRoException {
      //the converter is a new instance each time
      XmlToObjectConverter mconvert = createConverter(bsess, converterPathname(xmlName));
      // The request's string form goes to the converter together with the response element; this
      // handler instance is passed in as well.
      PKList newlist = mconvert.generatePKList(
          request.getString(), response.getElement(), useTagsForPaths, false, this);
      list.addAll(newlist);
      // The logged text includes the string form of the whole new list.
      bsess.getLog().getStack().message(
          "defaultTranslator returned " + newlist);
    }

    public static String makeUrl(String append) {
      // Builds a URL from the configured backend base URL and the given suffix.
      return PKUtils.makeUrl(Configuration.BackendUrl.getValue(), append);
    }



}
