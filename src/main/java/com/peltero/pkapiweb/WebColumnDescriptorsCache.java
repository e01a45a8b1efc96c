package com.peltero.pkapiweb;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
  Simple cache that caches default column descriptors for a class's get methods.
  */
public class WebColumnDescriptorsCache {
  private WebColumnDescriptorsCache() {}
  public static WebColumnDescriptorsCache getInstance() {
    return instance;
  }

  /**
    Returns a collection of WebColumnDescriptor objects for this class.
    Each get method of the class in question will have its own default column descriptor
    object assigned to it.
   */
  public Collection getDescriptors(Class cl) {

    // The cached list is returned directly, so every caller shares it, and changes to it are seen
    // by later calls for the same class.
    Collection coll = (Collection)(ht.get(cl));

    if (coll == null) {
      ArrayList al = new ArrayList();

      // getMethods lists public methods, including inherited ones. For a class, as opposed to an
      // interface, that includes Object.getClass, which yields a "Class" column.
      Method methods[] = cl.getMethods();
      for(int i = 0; i < methods.length; i++) {
        Method method = methods[i];

        String name = method.getName();
        if (name.startsWith("get") &&
            (method.getReturnType() != null) &&
            (method.getParameterTypes().length == 0)
           )
        {
          // For example, getPatientName gives label "PatientName". Column order follows
          // getMethods, which specifies no order.
          String label = name.substring(3);
          WebColumnDescriptor wcd = new WebColumnDescriptor(label);
          al.add(wcd);
        }
      }

      ht.put(cl, al);
      coll = al;
    }

    return coll;
  }

  private Hashtable ht = new Hashtable();
  private static WebColumnDescriptorsCache instance = new WebColumnDescriptorsCache();
}
