/*
 * Loads patients' allergies from the backend one patient at a time. createIdIterator walks the
 * patients in the arguments; createIdRequest builds a PATIENT-ALLERGY-UNLOAD query on one
 * patient's number. translate reads the RDT segments of the reply into Allergy objects that it
 * adds to the output list. Both per-patient methods cast their iteration object to Patient. Each
 * allergy's sync id comes from the global id generator, keyed on a string built by
 * getAllergyStringId from patient, date and substance.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Reaction;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.RdtSegment;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class SiemensAllergyHandler extends SiemensHandler implements AbstractBackendHandler.IdIteratorCreator  {

    static Class allergyListClass;

    public SiemensAllergyHandler ()throws PelteRoException
    {
        // Same cached lookup of the list class as the other handlers; the name, the number and the
        // class go to SiemensHandler unchanged.
        super("Allergy",500000,allergyListClass == null ? allergyListClass = classForName("com.peltero.datamodel.AllergyList") : allergyListClass);
     
    }

    public void translate(BackendSession bsess,
                         BackendRequest request,
                         BackendResponse response,
                          PKList list,
                         BackendArgs args,
                         Object iterobj)throws PelteRoException
    {
        SemanticStack ss = bsess.getLog().getStack();
        SemanticStack sst = null;
        
        // The response must be a SiemensMessage; its parsed HL7 form supplies the segments.
        HL7Message message = ((SiemensMessage) response).getMessage();
        
        String patNum= ((Patient) iterobj).getPatientNumber();
        long patID= ((Patient) iterobj).getSyncId();
        
        
        // The segment count is logged before the null check, with a null list counted as zero.
        sst = ss.start("Getting Segments PatNum :" + patNum);
        List allergySegments = message.getRDTSegments();
        int segmentCount = (allergySegments != null ? allergySegments.size() : 0);
        sst.end( "Found " + segmentCount);

        // A reply without RDT segments adds nothing for this patient.
        if (allergySegments == null)
            return;
        for (Iterator i = allergySegments.iterator();i.hasNext();)
        {
            RdtSegment rdtSegment = (RdtSegment) i.next();
            Allergy al = new Allergy();

            if (rdtSegment.getFieldValue("CONTRAIND-PT-ALLERGY") != null)
                al.setSubstance(rdtSegment.getFieldValue("CONTRAIND-PT-ALLERGY"));
          
            // A value of -1 is taken as no type; unlike the severity read below, a
            // PelteRoException here is not caught and ends the whole translation.
            long typeId=rdtSegment.getFieldInt("CONTRAINDICATION-TYPE");

            if(typeId != -1){
                al.setSetDefId(typeId);
            }
            if (rdtSegment.getFieldValue("CONTRAIND-CAT") != null)
                al.setType(rdtSegment.getFieldValue("CONTRAIND-CAT"));

           
            if (rdtSegment.getFieldValue("CONTRAINDICATION-REACTION")!=null){
                  // One reaction is built per segment, always active and always with id 1.
                  Reaction rc=new Reaction();
                  rc.setDescription(rdtSegment.getFieldValue("CONTRAINDICATION-REACTION"));
                  rc.setActive(true);
                  rc.setId(1);
                  al.addReaction(rc);
            }
            // severity
            long severityId= -1;
            
            // A failed severity read is logged on the semantic stack and leaves severityId at -1,
            // so that allergy gets no severity.
            try{
                severityId =rdtSegment.getFieldInt("CONTRAINDICATION-SEVERITY");
            }
            catch(PelteRoException pke)
            {
                sst = ss.start("Error Getting the Severify " + pke.getMessage());
                sst.end();   
            }
            if(severityId != -1 ){
              // The numeric severity serves as the id, and getSeverityText supplies both text
              // arguments; a value of 2 gives "MODERATE".
              ReferenceDataValue rdv=new ReferenceDataValue(severityId,getSeverityText(severityId),getSeverityText(severityId));
                rdv.setId(severityId);
                al.setSeverity(rdv);
            }

            PKTimestamp date= rdtSegment.getFieldDateTime("CONTRAIND-ID-DATE");
            if (date != null)
                 al.setDate(date);

            // The patient's sync id is set before the string id is built, because
            // getAllergyStringId starts with it.
            al.setPatientId(patID);
            String id = getAllergyStringId(al);
            al.setSyncId( UniqueIdGenerator.getGlobalInstance().getUniqueId(bsess.getLog(), new AllergyUniqueId(id)));
            list.add(al);        
            
        }
          
    
    }
    /**
     * Only the patient number changes from one request to the next; the header fields are fixed
     * text.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) throws PelteRoException
    { 
      
        StringBuffer buff = new StringBuffer();
        buff.append("MSH|^~\\@|MOBILIZER|PTKPR|HPK|KUMC|CCYYMMDDHHMM||SPR|YYMMDDHHMM001|D|2.3\r");
        buff.append("SPR|QUERY TAG|T|PATIENT-ALLERGY-UNLOAD|PT-NO^" +  ((Patient) iterObj).getPatientNumber());
        buff.append('\r');
        
        /*
        MSH|^~\&|MOBILIZER|PTKPR|HPK|KUMC|CCYYMMDDHHMM||SPR|YYMMDDHHMM001|D|2.3
        SPR|QUERY TAG|T|PATIENT-ALLERGY-UNLOAD|PT-NO^1001
        */
        String  message = buff.toString();
        SiemensMessage sm = new SiemensMessage("PATIENT-ALLERGY-UNLOAD", -1L, message);      
        return (BackendRequest) sm;

    }

    public Iterator createIdIterator(BackendArgs args) throws PelteRoException {
        // The elements of the patient list are what the two per-patient methods cast to Patient.
        return args.getPatientList().toArrayList().iterator();
    }    

    public String getSeverityText(long serid)
    {
        // Codes 1 to 3 map to "SEVERE", "MODERATE" and "MILD"; anything else gives "Unknown".
        if(serid==1)
            return "SEVERE";
        if(serid==2)
            return "MODERATE";
        if(serid==3)
            return "MILD";

        return "Unknown";
        
    }
    
    /**
     * Joins patient id, date and substance with dots; patient 42 with no date and substance "PCN"
     * gives "42..PCN", and with neither gives "42.".
     */
    public String getAllergyStringId(Allergy al)
    {
        String id = al.getPatientId() + "."; 
        if (al.getDate() != null)
                id += al.getDate().toCernerString();
        if (al.getSubstance() != null)
                id+=  "." + al.getSubstance(); 

        return id;
      
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

     /**
      * Holds the allergy string as the object passed to getUniqueId; it keeps nothing but that
      * string.
      */
     static class AllergyUniqueId implements  Serializable {

              String privateStr;
              public AllergyUniqueId(String privString)
              {
                  privateStr = privString;
              }
    
              public String getPrivateStr()
              { 
                  return privateStr;
              }
           

    }

}
