/*
 * Defines a fixed set of ListType objects, each wrapping one datamodel Patient.ListType, and a
 * static map from the wrapped value back to its wrapper. Creating a constant registers it in that
 * map, so lookupListType can turn a Patient.ListType into the matching constant. Because the
 * constructor is private and clone returns the same object, the six constants are the only
 * instances and can be compared with ==.
 */
package com.peltero.pkapi;

import com.peltero.datamodel.Patient;

import java.util.HashMap;

public interface PkPatientConst {

    static class ListType implements Cloneable {
        /**
         * The wrapped datamodel value, visible within the package; it is also the key under which
         * this instance is stored in hash.
         */
        Patient.ListType impl;

        /**
         * Raw HashMap filled only by the constructor; as a static field of ListType it is set up
         * when ListType is initialised, before the first constant's constructor puts into it.
         */
        static private HashMap hash = new HashMap();
        private ListType( Patient.ListType impl )
        {
            this.impl = impl;
            hash.put(impl, this);
        }

        public Patient.ListType patientListType()
        {
            return impl;
        }

        /**
         * Returns the constant registered for lt, or null when lt was never wrapped; for example
         * lookupListType(Patient.HPL) yields HPL, because constructing HPL stored that pair.
         */
        public static ListType lookupListType( Patient.ListType lt )
        {
            return (ListType)hash.get(lt);
        }

        /**
         * Returns this instead of a copy, keeping each constant unique so == checks and map
         * lookups stay valid.
         */
        @Override
        public Object clone() throws CloneNotSupportedException
        {
            return this;
        }

        public String toString()
        {
            return impl.toString();
        }
    }

    /**
     * Each line constructs and registers one constant; lookupListType finds only values wrapped
     * here.
     */
    static final ListType HPL = new ListType(Patient.HPL);
    static final ListType HUPL = new ListType(Patient.HUPL);
    static final ListType HUPLAndHpl = new ListType(Patient.HUPLAndHpl);
    static final ListType PlaceHolder = new ListType(Patient.PlaceHolder);
    static final ListType HUPLOrPlaceHolder = new ListType(Patient.HUPLOrPlaceHolder);
    static final ListType NotPlaceHolder = new ListType(Patient.NotPlaceHolder);
}
