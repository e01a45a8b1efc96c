/*
 * Acts as its own CernerNameMap.Adapter over Event objects, reporting each event's label as its
 * name and 0 as its parent id while ignoring parent updates. testRemap passes two lists with the
 * same key "xfoobar": first labels a and b with ids 1 and 2, then the same labels with ids 2 and
 * 3, printing "id:label" for each event after every call so the effect of remapping across calls
 * can be read from the output.
 */
package com.peltero.cerner;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

public class TestCernerNameMap extends MobilizerTestCase implements CernerNameMap.Adapter{
	public TestCernerNameMap(String name) {
		super(name);
	}

	private Event createEvent(final int i, final String n) throws PelteRoException{
		Event evt = new Event();
		evt.setLabel(n);
		evt.setId(i);
		return evt;
	}

	/**
	 * The adapter assumes every object it receives is an Event; anything else would fail the cast.
	 */
	public String getName(PKSyncObject obj) throws PelteRoException {
		return ((Event) obj).getLabel();
	}

	public long getParentId(PKSyncObject obj) throws PelteRoException {
		return 0;
	}

	/**
	 * Parent ids are not stored, so any value that remap sets here is discarded and getParentId
	 * keeps returning 0.
	 */
	public void setParentId(PKSyncObject obj, long parentId) throws PelteRoException {
	}

	public void testRemap() throws Exception {
		EventList list = new EventList();
		list.add(createEvent(1,"a"));
		list.add(createEvent(2,"b"));

		CernerNameMap.remap(this, "xfoobar", list);

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			final Event evt = (Event) iter.next();
			outputln(evt.getId() + ":" + evt.getLabel());
		}

		// Label "a" now comes with id 2, which belonged to "b" in the first list.
		list = new EventList();
		list.add(createEvent(2,"a"));
		list.add(createEvent(3,"b"));

		CernerNameMap.remap(this, "xfoobar", list);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			final Event evt = (Event) iter.next();
			outputln(evt.getId() + ":" + evt.getLabel());
		}
	}


	public static void main(String[] args) {
		// Same lazy load-and-cache of the class as in the other tests.
		MobilizerRunner.run(args, testCernerNameMapClass == null ? (testCernerNameMapClass = loadClass("com.peltero.cerner.TestCernerNameMap")) : testCernerNameMapClass);
	}
	static Class testCernerNameMapClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
