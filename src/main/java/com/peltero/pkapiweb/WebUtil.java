package com.peltero.pkapiweb;

import com.peltero.central.PelteRoException;
import com.peltero.pkapi.PkObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
* This file contains the common utilities that are used by the web module.
*/
public class WebUtil
{
    // The name of the generic object display page.
    public static final String genericJsp = "generic.jsp";

    /**
     * The static Class fields declared below have no initializers, so they are still null here;
     * this line loads PkObject, caches it in pkObjectClass, and keeps only its package.
     */
    private static final Package pkapiClass
            = (WebUtil.pkObjectClass == null ?
            (WebUtil.pkObjectClass = classForName("com.peltero.pkapi.PkObject")) : WebUtil.pkObjectClass)
            .getPackage();

    /**
     * Given any object:
     * If the object is null, a String, Boolean, Double, Float or other Number, store its string
     * form in result[0] and return true.
     * Otherwise, return false.
     */
    public static boolean objectAsString(Object o, String[] result)
    {
        // A null value counts as simple and is shown as an empty string.
        if (o == null)
        {
            result[0] = "";
            return true;
        }
        String qq = null;
        Class c = o.getClass();
        // Double and Float must be tested before Number, because the Number branch formats through
        // longValue and drops fractions: 2.5 would become "2". Any other Number subclass also goes
        // through longValue.
        if ((stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)
                .isAssignableFrom(c)) // "if String:"
            qq = (String) o;
        else if ((booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)
                .isAssignableFrom(c)) // "else if Boolean:"
            qq = String.valueOf(((Boolean) o).booleanValue());
        else if ((doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass)
                .isAssignableFrom(c)) // "else if Double:"
            qq = String.valueOf(((Double) o).doubleValue());
        else if ((floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass)
                .isAssignableFrom(c)) // "else if Float:"
            qq = String.valueOf(((Float) o).floatValue());
        else if ((numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass)
                .isAssignableFrom(c)) // "else if Number (Integer, Long):"
            qq = String.valueOf(((Number) o).longValue());

        // For any other type, result[0] is left unchanged. Callers must pass an array of at least
        // one element.
        if (qq == null) return false;
        result[0] = qq;
        return true;
    }

    /**
     * Create a link in a window that will go to a secondary window showing some object.
     *
     * @param hs THe session.
     * @param o THe object.
     * @param uname The unique name for this session-object.
     * @param vname The vislble name of the link on the sscreen.
     * @param page The page the link points to.
     * @return The string defining the link that can be inserted into an html document.
     */
    public static String createLinkForObject(HttpSession hs, Object o, String uname, String vname, String page)
    {
        // This replaces any session attribute already stored under uname. The link carries uname
        // as the obj query parameter.
        hs.setAttribute(uname, o);
        return "<a href=\"" + page + "?obj=" + uname + "\">" + vname + "</a>";
    }

    /**
     * Strip the package and any "DefPk" prefix from a class name.
     *
     * @param s The original string.
     * @return The shortened string.
     */
    public static String simpleClassName(String s)
    {
        // Only the text after the last dot is kept, then one leading "DefPk" is removed. For
        // example, "a.b.DefPkPatient" becomes "Patient".
        int i = s.lastIndexOf('.');
        if (i >= 0) s = s.substring(i + 1);
        if (s.startsWith("DefPk")) s = s.substring(5);
        return s;
    }

    /**
     * Convert an objectsclass name to a simple class name.
     *
     * @param o The object.
     * @return Its class name, shortened.
     */
    public static String simpleClassName(Object o)
    {
        return simpleClassName(o.getClass().getName());
    }

    public static boolean isInPkApi(Class c)
    {
        // Only the exact package of PkObject matches; subpackages do not.
        return c.getPackage().equals(pkapiClass);
    }

    /**
     * Walks the class and then its superclasses. Returns c itself if it is a pkapi interface,
     * otherwise the first directly declared pkapi interface. Interfaces extended by those
     * interfaces are not searched. Returns null if nothing matches.
     */
    public static Class getPkApiInterface(Class c)
    {
        while (c != null)
        {
            if (c.isInterface() && c.getPackage().equals(pkapiClass)) return c;
            Class[] clist = c.getInterfaces();
            for (int i = 0; i < clist.length; ++i)
            {
                Class c2 = clist[i];
                if (isInPkApi(c2)) return c2;
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Remove all spaces from a label.
     */
    public static String removeSpacesFromLabel(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            if (c != ' ') sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Scan a label, one character at a time, and add a space before every upper-case character
     * except the first. For example, convert "PercentTigersKilled" to "Percent Tigers Killed".
     */
    public static String addSpacesToLabel(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            if (Character.isUpperCase(c) && i != 0) sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }


    private static long uniqCounter = 0;

    /**
     * Synchronized so that concurrent requests never receive the same value. The counter starts at
     * 0 for each loaded class, giving "_PKATTR_0", "_PKATTR_1", and so on.
     */
    private static synchronized long getUniqueCounterValue()
    {
        return uniqCounter++;
    }

    public static String getUniqueAttributeName()
    {
        return "_PKATTR_" + getUniqueCounterValue();
    }

    /**
     * Given an object, return the session attribute name for it.  For a PkObject this is the
     * class name and its id (null if the id is not valid); for collections, arrays and exceptions
     * it is the class name and the object's toString; for anything else it is null.
     */
    public static String sessionObjectName(Object o, String sc)
    {
        // A failed getId or an id of 0 or less gives no name, so the caller shows plain text
        // instead of a link. For example, Patient with id 42 becomes "Patient.42".
        if (o instanceof PkObject)
        {
            PkObject pe = (PkObject) o;
            long id = -1;
            try {
                id = pe.getId();
            } catch (PelteRoException pke) { }
            if (id <= 0) return null;
            return sc + '.' + id;
        }
        // Collections are named by toString, so two collections with equal contents get the same
        // name.
        if (o instanceof Collection || o.getClass().isArray())
            return sc + '.' + o.toString();
        if (o instanceof Exception) return sc + '.' + o.toString();
        return null;
    }

    /**
     * Given an object for display, return the displayed name.
     */
    public static String visibleName(HttpSession hs, TypeDisplayers td, Object o, String sc)
    {
        if (o instanceof PkObject)
        {
            PkObject pe = (PkObject) o;
            StringHtmlDisplayer shd;

            shd = null;
            if (td != null)
                shd = td.lookupDisplayerForClass(o.getClass());
            if (shd != null)
                return shd.getHtml(hs, pe, null, null, null);

            long id = -1;
            try {
                id = pe.getId();
            } catch (PelteRoException pke) { }
            // There is no separator here, unlike sessionObjectName: "Patient" with id 42 shows as
            // "Patient42".
            return id <= 0 ? "&lt;invalid&gt;" : (sc + id);
        }
        if (o instanceof Collection)
        {
            Collection c = (Collection) o;
            int len = c.size();
            // An empty collection has no element to infer a type from, so it shows as
            // "{Collection}[0]".
            if (len == 0) return "{Collection}[" + len + "]"; // Untypable...
            // Only the first element decides the displayer and the label. Three patients show as
            // "{Patient}[3]".
            o = c.iterator().next();
            if ((o instanceof PkObject) && td != null)
            {
                StringHtmlDisplayer shd;
                PkObject pe = (PkObject) o;

                shd = td.lookupCollectionDisplayerForClass(o.getClass());
                if (shd != null)
                {
                    HashMap hm = new HashMap();
                    hm.put("Length", String.valueOf(len));
                    return shd.getHtml(hs, pe, null, null, hm);
                }
            }
            String n = simpleClassName(o);
            return "{" + n + "}[" + len + "]";
        }
        Class c = o.getClass();
        if (c.isArray())
        {
            int len = Array.getLength(o);
            // The label uses the component type: a String array of length 4 shows as "String[4]".
            String n = simpleClassName(c.getComponentType().getName());
            return n + "[" + len + "]";
        }
        if (o instanceof Exception) return "Exception!";
        return "[" + sc + "]";
    }

    /**
     * Urlize a string by escaping spaces and percent signs.
     */
    public static String urlizeString(String s)
    {
        // Only spaces and percent signs are escaped; every other character passes through
        // unchanged. For example, "a b%" becomes "a%20b%25".
        StringBuffer sb = new StringBuffer();
        int len = s.length();
        char[] carray = new char[len];
        s.getChars(0, len, carray, 0);
        for (int i = 0; i < len; ++i)
        {
            char c = carray[i];
            switch (c)
            {
                case ' ':
                    sb.append("%20");
                    break;
                case '%':
                    sb.append("%25");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get some text for an object that will go out on the page: a link to the object if it can
     * be stored in the session, otherwise its visible name.
     */
    public static String getTextForComplexObject(HttpSession httpsession, TypeDisplayers td,
            String pagename, Object o)
    {
        try {
            // Names are computed from the original object before an array is replaced by a list.
            // Otherwise the array would be named and labelled as a collection.
            String clname = WebUtil.simpleClassName(o);
            String uname = WebUtil.sessionObjectName(o, clname);
            String vname = WebUtil.visibleName(httpsession, td, o, clname);
            // Arrays are stored in the session as lists.
            if (o.getClass().isArray())
            {
                ArrayList al = new ArrayList();
                int len = Array.getLength(o);
                // Array.get boxes primitive elements, so int arrays become lists of Integer.
                for (int ix = 0; ix < len; ++ix) al.add(Array.get(o, ix));
                o = al;
            }
            if (uname != null)
                return WebUtil.createLinkForObject(httpsession, o, uname, vname, pagename);
            else
                return vname; // It is 'simple.'  Manifests as an inactive value.
        } catch (Exception e) {
            // Any failure, including a null o, is stored under a fresh unique name and linked to
            // exception.jsp.
            PkWeb.debugln("Exception: " + e);
            PkWeb.debugstack(e);
            return WebUtil.createLinkForObject(httpsession, e, WebUtil.getUniqueAttributeName(),
                    "&lt;EXCEPTION&gt;", "exception.jsp");
        }
    }

    static Class pkObjectClass;
    static Class stringClass;
    static Class booleanClass;
    static Class doubleClass;
    static Class floatClass;
    static Class numberClass;


    static Class classForName(final String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error so that static initializers and callers need
            // no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
