/*
 * Empty common supertype of JbrLab and JbrComponent, adding nothing to JbrModel.
 */
package com.peltero.monaco.jbr;

public class JbrObservation extends JbrModel {
}
