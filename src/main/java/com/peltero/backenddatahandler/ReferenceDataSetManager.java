/*
 * Loads code set entries from codesets.xml into a singleton and answers lookups against them.
 * Entries are indexed two ways: by pkName, which must be unique, and by numeric id, where several
 * names may share one id. Entry.setBackend writes pk/be id pairs straight into the singleton's
 * pkToBe and beToPk maps, so the id translation lookups depend on those entries having been built.
 * initialize must run before any lookup; until then every map is empty.
 */
package com.peltero.backenddatahandler;

import com.peltero.apps.Application;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.PKUtils;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ReferenceDataSetManager
{
    /**
     * Created eagerly, so every caller of getInstance and every Entry writing through it shares
     * one set of maps.
     */
    private static ReferenceDataSetManager instance = new ReferenceDataSetManager();

    /**
     * pkToBe and beToPk are inverse maps filled only by Entry.setBackend; lookupBEId and
     * lookupPKId return -1 when an id is missing.
     */
    private HashMap pkToBe = new HashMap();
    private HashMap beToPk = new HashMap();
    private HashMap entriesByPkName = new HashMap();// Map<String name, Entry entry>
    /**
     * Keyed by code set id. For example, two entries that both resolve to id 42 sit in one list,
     * in file order.
     */
    private HashMap entryArrayByNumber = new HashMap();// Map<Long number, ArrayList<Entry> entries>

    /**
     * isMagicCodeSetId tests against each of these constants.
     */
    public static final long MAGIC_HH_DXMAPPABLE_CODE_SET_ID = 999999996; // Magic id for dx-mappable code set.
    public static final long MAGIC_BILLINGAREA_CODE_SET_ID = 0x7FFFFF01; // Magic id for billing area code set.
    public static final long MAGIC_PATIENT_CODE_SET_ID = 999999999; // Magic idfor fake patient code set.
    public static final long MAGIC_COMPONENT_CODE_SET_ID = 999999998; // Magic id for fake component code set.
    public static final long MAGIC_SERVICESITE_CODE_SET_ID = 999999997; // Magic id for servicesite code set.
    public static final long MAGIC_HH_DEMOGRAPHICS_CODE_SET_ID = 999999995; // Magic id for demographics code set.
    public static final long MAGIC_HH_APPOINTMENTTIME_CODE_SET_ID = 999999896; // Magic id for appointment time code set.
    public static final long MAGIC_HH_BACKEND_LIST_TYPE_ID = 999999900; // Magic id for HH list types


    private ReferenceDataSetManager()
    {
        // nada
    }

    public static ReferenceDataSetManager getInstance()
    {
        return instance;
    }

    /**
     * Run it once. The maps are never cleared, so a second run finds every kept pkName already
     * present and throws on the first one.
     */
    public void initialize() throws PelteRoException
    {
        FileReader source = null;
        try
        {
            QueryDefinition qd = new QueryDefinition("ReferenceDataSetManager.xml");
            source = new FileReader(new ConfigFile("codesets.xml"));
            ArrayList array = qd.convertSource(source, true, new EmptyModifier());
            for (Iterator iter = array.iterator(); iter.hasNext();)
            {
                Entry entry = (Entry) iter.next();

                // An Entry's id is assigned only in setBackend, and only when the backend name
                // matches the current one, so this skips entries with no block for this backend.
                if (entry.getId() > 0)
                {
                    // put returns the previous value. A second entry with the same pkName
                    // therefore throws, after the map already holds the newer entry.
                    if (entriesByPkName.put(entry.getPKName(), entry) != null)
                        throw new PelteRoException("Duplicate code set pkName: " + entry.getPKName());

                    ArrayList arrayList = (ArrayList) entryArrayByNumber.get(new Long(entry.getId()));
                    if (arrayList == null)
                    {
                        arrayList = new ArrayList();
                        entryArrayByNumber.put(new Long(entry.getId()), arrayList);
                    }

                    arrayList.add(entry);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // Only a missing file is wrapped here. Failures from convertSource propagate as that
            // method throws them.
            throw new PelteRoException(e);
        }
        finally
        {
            // Closed in finally so the reader is released on both success and failure; a failure
            // to close is ignored.
            if (source != null)
            {
                try
                {
                    source.close();
                }
                catch (IOException e)
                {
                    // nothing more to do if closing fails
                }
            }
        }
    }

    /**
     * True when any entry sharing this number had a mappings string on its matching backend; an
     * unknown number gives false.
     */
    public boolean hasMappings(long codeSetNumber)
    {
        ArrayList arrayList = (ArrayList) entryArrayByNumber.get(new Long(codeSetNumber));
        if (arrayList == null)
            return false;

        for (Iterator iter = arrayList.iterator(); iter.hasNext();)
        {
            Entry entry = (Entry) iter.next();
            if (entry.hasMappings)
                return true;
        }

        return false;
    }

    /**
     * Separates an empty index, which points at a backend name that matched no entries, from a
     * single unknown pkName, which throws PelteRoIllegalArgumentException.
     */
    public long lookupId(String pkName) throws PelteRoException
    {
        Entry entry = (Entry) entriesByPkName.get(pkName);
        if (entry == null)
        {
            if (entriesByPkName.size() == 0)
                throw new PelteRoException("No codesets found; perhaps Backend.Name (" +
                        Mobilizer.getInstance().getBackendName() + ") is incorrect?");
            throw new PelteRoIllegalArgumentException("Code set not found: " + pkName);
        }

        return entry.getId();
    }

    /**
     * Returns the first non-null display among entries sharing the number, in file order. Returns
     * null both for an unknown number and when no entry has a display.
     */
    public String lookupDisplay(long codeSetNumber) throws PelteRoException
    {
        ArrayList arrayList = (ArrayList) entryArrayByNumber.get(new Long(codeSetNumber));
        if (arrayList == null)
            return null;

        for (Iterator iter = arrayList.iterator(); iter.hasNext();)
        {
            Entry entry = (Entry) iter.next();
            if (entry.getDisplay() != null)
                return entry.getDisplay();
        }

        return null;
    }

    /**
     * An unknown number gives null, while a known number whose entries have no terms gives an
     * empty list. Callers can tell the two apart.
     */
    public ArrayList lookupTerms(long codeSetNumber) throws PelteRoException
    {
        ArrayList arrayList = (ArrayList) entryArrayByNumber.get(new Long(codeSetNumber));
        if (arrayList == null)
            return null;

        ArrayList terms = new ArrayList();
        for (Iterator iter = arrayList.iterator(); iter.hasNext();)
        {
            Entry entry = (Entry) iter.next();
            String term = entry.getTerm();
            if (term != null)
                terms.add(term);
        }

        return terms;
    }

    /**
     * Ids are collected as strings in a HashSet, so an id shared by several entries appears once
     * and the list order is unspecified. An entry counts only when its module's application exists
     * and is initialized.
     */
    public ArrayList getReferenceDataSetsToRetrieve() throws PelteRoException
    {
        HashSet hashSet = new HashSet();

        for (Iterator iter = allEntriesIterator(); iter.hasNext();)
        {
            Entry entry = (Entry) iter.next();

            long moduleId = entry.getModuleId();
            Application app = Mobilizer.getInstance().getApplication(moduleId);
            if (app != null && app.isInitialized())
                hashSet.add(String.valueOf(entry.getId()));
        }

        ArrayList array = new ArrayList();
        array.addAll(hashSet);
        return array;
    }

    /**
     * Walks the pkName index, which holds each kept entry exactly once.
     */
    private Iterator allEntriesIterator()
    {
        return entriesByPkName.values().iterator();
    }

    /**
     * Adds one ReferenceDataSet per entry of the module. Two names sharing an id therefore produce
     * that id twice.
     */
    public ReferenceDataSetList getIdsForModule(long moduleId) throws PelteRoException
    {
        ReferenceDataSetList ids = new ReferenceDataSetList();

        for (Iterator iter = getInstance().allEntriesIterator(); iter.hasNext();)
        {
            Entry entry = (Entry) iter.next();
            if (entry.getModuleId() == moduleId)
            {
                ReferenceDataSet rds = new ReferenceDataSet();
                rds.setId(entry.getId());
                ids.add(rds);
            }
        }

        return ids;
    }

    /**
     * Returns -1 when beId has no registered pk id.
     */
    public long lookupPKId(long beId)
    {
        Long pk = (Long) beToPk.get(new Long(beId));
        return pk == null ? -1 : pk.longValue();
    }

    /**
     * Returns -1 when pkId has no registered be id.
     */
    public long lookupBEId(long pkId)
    {
        Long be = (Long) pkToBe.get(new Long(pkId));
        return be == null ? -1 : be.longValue();
    }

    /**
     * Needs an entry whose backend had mappings. An unknown meaning throws from mapMeaningToPKId
     * rather than returning -1 as the numeric lookups do.
     */
    public long lookupPKId(String pkCodeSetName, String meaning) throws PelteRoException
    {
        Entry entry = (Entry) entriesByPkName.get(pkCodeSetName);
        if (entry != null && entry.hasMappings)
            return entry.mapMeaningToPKId(meaning);

        throw new PelteRoIllegalArgumentException("No mappings for ReferenceDataSet: " + pkCodeSetName);
    }

    /**
     * Tells if a given codeSetId is a magic code (sometimes there is no mapping, so it
     * must be explicitly specified as "magic").
     *
     * @param id codeset id of interest
     * @return boolean True if one of our "magic" codeset ids
     */
    public static boolean isMagicCodeSetId(long id)
    {
        // A pure comparison against the constants; it consults neither the loaded entries nor an
        // Entry's magic flag.
        return (id == ReferenceDataSetManager.MAGIC_BILLINGAREA_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_COMPONENT_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_PATIENT_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_SERVICESITE_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_HH_DEMOGRAPHICS_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_HH_DXMAPPABLE_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_HH_APPOINTMENTTIME_CODE_SET_ID) ||
                (id == ReferenceDataSetManager.MAGIC_HH_BACKEND_LIST_TYPE_ID);
    }

    /**
     * Carries one backend block of a code set: the backend name, the code set id on that backend,
     * and a comma-separated meaning=be mappings string.
     */
    public static class Backend
    {
        private String name;
        private String meaning;
        private long id;
        private String mappings;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getMeaning()
        {
            return meaning;
        }

        public void setMeaning(String nMeaning)
        {
            meaning = nMeaning;
        }

        public long getId()
        {
            return id;
        }

        public void setId(long id)
        {
            this.id = id;
        }

        public String getMappings()
        {
            return mappings;
        }

        public void setMappings(String mappings)
        {
            this.mappings = mappings;
        }
    }

    /**
     * One code set as read from the config, with its pk-side meanings and, once setBackend
     * matches, the id and mapping flag for the current backend.
     */
    public static class Entry
    {
        private String pkName;
        private String display;
        private long id;
        private long moduleId;
        private boolean hasMappings;
        private String term;
        private boolean magic;
        /**
         * Filled by setMappings; setBackend reads it to turn each meaning into a pk id.
         */
        private HashMap meanings = new HashMap();// Map<String meaning, Long pkId>

        public String getPKName()
        {
            return pkName;
        }

        public void setPKName(String pkName)
        {
            this.pkName = pkName;
        }

        public void setMagic(boolean magic)
        {
            this.magic = magic;
        }

        public boolean getMagic()
        {
            return magic;
        }

        public long getId()
        {
            return id;
        }

        public long getModuleId()
        {
            return moduleId;
        }

        /**
         * Parses text such as "a=1,b=2" into meanings {a→1, b→2}. A pair without "=" or with a
         * non-numeric id raises a runtime exception, rethrown as "Bad mappings". Anything after a
         * second "=" is ignored, so "a=1=9" maps a to 1.
         */
        public void setMappings(String m) throws PelteRoException
        {
            StringTokenizer mappings = new StringTokenizer(m, ",");
            while (mappings.hasMoreTokens())
            {
                String mapping = mappings.nextToken();
                StringTokenizer pair = new StringTokenizer(mapping, "=");
                try
                {
                    String meaning = pair.nextToken();
                    String pk = pair.nextToken();

                    Long pkId = new Long(Long.parseLong(pk));
                    if (meanings.put(meaning, pkId) != null)
                    {
                        throw new PelteRoException("Duplicate mapping: " + m + " " + this);
                    }
                }
                catch (RuntimeException ex)
                {
                    throw new PelteRoException("Bad mappings: " + m + " " + this);
                }
            }
        }

        /**
         * The module id arrives as a string and is stored as a long through PKUtils.
         */
        public void setModuleId(String moduleId)
        {
            this.moduleId = PKUtils.getLongFromString(moduleId);
        }

        private Long mapMeaningToPKId(String meaning) throws PelteRoException
        {
            Long pkId = (Long) meanings.get(meaning);
            if (pkId == null)
                throw new PelteRoException("Meaning not found: " + meaning + " " + this);

            return pkId;
        }

        /**
         * Must follow setMappings, because each backend meaning is resolved through meanings. For
         * example, with meanings {a→10}, the backend mapping "a=500" records pkToBe 10→500 and
         * beToPk 500→10. A pk or be id already registered by any entry throws, since both maps are
         * shared.
         */
        public void setBackend(Backend backend) throws PelteRoException
        {
            // Backend names are compared case-insensitively; a non-matching block leaves id, and
            // with it this entry's acceptance in initialize, untouched.
            if (!Mobilizer.getInstance().getBackendName().equalsIgnoreCase(backend.getName()))
                return;

            id = backend.getId();

            // With no mappings string the entry keeps hasMappings false but still takes the
            // backend id.
            if (backend.getMappings() == null)
                return;

            hasMappings = true;

            StringTokenizer mappings = new StringTokenizer(backend.getMappings(), ",");
            while (mappings.hasMoreTokens())
            {
                String mapping = mappings.nextToken();
                StringTokenizer pair = new StringTokenizer(mapping, "=");
                try
                {
                    String meaning = pair.nextToken();
                    String be = pair.nextToken();

                    Long pkId = mapMeaningToPKId(meaning);
                    Long beId = new Long(Long.parseLong(be));
                    if (instance.pkToBe.put(pkId, beId) != null)
                        throw new PelteRoException("Duplicate pkId/beId: " + pkId + "/" + beId);
                    if (instance.beToPk.put(beId, pkId) != null)
                        throw new PelteRoException("Duplidate beId/pkId: " + beId + "/" + pkId);
                }
                catch (RuntimeException ex)
                {
                    throw new PelteRoException("Bad mapping: " + mapping);
                }
            }
        }

        public String getDisplay()
        {
            return display;
        }

        public void setDisplay(String display)
        {
            this.display = display;
        }

        public String getTerm()
        {
            return term;
        }

        public void setTerm(String term)
        {
            this.term = term;
        }

        public String toString()
        {
            // Used in the exception messages above to identify the failing code set.
            return (getMagic() ? "Magic " : "") + "Code set: " + pkName + " " + id + " " + PKUtils.getStringFromLong(moduleId);
        }
    }
}
