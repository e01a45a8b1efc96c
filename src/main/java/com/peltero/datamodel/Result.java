/*
 * Result gathers the parts of a clinical result into a list of report documents and renders each
 * one as text. Sections, comments, stains, sources and unclassified text are appended into Report
 * documents with fixed ids, which obtainReport creates on first use. addCurrent and the
 * setSingleDocument methods add whole reports instead. Susceptibilities are grouped per organism
 * occurrence in SusceptibilityReport, which updates its column widths as entries arrive and lays
 * them out as a fixed-width table in getFieldValue. Each Report can point back to its owning
 * Result, so the owner's signer is shown when the report has no signer of its own.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKSimpleList;
import com.peltero.utils.PKTimestamp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Result extends SastClinicalEvent {

    public static final int TYPE_RAD = 1;
    public static final int TYPE_AP = 2;
    public static final int TYPE_MICRO = 3;
    public static final int TYPE_BLOODBANK = 4;

    /**
     * Fixed document ids for the merged reports. Because obtainReport looks up by id, repeated
     * calls of the same kind all append to one report rather than adding new ones.
     */
    private static long UNCLASSIFIED = 3L;
    private static long CURRENT = 1L;
    private static long STAIN = 2L;
    private static long COMMENT = 4L;
    private static long SOURCE = 5L;
    /**
     * Susceptibility reports get object ids of this base plus the current document count. With
     * three documents already present, the next one gets 103, well above the small fixed ids.
     */
    private static final long ORGANISM_ID_BASE = 100L;


    private String rootEventSetName = null;

    public Result() {
        // Gives each new result its own timestamp object in clinicalSignificantTime.
        clinicalSignificantTime = new PKTimestamp();
    }

    /**
     * Besides setting the result's own signer, this copies the signer to the sole document when
     * there is exactly one and it has none. With zero or several documents, only the result
     * changes. The cast requires that sole document to be a Report.
     */
    public void setSigner(String signer) {
        super.setSigner(signer);
        if (getDocumentList().size() == 1  &&
            !((Report)getDocumentList().iterator().next()).hasSigner())
            ((Report)getDocumentList().iterator().next()).setSigner(signer);
    }


    /**
     * A text document belonging to a Result. The field result is the owner given to the
     * one-argument constructor and stays null with the no-argument one.
     */
    public static class Report extends SastClinicalEvent {
        Result result;

        public Report() {
            clinicalSignificantTime = new PKTimestamp();
        }

        public Report(Result owner) {
            this();
            this.result = owner;
        }

        /**
         * The text is the given instance's type as a title line, followed by the superclass value.
         * If this report lacks a signer but its owner has one, a signing line goes between them.
         * For example, title "T", value "v" and owner signer "S" give "T\nSigning Physician:
         * S\nv". A null title or value becomes empty, and the parameter must be a
         * SastClinicalEvent.
         */
        public String getFieldValue(SetInstance result, Session session) throws PelteRoException {
            String value = super.getFieldValue(result, session);
            String title = ((SastClinicalEvent)result).getType() ;
            if (title == null) title = "";
            if (value == null) value = "";
            if (null != this.result && !this.hasSigner() && this.result.hasSigner()) {
                return  title +
                        "\nSigning Physician: " + this.result.getSigner() + "\n" + value;
            } else return  title + "\n" + value;
        }
        /**
         * The label is this report's own type, not the type of the instance passed in.
         */
        public String getFieldLabel(SetInstance result, Session session) throws PelteRoException {
            return  this.getType();
        }

        /**
         * A null body is treated as empty, so the first append does not start with the text
         * "null".
         */
        public void append(String text) {
            String body = this.getBody();
            if (body == null) {
                body = text;
            } else {
                body += text;
            }
            this.setBody(body);
        }
    }

    /**
     * Holds the susceptibilities for one organism occurrence and tracks the column widths needed
     * to print them as a table.
     */
    public static class SusceptibilityReport extends SastClinicalEvent {
        private long organismId;
        private String organismName;
        private long occurrence;
        /**
         * Maps a Long susceptibility id to the SusceptibilityList of all entries with that id,
         * with one entry per type. getFieldValue treats the key as the antibiotic id.
         */
        private Map suscepts = new HashMap();
        /**
         * Width of the widest antibiotic name seen so far, never less than 8.
         */
        private int maxAntName = 8;
        /**
         * Distinct susceptibility types in first-seen order. This order sets the column order of
         * the table.
         */
        private List types = new ArrayList();
        /**
         * Per type, the widest value seen, never less than MINIMUM_VALUE_LENGTH.
         */
        private Map maxLengths = new HashMap();
        private static final int MINIMUM_VALUE_LENGTH = 5;

        public long getOccurrence() {
            return occurrence;
        }

        public void setOccurrence(long occurrence) {
            this.occurrence = occurrence;
        }

        public long getOrganismId() {
            return organismId;
        }

        public void setOrganismId(long organismId) {
            this.organismId = organismId;
        }

        public String getOrganismName() {
            return organismName;
        }

        public void setOrganismName(String organismName) {
            this.organismName = organismName;
        }

        /**
         * Appends " #n" only for occurrences above 1. Name "E" with occurrence 2 gives "E #2", and
         * occurrence 0 or 1 gives just "E".
         */
        public String getFieldLabel(SetInstance result, Session session) throws PelteRoException {
            String result1 = getOrganismName();
            if (getOccurrence() > 1) {
                result1 += " #" + getOccurrence();
            }
            return result1;
        }

        public void addSusceptibility(Susceptibility suscept) throws PelteRoException {
            // Only the first susceptibility that carries an end time sets the report's time. Later
            // ones leave it unchanged.
            if (!hasClinicalSignificantTime()
                && null != suscept.getEventEndDateTime()) {
                setClinicalSignificantTime(suscept.getEventEndDateTime());
            }
            SusceptibilityList subList = (SusceptibilityList) suscepts.get(new Long(suscept.getId()));
            if (null == subList) {
                subList = new SusceptibilityList();
                suscepts.put(new Long(suscept.getId()),subList);
            }
            // Entries with the same id and type are both kept, but getSusceptibilityByType returns
            // only the first.
            subList.add(suscept);

            if (!types.contains(suscept.getType())) {
                types.add(suscept.getType());
            }
            // A null antibiotic name counts as length 0.
            int length = 0;
            if (null != suscept.getAntibioticName()) {
                length = suscept.getAntibioticName().length();
            }
            if (length > maxAntName) {
                maxAntName = length;
            }

            length = 0;
            String value = suscept.getValue();
            Integer currentMax = (Integer)maxLengths.get(suscept.getType());
            if (null != value) {
                length = value.length();
            }
            // The first value of a type sets its width to max(5, length). Later values widen it
            // only if they are longer. For values "S" then "R-HIGH", the width goes 5 then 6.
            if (null == currentMax || length > currentMax.intValue()) {
                maxLengths.put(suscept.getType(),new Integer(
                    Math.max(MINIMUM_VALUE_LENGTH, length)));
            }
        }

        /**
         * Scans the id's list and returns the first entry whose non-null type equals the given
         * type. Returns null when the id is unknown or no entry matches.
         */
        private Susceptibility getSusceptibilityByType(long antibioticId,
            String type) {
            SusceptibilityList subList = (SusceptibilityList)suscepts.get(
                new Long(antibioticId));
            if (null != subList && !subList.isEmpty()) {
                for (Iterator i = subList.iterator();i.hasNext();) {
                    Susceptibility susceptibility = (Susceptibility)i.next();
                    if (null != susceptibility.getType()
                        && susceptibility.getType().equals(type)) {
                        return susceptibility;
                    }
                }
            }
            return null;
        }


        /**
         * Builds one table line per antibiotic id, in HashMap key order, which is unspecified. The
         * line holds the name padded to maxAntName+1 characters, then each wanted type's value
         * padded to a running column stop. The superclass value and the label are placed above the
         * table.
         */
        public String getFieldValue(SetInstance result, Session session) throws PelteRoException {

            String[] arr = Configuration.AppTestKeeperSusceptibilityTypes.getValue();
            // A null configuration value means every type is shown.
            List wantedTypes = null != arr ? Arrays.asList(arr) : null;
            StringBuffer text = new StringBuffer();

            List antibiotics = new ArrayList(suscepts.keySet());
            int columnStop = 0;
            for (Iterator iter = antibiotics.iterator(); iter.hasNext(); ) {
                Long antibioticId = (Long) iter.next();
                StringBuffer susceptText = new StringBuffer(maxAntName);
                // Each row's column stop starts at the name width and grows by each type's width.
                columnStop = maxAntName;
                for (Iterator i = types.iterator();i.hasNext();) {
                    String type = (String)i.next();
                    if (null != wantedTypes && !wantedTypes.contains(type)) continue;
                    Susceptibility sus = getSusceptibilityByType(antibioticId.longValue(),type);
                    // The name is written once per row, at the first type that is not filtered
                    // out. If the antibiotic has no entry of that type, the name comes from the
                    // first entry in its list.
                    if (susceptText.length() < 1) {
                        Susceptibility named = null != sus ? sus : (Susceptibility)
                            ((SusceptibilityList)suscepts.get(antibioticId)).iterator().next();
                        susceptText.append(named.getAntibioticName());
                        // Pads from the name length up to maxAntName inclusive. With maxAntName 8,
                        // "AMP" gets 6 spaces and takes 9 characters.
                        for (int c = named.getAntibioticName().length();c<=maxAntName;c++) {
                            susceptText.append(' ');
                        }
                    }
                    if (null != sus) {
                        if (null != sus.getValue()) {
                            susceptText.append(sus.getValue());
                        }
                    } else {
                        System.out.println("could not find susceptibility with id " +
                            antibioticId + ", type " + type);
                    }
                    // Every type in types has a width in maxLengths, since addSusceptibility
                    // updates both together.
                    columnStop += ((Integer)maxLengths.get(type)).intValue();
                    if (i.hasNext()) {
                        // Pads until the length is columnStop+1. With maxAntName 8 and width 5,
                        // the stop is 13, so a row of "AMP" plus 6 spaces plus "S" (10 characters)
                        // is padded to 14.
                        for (int c = susceptText.length();c <= columnStop;c++) {
                            susceptText.append(' ');
                        }
                    } else {
                        susceptText.append('\n');
                    }
                }
                // When the last type in types is filtered out, the final shown column is padded
                // instead of ending the line, so the newline is added here. A row with no wanted
                // types stays empty.
                if (susceptText.length() > 0
                    && susceptText.charAt(susceptText.length() - 1) != '\n') {
                    susceptText.append('\n');
                }
                text.append(susceptText);
            }

            // A non-null superclass value comes first on its own line, then the label line, then
            // the table.
            String fieldValue = super.getFieldValue(result, session);
            return
            (null != fieldValue ? fieldValue + "\n" : "")
               +  getFieldLabel(result,session) + "\n" +
                text.toString();
        }

    }

    /**
     * One antibiotic value of a given type for an organism occurrence, which SusceptibilityReport
     * files under its id.
     */
    public static class Susceptibility extends PKSyncObject {
        private long microId;
        private long organismId;
        private long occurrence;
        private String antibioticName;
        private String value;
        private String type;
        private PKTimestamp eventEndDateTime;

        public long getMicroId() {
            return microId;
        }

        public void setMicroId(long microId) {
            this.microId = microId;
        }

        public long getOrganismId() {
            return organismId;
        }

        public void setOrganismId(long organismId) {
            this.organismId = organismId;
        }

        public long getOccurrence() {
            return occurrence;
        }

        public void setOccurrence(long occurrence) {
            this.occurrence = occurrence;
        }

        public String getAntibioticName() {
            return antibioticName;
        }

        public void setAntibioticName(String antibioticName) {
            this.antibioticName = antibioticName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public PKTimestamp getEventEndDateTime() {
            return eventEndDateTime;
        }

        public void setEventEndDateTime(PKTimestamp eventEndDateTime) {
            this.eventEndDateTime = eventEndDateTime;
        }

        public String toString() {
            return "Susceptibility" +
                "{" +
                "microId=" + microId +
                ", organismId=" + organismId +
                ", occurrence=" + occurrence +
                ", antibioticName='" + antibioticName + "'" +
                ", value='" + value + "'" +
                ", type='" + type + "'" +
                ", eventEndDateTime=" + eventEndDateTime +
                "}";
        }
    }
    /**
     * List type for the per-id entries stored in SusceptibilityReport.suscepts.
     */
    public static class SusceptibilityList extends PKSimpleList {
    }

    /**
     * A source section with a body site, formatted into the Source report by addSource.
     */
    public static class Source extends SastClinicalEvent {
        private String bodySite;

        public String getBodySite() {
            return bodySite;
        }

        public void setBodySite(String bodySite) {
            this.bodySite = bodySite;
        }
    }


    public String getRootEventSetName() {
        return rootEventSetName;
    }

    public void setRootEventSetName(String rootEventSetName) {
        this.rootEventSetName = rootEventSetName;
    }

    /**
     * Appends the section's type and its body, passed through stripTextFromRTF, to the document
     * whose id is the section's parent event id. That report must already be in the document list,
     * or an exception is thrown.
     */
    public void addSection(SastClinicalEvent section) throws PelteRoException {
        SastClinicalEvent report = (SastClinicalEvent) this.getDocumentList().getObjectById(section.getParentEventId());
        if (report == null) {
            throw new PelteRoException("Report not found: " + section.getParentEventId());
        }
        String body = report.getBody();
        if (body == null) {
            body = section.getType() + "\n" + stripTextFromRTF(section.getBody(), null) + "\n";
        } else {
            body += section.getType() + "\n" + stripTextFromRTF(section.getBody(), null) + "\n";
        }

        report.setBody(body);
    }

    /**
     * Returns the document with this id, or creates, owns and adds a Report with the given type.
     * An existing document with the id must be a Report for the cast to succeed.
     */
    private Report obtainReport(long id, String type) throws PelteRoException
    {
        Report report = (Report) getDocumentList().getObjectById(id);
        if (report == null) {
            report = new Report(this);
            report.setId(id);
            report.setType(type);
            addDocument(report);
        }
        return report;
    }


    /**
     * Each call appends a block of a blank line, the section type, the formatted end time and the
     * stripped body.
     */
    public void addUnclassified(SastClinicalEvent section) throws PelteRoException {
        Report report = obtainReport(UNCLASSIFIED, "Unclassifed");
        report.append(
            "\n" +
                section.getType() + "\n" +
                formatDate(section.getEventEndDateTime()) + "\n" +
                stripTextFromRTF(section.getBody(), null) + "\n");
    }

    /**
     * The comment body is appended as it is, without RTF stripping.
     */
    public void addComment(SastClinicalEvent comment) throws PelteRoException {
        Report report = obtainReport(COMMENT, "Comment");
        report.append(
            "\n" +
            comment.getBody() + "\n");

    }

    /**
     * Takes the caller's report and forces its id and type. Unlike the merging methods, it adds
     * the object directly.
     */
    public void addCurrent(Report report) throws PelteRoException {
        report.setId(CURRENT);
        report.setType("Current Report");
        addDocument(report);
    }

    public void addStain(SastClinicalEvent section) throws PelteRoException {
        Report report = obtainReport(STAIN, "Current Stains");
        report.append(
            "\n" +
                section.getType() + "\n" +
                formatDate(section.getEventEndDateTime()) + "\n" +
                stripTextFromRTF(section.getBody(), null) + "\n");
    }

    /**
     * Null type, body and body site print as empty. There is no newline after the body site, so a
     * following source is separated only by its own leading newline.
     */
    public void addSource(Source source) throws PelteRoException {
        Report report = obtainReport(SOURCE,"Source");

        report.append("\nSource Type: " + this.handleNull(source.getType()) + "\n" +
            "Source: " + this.handleNull(stripTextFromRTF(source.getBody(), null))+ "\n" +
            "Collected on: " + formatDate(source.getEventEndDateTime()) + "\n" +
                "Body Site: " + this.handleNull(source.getBodySite()));

    }

    private String handleNull(String s) {
        return null != s ? s : "";
    }

    /**
     * Returns null for a null timestamp. Otherwise it gives an unpadded month and day, a two-digit
     * year, a zero-padded 12-hour time and the AM/PM marker, using the default locale and time
     * zone. A fresh formatter is made per call because SimpleDateFormat instances are not
     * thread-safe.
     */
    private String formatDate (PKTimestamp ts) {
        if (ts == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy hh:mm a");
        String result = sdf.format(ts).toLowerCase();
        return result;
    }

    /**
     * The id is fixed before the report is added, so it comes from the count of documents already
     * present.
     */
    public void addSusceptibilityReport(SusceptibilityReport report)
        throws PelteRoException {
        fixupSusceptibilityReportId(report);
        report.setType("Susceptibility");
        addDocument(report);
    }


    private void fixupSusceptibilityReportId(SusceptibilityReport report) throws PelteRoInvalidIdException {
        report.setObjectId(ORGANISM_ID_BASE + getDocumentList().size());
    }

    /**
     * Linear search of the documents for a SusceptibilityReport matching both organism id and
     * occurrence. Returns null when there is none.
     */
    public SusceptibilityReport getSusceptibilityReport(long id, long occurrence)
        throws PelteRoException {
        SastClinicalEvent event;
        SusceptibilityReport report;
        for (Iterator i = getDocumentList().iterator(); i.hasNext(); ) {
            event = (SastClinicalEvent) i.next();
            if (event instanceof SusceptibilityReport) {
                report = (SusceptibilityReport)event;
                if (id == report.getOrganismId() &&
                    occurrence == report.getOccurrence()) {
                    return report;
                }
            }
        }
        return null;
    }

    /**
     * Adds a new owned Report holding the binary body, with id equal to the document count plus 1
     * and the type and date copied from this result.
     */
    public void setSingleDocumentBinaryBody(String bodyText) throws PelteRoException {
        Result.Report report = new Result.Report(this);
        report.setBinaryBody(bodyText);
        report.setId(this.getDocumentList().size() + 1);
        report.setType(this.getType());
        report.setDate(this.getDate());
        this.addDocument(report);
    }

    /**
     * Same as setSingleDocumentBinaryBody, but stores the text as the plain body.
     */
    public void setSingleDocumentBody(String bodyText) throws PelteRoException {
        Result.Report report = new Result.Report(this);
        report.setBody(bodyText);
        report.setId(this.getDocumentList().size() + 1);
        report.setType(this.getType());
        report.setDate(this.getDate());
        this.addDocument(report);
    }
}
