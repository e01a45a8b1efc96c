/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.peltero.handheld;

class HHUpdateEmitter$1 {}
