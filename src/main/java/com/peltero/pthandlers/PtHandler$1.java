/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.peltero.pthandlers;

class PtHandler$1 {
}
