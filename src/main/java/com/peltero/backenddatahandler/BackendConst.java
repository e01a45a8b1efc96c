/*
 * These are distinct bit flags with values 1, 2 and 4, so they can be OR-combined.
 */
package com.peltero.backenddatahandler;

public interface BackendConst {
	long ID = 1 << 0;
	long DETAIL = 1 << 1;
	long ACTION = 1 << 2;
}
