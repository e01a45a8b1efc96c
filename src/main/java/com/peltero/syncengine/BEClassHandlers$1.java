/*
 * An empty package-private class with no fields, methods or behavior.
 */
package com.peltero.syncengine;

class BEClassHandlers$1
{
}
