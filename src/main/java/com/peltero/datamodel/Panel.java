package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Represents a Panel.
 */
public class Panel extends PKSyncObject {

    /**
     * Normal status that indicates whether a Panel is not normal because of a
     * critical result.
     */
    public static final long PANEL_STATUS_CRITICAL = 1;
    /**
     * Normal status that indicates whether a Panel is not normal because of a
     * abnormal result.
     */
    public static final long PANEL_STATUS_ABNORMAL = 2;
    /**
     * Normal status that indicates whether a Panel is not normal because normal
     * status cannot be determined.
     */
    public static final long PANEL_STATUS_UNKNOWN = 3;

    /**
     * Normal status indicating that a Panel is normal.
     */
    public static final long PANEL_STATUS_NORMAL = 4;

    /**
     * Completed status indicating that a Panel is not completed, but still
     * in-process.
     */
    public static final long PANEL_STATUS_PENDING = 1;

    /**
     * Completed status indicating that a Panel is preliminarily done.
     */
    public static final long PANEL_STATUS_PRELIMINARY = 2;

    /**
     * Completed status indicating that a Panel is fully completed.
     */
    public static final long PANEL_STATUS_FINAL = 4;

    /**
     * Completed status indicating that this PanelDefinition is not mapped to a
     * local ReferenceDataValue.
     */
    public static final long PANEL_STATUS_UNMAPPED = 5;

    /**
     * Resource values for the abbreviated name of Panel completed status.
     */
    public static final String[] PANEL_COMPLETED_STATUS_ABBREV_NAME = { "Unused", "Pend", "Pre", "", "Final", "Unmapped" };

    /**
     * Resource values for the name of Panel completed status.
     */
    public static final String[] PANEL_COMPLETED_STATUS_NAME = { "Unused", "Pending", "Preliminary", "Unknown", "Final",
            "Unmapped" };

    /**
     * Resource values for the abbreviated name of Panel normal status.
     */
    public static final String[] PANEL_NORMAL_STATUS_ABBREV_NAME = { "Unused", "Crit", "Abnl", "", "Norm", "Unmapped" };

    /**
     * Resource values for the name of Panel normal status.
     */
    public static final String[] PANEL_NORMAL_STATUS_NAME = { "Unused", "Critical", "Abnormal", "Unknown", "Normal",
            "Unmapped" };

    /**
     * Defines the third column of LabResults view to be a comment for a
     * Component.
     */
    public static final int LAB_COMMENT = 1;

    /**
     * Defines the third column of LabResults view to be the normal bounds for a
     * Component.
     */
    public static final int LAB_NORMAL_BOUNDS = 2;

    /**
     * Identifies the resource names for the LabResults view.
     */
    public static final String[] LAB_THIRD_COLUMN_NAMES = { "Unused", "Comment", "Normal Bounds" };

    /**
     * Identifies that a lab summary filter should be set to - critical only
     */
    public static final int LAB_REQ_ATTN_CRITICAL = 1;

    /**
     * Identifies that a lab summary filter should be set to - critical or
     * abnormal panels only
     */
    public static final int LAB_REQ_ATTN_ABNORMAL_CRITICAL = 2;

    /**
     * Identifies that a lab summary filter should be set to - none, i.e., no
     * filtering
     */
    public static final int LAB_REQ_ATTN_ALL = 3;

    /**
     * Identifies the resource names for the lab filter.
     */
    public static final String[] LAB_REQ_ATTN_NAMES = { "Unused", "Critical", "Critical or Abnormal", "All" };

    /**
     * Identifies that a lab alert should be set to - critical only
     */
    public static final int LAB_ALERT_CRITICAL = 1;

    /**
     * Identifies that a lab alert should be set to-critical or abnormal panels
     * only
     */
    public static final int LAB_ALERT_ABNORMAL_CRITICAL = 2;

    /**
     * Identifies that a lab alert should be set to none, i.e. no lab alerts
     */
    public static final int LAB_ALERT_NONE = 3;

    /**
     * Identifies the resource names for the lab alerts.
     */
    public static final String[] LAB_ALERT_NAMES = { "Unused", "Critical", "Critical or Abnormal", "None" };

    /**
     * Identifies the abbreviated resource names for the lab alerts.
     */
    public static final String[] LAB_ALERT_ABBREV_NAMES = { "Unused", "Crit", "Crit/Abnl", "None" };

    /** PanelDefinitionId of this Panel. */
    private long panelDefinitionId;
    
    /** Mnemonic of this Panel. */
    private String mnemonic;

    /** Reference to the PanelDefinition. */
    private PanelDefinition panelDefinition;
    
    /** Mnemonic of the Panel Definition. */
    private String panelDefinitionMnemonic;

    /** List of Component instances that constitute this Panel. */
    private ComponentList components = new ComponentList();

    /** Whether this Panel should be flagged as important. */
    private boolean important;

    /** Whether this Panel has been viewed before. */
    private boolean viewed;

    /** The ReferenceDataValue reference indicator for this Panel. */
    private ReferenceDataValue normalStatus = new ReferenceDataValue();

    /** The ReferenceDataValue result status for this Panel. */
    private ReferenceDataValue completedStatus = new ReferenceDataValue();

    /**
     * Whether this Panel consists of a single Component.
     */
    private boolean singleComponent;

    /** Id of the Single Component. */
    private long singleComponentId;

    /**
     * Number of Components in this Panel that have not been viewed before.
     */
    private long numberNewComponents;

    /** Result time for this Panel. */
    private PKTimestamp clinicalSignificantTime;

    /** The Id of the Patient associated with this Panel. */
    private long patientId;
    private String patientNumber;

    /** The order this panel is from. */
    private long orderId;
    
    /** An alphanumeric identifier. */
    private String identifier;
    
    private String specimen;

    /**
     * Assert that all the Component(s) in this Panel are consistent.
     * <p>
     * 
     * @return whether or not all the Component(s) in this Panel are consistent.
     */
    public boolean assertPanelConsistent() {
        // An empty panel is reported inconsistent rather than trivially consistent, so a panel
        // with no components never passes this check.
        if (this.components.size() == 0) {
            Log.rawDebugln("Panel with no Components");
            return false;
        }

        // Every component must match this panel on patient id, clinical significant time and panel
        // id. The first mismatch logs both sides and ends the check with false.
        Iterator iter = this.components.iterator();
        Component comp = null;

        while (iter.hasNext()) {
            try {
                comp = (Component) iter.next();
                // The panel side is read from the field, so an unset panel patient id of 0 fails
                // the comparison instead of throwing.
                if (this.patientId != comp.getPatientId()) {
                    Log.rawDebugln("Panel PatientId " + this.patientId);
                    Log.rawDebugln("Component PatientId " + comp.getPatientId());
                    return false;
                }
                // Times are compared by their millisecond value, not by object identity, so two
                // separate timestamps for the same instant match. The panel's time must be set
                // before this runs, because only PelteRoException is caught below.
                if (this.clinicalSignificantTime.getTime() != comp.getClinicalSignificantTime().getTime()) {
                    Log.rawDebugln("Panel: " + this.clinicalSignificantTime);
                    Log.rawDebugln("Component: " + comp.getClinicalSignificantTime());
                    Log.rawDebugln("Panel time " + this.clinicalSignificantTime.getTime());
                    Log.rawDebugln("Component time " + comp.getClinicalSignificantTime().getTime());
                    Log.rawDebugln("Component: " + comp.toString());
                    return false;
                }

                if (this.getId() != comp.getPanelId()) {
                    Log.rawDebugln("Panel Id " + this.getId());
                    Log.rawDebugln("Component PanelId " + comp.getPanelId());
                    return false;
                }
            } catch (PelteRoException e) {
                Log.rawDebugln("Panel.assertPanelConsistent: " + e);
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Calculate the normal and completed status from all the Component(s).
     * <p>
     * 
     * @exception PelteRoException
     *                In case Component is invalid.
     */
    public void calculateStatus() throws PelteRoException {
        // Error Checking
        if (this.components.isEmpty()) {
            // This check runs before any field is touched, so an empty list leaves the previous
            // statuses, flags and counts unchanged.
            throw new PelteRoInvalidObjectException("Panel.calculateStatus: Component list is empty");
        }

        Iterator iter = this.components.iterator();
        Component comp = null;
        long compPanelNormal = 0;
        long compPanelCompleted = 0;
        // Normal status starts at normal (4) and only moves down, so the lowest id among the
        // components wins: critical 1 < abnormal 2 < unknown 3 < normal 4. Example: components at
        // 4, 2 and 1 give 1, critical.
        long normal = Panel.PANEL_STATUS_NORMAL;
        // The value 4 equals PANEL_STATUS_FINAL, so a panel whose components are all final stays
        // final. Example: components at 4, 0 and 2 are read as 4, 3 and 2, giving 2, preliminary.
        long completed = Panel.PANEL_STATUS_NORMAL; // Initialize completed status
        // to normal

        this.important = false;
        this.numberNewComponents = 0;
        // Viewed starts true and important starts false. One unviewed or one important component
        // is enough to flip either flag.
        this.viewed = true;

        while (iter.hasNext()) {
            comp = (Component) iter.next();

            // Update comp's viewed status if necessary
            PKFlaggedUtils.calculateViewedStatus(comp);

            if (comp.getImportant() == true) {
                this.important = true;
            }

            // This is read after calculateViewedStatus has run for this component, so the viewed
            // flag and the new-component count reflect its updated state.
            if (comp.getViewed() == false) {
                this.viewed = false;
                this.numberNewComponents++;
            }

            compPanelNormal = comp.getNormalStatus().getId();
            if (compPanelNormal < normal) {
                normal = compPanelNormal;
            }

            compPanelCompleted = comp.getCompletedStatus().getId();

            // An unset or unmapped result status counts as unknown.
            // The lowest status of all Components wins, in the order
            // pending < preliminary < unknown < final.
            if (compPanelCompleted == 0 || compPanelCompleted == Panel.PANEL_STATUS_UNMAPPED)
                compPanelCompleted = Panel.PANEL_STATUS_UNKNOWN;

            if (compPanelCompleted < completed) {
                completed = compPanelCompleted;
            }
        }

        // Assign the new value of normal status based on the lowest one found
        this.normalStatus.setId(normal);
        // The status objects are updated in place, so anyone holding the object returned by
        // getNormalStatus or getCompletedStatus sees the new values. Both must be non-null here.
        this.completedStatus.setId(completed);
        // Status ids index the name arrays directly, where index 0 is "Unused". Normal never rises
        // above 4, and completed is at most 4 after mapping, so non-negative ids stay in range. A
        // component whose normal status id is 0 yields the name "Unused".
        this.normalStatus.setName(Panel.PANEL_NORMAL_STATUS_NAME[(int) normal]);
        this.normalStatus.setAbbrevName(Panel.PANEL_NORMAL_STATUS_ABBREV_NAME[(int) normal]);
        this.completedStatus.setName(Panel.PANEL_COMPLETED_STATUS_NAME[(int) completed]);
        this.completedStatus.setAbbrevName(Panel.PANEL_COMPLETED_STATUS_ABBREV_NAME[(int) completed]);

        // singleComponentId is meaningful only while singleComponent is true. It is not cleared
        // when the panel has several components.
        if (this.components.size() == 1) {
            this.singleComponent = true;
            this.singleComponentId = this.components.getComponentByIndex(0).getId();
        } else {
            this.singleComponent = false;
        }
    }

    /**
     * Return the Clinical Significant Time.
     * <p>
     * 
     * @return Clinical Significant Time.
     */
    public PKTimestamp getClinicalSignificantTime() {
        return this.clinicalSignificantTime;
    }

    /**
     * Return the Completed Status.
     * <p>
     * 
     * @return Completed Status.
     */
    public ReferenceDataValue getCompletedStatus() {
        return this.completedStatus;
    }

    /**
     * Return the ComponentList.
     * <p>
     * 
     * @return ComponentList.
     */
    public ComponentList getComponentList() {
        return this.components;
    }

    /**
     * Return the ComponentIDs as an array. Components of an order are sorted by sync id,
     * otherwise by the SortOrder value of their definitions.
     * <p>
     * @return Array of Components’ Ids for this Panel.
     */
    public long[] getComponentListIDArray() throws PelteRoInvalidIdException {

        // Panels from an order (orderId > 0) sort by sync id. All others sort by the definitions'
        // SortOrder, which needs resolvePanelDefinition to have run, because the comparator reads
        // panelDefinition.
        ArrayList sortedComps = this.components.toArrayList();
        if (orderId > 0) {
            // application data, sort components by sync id
            Collections.sort(sortedComps, PKSyncObject.COMPARATOR_SYNCID);
        } else {
            // lab data, sort components using def order
            Collections.sort(sortedComps, new CompDefComparator(this.panelDefinition));

        }

        // The ids come out in sorted order. An empty component list yields an empty array.
        long[] arr = new long[sortedComps.size()];
        for (int i = 0; i < sortedComps.size(); i++) {
            Component c = (Component) sortedComps.get(i);
            arr[i] = c.getId();
        }

        return arr;
    }

    /**
     * Return whether this Panel should be flagged as important.
     * <p>
     * 
     * @return Boolean.
     */
    public boolean getImportant() {
        return this.important;
    }

    /**
     * Return the Normal Status.
     * <p>
     * 
     * @return Normal Status.
     */
    public ReferenceDataValue getNormalStatus() {
        return this.normalStatus;
    }

    /**
     * Return the Number of New Components.
     * <p>
     * 
     * @return Number of New Components.
     */
    public long getNumberNewComponents() {
        return this.numberNewComponents;
    }

    /**
     * Get the panelDefinitionId of this panel.
     * @return a long, the panelDefinitionId of this panel.
     * @throws PelteRoInvalidIdException
     */
    public long getPanelDefinitionId() throws PelteRoInvalidIdException {
        // A resolved definition takes precedence over the stored id. When neither is set, this
        // throws instead of returning 0.
        if (this.panelDefinition != null) {
            return this.panelDefinition.getId();
        } else if (this.panelDefinitionId > 0) {
            return this.panelDefinitionId;
        }
        
        throw new PelteRoInvalidIdException(
                "Panel.getPanelDefinitionId: PanelDefinition or PanelDefinitionId must be set.");
    }

    /**
     * Get the patientId of this panel.
     * <p>
     * @return a 
     * long, the patientId of this panel.
     * @throws PelteRoInvalidIdException
     */
    public long getPatientId() throws PelteRoInvalidIdException {
        // An unset (0) or negative patient id throws rather than being returned.
        if (this.patientId > 0) {
            return this.patientId;
        }
        
        throw new PelteRoInvalidIdException("Component.getPatientId: PatientId must be >0");
    }

    /**
     * Return whether this Panel consists of a single Component.
     * <p>
     * @return Boolean.
     */
    public boolean getSingleComponent() {
        return this.singleComponent;
    }

    /**
     * Return the Id of the Single Component if this is a single component panel.
     * <p>
     * @return Single Component’s Id.
     */
    public long getSingleComponentId() {
        return this.singleComponentId;
    }

    /**
     * Return whether this Panel has been viewed before.
     * <p>
     * @return Boolean.
     */
    public boolean getViewed() {
        return this.viewed;
    }

    /**
     * Set the Clinical Significant Time.
     * <p>
     * 
     * @param newClinicalSignificantTime
     *            New Clinical Significant Time.
     * @exception PelteRoIllegalArgumentException
     *                If ClinicalSignificantTime is <code>null</code>.
     */
    public void setClinicalSignificantTime(final PKTimestamp newClinicalSignificantTime)
            throws PelteRoIllegalArgumentException {
        if (newClinicalSignificantTime != null) {
            this.clinicalSignificantTime = newClinicalSignificantTime;
        } else {
            throw new PelteRoIllegalArgumentException(
                    "Panel.setClinicalSignificantTime: ClinicalSignificantTime cannot be null");
        }
    }

    /**
     * Set the new Completed Status.
     * <p>
     * 
     * @param newCompletedStatus
     *            New Completed Status.
     */
    public void setCompletedStatus(final ReferenceDataValue newCompletedStatus) {
        // The given object itself is stored and later mutated in place by calculateStatus, which
        // needs it to be non-null.
        this.completedStatus = newCompletedStatus;
    }

    /**
     * Set the new Component to Panel. This method adds a new component.
     * <p>
     * 
     * @param newComponent
     *            New Component to add to Panel.
     * @exception PelteRoIllegalArgumentException
     *                If Component is <code>null</code>.
     */
    public void setComponent(final Component newComponent) throws PelteRoIllegalArgumentException {
        if (newComponent != null) {
            this.components.add(newComponent);
        } else {
            throw new PelteRoIllegalArgumentException("Panel.setComponent: Component cannot be null");
        }
    }
    
    /**
     * The panel's mnemonic is copied onto the component at add time. Set the mnemonic first,
     * because a later setMnemonic does not reach components already added.
     */
    public void addComponentWithPanelMnemonic(Component component) throws PelteRoIllegalArgumentException {
        component.setPanelMnemonic(this.getMnemonic());
        this.setComponent(component);
    }

    /**
     * Set the ComponentList of this Panel. <B>It REPLACES the whole existing
     * ComponentList</B>.
     * <p>
     * 
     * @param newComponents
     *            New Components.
     * @exception PelteRoIllegalArgumentException
     *                If ComponentList is <code>null</code>.
     */
    public void setComponentList(final ComponentList newComponents) throws PelteRoIllegalArgumentException {
        if (newComponents != null) {
            // The caller's list object itself is kept, so later changes made through it show in
            // this panel.
            this.components = newComponents;
        } else {
            throw new PelteRoIllegalArgumentException("Panel.setComponentList. ComponentList cannot be null");
        }
    }

    /**
     * Set whether this Panel should be flagged as important.
     * <p>
     * 
     * @param newImportant
     *            New flag value.
     */
    public void setImportant(final boolean newImportant) {
        this.important = newImportant;
    }

    /**
     * Set the Normal Status.
     * <p>
     * 
     * @param newNormalStatus
     *            New Normal Status.
     */
    public void setNormalStatus(final ReferenceDataValue newNormalStatus) {
        // The given object itself is stored and later mutated in place by calculateStatus, which
        // needs it to be non-null.
        this.normalStatus = newNormalStatus;
    }

    /**
     * Set the new value of Number of New Components.
     * <p>
     * 
     * @param newNumberNewComponents
     *            New Number of New Components.
     * @exception PelteRoIllegalArgumentException
     *                If NumberNewComponents < 0.
     */
    public void setNumberNewComponents(final long newNumberNewComponents) throws PelteRoIllegalArgumentException {
        if (newNumberNewComponents >= 0) {
            this.numberNewComponents = newNumberNewComponents;
        } else {
            throw new PelteRoIllegalArgumentException(
                    "Panel.setNumberNewComponents: NumberNewComponents cannot be <0");
        }
    }

    /**
     * Set the PanelDefinitionId for this Panel.
     * <p>
     * @param newPanelDefinitionId
     *            New PanelDefinitionId.
     * @throws PelteRoInvalidIdException
     *             if the PanelDefinition has already been resolved or
     *             PanelDefinitionId is <=0.
     */
    public void setPanelDefinitionId(final long newPanelDefinitionId) throws PelteRoInvalidIdException {
        // Once the definition has been looked up by this id, the id cannot change. This keeps the
        // two sources used by getPanelDefinitionId in agreement.
        if (this.panelDefinition != null) {
            throw new PelteRoInvalidIdException(
                    "Panel.setPanelDefinitionId: Cannot reset PanelDefinitionId after PanelDefinition has been resolved.");
        }
        if (newPanelDefinitionId > 0) {
            this.panelDefinitionId = newPanelDefinitionId;
        } else {
            throw new PelteRoInvalidIdException("Panel.setPanelDefinitionId: PanelDefinitionId must be >0");
        }
    }
    
    /**
     * Resolve the PanelDefinition pointer for this panel.
     * <p>
     * @param panelList retrieved PanelDefinitionList
     * @throws PelteRoInvalidIdException if the panelDefinitionId cannot be found in the PanelDefinitionList.
     */
    public void resolvePanelDefinition(PanelDefinitionList panelList) throws PelteRoInvalidIdException {
        // This looks up by the stored id and overwrites any earlier reference. When nothing is
        // found, the field is left null, so getPanelDefinitionId falls back to the stored id and
        // setPanelDefinitionId is allowed again.
        this.panelDefinition = panelList.getPanelDefinitionById(panelDefinitionId);
        if (this.panelDefinition == null) {
            throw new PelteRoInvalidIdException(
                "Panel.resolvePanelDefinition: Could not resolve PanelDefinition for PanelDefinitionId = " + this.panelDefinitionId);
        }
    }

    /**
     * Set the PatientId for this Panel.
     * <p>
     * @param newPatientId
     *            New PatientId.
     * @exception PelteRoInvalidIdException
     *                If PatientId is <=0.
     */
    public void setPatientId(final long newPatientId) throws PelteRoInvalidIdException {
        if (newPatientId > 0) {
            this.patientId = newPatientId;
        } else {
            throw new PelteRoInvalidIdException("Component.setPatientId: PatientId must be >0");
        }
    }

    public String getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(String patientNumber) {
        this.patientNumber = patientNumber;
    }

    /**
     * Set whether this Panel consists of a Single Component.
     * <p>
     * @param newSingleComponent
     *            New flag value.
     */
    public void setSingleComponent(final boolean newSingleComponent) {
        this.singleComponent = newSingleComponent;
    }

    /**
     * Set the new value for the Id of the Single Component.
     * <p>
     * @param newSingleComponentId
     *            New Id of the Single Component.
     * @exception PelteRoInvalidIdException
     *                If ComponentId is <=0
     */
    public void setSingleComponentId(final long newSingleComponentId) throws PelteRoInvalidIdException {
        if (newSingleComponentId > 0) {
            this.singleComponentId = newSingleComponentId;
        } else {
            throw new PelteRoInvalidIdException("Panel.setSingleComponent: ComponentId must be >0");
        }
    }

    /**
     * Set whether this Panel has been viewed before.
     * <p>
     * @param newViewed
     *            New flag value.
     */
    public void setViewed(final boolean newViewed) {
        this.viewed = newViewed;
    }

    /**
     * Return a String representation of a Panel.
     * <p>
     * 
     * @return Detailed Panel information.
     */
    public String toString() {
        return "Panel with: " + super.toString() + " ClinicalSignificantTime: " + this.clinicalSignificantTime
                + " CompletedStatus: " + this.completedStatus + " Components " + this.components + " Important: "
                + this.important + " NormalStatus: " + this.normalStatus + " NumberNewComponents; "
                + this.numberNewComponents + " PanelDefinitionId " + this.panelDefinitionId + " PatientId " + this.patientId
                + " SingleComponent: " + this.singleComponent + " SingleComponentId " + this.singleComponentId
                + " Viewed: " + this.viewed + " alphanumeric id: " + this.identifier + " specimen: " +
                this.specimen + " OrderId: " + this.orderId;
    }

    /**
     * Orders Components by the SortOrder of their ComponentDefinition within the given
     * PanelDefinition. Equal sort orders compare as 0, and Collections.sort keeps such components
     * in their existing relative order.
     */
    public class CompDefComparator implements Comparator {

        private PanelDefinition panelDef;

        public CompDefComparator(PanelDefinition def) {
            panelDef = def;
        }

        public int compare(Object obj1, Object obj2) {
            try {
                Component c1 = (Component) obj1;
                Component c2 = (Component) obj2;
                // The PanelDefinition passed to the constructor must be non-null here.
                ComponentDefinitionList cdl = panelDef.getComponentDefinitionList();
                ComponentDefinition cd1 = cdl.getComponentDefinitionById(c1.getDefinitionId());
                ComponentDefinition cd2 = cdl.getComponentDefinitionById(c2.getDefinitionId());
                long key1 = cd1.getSortOrder();
                long key2 = cd2.getSortOrder();
                return (key1 < key2 ? -1 : (key1 == key2 ? 0 : 1));
            } catch (PelteRoInvalidIdException e) {
                // compare cannot throw a checked exception, so a lookup failure is rethrown
                // unchecked, which aborts the surrounding sort.
                throw new IllegalArgumentException(e.toString());
            }
        }
    }

    public long getOrderId() {
        return orderId;
    }

    /**
     * No range check is made. Values > 0 mark the panel as coming from an order, which selects
     * sync-id sorting in getComponentListIDArray.
     */
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSpecimen() {
        return specimen;
    }

    public void setSpecimen(String specimen) {
        this.specimen = specimen;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getPanelDefinitionMnemonic() {
        return panelDefinitionMnemonic;
    }

    public void setPanelDefinitionMnemonic(String panelDefinitionMnemonic) {
        this.panelDefinitionMnemonic = panelDefinitionMnemonic;
    }
}
