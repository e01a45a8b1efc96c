/*
 * Holds a Siemens token's state: the logged-in user, note, result, definition, medication order,
 * I/O and vital lists, and two lock objects. Notes and results share one lock, returned by both
 * getResultSyncer and getResultNotesSyncer; vitals and I/O share the other. Every list and lock is
 * created with the token, so getters return non-null values until a setter stores something else.
 */
package com.peltero.siemens;

import com.peltero.cerner.CernerTokenImpl;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;

public class SiemensTokenImpl extends CernerTokenImpl implements SiemensToken {
    /**
     * Package-private and null until setUser is called.
     */
    User user = null;

	// Shared lock object for results and notes
    private Object resultNotesSyncer = new Object();
    private NoteList noteList = new NoteList();
    private ResultList resultList = new ResultList();
    private NoteDefinitionList noteDefinitionList = new NoteDefinitionList();
    private ResultDefinitionList resultDefinitionList = new ResultDefinitionList();
    private MedOrderList medOrderList = new MedOrderList();
    private IOList ioList = new IOList();
    
    private VitalList vitalList = new VitalList();
    /**
     * Lock for the vital and I/O lists; it has no setter, so it stays the same object for the
     * token's lifetime.
     */
    private Object vitalIoSyncer = new Object();
    
    private VitalDefinitionList vitalDefList = new VitalDefinitionList();
    private IODefinitionList ioDefList = new IODefinitionList();
    
	public User getUser(){
		return this.user;
	}

	public void setUser(User user){
		this.user = user;
	}

	/**
	 * Returns the same object as getResultNotesSyncer, meeting the SiemensToken interface.
	 */
	public Object getResultSyncer(){
		return this.resultNotesSyncer;
	}
	
	public NoteDefinitionList getNoteDefinitionList(){
		return this.noteDefinitionList;
	}

    public NoteList getNoteList() {
        return noteList;
    }

    public ResultDefinitionList getResultDefinitionList() {
        return resultDefinitionList;
    }

    public ResultList getResultList() {
        return resultList;
    }

	public Object getResultNotesSyncer(){
		return this.resultNotesSyncer;
	}

	/**
	 * Both getResultSyncer and getResultNotesSyncer return whatever object is stored here.
	 */
	public void setResultNotesSyncer(Object ob){
		this.resultNotesSyncer = ob;
	}

    public IOList getIoList() {
        return ioList;
    }

    public void setIoList(IOList ioList) {
        this.ioList = ioList;
    }

    public Object getVitalIoSyncer() {
        return vitalIoSyncer;
    }

    public VitalList getVitalList() {
        return vitalList;
    }

    public void setVitalList(VitalList vitals) {
        this.vitalList = vitals;
    }

    public IODefinitionList getIoDefList() {
        return ioDefList;
    }

    public void setIoDefList(IODefinitionList ioDefList) {
        this.ioDefList = ioDefList;
    }

    public VitalDefinitionList getVitalDefList() {
        return vitalDefList;
    }

    public void setVitalDefList(VitalDefinitionList vitalDefList) {
        this.vitalDefList = vitalDefList;
    }
    
    public MedOrderList getMedOrderList() {
        return medOrderList;
    }
    
    public void setMedOrderList(MedOrderList medOrderList) {
        this.medOrderList = medOrderList;
    }

    
}
