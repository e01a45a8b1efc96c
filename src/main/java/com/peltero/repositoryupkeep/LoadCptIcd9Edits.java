/*
 * Reads comma-separated CPT,ICD9 pairs, groups each CPT's consecutive ICD9s into macros by shared
 * root, and prints import rows to standard output. After reading, load runs merge, expand and dump
 * in that order. merge groups CPTs whose sorted macro lists match. expand inlines each macro's
 * ICD9s unless the macro holds several codes and is shared by several groups. dump prints one row
 * per group, then the surviving macro definitions. A macro id is MACRO_BASE plus its index in
 * macroValues, the shared state linking these steps.
 */
package com.peltero.repositoryupkeep;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Convert a CSV into CPT_ICD9 Edits for import.
 * 
 */
public class LoadCptIcd9Edits
{
	/*
	 * For example:
		10021,7469
		10030,7602
		10030,9390
		1004,388
		1004,3000
		1004,30000
		1004,30001
	 */
	String fileName;
	/**
	 * Maps each CPT to its list of macro ids, filled by processCpt; merge sorts these lists in
	 * place.
	 */
	HashMap edits = new HashMap();
	/**
	 * Maps a joined ICD9 run to its macro id, so identical runs under different CPTs reuse one id.
	 */
	HashMap macros = new HashMap();
	/**
	 * Maps a joined, sorted macro-id list to the CPTs that share it.
	 */
	HashMap merged = new HashMap();
	/**
	 * Holds each macro's ICD9 list, indexed by id minus MACRO_BASE; expand empties the entries it
	 * inlines.
	 */
	ArrayList macroValues = new ArrayList();
	/**
	 * Holds one FinalEntry per merged group, in merged's iteration order.
	 */
	ArrayList finalEntries = new ArrayList();

	public LoadCptIcd9Edits()
	{
		super();
		fileName = "CPTICD1-2002 - comma.txt";
	}

	void load() throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String lastCpt = null;
		ArrayList icd9List = new ArrayList();
		
		try
		{
        for (String s; (s = reader.readLine()) != null; )
        {
        	StringTokenizer tokenizer = new StringTokenizer(s, ",");
        	String cpt = tokenizer.nextToken();
        	String icd9 = tokenizer.nextToken();
        	// Lines for one CPT must be adjacent; a CPT that reappears later starts a new run, and
        	// its edits.put replaces the earlier list.
        	if (lastCpt != null && !lastCpt.equals(cpt))
        	{
        		processCpt(lastCpt, icd9List);
        		icd9List = new ArrayList();
        	}
        	lastCpt = cpt;
        	icd9List.add(icd9);
        }
		}
		finally
		{
			reader.close();
		}
		// Flushes the last run, which gets no following CPT change inside the loop.
		processCpt(lastCpt, icd9List);
		
		merge();
		expand();
		dump();
    }
	
	/** Take all the CPTs and group them together based on the set of Macros in its edit list. */
	void merge()
	{
		Iterator iter = edits.keySet().iterator();
		while (iter.hasNext())
		{
			String cpt = (String)iter.next();
			ArrayList macros = (ArrayList)edits.get(cpt);
			// Sorting the Integer ids makes the key independent of order, so [1000502, 1000500]
			// and [1000500, 1000502] both give "1000500,1000502".
			Collections.sort(macros);
        	String key = implode(macros, ",");
        	ArrayList cpts = (ArrayList)merged.get(key);
        	if (cpts == null)
        	{
        		cpts = new ArrayList();
        		merged.put(key, cpts);
        	}
        	cpts.add(cpt);
		}
	}
	
	/**
	 * Added to a macroValues index to form a macro id; expand and dump subtract or add it to
	 * convert back.
	 */
	int MACRO_BASE = 1000500;
	
	/**
	 * Take all the merged entries and convert the macros into the ICD9s they actually represent.
	 * If the macro refers to multiple ICD9s and if the macro is used by more than one final entry,
	 * then keep the macro.
	 */
	void expand()
	{
		/* 
		 * Count how many references are made to each macro.
		 */
		int refcount[] = new int[macroValues.size()];
		
		Iterator iter = merged.keySet().iterator();
		while (iter.hasNext())
		{
			String delimitedMacros = (String)iter.next();
			StringTokenizer tokenizer = new StringTokenizer(delimitedMacros, ",");
			while (tokenizer.hasMoreTokens())
			{
				int macro = Integer.parseInt(tokenizer.nextToken());
				// Counts groups, not CPTs: a macro appearing in one group of five CPTs gets
				// refcount 1.
				refcount[macro - MACRO_BASE]++;
			}
		}
			
		iter = merged.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			String delimitedMacros = (String)entry.getKey();
			ArrayList cpts = (ArrayList)entry.getValue();
			StringTokenizer tokenizer = new StringTokenizer(delimitedMacros, ",");
			ArrayList refs = new ArrayList();
			while (tokenizer.hasMoreTokens())
			{
				int macro = Integer.parseInt(tokenizer.nextToken());
				// For example, a macro holding [250.1, 250.2] and used by two groups stays as its
				// id in both refs, while a macro holding only [401] is written as "401".
				ArrayList macroValue = (ArrayList)macroValues.get(macro - MACRO_BASE);

				/*
				 * Condense if the entry is only 1 ICD9 (per macro that is) or
				 * if the macro is only used once.
				 */
				if (macroValue.size() > 1 && refcount[macro - MACRO_BASE] > 1)
					refs.add(String.valueOf(macro));
				else
				{
					refs.add(implode(macroValue, ","));
					// A zero count marks the macro as inlined, so the final loop empties its
					// definition; any later group that meets it also inlines it.
					refcount[macro - MACRO_BASE] = 0;
				}
			}
			finalEntries.add(new FinalEntry(implode(cpts, ","), implode(refs, ",")));
		}
		
		/*
		 * Clear the macros that were expanded inline.
		 */
		for (int i = 0; i < refcount.length; i++)
		{
			// Empties every macro whose count is 0, whether it was inlined or never referenced by
			// any group.
			if (refcount[i] == 0)
				macroValues.set(i, new ArrayList());
		}
	}
	
	/**
	 * Holds the joined CPT list and joined refs of one merged group, printed by dump as one row.
	 */
	static class FinalEntry
	{
		String cpts;
		String refs;
		FinalEntry(String cpts, String refs)
		{
			this.cpts = cpts;
			this.refs = refs;
		}
	}
	
	void dump() throws Exception
	{
		// Row ids count up from 20000 in finalEntries order.
		int refid = 20000;
		Iterator iter = finalEntries.iterator();
		while (iter.hasNext())
		{
			FinalEntry entry = (FinalEntry)iter.next();
			System.out.println(refid++ + ",6,\"" + entry.cpts + "\",\"" + entry.refs + "\",,," + "1,9900");
		}
		
		System.out.println("foobar");
		
		// Index i maps back to id i + MACRO_BASE; only macros that still hold ICD9s are printed.
		for (int i = 0; i < macroValues.size(); i++)
		{
			ArrayList refs = (ArrayList)macroValues.get(i);
			if (refs.size() > 0)
				System.out.println((i + MACRO_BASE) + ",\"" + implode(refs, ",") + "\"");
		}
	}
	
	String implode(ArrayList list, String delim)
	{
		int len = list.size();
		StringBuffer buf = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
        	// A comma goes in front of each element after the first one that produced text.
        	if (buf.length() > 0)
            	buf.append(',');
            buf.append(list.get(i).toString());
        }
        return buf.toString();
	}

	void processCpt(String cpt, ArrayList icd9List) throws Exception
	{
		ArrayList macros = macrotize(icd9List);
		edits.put(cpt, macros);
	}

	/** Group consecutive ICD9s sharing the same root into macros. */
	ArrayList macrotize(ArrayList icd9List)
	{
		ArrayList macros = new ArrayList();

		String lastIcd9 = null;
		ArrayList alike = new ArrayList();
		Iterator iter = icd9List.iterator();
        while (iter.hasNext())
        {
        	String icd9 = (String)iter.next();
        	// A run breaks when the root changes, so "250.1, 250.2, 401" gives [250.1, 250.2] and
        	// [401]; codes with the same root that are not adjacent form separate runs.
        	if (lastIcd9 != null && !matchesIcd9(lastIcd9, icd9))
        	{
        		macros.add(macroEntry(lastIcd9, alike));
        		alike = new ArrayList();
        	}
        	lastIcd9 = icd9;
        	alike.add(icd9);
        }
        if (lastIcd9 != null)
        	macros.add(macroEntry(lastIcd9, alike));
		return macros;
	}
	
	boolean matchesIcd9(String a, String b)
	{
		return makeRoot(a).equals(makeRoot(b));
	}
	
	String makeRoot(String icd9)
	{
		// The root is the text before the first '.', or the whole code when there is no dot.
		int i = icd9.indexOf('.');
		if (i >= 0)
			icd9 = icd9.substring(0, i);
		return icd9;
	}
	
	Integer macroEntry(String icd9, ArrayList alike)
	{
		String key = implode(alike, ",");
		Integer i = (Integer)macros.get(key);
		if (i == null)
		{
			// The id is computed before the put, so the first macro is 1000500 and the next
			// 1000501, each matching its index in macroValues.
			i = new Integer(macros.size() + MACRO_BASE);
			macros.put(key, i);
			macroValues.add(alike);
		}
		return i;
	}

	public static void main(String[] args)
	{
		try
		{
			new LoadCptIcd9Edits().load();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
