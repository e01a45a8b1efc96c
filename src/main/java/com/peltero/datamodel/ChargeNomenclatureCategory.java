/*
 * Marks nomenclature categories that belong to charges, adding nothing to its parent.
 */
package com.peltero.datamodel;

public class ChargeNomenclatureCategory extends NomenclatureCategory {

public ChargeNomenclatureCategory() {
  super();
}

public ChargeNomenclatureCategory(NomenclatureCategory s) {
	super(s);
}

}
