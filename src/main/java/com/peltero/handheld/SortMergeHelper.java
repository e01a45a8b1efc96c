/*
 * Builds a sorted index over a table's records and hands it back as merge records.
 * computeSortBlock keeps only the records that pass the optional Boolean filter and orders them by
 * the chosen sort fields. It packs each entry as 6 bytes: a 16-bit list position and a 32-bit key.
 * divideSortBlock then splits the packed bytes into chunks, and each chunk gets an id from
 * refCounter under the merge table's tag. getRecords returns either one header record that lists
 * those chunk ids or one record per chunk holding its bytes. The first computation is cached in
 * sortBlockRefs, so later calls reuse it even when they pass other records.
 */
package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TaggedCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every chunk is at most 45000 bytes, which is a multiple of 6, so an entry never straddles two
 * chunks.
 */
class SortMergeHelper implements HHTable.MergeHelper
{
	protected final static String SORT_BLOCK_RECORDS_TYPE = "fidx";
	protected final static String SORT_BLOCK_INDICES_TYPE = "uidx";
	
	protected final static int MAX_BLOCK_SIZE = 45000;

	private int[] fieldIndices;
	protected long sourceModuleId;
	protected long sourceStoreId;
	
	/**
	 * Stays -1 when no filter field is named, and then every record is kept.
	 */
	protected int filterFieldIndex = -1;
	protected Boolean filterMatch;
	
	protected long name;
	protected TaggedCounter refCounter;

	protected List sortBlockRefs;
	protected List sortBlockBytes;
	/**
	 * Stays -1 until computeSortBlock stores the number of entries that passed the filter.
	 */
	private int keyCount = -1;

	SortMergeHelper(HHTableDefinition definition, String name, String[] snames, TaggedCounter refCounter)
		throws PelteRoException
	{
		this(definition, name, snames, refCounter, null, true);
	}

	/**
	 * Each sort name is resolved to the position of the first field definition with that sname,
	 * and an unknown name throws. A null refCounter returns early and leaves fieldIndices unset;
	 * getRecords and isMergerFor then treat the helper as inert.
	 */
	SortMergeHelper(HHTableDefinition definition, String name, String[] snames, TaggedCounter refCounter, String filterSname, boolean filterMatch)
		throws PelteRoException
	{
		this.refCounter = refCounter;
		this.name = PKUtils.getLongFromString(name);
		
		sourceModuleId = definition.getTableId().getModuleIdLongValue();
		sourceStoreId = definition.getTableId().getStoreIdLongValue();

		if (refCounter == null)
		{
			return;
		}

		fieldIndices = new int[snames.length];

		List fieldDefs = definition.getFieldDefinitions();
		for (int i=0;i<snames.length;i++)
		{
			fieldIndices[i] = -1;
			for (int j=0;j<fieldDefs.size();j++)
			{
				HHFieldDefinition fieldDef = (HHFieldDefinition) fieldDefs.get(j);
				if (fieldDef.getSname().equals(snames[i]))
				{
					fieldIndices[i] = j;
					break;
				}
			}
			
			if (fieldIndices[i] < 0)
			{
				throw new PelteRoException("Sort field name not found:" + snames[i] + "table def is" + definition);
			}
		}
		
		if (filterSname != null)
		{
			setFilterField(definition, filterSname);
		}
		setFilterPolarity(filterMatch);
	}

	private void setFilterField(HHTableDefinition definition, String fieldSname)
		throws PelteRoException
	{
		List fieldDefs = definition.getFieldDefinitions();

		for (int i=0;i<fieldDefs.size();i++)
		{
			HHFieldDefinition fieldDef = (HHFieldDefinition) fieldDefs.get(i);
			if (fieldDef.getSname().equals(fieldSname))
			{
				filterFieldIndex = i;
				return;
			}
		}
		
		throw new PelteRoException("Cannot find filter field: " + fieldSname);
	}

	private void setFilterPolarity(boolean polarity)
	{
		// The polarity is boxed so computeSortBlock can compare it with equals against the Boolean
		// field value.
		filterMatch = new Boolean(polarity);
	}
	
	/**
	 * Returns null when the helper is inert or the table's merge type is not one it serves.
	 * Otherwise the sort block is computed on the first call, and the store id picks which shape
	 * to return.
	 */
	public List getRecords(HHTable table, List records)
	{
		if (refCounter == null)
		{
			return null;
		}
		
		HHTableDefinition mergeDefinition = table.getDefinition();

		if (! isMergerFor(mergeDefinition))
		{
			return null;
		}

		String tableIdString = mergeDefinition.getTableId().toString();
		
		computeSortBlock(tableIdString, records);

		List toReturn = null;
		
		if(mergeDefinition.getTableId().getStoreId().equals(SORT_BLOCK_RECORDS_TYPE))
		{
			toReturn = new ArrayList(1);

			HHRecord record = new HHRecord(table, null);
			int index;

			index = mergeDefinition.getFieldDefinitionIndex("IndexID");
			// The header record takes its own id from the same tagged counter that numbered the
			// chunks.
			record.setValue(index, refCounter.nextForTag(tableIdString));

			index = mergeDefinition.getFieldDefinitionIndex("entryName");
			record.setValue(index, name);

			index = mergeDefinition.getFieldDefinitionIndex("entryType");
			record.setValue(index, new Long(1));

			index = mergeDefinition.getFieldDefinitionIndex("moduleID");
			record.setValue(index, new Long(sourceModuleId));

			index = mergeDefinition.getFieldDefinitionIndex("storeID");
			record.setValue(index, new Long(sourceStoreId));

			index = mergeDefinition.getFieldDefinitionIndex("keyCount");
			// Records the number of entries that passed the filter, which can be fewer than
			// records.size().
			record.setValue(index, new Long(keyCount < 0 ? records.size() : keyCount));

			index = mergeDefinition.getFieldDefinitionIndex("indexListIDs");
			// The chunk ids are copied in chunk order, so the i-th id names the i-th slice of the
			// sort block.
			long[] refs = new long[sortBlockRefs.size()];
			for (int i=0;i<sortBlockRefs.size();i++)
			{
				refs[i] = ((Long) sortBlockRefs.get(i)).longValue();
			}
			record.setValue(index, refs);

			toReturn.add(record);
		}
		else
		{
			// Each chunk id is paired with the bytes stored at the same position, as
			// divideSortBlock added them.
			toReturn = new ArrayList(sortBlockRefs.size());
			
			for (int i=0;i<sortBlockRefs.size();i++)
			{
				HHRecord record = new HHRecord(table, null);
				int index;

				index = mergeDefinition.getFieldDefinitionIndex("IndexListID");
				record.setValue(index,  ((Long) sortBlockRefs.get(i)).longValue());

				index = mergeDefinition.getFieldDefinitionIndex("indices");
				byte[] bytes = (byte[]) sortBlockBytes.get(i);
				record.setValue(index, bytes);
				
				toReturn.add(record);
			}
		}
		
		return toReturn;

	}

	private static class SortThing
	{
		/**
		 * Position in the unfiltered input list, so entries still point at the original records
		 * after filtering and sorting.
		 */
		int index;
		HHRecord record;
		long ref;

		SortThing(HHRecord record, int index)
		{
			this.index = index;
			this.record = record;

			this.ref = record.getKey();
		}

		public String toString()
		{
			return Long.toString(ref) + ":" + index + ":\n" + record;
		}

	}

	protected void computeSortBlock(String refTag, List records)
	{
		if (sortBlockRefs != null)
		{
			return;
		}
		
		// Filtered records never enter sortThings, so they are absent from the index but keep
		// their original positions in the numbering.
		List sortThings = new ArrayList(records.size());
		
		for (int i=0;i<records.size();i++)
		{
			HHRecord rec = (HHRecord) records.get(i);

			boolean include = true;
			if (filterFieldIndex >= 0)
			{
				// The filter field is read as a Boolean, and a record is kept only when it equals
				// filterMatch.
				Boolean match = (Boolean) rec.getValue(filterFieldIndex);
				if (! match.equals(filterMatch))
				{
					include = false;
				}				
			}
			
			if (include)
			{
				sortThings.add(new SortThing(rec, i));
			}
		}

		Collections.sort(sortThings, new SortMergeCompare(fieldIndices));

		// Each entry takes 6 bytes (16-bit position plus 32-bit key); for example, 10000 kept
		// records give a 60000-byte block.
		ByteBuffer sortBlock = new ByteBuffer(6*sortThings.size());

		for (int i=0;i<sortThings.size();i++)
		{
			SortThing sortThing = (SortThing) sortThings.get(i);

			sortBlock.append16Bits(sortThing.index);
			sortBlock.append32Bits(sortThing.ref);
		}
		
		setKeyCount(sortThings.size());

		divideSortBlock(sortBlock, refTag);
	}

	protected void setKeyCount(int keyCount)
	{
		this.keyCount = keyCount;
	}

	/**
	 * Cuts the block into 45000-byte slices plus a shorter tail. For example, 60000 bytes give
	 * slices at offsets 0 and 45000 of 45000 and 15000 bytes, each with a new tagged id. An empty
	 * block yields no chunks.
	 */
	protected void divideSortBlock(ByteBuffer sortBlock, String refTag)
	{
		if (sortBlockRefs != null)
		{
			return;
		}

		sortBlockRefs = new ArrayList();
		sortBlockBytes = new ArrayList();

		for (int offset = 0; offset < sortBlock.getLength(); offset += MAX_BLOCK_SIZE)
		{
			int len = MAX_BLOCK_SIZE;

			if (offset + len > sortBlock.getLength())
			{
				len = sortBlock.getLength() - offset;
			}

			byte[] bytes = sortBlock.getBytes(offset, len);
			
			sortBlockBytes.add(bytes);
			sortBlockRefs.add(new Long(refCounter.nextForTag(refTag)));

		}

	}

	public void load(PKLists pklists, Log log)
		throws PelteRoException
	{
	}

	public boolean isMergerFor(HHTableDefinition mergeDefinition)
	{
		if (refCounter == null)
		{
			return false;
		}

		// Only the two sort-block merge types are served, and both return true.
		if ((! mergeDefinition.getMergeType().equals(SORT_BLOCK_RECORDS_TYPE)) && ! (mergeDefinition.getMergeType().equals(SORT_BLOCK_INDICES_TYPE)))
		{
			return false;
		}

		return true;
	}

	private static class SortMergeCompare implements Comparator
	{

		private int[] fieldIndices;

		SortMergeCompare(int[] fieldIndices)
		{
			this.fieldIndices = fieldIndices;
		}

		/**
		 * Compares field by field in the order the sort names were given, and the first field that
		 * differs decides the order.
		 */
		public int compare(Object lhs, Object rhs)
		{
			for (int i=0;i<fieldIndices.length;i++)
			{
				int fieldIndex = fieldIndices[i];
				
				Object lhsValue = ((SortThing) lhs).record.getValue(fieldIndex);
				Object rhsValue = ((SortThing) rhs).record.getValue(fieldIndex);

				int compare = compareHelper(lhsValue, rhsValue);

				if (compare != 0)
				{
					return compare;
				}
			}

			return 0;
		}

		private int compareHelper(Object lhs, Object rhs)
		{
			// Also covers two nulls, which compare equal.
			if (lhs == rhs)
			{
				return 0;
			}

			// A null value sorts after any non-null value.
			if ((lhs == null) || (rhs == null))
			{
				if (lhs == null)
				{
					return 1; // null means we want it later in the index, so move it up in the index
				}

				if (rhs == null)
				{
					return -1;
				}
			}

			// Longs compare numerically and Strings compare ignoring case; any other pairing
			// throws, so sort fields must hold only these types.
			if ((lhs instanceof Long) && (rhs instanceof Long))
			{
				return (((Long) lhs)).compareTo((Long) rhs);
			}
			if ((lhs instanceof String) && (rhs instanceof String))
			{
				return (((String) lhs)).compareToIgnoreCase((String) rhs);
			}

			throw new RuntimeException("SortMergeCompare cannot handle type.");
		}

	}

}
