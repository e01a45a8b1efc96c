package com.peltero.pkapidef;

import com.peltero.apps.PmBase;
import com.peltero.apps.PmBoolean;
import com.peltero.apps.PmByte;
import com.peltero.apps.PmInt;
import com.peltero.apps.PmLong;
import com.peltero.apps.PmRdv;
import com.peltero.apps.PmRdvList;
import com.peltero.apps.PmString;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkObject;
import com.peltero.pkapi.PkPatientConst;
import com.peltero.pkapi.PkUser;

import java.util.Collection;
import java.util.Iterator;

/** 
 * Static helpers for converting between PelteRo core objects and
 * their Pk* wrapper counterparts.
 */
public abstract class UtilBase {
  /**
   * Filled lazily by toPk on first use and reused afterwards. There is no locking, so concurrent
   * first calls may each look the class up.
   */
  static Class sessionClass;
  static Class policyClass;

  /**
   * convert a java collection into a Patient Keeper collection
   * @param col The collection to be converted
   * @param session The session to link with the collection
   * @param policy The access policy
   * @return if the collection is null returns null, else a 
   *         PelteRo collection
   */
  public static java.util.Collection toPkCollection(java.util.Collection col, Session session, PkAccessPolicy policy) {
    if (col == null) return null;
    return new SyncCollection(col, session, policy);
  }

  /**
   * convert a PelteRo list to a PelteRo collection
   * @param list       A List to be converted
   * @param session The session to link with the collection
   * @param policy The access policy
   * @return           If the list is null returns null, else a 
   *                   PelteRo collection
   */
  public static java.util.Collection toPkCollection(PKList list, Session session, PkAccessPolicy policy) {
    if (list == null) return null;
    // Returns a PkApiList, which also implements ThinListWrapper, so the core list can be
    // recovered with getPkList.
    return new PkApiList(list, session, policy);
  }

  /**
   * Converts a java collection into a PelteRo Set.
   * @param col This is the collection interface to convert
   * @param session The session to link with the collection
   * @param policy The access policy
   * @return            If the collection is null returns null, else a 
   *                    PelteRo Set
   */
  public static java.util.Set toPkSet(java.util.Collection col, Session session, PkAccessPolicy policy) {
    if (col == null) return null;
    return new PkApiSet(col, session, policy);
  }
  
  /**
   * converts a java iterator into a PelteRo iterator
   * @param iter       This is the Java iterator to be converted
   * @param session The session to link with the iterator
   * @param policy The access policy
   * @return      If the iterator is null returns null, else a 
   *              PelteRo iterator
   */
  public static java.util.Iterator toPkIterator(java.util.Iterator iter,Session session, PkAccessPolicy policy) {
    if (iter == null) return null;
    return new PkApiIterator(iter, session, policy);
  }
  
  /**
   * converts a java Enumeration into a PelteRo iterator
   * @param enumeration  This is the Java Enumeration to be converted
   * @param psession The session to link with the iterator
   * @param paccessPolicy The access policy
   * @return           If the  Enumeration is null returns null, else a 
   *                   PelteRo iterator
   */
  public static java.util.Iterator toPkIterator(java.util.Enumeration enumeration,Session psession, PkAccessPolicy paccessPolicy) {
    if (enumeration == null) return null;
    return new EnumerationAdaptor(enumeration,psession,paccessPolicy);
  }

  /**
   * Convert from the Patient wrapper ListType to the patient Core ListType.
   * Use toPkListType(...) to go in the opposite way.
   * @param ls          This is the PkPatientConst.ListType to be converted
   * @return            If the  ListType is null returns null, else a 
   *                    Patient.ListType.
   * @see #toPkListType
   */
  public static Patient.ListType fromListType(PkPatientConst.ListType ls) {
    if (ls == null) return null;
    return ls.patientListType();
  }
  
  /**
   * convert from the Patient core ListType to the patient wrapper ListType.
   * @param pls         This is the Patient.ListType to be converted.
   * @return          If the  ListType is null returns null, else a 
   *                  PkPatientConst.ListType
   * @see #fromListType
   */
  public static PkPatientConst.ListType toPkListType(Patient.ListType pls) {
    if (pls==null) return null;
    return PkPatientConst.ListType.lookupListType(pls);
  }

  /**
   * converts a collection into an java.util.ArrayList
   * @param codecoll This is the collection to be converted.
   * @return       If the collection is null returns null, else 
   *               a new ArrayList with its elements
   */
  public static java.util.ArrayList toArrayList(java.util.Collection codecoll) {
    if (codecoll == null) return null;
    // Shallow copy: the elements are shared, and an empty input gives an empty list.
    return new java.util.ArrayList(codecoll);
  }


  /**
   * Converts the abstract preference base class to an internal preference type handle
   * @param pref the preference whose metadata type is inspected
   * @return the appropriate internal type id for the subclass passed
   */
  public static int toPreferenceType(Preference pref) throws PelteRoException {
    // Unlike the other helpers, a null argument is rejected here instead of giving back null.
    if (pref == null)  throw new PelteRoIllegalArgumentException("unexpected null preference type");
    PmBase meta = pref.getMetadata();
    // The first matching instanceof wins, so if one of these types extends another, the subtype
    // must be tested earlier. Ids run from 1 to 7, and any other metadata type throws.
    if (meta instanceof PmBoolean) return 1;
    if (meta instanceof PmByte ) return 2;
    if (meta instanceof PmInt ) return 3;
    if (meta instanceof PmLong) return 4;
    if (meta instanceof PmString) return 5;
    if (meta instanceof PmRdv) return 6;
    if (meta instanceof PmRdvList) return 7;
    throw new PelteRoIllegalArgumentException("unknown preference type");
  }

  /**
   * converts a PkUser into a User
   * @param pkuser This it the PkUser to be converted.
   * @return         if the PkUser is null returns null, else a 
   *               User
   */
  public static User toUser(PkUser pkuser) {
    if (pkuser == null) return null;
    return new User(DefPkUtil.fromPkUser(pkuser));
  }

  /**
   * converts any collection into a PKPersonnelList
   * @param col This is the collection to be converted
   * @return     if the collection is null returns null, else a 
   *             PKPersonnelList
   */
  static PKPersonnelList toPKPersonnelList(Collection col) {
    if (col == null) return null;
    // The cast holds because populateList returns the same list it was given.
    return (PKPersonnelList)populateList(new PKPersonnelList(), col);
  }

  /**
   * populates a list with the wrapped entities of a collection
   * @param list The list to populate.
   * @param col This is the collection of Pk* objects to populate the list. The data must match with the list type
   * @return                  the populated list
   */
  public static PKList populateList(PKList list, Collection col) {
    try {
      // Every element must be an ObjectBase; anything else throws ClassCastException, and elements
      // added before it stay in the list.
      Iterator iter = col.iterator();
      while (iter.hasNext()) {
	ObjectBase pkaobj = (ObjectBase) iter.next();
	list.add(pkaobj.getPKSyncObject());
      }
      return list;
    } catch (PelteRoIllegalArgumentException pkiae) {
      throw new IllegalArgumentException(pkiae.toString());
    } catch (PelteRoException pke) {
      throw new RuntimeException(pke.toString());
    }
  }


  public static RuntimeException conversionException(Class cl, Exception e) {
    String msg = "bad conversion for PKSyncObject type: " + cl.getName();
    // e may be null, as when no wrapper class is mapped; the cause text is appended only when it
    // is present.
    if (e != null) msg = msg + ": " + e.toString();
    return new IllegalArgumentException(msg);
  }


  /**
   * Wrap a core object in its Pk* wrapper class.
   * DefPkClassmapper is used for this.
   * @param obj    The object to be converted.
   * @param session   The wrapper's session
   * @param accessPolicy   The wrapper's access policy
   * @return        the wrapper object; if DefPkClassmapper doesn't return a destination
   *                class, or the wrapper can't be constructed, an IllegalArgumentException is thrown
   */
  public static PkObject toPk(PKSyncObject obj, Session session, PkAccessPolicy accessPolicy) {
    // A null obj fails here with NullPointerException before any mapping.
    Class pkclass = obj.getClass();
    try {
      Class toclass = DefPkClassmapper.map(pkclass);
      if (toclass == null) throw conversionException(pkclass, null);
      Class[] constructTypes = new Class[3];
      // The lookup uses obj's exact runtime class, so the wrapper needs a constructor taking
      // precisely that class, Session and PkAccessPolicy. A constructor declared on a superclass
      // parameter is not found.
      constructTypes[0] = pkclass;
      if (sessionClass == null) 
	  sessionClass = classForName("com.peltero.central.Session");
      constructTypes[1] = sessionClass;
      if (policyClass == null)
	  policyClass = classForName("com.peltero.pkapi.PkAccessPolicy");
      constructTypes[2] = policyClass;
      // getConstructor sees only public constructors. A missing one surfaces as
      // IllegalArgumentException through conversionException.
      java.lang.reflect.Constructor constructor = toclass.getConstructor(constructTypes);
      Object[] constructArgs = new Object[3];
      constructArgs[0] = obj;
      constructArgs[1] = session;
      constructArgs[2] = accessPolicy;
      // The mapped class must implement PkObject, or this cast throws a ClassCastException that is
      // not converted.
      return (PkObject)constructor.newInstance(constructArgs);
    } catch (NoSuchMethodException nsme) {
      throw conversionException(pkclass, nsme);
    } catch (InstantiationException ie) {
      throw conversionException(pkclass, ie);
    } catch (IllegalAccessException iae) {
      throw conversionException(pkclass, iae);
    } catch (java.lang.reflect.InvocationTargetException ite) {
      // An exception thrown inside the wrapper constructor arrives wrapped here, and its text ends
      // up in the IllegalArgumentException message.
      throw conversionException(pkclass, ite);
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      // Both names are types imported by this code, so their absence is treated as a linkage error
      // rather than a checked exception.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
