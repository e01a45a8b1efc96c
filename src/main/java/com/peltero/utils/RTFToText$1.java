/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.peltero.utils;

class RTFToText$1
{
    
}
