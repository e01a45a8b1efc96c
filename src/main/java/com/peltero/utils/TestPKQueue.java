/*
 * A test case whose main hands its own class to MobilizerRunner. It declares no test methods of
 * its own. The class is looked up by name once, kept in testPKQueueClass, and a lookup failure
 * becomes NoClassDefFoundError.
 */
package com.peltero.utils;

import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestPKQueue extends MobilizerTestCase {
	public TestPKQueue(String name) {
		super(name);
	}

	public static void main(String[] args) {
		MobilizerRunner.run(args, testPKQueueClass == null ? (testPKQueueClass = classForName("com.peltero.utils.TestPKQueue")) : testPKQueueClass);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class testPKQueueClass;
}
