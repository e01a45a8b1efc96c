package com.peltero.datamodel;

import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Preferences are managed in <code>PreferenceList</code>s, which map the
 * preference name to the preference instance.
 * The typed "get" and "set" methods of this list
 * (<code>getIntPreference</code>, <code>getStringPreference</code>,
 * <code>getBooleanPreference</code> ...) delegate to
 * {@link com.peltero.apps.PreferenceManager#getPreference PreferenceManager.getPreference}
 * and
 * {@link com.peltero.apps.PreferenceManager#setPreference PreferenceManager.setPreference}.
 *
 * This list contains Preference instances
 * @see com.peltero.apps.PreferenceManager
 * @see com.peltero.datamodel.Preference
 */
public class PreferenceList extends PKSyncObjectList{
    
    /**
     * Mapping for a preference  name to the
     * the preference.
     */   
    private HashMap map = new HashMap(); 
    
    /**
     * owner of the list.
     */   
    private Owner owner; 

    /**
     * Cached Class object of Preference.
     */
    static Class preferenceClass ;

    /**
     * constructor.
     */   
    public PreferenceList() {
        // The Preference class is loaded on the first construction and cached in a static field.
        // Class.forName returns the same Class object for the same loader, so two threads racing
        // on this line store the same value. loadClass throws an Error rather than a checked
        // exception because an argument to super(...) cannot be wrapped in a try block.
        super(preferenceClass == null ?
              (preferenceClass = loadClass("com.peltero.datamodel.Preference")) :
              preferenceClass);
    }
    
    /**
     * constructor.
     * @param owner that owns this instance.
     */   
    public PreferenceList(Owner owner) {
        super(preferenceClass == null ?
              (preferenceClass = loadClass("com.peltero.datamodel.Preference")) :
              preferenceClass);
        // owner is stored as given and may be null. clone() passes it on, so the original and the
        // clone share the same Owner.
        this.owner = owner;
    }
    
    /**
     * gets owner of the list.
     *
     * @return owner user.
     */
    public Owner getOwner() {
        return owner;
    }
    
    /**
     * Sets owner of the list.
     *
     * @param owner user.
     */
    public void setOwner(Owner owner) {
        this.owner = owner;
    }
    
    /**
     * makes a deep clone of itself.
     * @return Deep clone of itself.
     * @throws CloneNotSupportedException 
     */
    public Object clone() throws CloneNotSupportedException {
        // Each element is cloned and re-added through add(), so the copy is keyed by the same
        // names. Any element whose name add() rejects, such as an empty name, makes the whole
        // clone throw CloneNotSupportedException.
        PreferenceList dolly = new PreferenceList(owner);
        PKSyncObject pk, pk2;
        try {
            for (Iterator i = iterator(); i.hasNext();) {
                pk = (PKSyncObject)i.next();
                pk2 = (PKSyncObject)pk.clone();
                dolly.add(pk2);
            }
        } catch (PelteRoIllegalArgumentException e) {
            // The argument failure from add() is rethrown as the checked exception that callers of
            // clone() already handle.
            throw new CloneNotSupportedException(
                   "Trouble cloning " + this + ": " + e);
        } 
        return dolly;
    }
    
    /**
     * makes a deep clone of itself.
     * @return Deep clone of itself.
     * @throws CloneNotSupportedException 
     */
    public Object deepClone() throws CloneNotSupportedException {
        // This does the same work as clone(). The cast only checks the type; the result is still a
        // PreferenceList.
        return (PKList)clone();
    }
    
    /**
     * Makes a shallow clone of itself.
     * @return Shallow clone of itself.
     * @throws CloneNotSupportedException 
     */
    public Object shallowClone() throws CloneNotSupportedException {
        // super.clone() is followed by replacing the map so that adding to or removing from one
        // list does not change the other. The Preference objects themselves stay shared between
        // the two lists.
        PreferenceList dolly = (PreferenceList)super.clone();
        dolly.map = (HashMap)map.clone();
        return dolly;
    }

    /* (non-Javadoc)
     * @see com.peltero.datamodel.PKList#add(com.peltero.datamodel.PKSyncObject)
     * @throws PelteRoIllegalArgumentException if <code>preference.getName()</code> is null.
     */
    public void add(PKSyncObject preference) throws PelteRoIllegalArgumentException {
        // The cast chooses the Preference overload and its name checks. Passing a PKSyncObject
        // that is not a Preference throws ClassCastException.
        add((Preference)preference);
    }
    
    /**
     * Adds a preference.
     * @param preference Preference instance for the name 
     * @throws PelteRoIllegalArgumentException if <code>preference</code> or 
     * <code>preference.getName()</code> is null or empty.
     */
    public void add(Preference preference) throws PelteRoIllegalArgumentException {
        // Preferences are keyed by name, so adding a second preference with the same name replaces
        // the first and size() stays the same.
        if (preference != null && preference.getName() != null && preference.getName().length() != 0)
            map.put(preference.getName(), preference);
        else 
            throw new PelteRoIllegalArgumentException(
               "PreferenceList.add: Preference or Preference.name cannot be null");
    }

    /**
     * Adds a <code>PKList</code> of <code>Preference</code>.
     * @param preferenceList list of Preferences that will be added
     * @throws PelteRoIllegalArgumentException if <code>preferenceList</code> is null
     *                                  or a preference name is null.
     */
    public void addAll(PKList preferenceList) throws PelteRoIllegalArgumentException {
        // A null element fails with NullPointerException on getName(), and a non-Preference
        // element fails with ClassCastException. Entries put before a failing element remain in
        // the map.
        if (preferenceList != null) {
            Preference pref;
            Iterator iter = preferenceList.iterator();
            while (iter.hasNext()) {
                pref = (Preference)iter.next();
                // Unlike add(Preference), this accepts an empty name; only a null name is
                // rejected.
                if (pref.getName() != null)
                    map.put(pref.getName(), pref);
                else throw new PelteRoIllegalArgumentException(
                          "PreferenceList.addAll: preference.getName() cannot be null"); 
            }
        } else throw new PelteRoIllegalArgumentException(
                          "PreferenceList.addAll: Preferences cannot be null"); 
    }

    /**
     * Adds a list of <code>Preference</code> instances to itself
     * @param preferences list of Preferences that will be added
     * @throws PelteRoIllegalArgumentException if <code>preferences</code> is null
     *                                  or a preference name is null.
     */
    public void addAll(Collection preferences) throws PelteRoIllegalArgumentException {
        if (preferences != null) {
            Preference pref;
            Iterator iter = preferences.iterator();
            while (iter.hasNext()) {
                pref = (Preference)iter.next();
                // As in the PKList overload, an empty name is accepted and only a null name
                // throws. Entries already put stay in place if a later element fails.
                if (pref.getName() != null)
                    map.put(pref.getName(), pref);
                else throw new PelteRoIllegalArgumentException(
                          "PreferenceList.addAll: preference.getName() cannot be null"); 
            }
        } else throw new PelteRoIllegalArgumentException(
                          "PreferenceList.addAll: Preferences cannot be null"); 
    }

    /**
     * Checks if list contains the preference with the id specified.
     * @return true if the preference with the id is found.
     * @param Id id of the preference.
     * @throws PelteRoInvalidIdException 
     */
    public boolean contains(long Id) throws PelteRoInvalidIdException {
        // This searches by id with a linear scan, because the map is keyed by name.
        if (getPreferenceById(Id) != null) 
            return true;
        else return false;
    }

    /**
     * Checks if list contains the preference.
     * @return true if preference instance found.
     * @param object Preference instance.
     */
    public boolean contains(Object object) {
        // containsValue scans every entry and compares with equals, so this costs time
        // proportional to size().
        return map.containsValue(object);
    }

    /**
     * Gets the Preference by looking through the values by id.
     * @return Preference instance found with id specified.
     * @param id Find preferences with id.
     * @throws PelteRoInvalidIdException if <code>id</code> is invalid.
     */
    public PKSyncObject getObjectById(long id) throws PelteRoInvalidIdException {
        // The linear search is required because the map is keyed by name, not by id.
        return super.getObjectByIdLinear(id);
    }
    
    /**
     * Gets the Preference by looking through the values by id.
     * @return Preference instance found with id specified.
     * @param id Find preferences with id.
     * @throws PelteRoInvalidIdException if <code>id</code> is invalid.
     */
    public Preference getPreferenceById(long id) throws PelteRoInvalidIdException {
        return (Preference)getObjectById(id);
    }
    
    /**
     * Gets the Preference mapped to by the preference <b>name</b>.
     * @return Preference instance mapped to, or null.
     * @param name preference name.
     */
    public Preference getPreferenceByName(String name) {
        // Nothing is ever stored under a null key, so a null name returns null rather than
        // throwing.
        Preference pref = (Preference)map.get(name);
        return pref;
    }
	
    /**
     * Checks if list is empty.
     * @return true if list is empty.
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }


    /**
     * @return iterator over the list.
     */
    public Iterator iterator() {
        // The order is HashMap order, not insertion order. Calling remove() on this iterator
        // removes the preference from the list.
        return map.values().iterator();
    }

    /**
     * removes Preference.
     * @param preference <b>ToBeRemoved</b>
     * @throws PelteRoIllegalArgumentException if <code>preference</code> or 
     * <code>preference.getName()</code> is null.
     */
    public void remove(Preference preference) throws PelteRoIllegalArgumentException { 
        // Removal goes by name, so a different instance that has the same name is removed too.
        if (preference != null && preference.getName() != null) 
            map.remove(preference.getName());
        else throw new PelteRoIllegalArgumentException("Preference cannot be null");
    }
	
	
    /**
     * Returns the size of the list.
     * @return size the number of <b>Preference</b>s.
     */
    public int size() {
        return map.size();
    }

    /**
     * Returns a new <code>ArrayList</code> holding the preferences of this list.
     * The preference objects themselves are not copied.
     * @return array of the <b>preference</b> objects
     */
    public ArrayList toArrayList() {
        // This is a snapshot. Later adds and removes do not show up in the returned list, and
        // changes to the returned list do not affect this one.
        ArrayList copy = new ArrayList( map.values());
        return copy;
    }

    /**
     * Sets int PreferenceValue by preferenceName through the PreferenceManager.
     * @param name of the int preference to be set.
     * @param value to be set.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public void setIntPreference(String name, int value) throws PelteRoException {
        // The int is stored as its decimal text, for example 42 becomes "42".
        PreferenceManager.getInstance().setPreference(this, name, String.valueOf(value));
    }
    
    /**
     * Fetches preference by preferenceName and returns its int value.
     * @param name of the preference.
     * @return int value of the preference.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public int getIntPreference(String name) throws PelteRoException {
        // This goes through the PreferenceManager, not only this list; getIntPreferenceStrict is
        // the variant that reads only this list.
        return PreferenceManager.getInstance().getPreference(this, name).getIntValue();
    }

    /**
     * Fetches preference by preferenceName and returns its String value.
     * @param name of the preference.
     * @return String value of the Preference.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public String getStringPreference(String name) throws PelteRoException {
        return PreferenceManager.getInstance().getPreference(this, name).getStringValue();
    }

    /**
     * Fetches preference by preferenceName.
     * @param name of the preference.
     * @return Preference instance.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public Preference getAnyPreference(String name) throws PelteRoException {
        return PreferenceManager.getInstance().getPreference(this, name);
    }

    /**
     * Sets a preference value by preferenceName through the PreferenceManager.
     * The value must be a <code>String</code>.
     * @param name of the preference to be set.
     * @param value to be set.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public void setAnyPreference(String name, Object value) throws PelteRoException {
        // value must be a String or null; any other type throws ClassCastException before the
        // manager is called.
        PreferenceManager.getInstance().setPreference(this, name, (String)value);
    }

    /**
     * Sets String PreferenceValue by preferenceName through the PreferenceManager.
     * @param name of the preference to be set.
     * @param value to be set.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public void setStringPreference(String name, String value) throws PelteRoException { 
        PreferenceManager.getInstance().setPreference(this, name, value);
    }

    /**
     * Fetches preference by preferenceName and returns its long value.
     * @param name of the preference.
     * @return long value of the preference.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public long getLongPreference(String name) throws PelteRoException {
        return PreferenceManager.getInstance().getPreference(this, name).getLongValue();
    }

    /**
     * Sets long PreferenceValue by preferenceName through the PreferenceManager.
     * @param name of the long preference to be set.
     * @param value to be set.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public void setLongPreference(String name, long value) throws PelteRoException { 
        // A long is stored as decimal text, for example -7 becomes "-7".
        PreferenceManager.getInstance().setPreference(this, name, String.valueOf(value));
    }

    /**
     * Fetches preference by preferenceName and returns its boolean value.
     * @param name of the preference.
     * @return boolean value of the preference.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public boolean getBooleanPreference(String name) throws PelteRoException {
        return PreferenceManager.getInstance().getPreference(this, name).getBooleanValue();
    }

    /**
     * Sets boolean PreferenceValue by preferenceName through the PreferenceManager.
     * @param name of the boolean preference to be set.
     * @param value to be set.
     * @exception PelteRoException invalid attempt to fetch
     * or retrieve values.
     */
    public void setBooleanPreference(String name, boolean value) throws PelteRoException { 
        // A boolean is stored as the text "true" or "false".
        PreferenceManager.getInstance().setPreference(this, name, String.valueOf(value));
    }


    /**
     * Same as getIntPreference but reads only this list and throws an exception
     * if the preference is not found or not set.
     */
    public int getIntPreferenceStrict(String name) throws PelteRoException { 
        // No fallback through the PreferenceManager is used: a name missing from this list throws.
        Preference pref = getPreferenceByName(name);
        if (pref == null)
            throw new PelteRoInvalidObjectException("Preference not found: " + name);
        if (pref.isValueSet())
            return pref.getIntValue();        
        else throw new PelteRoInvalidObjectException("Preference is not set: " + name);
    }

    /**
     * Get the preference for the specified reference data value. If the preference 
     * value is 0 it returns null, otherwise it will throw an exception if
     * the preference (name) is not found in the list or is not set.
     */
    public ReferenceDataValue getRdvPreferenceStrict(String name) throws PelteRoException { 
        Preference pref = getPreferenceByName(name);
        if (pref == null)
            throw new PelteRoInvalidObjectException("Preference not found: " + name);
        ReferenceDataValue rdv = new ReferenceDataValue();
        if (pref.isValueSet()) {
            // A stored value of 0 means no value was chosen, and the method returns null. Any
            // other value, for example 17, yields an rdv with id 17 and the stored value name.
            if (pref.getLongValue() != 0L) {
                rdv.setId(pref.getLongValue());
                rdv.setName(pref.getValueName());
            } else rdv = null;
            return rdv;
        }        
        else throw new PelteRoInvalidObjectException("Preference is not set: " + name);
    }

    /**
     * RDV preference for the specified name. If the preference is not set, an
     * exception is thrown.
     */
    public ReferenceDataValue getRdvPreference(String name) throws PelteRoException { 
        // Unlike the strict variant, a stored 0 is not turned into null; it becomes an rdv with id
        // 0.
        Preference pref = PreferenceManager.getInstance().getPreference(this, name);
        ReferenceDataValue rdv = new ReferenceDataValue();
        if (pref.isValueSet()) {
            rdv.setId(pref.getLongValue());
            rdv.setName(pref.getValueName());
            return rdv;
        } 
        else throw new PelteRoInvalidObjectException("Preference is not set: " + name);
    }

    /**
     * Saves the RDV preference for the specified name and rdv object.
     * If the rdv is null an exception is thrown.
     */
    public void setRdvPreference(String name, ReferenceDataValue rdv) throws PelteRoException { 
        if (rdv != null) {        
            // This changes the Preference object that the manager returns. No setPreference call
            // is made here.
            Preference pref = PreferenceManager.getInstance().getPreference(this, name);
            pref.setLongValue(rdv.getId());
            pref.setValueName(rdv.getName());            
        } else throw new PelteRoIllegalArgumentException("Prefrence cannot be null: " + name);
    }

    /**
     * Saves the RDV preference for the specified name and rdv list object.
     * Ids and names are stored as comma separated values.
     * If the list is null an exception is thrown.
     */
    public void setRdvListPreference(String prefName, 
                                     ReferenceDataValueList rdvList) throws PelteRoException { 
        if (rdvList != null) {        
            Preference pref = PreferenceManager.getInstance()
                                               .getPreference(this, prefName);
            StringBuffer ids = new StringBuffer();
            StringBuffer names = new StringBuffer();
            Iterator iter = rdvList.iterator();
            ReferenceDataValue rdv;
            String name;
            while (iter.hasNext()) {
                // A separator is written before every item except the first. ids grows by at least
                // one digit per item, so its length tells whether an item has already been
                // written.
                if (ids.length() > 0) {
                    ids.append(','); 
                    names.append(',');                    
                }
                rdv = (ReferenceDataValue)iter.next();                
                ids.append(rdv.getId()); 
                name = rdv.getName();
                // A null name is written as a single space so that each id keeps a non-empty name
                // field at the same position. For example, ids 5 and 9 with names "A" and null
                // give "5,9" and "A, ". An empty list gives two empty strings.
                names.append(name == null ? " " : name); 
            }
            pref.setValue(ids.toString());
            pref.setValueName(names.toString());
        } else throw new PelteRoIllegalArgumentException("Prefrence cannot be null: " +
                                                               prefName);
    }

    /**
     * removes all preferences from the list.
    */
    public void removeAll() {
        map.clear();
    }

    /**
     * Get a list of RDV values associated with the named preference.
     */
    public ReferenceDataValueList getRdvListPreference(String prefname) 
        throws PelteRoException { 
        Preference pref = PreferenceManager.getInstance()
                                           .getPreference(this, prefname);
        return pref.getRdvListValue();        
    }

    
    /**
     * Class load method.
     * @see #preferenceClass
     * @param className Class Name to Be Loaded
     * @return the Class object
     */
     static Class loadClass(String className) {
        // Turning ClassNotFoundException into NoClassDefFoundError lets this method be called
        // inside constructor super(...) arguments, which cannot catch checked exceptions.
        Class objectClass = null;
        try {
            objectClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return objectClass;
    }

    
}
