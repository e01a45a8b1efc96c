/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.peltero.control;

class ChunkedUpdateController$1 {}
