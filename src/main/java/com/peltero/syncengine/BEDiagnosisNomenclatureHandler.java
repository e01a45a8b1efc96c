/*
 * Uses the common nomenclature handling as is, adding nothing.
 */
package com.peltero.syncengine;

public class BEDiagnosisNomenclatureHandler extends BECommonNomenclatureHandler {

}
