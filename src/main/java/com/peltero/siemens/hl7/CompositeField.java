package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Field whose value is the ordered components joined by '~'; the value is rebuilt on every
 * toMessage call.
 */
public class CompositeField extends Field {

    /**
     * param list for composite field
     */
    protected List components = new ArrayList();

    public CompositeField() {
        super("");
    }

    /**
     * Adds a single value to components list
     * @param val
     */
    public void addParam(String val) throws PelteRoIllegalArgumentException {

        if (val == null) {
            throw new PelteRoIllegalArgumentException("Value should not be null Value :" + val);
        }
        components.add(val);
    }

    /**
     * Adds name-value pair to components list
     * @param name
     * @param val
     */
    public void addParam(String name, String val) throws PelteRoIllegalArgumentException {
        if (name == null || val == null) {
            throw new PelteRoIllegalArgumentException("Name or Value should not be null name: " + name + " Value :" + val);
        }
        // A name-value pair becomes one component joined by '^', e.g. "ST" and "35" give "ST^35".
        components.add(name + "^" + val);
    }

    /**
     * Adds name, type and length to components list
     * @param name
     * @param type
     * @param len
     */
    public void addParam(String name, String type, String len) throws PelteRoIllegalArgumentException {
        if (name == null || type == null || len == null) {
            throw new PelteRoIllegalArgumentException(
                "Name or Type or length should not be null name: " + name + " Type :" + type + " length :" + len);
        }
        components.add(name + "^" + type + "^" + len);
    }

    /**
     * parse components list into param string formate 
     * e.g. FirstComponent~SecondComponent~ThirdComponent
     * @return param string
     */
    private String getParamString() {
        StringBuffer buff = new StringBuffer();
        String param = null;
        boolean isStarting = true;

        Iterator iterator = components.iterator();

        while (iterator.hasNext()) {
            param = (String) iterator.next();
            // The separator goes before every component but the first, so a, b, c give "a~b~c" and
            // no components give "".
            if (!isStarting) {
                buff.append("~");
            } else {
                isStarting = false;
            }
            buff.append(param);
        }

        return buff.toString();
    }

    public int getComponentSize() {
        return components.size();
    }

    /**
     *	returns param string buffer
     */
    public StringBuffer toMessage() throws PelteRoException {
        // Overwrites the inherited value, so anything set earlier is replaced by the joined
        // components.
        this.value = getParamString();
        return new StringBuffer(getValue());
    }

    /**
     * get component param
     * @param size index of the component
     * @return component param 
     */
    public String getParam(int size) {
        // The index must be in 0..getComponentSize()-1, otherwise IndexOutOfBoundsException is
        // thrown.
        return (String) components.get(size);
    }
}
