/*
 * Tests TextMacroProcessor with two kinds of macro: fixed macros that map a name to a string, and
 * DynamicString macros that compute their text from the context passed to evaluate. It checks that
 * evaluate replaces each ${name} in the input.
 */
package com.peltero.tests.utils;

import com.peltero.central.PelteRoException;
import com.peltero.utils.TextMacroProcessor;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestTextMacroProcessor extends TestCase
{
	public TestTextMacroProcessor(String testName)
	{
		super(testName);
	}

	/**
	 * Despite its name, this exercises TextMacroProcessor. A wrong result or an unexpected
	 * exception fails the test.
	 */
	public void testTimer()
	{
		
		TextMacroProcessor proc = new TextMacroProcessor();
		proc.addMacroDefinition("one", "1");
		proc.addMacroDefinition("two", "22");
		proc.addMacroDefinition("three", "333");
		
		proc.addMacroDefinition("context_as_string", new TextMacroProcessor.DynamicString() {
			public String getValue(Object context) {
				// The context is cast to String, so a context of any other type throws
				// ClassCastException.
				return (String) context;
			}
		});
		
		proc.addMacroDefinition("counting", new TextMacroProcessor.DynamicString() {
			// This counter lives in the anonymous object, so it keeps counting across every
			// evaluate call on proc. test2 expects 1000 then 1001, which requires that test1 not
			// use counting and that the two ${counting} in input2 be expanded left to right.
			int val = 1000;
			public String getValue(Object context) {
				return "" + val++;
			}
		});
		
		proc.addMacroDefinition("throw", new TextMacroProcessor.DynamicString() {
			public String getValue(Object context) throws PelteRoException {
				throw new PelteRoException("throw macro");
			}
		});
		
		try {
			String input1 = "test ${one} ${two} ${three} ${context_as_string} done";
			String expect1 = "test 1 22 333 4444 done";
			// The context 4444 is what context_as_string yields, giving test 1 22 333 4444 done.
			String got1 = proc.evaluate("4444", input1);
			if (!got1.equals(expect1)) {
				fail("test1, got: " + got1);
			} else {
				System.err.println(" test1 passed, got: " + got1);
			}
			
			String input2 = "${counting} ${context_as_string} ${counting}";
			String expect2 = "1000 abcd 1001";
			String got2 = proc.evaluate("abcd", input2);
			if (!got2.equals(expect2)) {
				fail("test2, got: " + got2);
			} else {
				System.err.println(" test2 passed, got: " + got2);
			}
		} catch (PelteRoException pke) {
			fail("unexpected exception: " + pke);
		}
		
		try {
			// The throw macro's exception must leave evaluate. If evaluate returns instead, the
			// test fails.
			proc.evaluate("zzzz", "test ${throw} ${two} ");
			fail("expected exception");
		} catch(PelteRoException pke) {
			System.out.println("test3 passed, got expected exception");
		}
		
	}
	
	public static void main(String[] args) {
		// Builds the suite by reflection from the class, so JUnit runs testTimer, the one public
		// method whose name starts with test.
		TestRunner.run(new TestSuite(TestTextMacroProcessor.class));
	}
}
