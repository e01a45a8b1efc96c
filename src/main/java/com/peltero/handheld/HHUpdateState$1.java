/*
 * Declares an empty package-private class in the handheld package; it has no members.
 */
package com.peltero.handheld;

class HHUpdateState$1 {}
