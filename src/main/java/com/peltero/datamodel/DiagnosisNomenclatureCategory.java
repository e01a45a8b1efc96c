package com.peltero.datamodel;

public class DiagnosisNomenclatureCategory extends NomenclatureCategory {

public DiagnosisNomenclatureCategory() {
  super();
}

/**
 * Copy constructor that turns any NomenclatureCategory into the diagnosis-specific subtype.
 */
public DiagnosisNomenclatureCategory(NomenclatureCategory s) {
	super(s);
}

}
