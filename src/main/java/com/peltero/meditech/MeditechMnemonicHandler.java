/*
 * Turns backend mnemonics, the text keys such as patient numbers, visit numbers and user names,
 * into numeric ids, and fills in the ids that link an object to its owners before the object is
 * added to a list. fixupObjectBeforeAddingToPKList branches on the object's type and maps the
 * object's own key first. For each owner it builds a temporary object of the owner's type that
 * holds only the key, maps that object, and copies its id back. mapMnemonicsToIds combines three
 * type switches: remapType picks the id space, remapSynchronously picks the flag, and
 * mnemonicToRemap picks the key field. remap then asks the global UniqueIdGenerator for the id. A
 * child therefore links to its owner only through an equal key string in the same id space.
 */
package com.peltero.meditech;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.PKClinicalEventSetDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.SetInstance;
import com.peltero.datamodel.Vital;
import com.peltero.utils.UniqueIdGenerator;

/**
 * Base for Meditech handlers whose objects are keyed by mnemonics. It supplies the mnemonic-to-id
 * fixup and the reverse lookup, while subclasses supply the requests and translation.
 */
public abstract class MeditechMnemonicHandler extends MeditechHandler
{
    /**
     * Id-space names passed to UniqueIdGenerator. remapType returns one of these for each mapped
     * type, and remap also receives some of them directly for linked values. The Component branch
     * passes the literal "Specimen", which equals ID_SPACE_SPECIMEN.
     */
    static final String ID_SPACE_PERSONNEL = "Personnel";
    static final String ID_SPACE_REFERENCEDATAVALUE = "ReferenceDataValue";
    static final String ID_SPACE_ACCOUNT = "Account";
    static final String ID_SPACE_PATIENT = "Patient";
    static final String ID_SPACE_POSITION = "Position";
    static final String ID_SPACE_SPECIMEN = "Specimen";
    static final String ID_SPACE_PANEL = "Panel";
    static final String ID_SPACE_COMPONENT = "Component";
    static final String ID_SPACE_RESULT = "Result";
    static final String ID_SPACE_ALLERGY = "Allergy";
    static final String ID_SPACE_NOTE = "Note";
    static final String ID_SPACE_MEDORDER = "MedOrder";
    static final String ID_SPACE_MEDICATION = "Medication";
    static final String ID_SPACE_ORDER = "Order";
    static final String ID_SPACE_COMPONENTDEFINITION = "ComponentDefinition";
    static final String ID_SPACE_PANELDEFINITION = "PanelDefinition";
    static final String ID_SPACE_VITAL = "Vital";
    static final String ID_SPACE_IO = "IO";
    static final String ID_SPACE_IODEFINITION = "IODefinition";
    
    public MeditechMnemonicHandler(String baseName, int defaultChunkingSize, Class listClass) throws PelteRoException {
        super(baseName, defaultChunkingSize, listClass);
    }
    
    /**
     * Sets the object's own id and, depending on its type, the ids of its patient, account, order,
     * definition or other linked objects. It throws PelteRoException when a required mnemonic is
     * missing. The branch order matters because the first matching instanceof wins.
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException
    {
    	  // must map mnemonics to ids for certain objects to connect to
        // their owners. Specifically, this is necessary for any object in a list that
        // is associated with a parent object through a relationship defined by value, 
        // rather than explicitly by list-of-id.
    	  if (o instanceof Account)
        {
    		   // The Account's own key is its visit number (see mnemonicToRemap). It is mapped in
    		   // the Account space before the patient link is resolved.
    		   mapMnemonicsToIds(log, o);
    		   // The patient number has no null check here. A missing one makes remap throw "No
    		   // mnemonic found", so every Account must carry a patient number.
    		   Patient p = new Patient();
           p.setPatientNumber(((Account)o).getPatientNumber());
           mapMnemonicsToIds(log, p);
           ((Account)o).setPatientId(p.getId());
           if (((Account)o).getNurseUnitMnemonic() != null)
           {
           	  // The nurse unit is optional. It resolves in the ReferenceDataValue space because
           	  // remapType sends ReferenceDataValue there.
           	  ReferenceDataValue nu = new ReferenceDataValue();
              nu.setMnemonic(((Account)o).getNurseUnitMnemonic());
              mapMnemonicsToIds(log, nu);
              ((Account)o).setNurseUnitId(nu.getId());
           }
        }
    	  else if (o instanceof Component)
        {
        	  // The Component's own key is its event number. With neither an event number nor a
        	  // specimen, the mapping below throws.
        	  Component c = (Component) o;
        	  // fall back to the specimen when no event number is set
        	  if (c.getEventNumber() == null)
        	  {
        		  c.setEventNumber(c.getSpecimen());
        	  }
        	  mapMnemonicsToIds(log, c);
            // The order id comes from the specimen in the Specimen space with flag 1, not from the
            // Order space. A null specimen throws at this point.
            long orderId = remap(c.getSpecimen(), c, log, "Specimen", 1);
            c.setOrderId(orderId);
            if (c.getPanelDefMnemonic() != null)
            {
               PanelDefinition pd = new PanelDefinition();
               pd.setBackendMnemonic(c.getPanelDefMnemonic()); 
               mapMnemonicsToIds(log, pd);
               c.setPanelDefId(pd.getId());
            }
            if (c.getDefinitionMnemonic() != null)
            {
            	ComponentDefinition cd = new ComponentDefinition();
            	cd.setBackendMnemonic(c.getDefinitionMnemonic());
            	mapMnemonicsToIds(log, cd);
                c.setComponentDefinitionId(cd.getId());
                // The event code id is given the same value as the component definition id,
                // matching what the ComponentDefinition branch adds as its event code.
                c.setEventCodeId(cd.getId());
            }	
            if (c.getPanel() != null)
            {
               // The panel is keyed by its identifier in the Panel space with flag 1.
               Panel p = new Panel();
               p.setIdentifier(c.getPanel());
               mapMnemonicsToIds(log, p);
               c.setPanelId(p.getId());
            }
            if (c.getPatientNumber() != null)
            {
               Patient p = new Patient();
               p.setPatientNumber(c.getPatientNumber());
               mapMnemonicsToIds(log, p);
               c.setPatientId(p.getId());
            }
        }
    	  else if (o instanceof SetInstance && !(o instanceof Result.Report) && !(o instanceof Note.Report))
        {
        	// The own id space depends on the concrete subclass (Result, Allergy, Note, Order and
        	// so on). A subclass that remapType does not list keeps its id unchanged, because
        	// mapMnemonicsToIds returns early.
        	SetInstance si = (SetInstance) o;
           if (si.getBackendMnemonic() == null)
           {
              throw new PelteRoException("no backendMnemonic specified in " + si);
           }
           mapMnemonicsToIds(log, o);
           if (si.getSetDefBackendMnemonic() != null)
           {
              // The set definition is resolved directly from its mnemonic in the
              // ReferenceDataValue space with flag 0, without building a temporary object.
              long setDefId = remap(si.getSetDefBackendMnemonic(), o, log, ID_SPACE_REFERENCEDATAVALUE, 0);
              si.setSetDefId(setDefId);
           }
           if (si.getPatientNumber() != null)
           {
              Patient p = new Patient();
              p.setPatientNumber(si.getPatientNumber());
              mapMnemonicsToIds(log, p);
              si.setPatientId(p.getId());
           }
           if (si.getAccountNumber() != null)
           {
        	      // The account link uses the account number as the visit number, which is the key
        	      // the Account branch maps for its own id.
        	      Account a = new Account();
        	      a.setVisitNumber(si.getAccountNumber());
        	      mapMnemonicsToIds(log, a);
        	      si.setAccountId(a.getId());
           }
       }
    	  else if (o instanceof Vital)
        {
    		   Vital v = (Vital) o;
           if (v.getMnemonic() == null)
           {
              throw new PelteRoException("no backendMnemonic specified in " + v);
           }
           mapMnemonicsToIds(log, o);
           // the event code is remapped separately, in the reference data value space
           if (v.getEventCode() != null)
           {
               // A present event code with a null mnemonic makes remap throw.
               long ecId = remap(v.getEventCode().getMnemonic(), v, log, 
                                      ID_SPACE_REFERENCEDATAVALUE, 0);
               v.getEventCode().setId(ecId);
           }
           if (v.getPatientNumber() != null)
           {
              Patient p = new Patient();
              p.setPatientNumber(v.getPatientNumber());
              mapMnemonicsToIds(log, p);
              v.setPatientId(p.getId());
           }        
    	  }
    	  else if (o instanceof IO)
        {
    		   IO io = (IO) o;
           if (io.getMnemonic() == null)
           {
    		       throw new PelteRoException("no Mnemonic specified for IO " + io);
           }
           mapMnemonicsToIds(log, o);
           // the event code is remapped separately, in the IO definition space
           if (io.getEventCode() != null)
           {
               // The IO event code resolves in the IODefinition space, unlike the Vital event
               // code, which resolves in the ReferenceDataValue space.
               long ecId = remap(io.getEventCode().getMnemonic(), io, log, 
                                      ID_SPACE_IODEFINITION, 0);
               io.getEventCode().setId(ecId);
           }
           if (io.getPatientNumber() != null)
           {
        	      Patient p = new Patient();
        	      p.setPatientNumber(io.getPatientNumber());
        	      mapMnemonicsToIds(log, p);
        	      io.setPatientId(p.getId());
           }
        }
    	  else if (o instanceof Medication)
        {
    		   Medication m = (Medication) o;
           if (m.getMnemonic() == null)
           {
        	     throw new PelteRoException("no mnemonic specified for Medication " + m);
           }
           mapMnemonicsToIds(log, m);
           if (m.getOrderMnemonic() != null)
           {
              // The order is looked up by putting the order mnemonic in a temporary MedOrder, so
              // it resolves in the MedOrder space with flag 1.
              MedOrder mo = new MedOrder(); 
              mo.setBackendMnemonic(m.getOrderMnemonic()); 
              mapMnemonicsToIds(log, mo);
              m.setOrderId(mo.getId());
           }
           else
           {
        	      // A missing order mnemonic is only reported on stderr. The medication is still
        	      // added, with no order id set.
        	      System.err.println("med doesn't have ordermnem");
           }
           if (m.getPatientNumber() != null)
           {
              Patient p = new Patient();
              p.setPatientNumber(m.getPatientNumber());
              mapMnemonicsToIds(log, p);
              m.setPatientId(p.getId());
           }
           if (m.getAdminMnemonic() != null)
           {
              // The administering person is matched by user name in the Personnel space.
              Personnel pers = new Personnel();
              pers.setUserName(m.getAdminMnemonic());
              mapMnemonicsToIds(log, pers);
              m.setAdminId(pers.getId());
           }
    	  }
    	  else if (o instanceof ReferenceDataValue)
        {
           // sometimes o already has an id at this point.
           // In that case do nothing
           ReferenceDataValue rdv = (ReferenceDataValue) o;
           // An id of 0 is treated as unset. An object with a null mnemonic is passed through
           // without an id.
           if (rdv.getMnemonic() != null && rdv.getIdNoException() == 0)
           {
              mapMnemonicsToIds(log, rdv);
           }
        }
        else if (o instanceof ComponentDefinition)
        {
           ComponentDefinition cd = (ComponentDefinition) o;
           // This branch has no null guard. A missing key makes remap throw, and a type with no
           // case in mnemonicToRemap throws "Not sure how to remap".
           mapMnemonicsToIds(log, cd);
           // the component definition's own id doubles as its event code
           cd.addEventCode(new EventCode(cd.getId()));
        }
        else if (o.getIdNoException() == 0)
        {
        	  // This is the fallback for every other type that has no id yet. A type without an id
        	  // space in remapType is left unchanged.
        	  mapMnemonicsToIds(log, o);
        }
    }
    
    
    /**
     * For example, a Patient with patient number P gets space "Patient", flag 0 and key P, and its
     * id is set to whatever the generator returns. When remapType yields null, the method returns
     * before mnemonicToRemap runs, so unknown types never raise its exception. A present id is
     * overwritten.
     */
    static void mapMnemonicsToIds(Log log, PKSyncObject pk) throws PelteRoException
    {
        String type = null;
        type = remapType(pk);
        int synch = remapSynchronously(pk);
        if (type == null)
        {
            return;
        }
        String mnemonic = mnemonicToRemap(pk);
        long newId = remap(mnemonic, pk, log, type, synch);
        pk.setId(newId);
    }
    
    /**
     * A null mnemonic throws and names the object in the message. The synch value is passed to
     * mapToId as given, either from remapSynchronously or as an explicit 0 or 1 from the callers.
     */
    private static long remap(String mnemonic, PKSyncObject pk, Log log, 
                              String type, int synch)
        throws PelteRoException
    {
        if (mnemonic == null)
        {
            throw new PelteRoException("No mnemonic found " +
                                             "to remap in: " + pk);
        }
        long newId = 
            UniqueIdGenerator.getGlobalInstance().mapToId(log, type, mnemonic, synch);
        return newId;
    }
    
    /**
     * This is the reverse of remap. It looks up the string stored for the object's id in the id
     * space that remapType picks for it.
     */
    protected String mapToMnemonic(Log log, PKSyncObject pk) throws PelteRoException
    {
        return (UniqueIdGenerator.getGlobalInstance()).mapToString(log, remapType(pk), pk.getId());
    }

    /**
     * The first matching instanceof wins, so an object matching several listed types gets the
     * earliest one's space. A type listed nowhere, including a bare SetInstance subclass outside
     * this list, yields null and is skipped by mapMnemonicsToIds.
     */
    static String remapType(PKSyncObject pk)
    {
        if (pk instanceof Personnel)
        {
        	  return ID_SPACE_PERSONNEL;
        }
        else if (pk instanceof DynamicProperty || pk instanceof ReferenceDataValue) 
        {
           return ID_SPACE_REFERENCEDATAVALUE;
        }
        else if (pk instanceof Account)
        {
        	  return ID_SPACE_ACCOUNT;
        }
        else if (pk instanceof Patient)
        {
        	  return ID_SPACE_PATIENT;
        }
        else if (pk instanceof Position)
        {
        	  return ID_SPACE_POSITION;
        }
        else if (pk instanceof Panel)
        {
        	  return ID_SPACE_PANEL;
        }
        else if (pk instanceof Component)
        {
        	  return ID_SPACE_COMPONENT;
        }
        else if (pk instanceof Result)
        {
        	  return ID_SPACE_RESULT;
        }
        else if (pk instanceof Allergy)
        {
        	  return ID_SPACE_ALLERGY;
        }
        else if (pk instanceof Note)
        {
        	  return ID_SPACE_NOTE;
        }
        else if (pk instanceof MedOrder)
        {
        	  return ID_SPACE_MEDORDER;
        }
        else if (pk instanceof Medication)
        {
        	  return ID_SPACE_MEDICATION;
        }
        else if (pk instanceof Order)
        {
        	  return ID_SPACE_ORDER;
        }
        else if (pk instanceof ComponentDefinition)
        {
        	  return ID_SPACE_COMPONENTDEFINITION;
        }
        else if (pk instanceof PanelDefinition)
        {
        	  return ID_SPACE_PANELDEFINITION;
        }
        else if (pk instanceof Vital)
        {
        	  return ID_SPACE_VITAL;
        }
        else if (pk instanceof IO)
        {
        	  return ID_SPACE_IO;
        }
        else if (pk instanceof IODefinition)
        {
        	  return ID_SPACE_IODEFINITION;
        }
        return null;
    }

    /**
     * Definitions, people and reference data (Personnel, DynamicProperty, ReferenceDataValue,
     * Account, Patient, Position, PanelDefinition, ComponentDefinition) return 0. The clinical
     * types (Panel, Component, Result, Allergy, Note, MedOrder, Medication, Order, Vital, IO)
     * return 1, and any other type, IODefinition included, returns 0. PanelDefinition and
     * ComponentDefinition are tested before Panel and Component here, whereas remapType tests them
     * after.
     */
    static int remapSynchronously(PKSyncObject pk)
    {
        if (pk instanceof Personnel)
        {
        	  return 0;
        }
        else if (pk instanceof DynamicProperty || pk instanceof ReferenceDataValue) 
        {
        	  return 0;
        }
        else if (pk instanceof Account)
        {
        	  return 0;
        }
        else if (pk instanceof Patient)
        {
        	  return 0;
        }
        else if (pk instanceof Position)
        {
        	  return 0;
        }
        else if (pk instanceof PanelDefinition)
        {
        	  return 0;
        }
        else if (pk instanceof ComponentDefinition)
        {
        	  return 0;
        }
        else if (pk instanceof Panel)
        {
        	  return 1;
        }
        else if (pk instanceof Component)
        {
        	  return 1;
        }
        else if (pk instanceof Result)
        {
        	  return 1;
        }
        else if (pk instanceof Allergy)
        {
        	  return 1;
        }
        else if (pk instanceof Note)
        {
        	  return 1;
        }
        else if (pk instanceof MedOrder)
        {
        	  return 1;
        }
        else if (pk instanceof Medication)
        {
        	  return 1;
        }
        else if (pk instanceof Order)
        {
        	  return 1;
        }
        else if (pk instanceof Vital)
        {
        	  return 1;
        }
        else if (pk instanceof IO)
        {
        	  return 1;
        }
        return 0;
    }
    
    /**
     * Names the field that serves as each type's key. An object matching both ReferenceDataValue
     * and DynamicProperty uses its mnemonic rather than its meaning. An unlisted type throws
     * rather than returning null.
     */
    private static String mnemonicToRemap(PKSyncObject pk) throws PelteRoException
    {
        if (pk instanceof Personnel)
        {
            return ((Personnel) pk).getUserName();
        }
        if (pk instanceof ReferenceDataValue)
        {
            return ((ReferenceDataValue) pk).getMnemonic();
        }
        else if (pk instanceof DynamicProperty)
        {
            return ((DynamicProperty) pk).getMeaning();
        }
        else if (pk instanceof PKClinicalEventSetDefinition)
        {
            return((PKClinicalEventSetDefinition)pk).getBackendMnemonic();
        }
        else if (pk instanceof Panel)
        {
            return((Panel)pk).getIdentifier();
        }
        else if (pk instanceof Component)
        {
            return((Component)pk).getEventNumber();
        }
        else if (pk instanceof Medication)
        {
            return((Medication)pk).getMnemonic();
        } 
        else if (pk instanceof Position)
        {
            return((Position)pk).getName();
        }
        else if (pk instanceof Patient)
        {
            return((Patient)pk).getPatientNumber();
        }
        else if (pk instanceof Account)
        {
            return((Account)pk).getVisitNumber();
        }
        else if (pk instanceof SetInstance)
        {
           return((SetInstance)pk).getBackendMnemonic();
        }
        else if (pk instanceof Vital)
        {
        	  return ((Vital) pk).getMnemonic();
        }
        else if (pk instanceof IO)
        {
        	  return ((IO) pk).getMnemonic();
        }
        else if (pk instanceof IODefinition)
        {
        	  return ((IODefinition) pk).getBackendMnemonic();
        }
        else
        {
            throw new PelteRoException("Not sure how to remap: " + pk.getClass());
        }
    } 
}
