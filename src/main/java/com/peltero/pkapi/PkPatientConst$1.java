/*
 * Empty package-private class; it declares no fields, constructors or methods.
 */
package com.peltero.pkapi;

class PkPatientConst$1 {}
