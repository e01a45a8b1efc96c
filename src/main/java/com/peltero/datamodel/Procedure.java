/*
 * A patient procedure record that owns a list of procedure fields and takes part in id remapping.
 * Each field added through addField or installed through setFieldList has its back-reference
 * pointed at this procedure, so fields can report their parent's id. The other members are plain
 * properties. getRemapSalt derives the salt from the sync creation time, and remapChildObjects
 * does nothing.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.repository.Transaction;
import com.peltero.submit.HHIdRemapper;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class Procedure 
        extends PKSyncObject 
        implements HHIdRemapper.Remappable
{

    /**
     * Starts empty and is replaced wholesale by setFieldList. getFieldList and getFields return
     * this same list object.
     */
    private ProcedureFieldList  fields;

    private long                patientId;
    private long                procTypeId;
    private PKTimestamp         procDate;
    private String              summary;
    private String              demographics;
    private boolean             attention;
    private long                flags;
    private long                otherId;
    private String              misc;
    private long                hhId;

    public Procedure() 
    {
        this.fields = new ProcedureFieldList();
    }

    public void addField(ProcedureField field)
            throws PelteRoIllegalArgumentException 
    {
        // The parent link is set before the add, so it stays set even if the list's add throws.
        field.setProcedure(this);
        fields.add(field);
    }

    public ProcedureFieldList getFieldList()
    {
        return fields;
    }
    
    public ProcedureFieldList getFields()
    {
        return fields;
    }

    public void setFieldList(ProcedureFieldList fields)
    {
        // Every incoming field is re-parented before the list is adopted. A null list throws
        // NullPointerException here, before fields is changed.
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            ProcedureField field = (ProcedureField)i.next();
            field.setProcedure(this);
        }
        this.fields = fields;
    }

    public long getPatientId() { return patientId; }
    public void setPatientId(long patientId) { this.patientId = patientId; }
    public long getProcTypeId() { return procTypeId; }
    public void setProcTypeId(long procTypeId) { this.procTypeId = procTypeId; }
    public PKTimestamp getProcDate() { return procDate;}
    public void setProcDate(PKTimestamp procDate) { this.procDate = procDate; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getDemographics() { return demographics;}
    public void setDemographics(String demographics) { this.demographics = demographics; }
    public boolean getAttention() { return attention;}
    public void setAttention(boolean attention) { this.attention = attention;}
    public long getFlags() { return flags;}
    public void setFlags(long flags) { this.flags = flags; }
    public long getOtherId() { return otherId; }
    public void setOtherId(long otherId) { this.otherId = otherId; }
    public String getMisc() { return misc;}
    public void setMisc(String misc) { this.misc = misc; }
    public long getHHId() { return hhId;}
    public void setHHId(long hhId) { this.hhId = hhId; }
    
    /**
     * @see com.peltero.submit.HHIdRemapper.Remappable#getRemapSalt()
     */
    public long getRemapSalt()
    {
        // The salt is the getTime value of the sync creation time, so that time must be set before
        // remapping asks for it.
        return this.getSyncCreatedTime().getTime();
    }
    
    /**
     * @see com.peltero.submit.HHIdRemapper.Remappable#remapChildObjects(long, long, Transaction)
     */
    public void remapChildObjects(long oldId, long newId, Transaction trans)
    {

    }

    public String toString()
    {
        // Extends the base description with this procedure's properties. The field list is not
        // included.
        StringBuffer ret = new StringBuffer(super.toString());

        ret.append(", Patient: ").append(patientId);
        ret.append(", Proc Type: ").append(procTypeId);
        ret.append(", Date: ").append(procDate);
        ret.append(", Summary: ").append(summary);
        ret.append(", Demographics: ").append(demographics);
        ret.append(", Attention: ").append(attention);
        ret.append(", Flags: ").append(flags);
        ret.append(", OtherId: ").append(otherId);
        ret.append(", Misc").append(misc);

        return ret.toString();
    }
}
