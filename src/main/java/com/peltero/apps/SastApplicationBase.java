/*
 * Shared base for modules whose preferences and field definitions come from an XML module
 * definition file. initialize optionally registers an institution days preference, locates the
 * file under the parent of Const.path in one of the configured XSL paths, parses preference
 * metadata of five kinds from it, qualifies each by module and registers it, then parses field
 * definitions into the list the subclass passed in. Both shown subclasses call super.initialize
 * before registering their own preferences.
 */
package com.peltero.apps;

import com.peltero.central.Const;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.FieldDefinitionList;
import com.peltero.datamodel.Owner;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class SastApplicationBase extends Application {
    public static final String PREF_FilterSetTypesIDs = "FilterSetTypesIDs";

    public static final String PREF_FilterSetTypesFilterTypes = "FilterSetTypesFilterTypes";

    public static final String PREF_DefaultSetDef = "DefaultSetDef";

    public static final String PREF_DefaultSetDefType = "DefaultSetDefType";

    public static final String PREF_AllowEditFilterSetTypes = "AllowEditFilterSetTypes";

    public static final String PREF_RootSetFilter = "RootSetFilter";

    private static final String LONG_PREF_DEF = "ModuleLongPreference.xml";

    private static final String BYTE_PREF_DEF = "ModuleBytePreference.xml";

    private static final String BOOLEAN_PREF_DEF = "ModuleBooleanPreference.xml";

    private static final String RDVLIST_PREF_DEF = "ModuleRdvListPreference.xml";

    private static final String STRING_PREF_DEF = "ModuleStringPreference.xml";

    private static final String SAST_FIELD_DEF = "SastFieldDef.xml";

    private FieldDefinitionList fieldDefList;

    private File moduleDefFile;

    private String moduleDefFileName;

    /**
     * Name of the optional days preference; null skips it.
     */
    private String prefDaysData;

    /**
     * The days preference gets id prefBase minus one.
     */
    private int prefBase;

    protected SastApplicationBase(String moduleDefFileName, long moduleId, FieldDefinitionList fieldDefList,
            String prefDaysData, int prefBase) {
        super(moduleId);
        this.moduleDefFileName = moduleDefFileName;
        this.fieldDefList = fieldDefList;
        this.prefBase = prefBase;
        this.prefDaysData = prefDaysData;
    }

    public void initialize() throws PelteRoException {
        if (prefDaysData != null) {
            // Registered through registerPreference unqualified, so its name stays as given and it
            // gets none of the SAST flags.
            registerPreference(new PmLong(Owner.TYPE_INSTITUTION, prefDaysData, prefBase - 1).setMinMax(1L, 180L).setDefault(
                    180L).addFlag(PmBase.PF_REQUIRED));
        }
        String fileName = determineModuleDefFileName(moduleDefFileName);
        // Each parse opens a new reader on this file, six in all across loadPreferences and the
        // field-definition step.
        moduleDefFile = new File(fileName);
        try {
            ArrayList prefMetadata = loadPreferences();
            Iterator iter = prefMetadata.iterator();
            while (iter.hasNext()) {
                PmBase pref = (PmBase) iter.next();
                registerSastPreference(pref);
            }
            fieldDefList.addAll(new QueryDefinition(SAST_FIELD_DEF, fieldDefList.getAllowedClass()).convertSource(
                    new FileReader(moduleDefFile), false, new EmptyModifier()));
            // fieldDefList is filled in place, and an empty result is an error.
            if (fieldDefList.size() == 0) {
                throw new PelteRoException("Module definition file has no field defs: " + moduleDefFile);
            }
        } catch (IOException ex) {
            throw new PelteRoException(ex);
        }
    }

    /**
     * Tries pathBase + entry + separator + name for each configured path in order and returns the
     * first that exists; if none exists it throws.
     */
    private static String determineModuleDefFileName(String moduleDefName) throws PelteRoException {
        String sep = File.separator;
        String pathBase = getPathBase();
        String[] paths = Configuration.FrameworkXSLPath.getValue();
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            String fileToTry = pathBase + path + sep + moduleDefName;
            File file = new File(fileToTry);
            if (file.exists()) {
                return fileToTry;
            }
        }
        throw new PelteRoException("ModuleDefinition file \"" + moduleDefName + "\" not found in path.");
    }

    // Parent directory of Const.path, always ending with a separator
    private static String getPathBase() {
        // With "/opt/app/bin/" the last separator is at 12, the last index, so the search restarts
        // at 11, finds 8, and the base becomes "/opt/app" then "/opt/app/". "/opt/app/bin" gives
        // the same result. A path with no separator makes findLastSeparator return -1 and
        // substring throw.
        int slashIndex = Const.path.length() - 1;
        if (findLastSeparator(Const.path, -1) == Const.path.length() - 1) {
            slashIndex = slashIndex - 1;
        }
        slashIndex = findLastSeparator(Const.path, slashIndex);
        String pathBase = Const.path.substring(0, slashIndex);
        if (findLastSeparator(pathBase, -1) != pathBase.length() - 1) {
            pathBase = pathBase + File.separator;
        }
        return pathBase;
    }

    /**
     * A negative lastIndex searches the whole string; both slash styles count, and -1 means
     * neither occurs.
     */
    private static int findLastSeparator(String text, int lastIndex) {
        if (lastIndex < 0) {
            lastIndex = text.length() - 1;
        }
        int slash = text.lastIndexOf('/', lastIndex);
        int backslash = text.lastIndexOf('\\', lastIndex);
        return Math.max(slash, backslash);
    }

    public FieldDefinitionList getFieldDefinitionList() {
        return fieldDefList;
    }

    /**
     * The name becomes 1.<module>.<name> and the id is XORed with the module id, which XORing
     * again reverses.
     */
    protected void registerSastPreference(PmBase metaData) throws PelteRoException {
        long prefId = metaData.getPrefId();
        // qualify name and id with the module so they stay unique across modules
        metaData.setName(getExtPrefName(metaData.getName(), getModuleId()));
        metaData.setPrefId(getModuleId() ^ prefId);
        metaData.setModuleId(getModuleId());
        metaData.addFlag(PmBase.PF_SENT_TO_HANDHELD);
        metaData.addFlag(PmBase.PF_OWNER_SPECIFIC);
        // Institution-owned SAST preferences are virtual, so PreferenceManager's
        // createMissingOwnerSpecificPreferences, calculateComplete and isComplete skip them.
        if (metaData.getOwner() == Owner.TYPE_INSTITUTION) {
            metaData.addFlag(PmBase.PF_VIRTUAL);
        }
        metaData.addFlag(PmBase.PF_SAST);
        super.registerPreference(metaData);
    }

    /**
     * Each QueryDefinition parses the same file for one kind of preference, appended in the order
     * byte, boolean, string, rdv list, long.
     */
    private ArrayList loadPreferences() throws PelteRoException, IOException {
        ArrayList list = new ArrayList();
        list.addAll(new QueryDefinition(BYTE_PREF_DEF).convertSource(new FileReader(moduleDefFile), false,
                new EmptyModifier()));
        list.addAll(new QueryDefinition(BOOLEAN_PREF_DEF).convertSource(new FileReader(moduleDefFile), false,
                new EmptyModifier()));
        list.addAll(new QueryDefinition(STRING_PREF_DEF).convertSource(new FileReader(moduleDefFile), false,
                new EmptyModifier()));
        list.addAll(new QueryDefinition(RDVLIST_PREF_DEF).convertSource(new FileReader(moduleDefFile), false,
                new EmptyModifier()));
        list.addAll(new QueryDefinition(LONG_PREF_DEF).convertSource(new FileReader(moduleDefFile), false,
                new EmptyModifier()));
        // At least one preference of any kind is required.
        if (list.size() <= 0) {
            throw new PelteRoException("No module preferences found moduleDefFile :" + moduleDefFile);
        }
        return list;
    }

    /**
     * Yields "1." + the module id string + "." + prefName.
     */
    public static String getExtPrefName(String prefName, long moduleId) {
        return "1." + PKUtils.getStringFromLong(moduleId) + "." + prefName;
    }
}
