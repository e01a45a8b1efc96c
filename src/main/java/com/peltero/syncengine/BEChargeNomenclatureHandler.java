/*
 * Charge nomenclature handling inherits all of its behaviour unchanged from
 * BECommonNomenclatureHandler.
 */
package com.peltero.syncengine;

public class BEChargeNomenclatureHandler extends BECommonNomenclatureHandler {


}
