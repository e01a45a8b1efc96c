/*
 * Summarizes the IO entries of one time window for one patient and one definition or composite
 * key. Entries are added through setIO or setIOList, which clear totalSet. calculateSummaryValues
 * must then run before getTotal, getTotalString or getName, since these throw until it has. The
 * inherited start and end times hold the shift end and the shift start respectively, and
 * getSummaryTime picks one by the displayShiftStartDate flag; getLabel and COMPARATOR_SUMMARYTIME
 * both build on that time.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.utils.PKTimestamp;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Iterator;

public class IOSummary extends ClinicalSummaryBase {

    public void setIOList(IOList list) throws PelteRoException {
        ioList = list;
        totalSet = false;
    }

    public void setIO(IO val) throws PelteRoException {
        ioList.add(val);
        totalSet = false;
    }
    public IOList getIOList() {
		return ioList;
	}

    /**
     * Takes the name from the summary's own definition id, then sums the entries with BigDecimal.
     * When that id equals IODefinition.ID_NET_INTAKE, each value is multiplied by its definition's
     * action, so with actions 1 and -1 an input of 100 and an output of 30 give 70; other keys add
     * raw values.
     */
    public void calculateSummaryValues(IODefinitionList defList) throws PelteRoException {
        if (ioList.isEmpty()) {
            throw new PelteRoInvalidObjectException("Empty iolist for summary: " + this.toString());
        }

        long compositeDefId = this.getDefinitionId();
        IODefinition compositeDef = (IODefinition) defList.getObjectById(compositeDefId);
        if (compositeDef == null) {
            throw new PelteRoInvalidObjectException("compositeDef null: " + compositeDefId + " " + defList);
        }
        name = compositeDef.getName();

        double newTotal = 0.0;
        total = newTotal;
        BigDecimal bdTot = new BigDecimal(total);        
        for (Iterator iter = ioList.iterator(); iter.hasNext();) {
            IO io = (IO) iter.next();
            long ioDefId = io.getDefinitionId();
            IODefinition ioDef = (IODefinition) defList.getObjectById(ioDefId);

            // net composite: inputs add, outputs subtract
            if (compositeDefId == IODefinition.ID_NET_INTAKE) {
                if (ioDef.getAction() == IODefinition.ACTION_IGNORE) {
                    throw new PelteRoInvalidObjectException("Action must be Input or Output:  " + ioDef.getName());
                }
                double dval = ioDef.getAction() * io.getNumericValue();
                // The double passes through its string form, so the BigDecimal holds the printed
                // decimal value rather than the double's exact binary expansion.
                bdTot = bdTot.add(new BigDecimal(String.valueOf(dval)));
            } else {
                bdTot = bdTot.add(new BigDecimal(io.getValue()));
            }
        }
        total = bdTot.doubleValue();
        totalSet = true;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int order) {
        displayOrder = order;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public void setShiftNumber(int shift) {
        shiftNumber = shift;
    }

    public boolean isDisplayShiftStartDate() {
        return displayShiftStartDate;
    }

    public void setDisplayShiftStartDate(boolean displayShiftStartDate) {
        this.displayShiftStartDate = displayShiftStartDate;
    }

    /**
     * @return the summary total
     * @throws com.peltero.central.PelteRoInvalidObjectException if the total has yet
     * to be calculated
     */
    public double getTotal() throws PelteRoInvalidObjectException {
        if (!totalSet)
            throw new PelteRoInvalidObjectException("Total not calculated");
        return total;
    }

    public String getTotalString() throws PelteRoException {
        if (!totalSet)
            throw new PelteRoInvalidObjectException("Total not calculated");
        return String.valueOf(total);
    }

    public String getUnits() throws PelteRoInvalidObjectException {
        // Units are read from the first entry only.
        if (ioList.isEmpty())
            throw new PelteRoInvalidObjectException("Empty IOList in summary: " + this.toString());
        return ((IO) ioList.getObjectByIndex(0)).getUnits();
    }

    /**
     * @return the summary name
     * @throws com.peltero.central.PelteRoInvalidObjectException if the summary values have yet
     * to be calculated
     */
    public String getName() throws PelteRoInvalidObjectException {
        if (!totalSet)
            throw new PelteRoInvalidObjectException("summary values not set");
        return name;
    }

    public PKTimestamp getSummaryTime() {
        // Gives the shift start when displayShiftStartDate is set, else the shift end, which is
        // the sync time for a running shift's cumulative summary.
        return isDisplayShiftStartDate() ?
                getShiftStartDate() : getShiftEndDate();
    }

    public PKTimestamp getShiftStartDate() {
        return getEndTime(); //shift start time now in endtime field
    }

    public PKTimestamp getShiftEndDate() {
        return getStartTime(); //shift end time now in start time field
    }

    public void setCum(boolean cum) {
        this.cum = cum;
    }

    public void setCumHrs(int cumHrs) {
        this.cumHrs = cumHrs;
    }

    /**
     * Cumulative summaries show elapsed hours, for example "3h cum", and others use monthDay of
     * the summary time; 8-hour labels are prefixed by the shift number, for example "(2)3h cum".
     */
    public String getLabel() {
        String label = null;
        long range = getTimeRangeHrs();
        if (cum) {
            label = cumHrs + "h cum";
        } else {
            PKTimestamp summTime = getSummaryTime();
            label = monthDay(summTime);
        }
        if (range == 8) {
            label = "(" + shiftNumber + ")" + label;
        }
        return label;
    }


    public String toString() {
        return super.toString() + " DefinitionId: " + getDefinitionId() +
                " Shift Number: " + shiftNumber + " Display Order: " +
                displayOrder + " Total: " + total + " IOList: " + ioList;
    }

    private double total;
    private IOList ioList = new IOList();
    private String name = null;
    private boolean totalSet = false;
    private boolean displayShiftStartDate;
    private boolean cum = false;
    private int cumHrs;

    /*
     * displayOrder stores the order (i.e. sort order) that this summary should
     * be displayed in among all summaries for the patient within one display
     * window (either 8 hr or 24 hr), starting at 1 for each patient.
     */
    private int displayOrder = 0;
    /**
     * shift of the day (1 to 3) this summary covers.
     */
    private int shiftNumber;

    /**
     * Orders by patient id ascending, then by summary time newest first, and setSummaryValues
     * numbers summaries in this order. An invalid id is rethrown as IllegalArgumentException.
     */
    public static final Comparator COMPARATOR_SUMMARYTIME = new Comparator() {
        public int compare(Object o1, Object o2) {
            IOSummary c1 = (IOSummary) o1;
            IOSummary c2 = (IOSummary) o2;
            try {
                long diff = c1.getPatientId() - c2.getPatientId();
                if (diff != 0) return diff > 0 ? 1 : -1;
            } catch (PelteRoInvalidIdException e) {
                throw new IllegalArgumentException(e.toString());
            }
            if (c1.getSummaryTime().after(c2.getSummaryTime())) return -1;
            if (c1.getSummaryTime().before(c2.getSummaryTime())) return 1;
            return 0;
        }
    };

}
