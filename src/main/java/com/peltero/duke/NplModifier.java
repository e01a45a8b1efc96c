/*
 * Gives Npl and ReferenceDataValue objects a numeric id before they are added to a PKList. It maps
 * their string mnemonic (the Npl meaning or the ReferenceDataValue name) through the global
 * UniqueIdGenerator. Both kinds use one type key, built from the ReferenceDataValue class name, so
 * equal mnemonics get equal ids. A missing mnemonic raises PelteRoException; for any other object
 * type the mnemonic stays empty.
 */
package com.peltero.duke;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.PrePKListModifier;

public class NplModifier implements PrePKListModifier {
   /**
    * Loaded lazily on first use and cached; a race between first calls can only load the same
    * Class twice.
    */
   static Class referenceDataValueClass;

   public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
      String strId = "";
      if (o instanceof Npl) {
         Npl rds = (Npl) o;
         strId = rds.getMeaning();
         if (strId == null) throw new PelteRoException("No mnemonic found to remap in: " + o);
      } else if (o instanceof ReferenceDataValue) {
         ReferenceDataValue rds = (ReferenceDataValue) o;
         strId = rds.getName();
         if (strId == null) throw new PelteRoException("No mnemonic found to remap in: " + o);
      }

      Class kls = referenceDataValueClass == null ?
              (referenceDataValueClass = loadClass("com.peltero.datamodel.ReferenceDataValue")) :
              referenceDataValueClass;
      String name = kls.getName();
      // The type key keeps the leading dot, so it is ".ReferenceDataValue".
      long id = UniqueIdGenerator.getGlobalInstance().mapToId(log, name.substring(name.lastIndexOf('.')), strId);
      o.setId(id);
   }


   /**
    * Turns a missing class into an Error, because callers ask only for classes in this program's
    * own data model.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage()); // should never happen
      }
   }
}
