package com.peltero.handheld;

import com.peltero.central.PelteRoException;
import com.peltero.utils.TaggedCounter;

import java.util.ArrayList;
import java.util.List;

/** This class encapsulates a server sort declaration, either a word index sort or a sort block.
 */
public class ServerSort  {

    private String type = null;
    private final static String TYPE_WORD_INDEX = "word";
    private final static String TYPE_SORT_BLOCK = "sort";
    private String field = null;
    private String blockId = null;
    private String filterField = null;
    private List displaySnames = new ArrayList();

    /**
     * For use in debugging/logging.
     * @return formatted combination values from this instance
     */
    public String toString() {
        return new StringBuffer().append(super.toString()).append(type).append(":").append(field).append(":").append(blockId).append(":").append(filterField).append(":").append(displaySnames).toString();
    }

    /**
     * Acts as a factory for MergeHelper objects. Word sorts are not handled here.
     * @param counter
     * @param definition
     * @param desc
     * @return the corresponding MergeHelper for this sort definition
     * @throws PelteRoException if the sort is a word sort or of an unknown type
     */
    public static HHTable.MergeHelper createSortObject(TaggedCounter counter, HHTableDefinition definition, ServerSort desc) throws PelteRoException {
        // Type matching here is exact-case, while isWordSort and validate ignore case. Word sorts
        // always throw here.
        if(TYPE_WORD_INDEX.equals(desc.getType())) {
            throw new PelteRoException("Internal error. Word sort must be handled externally.");
        } else if(TYPE_SORT_BLOCK.equals(desc.getType())) {
            return createSortHelper(counter, definition, desc);
        }
        throw new PelteRoException(new StringBuffer().append("Unknown sort type, \"").append(desc.getType()).append("\", requested.").toString());
    }


    public boolean isWordSort() {
        return TYPE_WORD_INDEX.equalsIgnoreCase(type);
    }

    private static HHTable.MergeHelper createSortHelper(TaggedCounter counter, HHTableDefinition definition, ServerSort desc) throws PelteRoException {
        String name = desc.getBlockId();
        String [] snames = desc.getSnames();
        String filterSname = desc.getFilterField();
        // Filter matching is on only when a filter field is set.
        boolean filterMatch = filterSname != null;
        return new SortMergeHelper(definition, name, snames, counter, filterSname, filterMatch);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setFilterField(String filterField) {
        this.filterField = filterField;
    }

    public String getFilterField() {
        return filterField;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getBlockId() {
        return blockId;
    }

    public void addSname(String displaySname) {
        displaySnames.add(displaySname);
    }

    public String [] getSnames() {
        // Returns a new array on each call, and an empty array when no names were added.
        return (String []) displaySnames.toArray(new String [0]);
    }

    /**
     * Passes only a word-type sort (any case) with a field set. Any other type, a null type or a
     * missing field throws, so this never returns false.
     */
    public boolean validate() throws PelteRoException {
        if(type == null) {
            throw new PelteRoException("ServerSort declared with no type");
        } else if(!(type.equalsIgnoreCase(TYPE_WORD_INDEX))) {
            throw new PelteRoException(new StringBuffer().append("Unknown sort type: ").append(type).append(" in ServerSort.").toString());
        } else if(field == null) {
            throw new PelteRoException("No field value set for ServerSort.");
        }
        return true;
    }
}
