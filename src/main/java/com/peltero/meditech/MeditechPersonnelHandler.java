package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

/**
 * The backend handler for the MediTech back end for Personnel
 * Fortunately, most of what we need is handled by the Mnemonic
 * handler. All we really need to do is hook in the Detail handler we inherit,
 * provide a method to retieve the IDs using the same backend, and
 * implement a translate() method.
 */
public class MeditechPersonnelHandler
    extends MeditechMnemonicHandler
    implements BackendIdHandler, BackendDetailHandler
{
    public MeditechPersonnelHandler()
        throws PelteRoException
    {
        // Caches PersonnelList in the static field the same way the patient handler caches its
        // list class.
        super("Personnel", 0, personnelListClass==null? (personnelListClass = loadClass("com.peltero.datamodel.PersonnelList")) : personnelListClass);
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
        throws PelteRoException
    {
        TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_PERSONNEL);
        BackendRequest request = getBasicRequest(bsess, args, entry);
        String message = entry.getRequestName();
        request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);
        return request;
    }
    
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss)
        throws PelteRoException
    {
        // The detail request is identical to the id request; idlist is not used.
        return createIdRequest(bsess, args, iterobj);
    }
    
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj)
        throws PelteRoException
    {
        defaultTranslator(bsess, request, response, "Personnel.xml", list,
            true);

        MeditechCookie cookie = (MeditechCookie)bsess.getBackendCookie();
        // Stored on the cookie so that patient translation can use it instead of fetching
        // personnel again.
        cookie.setPersonnelList((PersonnelList)list);

        Iterator i = list.iterator();
        while (i.hasNext()){
            Personnel p = (Personnel)i.next();
            setFirstLastFromFull(p);
        }
    }

    /**
     * Acts only when first and last names are both null and a full name exists. It tries user-name
     * matching (when the parser is set to use the mnemonic), then a comma split, then a space
     * split.
     */
    private static void setFirstLastFromFull(Personnel p)
        throws PelteRoException
    {
        boolean done = false;
        if (p.getFirstName() == null &&
            p.getLastName() == null &&
            p.getFullName() != null){
            String full = p.getFullName();
            String user = PKUtils.stripNonAlpha(p.getUserName()).toUpperCase();
            String shortUser = null;
            boolean tricky;
            if (p.getUserName().startsWith(MeditechBackend.PROVIDER_MNEMONIC_PREFIX)){
                tricky = MeditechBackend.ProviderFullNameParser.getValue().equalsIgnoreCase(MeditechBackend.FNPARSER_USEMNEMONIC);
            }
            else {
                tricky = MeditechBackend.UserFullNameParser.getValue().equalsIgnoreCase(MeditechBackend.FNPARSER_USEMNEMONIC);
            }
            // Each try takes a fragment of the upper-cased, letters-only user name and looks for
            // it in the full name. With "Jane Roe, MD " and ROEJA, the fragments OEJA, EJA and
            // ROEJ fail and ROE matches, giving first "Jane" and last "Roe, MD".
            if (tricky
                && user != null && !user.equals("") && !full.equals("")){
                    // Throw parts of the user name against the full name
                    // one at a time looking for a match.
                    // Then try again after stripping whitespace from the
                    // full name.

                shortUser = user.substring(1); //just strip off the first char
                done = setNames(shortUser, full, p);
                if (!done && shortUser.length()>0){
                    shortUser = shortUser.substring(1); //just strip off another one
                    done = setNames(shortUser, full, p);
                }
                if (!done){ // strip off last char instead of leading chars
                    shortUser = user.substring(0, user.length()-1);
                    done = setNames(shortUser, full, p);
                }
                // The length check keeps at least one character after dropping two.
                if (!done && user.length()>2){ // ditto, two chars
                    shortUser = user.substring(0, user.length()-2);
                    done = setNames(shortUser, full, p);
                }

                // ok, now we do the same thing again after stripping
                // out white space.
                if (!done){
                    // From here on the names are cut from the whitespace-stripped string, so any
                    // parts set by these tries carry no spaces.
                    full = PKUtils.stripWhiteSpace(full);
                    shortUser = user.substring(1); //just strip off the first char
                    shortUser = user.substring(1);
                    done = setNames(shortUser, full, p);
                }
                if (!done && shortUser.length()>0){
                    shortUser = shortUser.substring(1); //just strip off another one
                    done = setNames(shortUser, full, p);
                }
                if (!done){ // strip off last char instead of leading chars
                    shortUser = user.substring(0, user.length()-1);
                    done = setNames(shortUser, full, p);
                }
                if (!done && user.length()>2){ // ditto, two chars
                    shortUser = user.substring(0, user.length()-2);
                    done = setNames(shortUser, full, p);
                }
            }
            if (!done){ // did we do it yet?
                // Text before the first comma becomes the last name and the rest becomes the first
                // name. "Jane Roe, MD " gives last "Jane Roe" and first "MD".
                full = p.getFullName();
                int lastBit = full.indexOf(',');
                if (lastBit >= 0){
                    p.setFirstName(full.substring(lastBit+1).trim());
                    p.setLastName(full.substring(0, lastBit).trim());
                    p.setFullName(p.getLastFirstName());
                    done = true;
                }
            }
            if (!done){
                // Reads the full name again because full may have been stripped of whitespace
                // above. It splits at the first space, so "Mary Ann Lee" gives first "Mary" and
                // last "Ann Lee".
                full = p.getFullName();
                int lastBit = full.indexOf(' ');
                if (lastBit >= 0){
                    p.setLastName(full.substring(lastBit+1).trim());
                    p.setFirstName(full.substring(0, lastBit).trim());
                    p.setFullName(p.getLastFirstName());
                    done = true;
                }
            }
        }
    }

    /**
     * The match ignores case because shortUser is already upper-cased, and it uses the last
     * occurrence. A match at position 0 still overwrites the last name but returns false, so later
     * tries run with that last name already set.
     */
    private static boolean setNames(String shortUser, String full, Personnel p)
        throws PelteRoException
    {
        if (null == shortUser || shortUser.equals("")){
            return false;
        }
        String fullUpper = full.toUpperCase();
        int lastBit = fullUpper.lastIndexOf(shortUser);
        if (lastBit >= 0){
            p.setLastName(full.substring(lastBit).trim());
            if (lastBit > 0){
                p.setFirstName(full.substring(0, lastBit).trim());
                p.setFullName(p.getLastFirstName());
                return true;
            }
        }
        return false;
    }

    /**
     * Sample run on one name. The result depends on which full-name parser is configured.
     */
    public static void main(String[] args)
        throws PelteRoException, java.lang.NumberFormatException
    {
        Personnel p = new Personnel();
        p.setFullName("Jane Roe, MD ");
        p.setUserName("ROEJA");
        setFirstLastFromFull(p);
        System.out.println("Parsed " + p.getFullName() + " into first: " + p.getFirstName() + " last " + p.getLastName());
    }

    /**
     * Return the Class for the given class name.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /// Class fields
    static Class personnelListClass;
}
