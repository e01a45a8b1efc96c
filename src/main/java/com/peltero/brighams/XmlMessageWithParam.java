/*
 * Extends XmlMessage with a map of HTTP parameters that getUrl appends to the base URL as a query
 * string. Callers fill the map with addHttpParam or addDefaultAppParam before the URL is read. The
 * four constructors only pass their arguments to the superclass.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.PelteRoException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class XmlMessageWithParam extends XmlMessage {

    /**
     * Values are read back as strings, and a second put for the same name replaces the earlier
     * value.
     */
    Map params = new HashMap();

    public XmlMessageWithParam(String trName, long nId, Element element) {
        super(trName, nId, element);
    }

    public XmlMessageWithParam(String trName, long nId, String xml) {
        super(trName, nId, xml);
    }

    public XmlMessageWithParam(BackendRequest req, String xml) {
        super(req,xml);
    }

    public XmlMessageWithParam(BackendRequest req, Element element) {
        super(req,element);
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void addHttpParam(String name, String value) {
        params.put(name,value);
    }

    public final static String APP = "APP";
    public final static String APP_VALUE = "CDRXML";

    /**
     * Sets APP to CDRXML, replacing any APP value added before.
     */
    public void addDefaultAppParam() {
        params.put(APP,APP_VALUE);
    }

    public String getHttpParam(String name) {
        return (String) params.get(name);
    }

    public String getUrl() {
        String url = super.getUrl();
        StringBuffer result = new StringBuffer(url);
        int questionIndex = url.indexOf('?');
        if (questionIndex < 0) {
            if (getParams().size() > 0) {
                result.append('?');
            }
        } else if (getParams().size() > 0 && !url.endsWith("?") && !url.endsWith("&")) {
            result.append('&');
        }

        Set set = getParams().keySet();
        // Pairs come out in HashMap iteration order, not insertion order, and each is followed by
        // '&', so the result ends in '&' whenever any parameter exists.
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            String name = (String) iterator.next();
            String val = (String) getParams().get(name);
            result.append(name).append('=').append(val).append('&');
        }

        return result.toString();
    }


    /**
     * Neither pw nor length is used; the result is getString(), or an empty string when that is
     * null.
     */
    public String getCleanedString(String pw, int length) throws PelteRoException {
        return getString() != null ? getString() : "";
    }
    public String getCleanedString(String pw) throws PelteRoException {
        return getString() != null ? getString() : "";
    }
}
